/*
 * Runs the GDT network through the ad plug-in as Dart calls it. setUp serves
 * examples/sdk-config.json from an in-process SdkServer, initialises app demo-gdt through a
 * DartHost and fails at once unless the config becomes ready within ten seconds of polling. The
 * tests then make plug-in calls and compare the events that reached the host for each callbackId,
 * each written as its name plus any error code. The server is stopped after every test.
 */
package app.ads

import android.os.Looper
import com.evsarel.sdk.duotsdk.DUOTSDK
import host.DartHost
import host.SdkServer
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The GDT network (provider "2") serving each ad type through the ad plug-in, as Dart calls it. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DartHost.ShadowVpnBuilder::class])
class GdtAdsTest {
    private lateinit var server: SdkServer
    private lateinit var host: DartHost

    @Before
    fun setUp() {
        server = SdkServer.startInProcess(File("examples/sdk-config.json"))
        host = DartHost()
        host.listen("ylj.ad.event")
        call("sdkInit", mapOf("cp_id" to "cp1", "app_id" to "demo-gdt", "channel" to "official", "debug" to true))
        val end = System.currentTimeMillis() + 10000
        while (!DUOTSDK.sdkConfig.ready && System.currentTimeMillis() < end) host.idleFor(20)
        // Failing here keeps a slow init from surfacing later as wrong event lists.
        assertTrue(DUOTSDK.sdkConfig.ready)
    }

    @After
    fun tearDown() {
        server.stop()
    }

    /** Ads run on the main looper only: its clock alone moves on. */
    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun call(method: String, args: Map<String, Any>) = host.call("ylj_flutter_ad_sdk", method, args)

    /**
     * An event with name onLoadFailed and errorCode 5004 becomes "onLoadFailed 5004";
     * listOfNotNull drops a missing code, leaving the name alone.
     */
    private fun events(callbackId: String) = host.events.map { it as Map<*, *> }.filter { it["id"] == callbackId }
        .map { listOfNotNull(it["name"], it["errorCode"]).joinToString(" ") }

    @Test
    fun eachAdTypeShowsAndItsEventsReachDart() {
        call("showSplashAd", mapOf("appAdId" to "101", "timeout" to 3000, "callbackId" to "splash"))
        // Six seconds after each full-screen request lets that ad close before the next one
        // starts.
        idleFor(6000)
        call("showRewardAd", mapOf("appAdId" to "103", "extInfo" to "level=3", "userId" to "u1", "callbackId" to "reward"))
        idleFor(6000)
        call("showInteractiondAd", mapOf("appAdId" to "105", "callbackId" to "insert"))
        idleFor(6000)
        call("showFullScreenVideoAd", mapOf("appAdId" to "106", "callbackId" to "video"))
        idleFor(6000)
        // The banner is created last, and the last clickable view after 100 ms is expected to
        // belong to it.
        host.createView(VIEW, 1, mapOf("appAdId" to "102", "callbackId" to "feed"))
        host.createView(VIEW, 2, mapOf("appAdId" to "104", "callbackId" to "banner"))
        idleFor(100)
        // A tap on the banner asks before its download; the confirmed download is reported.
        assertTrue(host.clickLastClickable())
        assertTrue(host.confirmDialog())

        // The splash runs its countdown out; the feed, never tapped, stops at onShowSuccess.
        assertEquals(listOf("onLoadSuccess", "onShowSuccess", "onAdTimeOver"), events("splash"))
        assertEquals(listOf("onLoadSuccess", "onADShow", "onShowSuccess", "onVideoComplete", "onReward", "onAdClosed"), events("reward"))
        assertEquals(listOf("onLoadSuccess", "onShowSuccess", "onAdClosed"), events("insert"))
        assertEquals(listOf("onLoadSuccess", "onShowSuccess", "onVideoStart", "onVideoComplete", "onAdClosed"), events("video"))
        assertEquals(listOf("onLoadSuccess", "onShowSuccess"), events("feed"))
        assertEquals(listOf("onLoadSuccess", "onShowSuccess", "onAdClicked", "startDown"), events("banner"))
    }

    @Test
    fun aPlacementTheNetworkRejectsEndsInLoadFailed() {
        call("showRewardAd", mapOf("appAdId" to "108", "extInfo" to "", "userId" to "u1", "callbackId" to "rejected"))
        // Checked with no idle, so the rejection must already have arrived when call returns.
        assertEquals(listOf("onLoadFailed 5004"), events("rejected"))
    }

    companion object {
        const val VIEW = "com.galneza.android.view.ad.container"
    }
}
