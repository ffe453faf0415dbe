/*
 * Runs one WireGuard tunnel through Android's VPN API and the native Tunlib library. A start
 * intent builds the interface from the config's address, DNS servers and routes, then hands its
 * descriptor and keys to Tunlib, moving vpnState from 4 through 1 to 2. Disconnect, revocation and
 * destruction take the state through 3 back to 4 and stop the service. vpnState changes only in
 * setState, so every change is logged and sent to every registered callback.
 */
package com.garvetec.wireguard

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.net.VpnService
import android.os.Build
import android.os.IBinder
import android.os.ParcelFileDescriptor
import android.os.RemoteCallbackList
import java.io.File
import java.net.InetAddress
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import tunlib.Tunlib

/**
 * The VPN service. Bound with the action "WireGuard.SERVICE" it hands out IVpnService; started
 * with VpnService.SERVICE_INTERFACE and a "configExtra" it brings the tunnel up. Every state
 * change goes to the registered callbacks, and its lines are appended to <dataDir>/WireGuard.log.
 */
class WireGuardService : VpnService() {

    private val callbacks = RemoteCallbackList<IVpnStateCallback>()
    private var tunnel: ParcelFileDescriptor? = null

    // 4 = disconnected
    private var vpnState = 4

    private val binder = object : IVpnService.Stub() {
        override fun getState(): Int = vpnState

        override fun registerCallback(callback: IVpnStateCallback) {
            callbacks.register(callback)
        }

        override fun unregisterCallback(callback: IVpnStateCallback) {
            callbacks.unregister(callback)
        }

        override fun disconnect() {
            stopTunnel()
        }
    }

    override fun onBind(intent: Intent?): IBinder? {
        // Other bind actions, including the system's own VPN binding, go to VpnService's default.
        return if (intent?.action == "WireGuard.SERVICE") binder else super.onBind(intent)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent?.action == SERVICE_INTERFACE) {
            // Runs before the config is read, so the service goes to the foreground even when the
            // extra is missing.
            startForegroundNotice()
            val config = intent.getParcelableExtra<WireGuardConfig>("configExtra")
            if (config != null) startTunnel(config)
        }
        return START_NOT_STICKY
    }

    private fun startTunnel(config: WireGuardConfig) {
        // Only a stopped service starts a tunnel; a start in states 1 to 3 is ignored.
        if (vpnState != 4) return
        setState(1, "")
        val server = config.server
        try {
            val host = server.endpoint.substringBefore(":")
            val builder = Builder().setSession(server.typeName.ifEmpty { TAG })
                .addAddress(InetAddress.getByName(host), server.addressPrefixLength)
            // Example: "a, ,b" adds servers a and b; blank entries are dropped and each entry is
            // trimmed.
            server.dns.split(",").filter { it.isNotBlank() }.forEach { builder.addDnsServer(InetAddress.getByName(it.trim())) }
            val routes = if (config.routeList.isNotEmpty()) config.routeList else server.allowIp.split(",")
            routes.filter { it.isNotBlank() }.forEach {
                val route = it.trim().split("/")
                builder.addRoute(InetAddress.getByName(route[0]), route.getOrNull(1)?.toInt() ?: 32)
            }
            // establish returns null when the app is not prepared for VPN use, which is turned
            // into a failure here.
            val fd = builder.establish() ?: throw IllegalStateException("the VPN interface was not established")
            tunnel = fd
            // An endpoint without a port gets listenPort appended, so "host" becomes
            // "host:listenPort".
            val endpoint = if (server.endpoint.contains(":")) server.endpoint else "${server.endpoint}:${server.listenPort}"
            Tunlib.start(
                fd.fd,
                "private_key=${server.ownPrivateKey}\npublic_key=${server.theirPublicKey}\n" +
                        "endpoint=$endpoint\nallowed_ip=${routes.joinToString(",")}"
            )
            setState(2, "")
        } catch (e: Exception) {
            closeTunnel()
            setState(4, e.message ?: e.toString())
            stopSelf()
        }
    }

    private fun stopTunnel() {
        if (vpnState == 4) return
        setState(3, "")
        closeTunnel()
        setState(4, "")
        stopSelf()
    }

    private fun closeTunnel() {
        Tunlib.stop()
        tunnel?.close()
        tunnel = null
    }

    private fun setState(newState: Int, msg: String) {
        vpnState = newState
        writeLog("state ${stateToString(newState)} $msg")
        // beginBroadcast and finishBroadcast must be paired; callbacks registered during the loop
        // are reached only from the next broadcast.
        val count = callbacks.beginBroadcast()
        for (i in 0 until count) {
            callbacks.getBroadcastItem(i).onVpnStateChanged(newState, msg)
        }
        callbacks.finishBroadcast()
    }

    private fun writeLog(line: String) {
        val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())
        File("${applicationInfo.dataDir}/${TAG}.log").appendText("$time $line\n")
    }

    private fun startForegroundNotice() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val manager = getSystemService(NotificationManager::class.java)!!
        manager.createNotificationChannel(NotificationChannel(TAG, TAG, NotificationManager.IMPORTANCE_LOW))
        startForeground(1, Notification.Builder(this, TAG).setSmallIcon(android.R.drawable.ic_dialog_info).build())
    }

    override fun onRevoke() {
        stopTunnel()
    }

    override fun onDestroy() {
        // The tunnel is stopped before kill so callbacks still receive the final state 4.
        stopTunnel()
        callbacks.kill()
        super.onDestroy()
    }
}
