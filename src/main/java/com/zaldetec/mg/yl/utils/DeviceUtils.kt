package com.zaldetec.mg.yl.utils

import android.os.Build
import java.io.File

object DeviceUtils {

    /**
     * True when the build properties are those of an emulator image.
     */
    fun isEmulator(): Boolean {
        // Any single match counts as an emulator.
        return Build.FINGERPRINT.startsWith("generic") ||
                Build.FINGERPRINT.startsWith("unknown") ||
                Build.MODEL.contains("google_sdk") ||
                Build.MODEL.contains("Emulator") ||
                Build.MODEL.contains("Android SDK built for") ||
                Build.MANUFACTURER.contains("Genymotion") ||
                (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")) ||
                Build.HARDWARE.contains("goldfish") ||
                Build.HARDWARE.contains("ranchu") ||
                Build.PRODUCT.contains("sdk")
    }

    /**
     * "yes" when the system is built with test keys or an su binary is present, else "no".
     */
    fun antiRoot(): String {
        // Build.TAGS may be null, hence the comparison with true.
        if (Build.TAGS?.contains("test-keys") == true) return "yes"
        // Only the existence of these paths is checked. Callers get the strings "yes" or "no", not
        // a Boolean.
        val suPaths = arrayOf("/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su", "/system/sbin/su", "/vendor/bin/su")
        return if (suPaths.any { File(it).exists() }) "yes" else "no"
    }
}
