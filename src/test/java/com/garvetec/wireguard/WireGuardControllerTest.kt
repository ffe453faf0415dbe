/*
 * Tests WireGuardController and WireGuardConfig directly on a set-up Activity, without DartHost.
 * Each test builds its own controller; state callbacks are seen only after the main looper is
 * idled, and a start shows up as the next service or activity-for-result recorded on the
 * activity's shadow.
 */
package com.garvetec.wireguard

import android.app.Activity
import android.os.Looper
import android.os.Parcel
import android.util.AndroidRuntimeException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService

/** The rules that the connect and state jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class WireGuardControllerTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun configSurvivesTheParcelInItsOwnFieldOrder() {
        // Fields set after construction must also cross the parcel, so they are set in apply and
        // compared through toString.
        val config = WireGuardConfig(smartRoute = 0, checkPrivateKeyUrl = "k").apply {
            server = WireGuardConfig.TunnelConfig("d", "a", "s", 7, "t", "pri", "pub", "peer", "e", "ip", 1, "g", 3, 24, 60, 51820, 16)
            btReportUrlValue = "r"
            routeList = arrayListOf("10.0.0.0/8")
            disconnectSwitch = 1
        }
        val parcel = Parcel.obtain()
        config.writeToParcel(parcel, 0)
        // The parcel must be rewound to position 0 before reading, or createFromParcel reads from
        // the end.
        parcel.setDataPosition(0)
        val copy = WireGuardConfig.CREATOR.createFromParcel(parcel)
        assertEquals(config.toString(), copy.toString())
        assertEquals(config.server.toString(), copy.server.toString())
        assertEquals(config.routeList, copy.routeList)
    }

    @Test
    fun repeatedStatesAreSkippedButDisconnectedAlwaysPasses() {
        val controller = WireGuardController(activity)
        val seen = ArrayList<Int?>()
        controller.setStateCallback { seen.add(it.state) }
        listOf(2, 2, 4, 4, 1).forEach { controller.setVpnState(it) }
        shadowOf(Looper.getMainLooper()).idle()
        // The repeated 2 is dropped, but the repeated 4 is delivered twice.
        assertEquals(listOf(2, 4, 4, 1), seen)
        // Two changes from the service's binder thread reach the UI thread as two states.
        Thread { controller.setVpnState(2); controller.setVpnState(3) }.apply { start(); join() }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(2, 4, 4, 1, 2, 3), seen)
    }

    @Test
    fun startVpnNeedsACompleteConfig() {
        val controller = WireGuardController(activity)
        // Without applyConfig the controller has no config, so startVpn throws instead of starting
        // anything.
        assertThrows(AndroidRuntimeException::class.java) { controller.startVpn() }
    }

    @Test
    fun refusedVpnPermissionStartsNothingAndSaysSo() {
        val controller = WireGuardController(activity)
        controller.applyConfig("", "proxy", "", 1, "", "pri", "pub", "peer", "10.0.0.1", "0.0.0.0/0", sign = "", routeAppModelState = 0)
        // A non-null prepare result means the user must consent, so startVpn launches that intent
        // for result (request code 14737) rather than a service.
        ShadowVpnService.setPrepareResult(android.content.Intent("consent"))
        controller.startVpn()
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(14737, request.requestCode)
        // A cancelled consent must leave no service started and show the authority-error toast.
        controller.onActivityResult(14737, Activity.RESULT_CANCELED, null)
        assertEquals(null, shadowOf(activity).nextStartedService)
        assertEquals(activity.getString(R.string.wireguard_vpn_authority_error), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun startWhileConnectedIsDropped() {
        val controller = WireGuardController(activity)
        controller.applyConfig("", "proxy", "", 1, "", "pri", "pub", "peer", "10.0.0.1", "0.0.0.0/0", sign = "", routeAppModelState = 0)
        // A null prepare result means permission is already held, so startVpn starts the service
        // directly.
        ShadowVpnService.setPrepareResult(null)
        controller.startVpn()
        assertNotNull(shadowOf(activity).nextStartedService)
        controller.setVpnState(2)
        // Once state 2 has been set, a second startVpn sends no new service start.
        controller.startVpn()
        assertEquals(null, shadowOf(activity).nextStartedService)
    }
}
