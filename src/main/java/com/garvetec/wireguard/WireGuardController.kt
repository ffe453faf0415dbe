/*
 * Drives the VPN from an Activity: it stores a WireGuardConfig, binds to WireGuardService to
 * receive state changes and starts that service once VPN permission is granted. The expected order
 * is applyConfig (plus any setters), then startVpn; startVpn calls VpnService.prepare, and the
 * result goes to onActivityResult, which starts the service with the config as the "configExtra"
 * extra. State comes back through the AIDL callback into setVpnState, which records it and invokes
 * the registered stateCallback on the UI thread. If the service's binder dies, binderDied clears
 * the references and binds again.
 */
package com.garvetec.wireguard

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.VpnService
import android.os.Build
import android.os.IBinder
import android.os.RemoteException
import android.text.TextUtils
import android.util.AndroidRuntimeException
import android.view.MotionEvent
import android.widget.Toast
import com.orhanobut.hawk.Hawk
import java.io.File
import org.json.JSONObject
import tunlib.Tunlib

class WireGuardController(private var activity: Activity) : IBinder.DeathRecipient {

    /**
     * Snapshot passed to stateCallback. Each change makes a new one, so a change that follows
     * before the UI thread runs does not overwrite the one handed on.
     */
    class VpnState {
        /**
         * Starts at 4, the code stateToString shows as "disconnected".
         */
        var state: Int? = 4
        var message: String? = ""
    }

    /**
     * Defaults to a no-op so setVpnState can call it before any callback is set.
     */
    private var stateCallback: (VpnState) -> Unit = {}
    private var state: VpnState = VpnState()

    private var service: IVpnService? = null
    private var remoteBinder: IBinder? = null
    private val config: WireGuardConfig = WireGuardConfig()

    private var windowObscured = false

    // 4 = disconnected
    private var vpnState = 4

    /**
     * Called by the service through AIDL, which can happen off the main thread; setVpnState moves
     * the UI callback onto the UI thread.
     */
    private val stateListener = object : IVpnStateCallback.Stub() {
        override fun onVpnStateChanged(state: Int, msg: String) {
            log("on vpn state Changed = ${stateToString(state)}")
            log("on vpn state msg =${msg}")
            setVpnState(state, msg)
        }
    }

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(componentName: ComponentName?, binder: IBinder?) {
            log("onServiceConnected")
            try {
                remoteBinder = binder
                // Registers this controller so binderDied runs if the service process dies.
                remoteBinder?.linkToDeath(this@WireGuardController, 0)
                service = IVpnService.Stub.asInterface(binder)
                // Registration happens before the local state is synced so later changes reach the
                // listener.
                service?.registerCallback(stateListener)
                // vpnState改变可能发生连接服务之前
                setVpnState(getState())
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            log("onServiceDisconnected")
            service = null
            remoteBinder = null
        }
    }

    /**
     * Null or empty messages show nothing.
     */
    fun showToast(msg: String?) {
        if (TextUtils.isEmpty(msg)) return
        Toast.makeText(activity, "", Toast.LENGTH_LONG).apply {
            setText(msg)
            show()
        }
    }

    /**
     * Drops the UI callback and unbinds, so no further state reaches the old listener.
     */
    fun resetStateCallback() {
        stateCallback = {}
        releaseService()
    }

    override fun binderDied() {
        log("binderDied")
        remoteBinder = null
        service = null
        // Rebinds with the same action bindDefaultService uses, which restores the callback
        // registration in onServiceConnected.
        bindVpnService("WireGuard.SERVICE")
    }

    fun bindVpnService(action: String) {
        val intent = Intent(activity, WireGuardService::class.java).apply {
            this.action = action
            putExtra("configExtra", config)
        }
        activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
    }

    /**
     * Throws if the server config is incomplete; otherwise starts only from state 4 (disconnected)
     * and ignores calls in any other state.
     */
    fun startVpn() {
        if (config.server.isIncomplete()) {
            throw AndroidRuntimeException(
                "WireGuard Error",
                Throwable(activity.resources.getString(R.string.server_configuration_error))
            )
        }
        if (vpnState != 4) {
            log("Wait... current vpn state is ${stateToString(vpnState)}")
            return
        }
        // prepare returns an Intent when the user must still grant VPN permission; null means
        // permission is already held, so the result handler is called at once with RESULT_OK.
        VpnService.prepare(activity)?.let { activity.startActivityForResult(it, 14737) }
            ?: onActivityResult(14737, Activity.RESULT_OK, null)
    }

    /**
     * Each step has its own try so a failing unregister still lets the unbind run; unbindService
     * throws if the connection is not bound.
     */
    fun releaseService() {
        try {
            service?.unregisterCallback(stateListener)
        } catch (e: Exception) {
            log("unregisterCallback error = $e")
            e.printStackTrace()
        }
        try {
            activity.unbindService(serviceConnection)
        } catch (e: Exception) {
            log("unbindService error = $e")
            e.printStackTrace()
        }
        remoteBinder?.unlinkToDeath(this, 0)
        remoteBinder = null
        service = null
    }

    fun disconnect() {
        log("disconnect")
        service?.disconnect()
    }

    /**
     * Records whether the touch was delivered through an obscuring window; the return value is
     * true in every case.
     */
    fun checkWindowObscured(event: MotionEvent): Boolean {
        windowObscured = false
        if ((event.flags and MotionEvent.FLAG_WINDOW_IS_OBSCURED) == MotionEvent.FLAG_WINDOW_IS_OBSCURED) {
            windowObscured = true
        }
        return true
    }

    fun getDomain(domain: String): String {
        return Tunlib.getDomain(domain, "")
    }

    fun readLogFile(): String {
        // The path is the app data directory plus TAG and ".log"; with TAG "WireGuard" that is
        // "<dataDir>/WireGuard.log". A missing file yields "".
        val file = File("${activity.applicationInfo.dataDir}/${TAG}.log")
        return if (!file.exists())
            ""
        else {
            val reader = file.bufferedReader()
            val text = reader.readText()
            reader.close()
            text
        }
    }

    /**
     * Returns cached keys from Hawk if present; otherwise asks Tunlib for a JSON object whose
     * "result" holds "private" and "public", caches "private,public" and returns it. Missing JSON
     * fields throw JSONException.
     */
    fun getOwnKeys(): String {
        val strOwnKey = Hawk.get("HAWK_KEY_OWN_KEYS", "")
        if (strOwnKey.isNotEmpty()) return strOwnKey
        val strPriAndPubKey = Tunlib.getPrivateAndPubKey()
        val jObj = JSONObject(strPriAndPubKey).getJSONObject("result")
        val ownKeys = "${jObj.getString("private")},${jObj.getString("public")}"
        Hawk.put("HAWK_KEY_OWN_KEYS", ownKeys)
        return ownKeys
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the VPN-permission request code from startVpn is handled here.
        if (requestCode != 14737) return
        log("onActivityResult with resultCode = $resultCode")
        if (resultCode == Activity.RESULT_OK) {
            val wgService = Intent(activity, WireGuardService::class.java).apply {
                action = VpnService.SERVICE_INTERFACE
                putExtra("configExtra", config)
            }
            with(activity) {
                wgService.log("try to start WireGuardService")
                // Android 8.0 and later need startForegroundService to start a service from the
                // background, and that service must then call startForeground.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(wgService)
                } else {
                    startService(wgService)
                }
            }
        } else {
            //用户取消操作非保护vpn操作
            disconnect()
            showToast(activity.getString(R.string.wireguard_vpn_authority_error))
        }
    }

    /**
     * Drops a repeat of the current state unless it is 4 (disconnected); e.g. 2 followed by 2
     * forwards only the first, while 4 followed by 4 forwards both. Each forwarded change gets a
     * fresh VpnState object.
     */
    fun setVpnState(vpnState: Int, msg: String? = "") {
        if (this.vpnState == vpnState && vpnState != 4) return
        log("Vpn state changed from ${stateToString(this.vpnState)} to ${stateToString(vpnState)}")
        this.vpnState = vpnState
        val state = VpnState()
        this.state = state
        state.state = vpnState
        state.message = msg
        activity.runOnUiThread {
            stateCallback.invoke(state)
        }
    }

    fun setStateCallback(callback: (VpnState) -> Unit) {
        stateCallback = callback
    }

    /**
     * Replaces the whole server config; startVpn and later binds send the new values.
     */
    fun applyConfig(
        dns: String,
        action: String,
        dsn: String,
        ts: Long,
        type_name: String,
        ownPrivateKey: String,
        ownPublicKey: String,
        theirPublicKey: String,
        endpoint: String,
        allowIp: String,
        isBlock: Int = 0,
        sign: String,
        routeAppModelState: Int,
        mask: Int = 32,
        interval_time: Int = 120,
        listenPort: Int = 45998,
        addressPrefixLength: Int = 8
    ) {
        config.server = WireGuardConfig.TunnelConfig(
            dns,
            action,
            dsn,
            ts,
            type_name,
            ownPrivateKey,
            ownPublicKey,
            theirPublicKey,
            endpoint,
            allowIp,
            isBlock,
            sign,
            routeAppModelState,
            mask,
            interval_time,
            listenPort,
            addressPrefixLength
        )
    }

    fun setSmartRoute(value: Int) {
        this.config.smartRoute = value
    }

    fun setBtReportUrl(url: String) {
        this.config.btReportUrlValue = url
    }

    /**
     * Stores the caller's list itself, so later changes by the caller show up in the config.
     */
    fun setRouteList(list: ArrayList<String>) {
        this.config.routeList = list
    }

    fun setDisconnectSwitch(disconnectSwitch: Int){
        this.config.disconnectSwitch = disconnectSwitch;
    }

    fun hasActivity(): Boolean {
        return activity != null
    }

    fun bindDefaultService() {
        bindVpnService("WireGuard.SERVICE")
    }

    /**
     * Prefers the live state from the bound service, falling back to the last locally recorded
     * state when not bound; the remote call can throw RemoteException.
     */
    @Throws(RemoteException::class)
    fun getState(): Int {
        return service?.state ?: vpnState
    }

    fun setActivity(activity: Activity) {
        this.activity = activity
    }
}
