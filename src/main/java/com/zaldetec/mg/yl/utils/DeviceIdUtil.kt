/*
 * Supplies a device identifier that stays the same across calls.
 */
package com.zaldetec.mg.yl.utils

import android.annotation.SuppressLint
import android.provider.Settings
import android.text.TextUtils
import com.orhanobut.hawk.Hawk
import com.zaldetec.mg.yl.AppContext
import java.util.UUID

object DeviceIdUtil {

    /**
     * The device's ANDROID_ID; without one, a random id made once and kept in Hawk.
     */
    @SuppressLint("HardwareIds")
    fun getDeviceId(): String {
        val androidId = Settings.Secure.getString(AppContext.context.contentResolver, Settings.Secure.ANDROID_ID)
        if (!TextUtils.isEmpty(androidId)) return androidId
        var deviceId = Hawk.get("HAWK_KEY_DEVICE_ID", "")
        // The empty default means nothing is stored yet; the new UUID is saved so that later calls
        // on a device without ANDROID_ID return the same value.
        if (deviceId.isEmpty()) {
            deviceId = UUID.randomUUID().toString()
            Hawk.put("HAWK_KEY_DEVICE_ID", deviceId)
        }
        return deviceId
    }
}
