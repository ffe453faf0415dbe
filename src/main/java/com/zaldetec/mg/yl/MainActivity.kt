/*
 * Bridges a Flutter UI to a native WireGuard tunnel controller and to device utilities over one
 * method channel. onCreate registers plugins, builds the WireGuardController and then installs the
 * channel handler. onMethodCall routes each incoming call by name and answers it through its
 * MethodChannel.Result. The "initialize" call binds the service and registers a state callback
 * that pushes tunnel state back to Dart under the same channel name, and onDestroy clears that
 * callback. The "connect" call turns a Dart map into tunnel settings before starting the tunnel,
 * with most keys falling back to defaults.
 */
package com.zaldetec.mg.yl

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.MotionEvent
import android.widget.Toast
import com.zaldetec.mg.R
import com.zaldetec.mg.yl.utils.DeviceIdUtil
import com.zaldetec.mg.yl.utils.DeviceUtils
import com.meituan.android.walle.WalleChannelReader
import com.garvetec.wireguard.WireGuardController
import com.speed.speed_library.business.update.fullupdate.FullUpdateManager
import io.flutter.embedding.android.FlutterActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.GeneratedPluginRegistrant
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

class MainActivity : FlutterActivity() {

    /**
     * Dart must use this exact name, and sendToFlutter reuses it for calls going from native code
     * to Dart.
     */
    private val channelName = "flutternativebridge"
    private val domainMethod = "getDomain"
    private val serviceLogMethod = "getServiceLog"
    private val connectMethod = "connect"
    private val disconnectMethod = "disconnect"

    private val ownKeysMethod = "getOwnKeys"

    private val updateVersionMethod = "updateVersion"

    private val onStateChangeMethod = "onStateChange"

    private val notifyWgCallbackStateMethod = "notifyWgCallbackState"
    private val toAppAgentActivityMethod = "toAppAgentActivity"

    private val jpushRegIdMethod = "getJpushRegId"

    private val deviceIdMethod = "getDeviceId"

    private val initializeMethod = "initialize"
    private val installDataMethod = "getInstallData"
    private val changeLanguageMethod = "changeLanguage"

    private val checkSafeMethod = "checkSafe"



    /**
     * Created in onCreate before the channel handler exists, so every handler and
     * dispatchTouchEvent can rely on it; lateinit throws if it is read earlier.
     */
    private lateinit var wireGuardDelegate: WireGuardController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        GeneratedPluginRegistrant.registerWith(flutterEngine!!)

        wireGuardDelegate = WireGuardController(this)

        setupMethodChannel()
    }

    private fun setupMethodChannel() {
        flutterEngine?.dartExecutor?.let { dartExecutor ->
            MethodChannel(dartExecutor, channelName).setMethodCallHandler { call, result ->
                onMethodCall(call, result)
            }
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Every touch passes through the controller's obscured-window check before normal
        // dispatch, and the event is assumed non-null.
        wireGuardDelegate.checkWindowObscured(ev!!)
        return super.dispatchTouchEvent(ev)
    }

    private fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            initializeMethod -> initialize(result)
            // Arguments are cast without checks, so Dart must send a map here and for connect, and
            // a plain string for getDomain and changeLanguage.
            updateVersionMethod -> updateVersion(call.arguments as HashMap<String, Any>, result)
            connectMethod -> setServer(call.arguments as HashMap<String, Any>, result)
            disconnectMethod -> disconnectVpn(result)
            serviceLogMethod -> getServiceLog(result)
            jpushRegIdMethod -> getJpushRegId(result)
            ownKeysMethod -> getOwnKeys(result)
            deviceIdMethod -> getDeviceId(result)
            domainMethod -> getDomainAsync(call.arguments as String, result)
            toAppAgentActivityMethod -> toAppAgentActivity(result)
            installDataMethod -> getInstallData(result)
            changeLanguageMethod -> setLanguage(call.arguments as String, result)
            // Answers synchronously with a Boolean and may show a toast as a side effect.
            checkSafeMethod -> {
                result.success(isDeviceSafe())
            }
            else -> result.notImplemented()
        }
    }

    fun updateVersion(arguments: HashMap<String, Any>, result: MethodChannel.Result) {
        Log.d("doUpdateVersion", arguments.toString())
        // A missing key stringifies to "null", which toIntOrNull turns into 0, so "2" gives 2 and
        // an absent state gives 0; log and url would become the text "null" in that case.
        val state = arguments["state"].toString().toIntOrNull() ?: 0
        val log = arguments["log"].toString()
        val url = arguments["app_url"].toString()
        FullUpdateManager.startUpdate(this, log, url, state)
        // Replies true as soon as startUpdate returns.
        result.success(true)
    }

    private fun setLanguage(language: String, result: MethodChannel.Result) {
        val locale = Locale(language)
        Locale.setDefault(locale)
        val configuration = resources.configuration
        configuration.setLocale(locale)
        // Changes the configuration of this activity's Resources, and the reply carries null.
        resources.updateConfiguration(configuration, resources.displayMetrics)
        result.success(null)
    }

    /**
     * Runs three checks in order and stops at the first failure; each failure shows the same
     * message with its own suffix (" ,", " !", " !!") so the cause can be told apart.
     */
    private fun isDeviceSafe(): Boolean {

        try {
            if (DeviceUtils.isEmulator()) {
                showToast(resources.getString(R.string.toast_app_fail) + " ,")
                return false
            }
            // antiRoot returns a string, and only the exact value "yes" counts as a failure.
            if (DeviceUtils.antiRoot() == "yes") {
                showToast(resources.getString(R.string.toast_app_fail) + " !")
                return false
            }
            if (!hasValidSignature()) {
                showToast(resources.getString(R.string.toast_app_fail) + " !!")
                return false
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return true
    }

    @SuppressLint("PackageManagerGetSignatures")
    @Throws(PackageManager.NameNotFoundException::class)
    private fun hasValidSignature(): Boolean {
        val pm = packageManager
        val packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
        val signatures: Array<Signature> = packageInfo.signatures!!
        val valid = 574540939
        // Only the hash code of the first signature entry is compared with the fixed constant; any
        // other value gives false.
        return signatures[0].hashCode() == valid
    }

    fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    private fun setServer(data: HashMap<String, Any>, result: MethodChannel.Result) {
        try {
            Log.d("setServer", data.toString())
            // ts is parsed strictly: a missing or non-numeric value throws, and the catch below
            // turns that into a false reply.
            val ts = data["ts"].toString().toLong()
            val serverKey = getStringParam(data, "their_public_key", "")
            val address = getStringParam(data, "ip", "")
            val dns = getStringParam(data, "dns", "")
            val action = getStringParam(data, "action", "")
            val dsn = getStringParam(data, "dsn", "")
            val allowedIp = getStringParam(data, "allow_ip", "")
            val sign = getStringParam(data, "sign", "")
            val mask = getIntParam(data, "mask", 0)
            val isBlock = getIntParam(data, "isBlock", 0)
            val typeName = getStringParam(data, "type_name", "")

            // Ints are read via toString, so both 1 and "1" give 1, while an unparsable or missing
            // value gives 0.
            val smartRoute = getIntParam(data, "route_switch_state", 0)
            // An absent key keeps the default true, but a present value whose text is not "true"
            // (ignoring case) reads as false.
            val disconnectOnDegradation = getBooleanParam(data, "is_disconnect_4_bad_network", true)
            val reportUploadDomain = getStringParam(data, "host", "")

            val routeAppModelState = getIntParam(data, "route_app_model_State", 0)


            wireGuardDelegate.setSmartRoute(smartRoute)
            wireGuardDelegate.setDisconnectSwitch(if (disconnectOnDegradation) 1 else 0)
            wireGuardDelegate.setBtReportUrl("$reportUploadDomain/api/app/common/report/endpoint")
            if (routeAppModelState == 1) {
                // In route mode 1 the route list is replaced with an empty list before the config
                // is applied.
                wireGuardDelegate.setRouteList(ArrayList())
            }
            // The controller returns both keys as one comma-joined string; parts 0 and 1 go to
            // applyConfig in that order, and a string without a comma throws, which ends in a
            // false reply.
            val ownKeys = wireGuardDelegate.getOwnKeys().split(",")
            // The setters above run before applyConfig, and startVpn comes only after the config
            // is applied.
            wireGuardDelegate.applyConfig(
                dns, action, dsn, ts,
                typeName, ownKeys[0], ownKeys[1], serverKey, address,
                allowedIp, isBlock, sign, routeAppModelState,
                mask
            )

            wireGuardDelegate.startVpn()
            result.success(true)
        } catch (error: Exception) {
            Log.d("setServer error: ", error.toString())
            // Any failure in parsing or in the controller is reported as a plain false rather than
            // an error, so Dart never sees a PlatformException from connect.
            result.success(false)
        }
    }

    //    断开连接
    private fun disconnectVpn(result: MethodChannel.Result) {
        wireGuardDelegate.disconnect()
        result.success(true)
    }

    private fun getBooleanParam(
        params: Map<String, Any?>,
        key: String,
        defaultValue: Boolean
    ): Boolean {
        // toBoolean is true only for "true" ignoring case, so "1" or "yes" give false, and only a
        // missing or null value uses the default.
        return params[key]?.toString()?.toBoolean() ?: defaultValue
    }

    private fun sendToFlutter(method: String, arg: Any?) {
        // A new channel object is made on each call under the shared name, and the call is dropped
        // silently when no engine is attached.
        flutterEngine?.dartExecutor?.let {
            MethodChannel(it, channelName).invokeMethod(method, arg)
        }
    }


    //    获取VPN运行日志
    private fun getServiceLog(result: MethodChannel.Result) {
        result.success(wireGuardDelegate.readLogFile())
    }

    private fun getDeviceId(result: MethodChannel.Result) {
        result.success(DeviceIdUtil.getDeviceId())
    }

    //    获取域名
    private fun getDomainAsync(domain: String, result: MethodChannel.Result) {
        // The lookup runs off the main thread; the result is posted back on the main thread.
        Thread {
            val ip = wireGuardDelegate.getDomain(domain)
            Log.d("getDomain: ", ip)
            runOnUiThread { result.success(ip) }
        }.start()
    }

    private fun toAppAgentActivity(result: MethodChannel.Result) {
        // Replies true without starting any activity.
        result.success(true)
    }

    //先断开VPN，jpush id 返回空字符串
    private fun getJpushRegId(result: MethodChannel.Result) {
        wireGuardDelegate.disconnect()
        result.success("")
    }

    //    获取本机密钥
    private fun getOwnKeys(result: MethodChannel.Result) {
        val ownKeys = wireGuardDelegate.getOwnKeys().split(",")
        // The pair is returned in reverse order: "A,B" yields [B, A], the opposite of the order
        // passed to applyConfig.
        result.success(listOf(ownKeys[1], ownKeys[0]))
    }

    //获取渠道包信息
    private fun getInstallData(result: MethodChannel.Result) {
        val map = HashMap<String, String>()
        map["channel"] =
            WalleChannelReader.getChannel(AppContext.context) ?: ""
        map["spreadNum"] = ""
        result.success(map)
    }

    //  执行初始化
    private fun initialize(result: MethodChannel.Result) {

        wireGuardDelegate.bindDefaultService()
        // The returned keys are discarded here.
        wireGuardDelegate.getOwnKeys()

        // A non-null state is forwarded as onStateChange; any message containing "102" as a
        // substring, for example "1023", also sends notifyWgCallbackState with 102.
        wireGuardDelegate.setStateCallback { serviceInfo ->
            Log.d("notifyServiceState:::", serviceInfo.state.toString())
            serviceInfo.state?.let {
                sendToFlutter(onStateChangeMethod, it)
            }

            if (!TextUtils.isEmpty(serviceInfo.message) && (serviceInfo.message
                    ?: "").contains("102")
            ) {
                sendToFlutter(notifyWgCallbackStateMethod, 102)
            }
        }
        result.success(true)
    }

    //  页面恢复时执行
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Relinks the controller to this activity only when it has no activity.
        if (!wireGuardDelegate.hasActivity()) {
            wireGuardDelegate.setActivity(this)
        }
    }

    //  页面销毁时执行
    override fun onDestroy() {
        super.onDestroy()
        // Clears the callback so the controller stops pushing state through this activity's engine
        // after destruction.
        wireGuardDelegate.resetStateCallback()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every request code is forwarded unchanged, and the controller decides which ones to act
        // on.
        wireGuardDelegate.onActivityResult(requestCode, resultCode, data)
    }

    private fun getIntParam(params: Map<String, Any?>, key: String, defaultValue: Int): Int {
        // "5" gives 5, while "x", null or a missing key give defaultValue.
        return params[key]?.toString()?.toIntOrNull() ?: defaultValue
    }

    private fun getStringParam(params: Map<String, Any?>, key: String, defaultValue: String): String {
        // Any non-null value is stringified, so only an absent or null entry yields defaultValue.
        return params[key]?.toString() ?: defaultValue
    }

}
