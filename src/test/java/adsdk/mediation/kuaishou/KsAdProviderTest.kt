/*
 * Tests the Kuaishou adapter in two ways. The first test serves examples/sdk-config.json from an
 * in-process SdkServer, initialises app demo-ks through a DartHost and compares event names per
 * callbackId for six ad types, a rejected placement and a second init. The remaining tests build
 * the helpers directly on a Robolectric activity, with one shared listener that appends a short
 * word to heard for each call. setUp clears KsAdProvider.sdkInitialized first, so no earlier init
 * carries into a test.
 */
package adsdk.mediation.kuaishou

import ad.dispatch.BaseSdkProvider
import ad.dispatch.ViewCallback
import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.Looper
import com.evsarel.ks.FullScreenVideoAdHelper
import com.evsarel.ks.RewardVideoAdHelper
import com.evsarel.sdk.duotsdk.DUOTSDK
import com.evsarel.sdk.duotsdk.ExParams
import com.kwad.sdk.api.KsAdSDK
import com.kwad.sdk.api.KsLoadManager
import com.kwad.sdk.api.KsScene
import host.DartHost
import host.SdkServer
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** The Kuaishou adapter: its six ad types through the plug-in, then its helpers' rules. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DartHost.ShadowVpnBuilder::class])
class KsAdProviderTest {
    /**
     * Only the plug-in test starts a server; the helper tests leave this null.
     */
    private var server: SdkServer? = null

    @Before
    fun setUp() {
        KsAdProvider.sdkInitialized = false
    }

    @After
    fun tearDown() {
        server?.stop()
    }

    @Test
    fun sixAdTypesShowThroughThePluginAndARejectedPlacementFailsTheLoad() {
        // Read from the working directory; the slot ids below come from its demo-ks app.
        server = SdkServer.startInProcess(File("examples/sdk-config.json"))
        val host = DartHost()
        host.listen(EVENTS)
        fun call(method: String, args: Map<String, Any>) = host.call(CHANNEL, method, args)
        fun names(id: String) = host.events.map { it as Map<*, *> }.filter { it["id"] == id }.map { it["name"] }
        // Runs sdkInit for demo-ks, then polls for a ready config for up to ten seconds of wall
        // time, idling 20 ms between polls.
        fun init() {
            call("sdkInit", mapOf("cp_id" to "cp1", "app_id" to "demo-ks", "channel" to "official", "debug" to true))
            val end = System.currentTimeMillis() + 10000
            while (!DUOTSDK.sdkConfig.ready && System.currentTimeMillis() < end) host.idleFor(20)
        }
        init()
        // single() throws unless the dispatcher has exactly one channel, and that channel must be
        // the Kuaishou provider.
        assertTrue(DUOTSDK.sdkConfig.dispatcher.channels.single() is KsAdProvider)

        call("showSplashAd", mapOf("appAdId" to "101", "timeout" to 3000, "callbackId" to "splash"))
        host.idleFor(100)
        // A tap after 100 ms gives onAdClicked; the 5000 ms idle then runs the countdown out,
        // hence onAdTimeOver rather than a close.
        assertTrue(host.clickLastClickable())
        host.idleFor(5000)
        assertEquals(listOf("onLoadSuccess", "onShowSuccess", "onAdClicked", "onAdTimeOver"), names("splash"))

        call("showRewardAd", mapOf("appAdId" to "103", "extInfo" to "x", "userId" to "u1", "callbackId" to "reward"))
        host.idleFor(100)
        assertTrue(host.clickLastClickable())
        host.idleFor(5000)
        assertEquals(listOf("onLoadSuccess", "onShowSuccess", "onAdClicked", "onVideoComplete", "onReward", "onAdClosed"), names("reward"))

        // No tap here: 5100 ms of idling is enough for the insert to close by itself.
        call("showInteractiondAd", mapOf("appAdId" to "105", "callbackId" to "insert"))
        host.idleFor(5100)
        assertEquals(listOf("onLoadSuccess", "onShowSuccess", "onAdClosed"), names("insert"))

        call("showFullScreenVideoAd", mapOf("appAdId" to "106", "callbackId" to "full"))
        host.idleFor(5100)
        assertEquals(listOf("onLoadSuccess", "onShowSuccess", "onVideoStart", "onVideoComplete", "onAdClosed"), names("full"))

        // Banner and feed both reuse view id 1, and each is tapped right after it shows, with no
        // close expected.
        for ((slot, id) in listOf("104" to "banner", "102" to "feed")) {
            host.createView(VIEW, 1, mapOf("appAdId" to slot, "callbackId" to id))
            host.idleFor(100)
            assertTrue(host.clickLastClickable())
            assertEquals(listOf("onLoadSuccess", "onShowSuccess", "onAdClicked"), names(id))
        }

        call("showInteractiondAd", mapOf("appAdId" to "107", "callbackId" to "rejected"))
        host.idleFor(100)
        // single fails unless the rejected id got exactly one event; the load fails with code
        // 40003.
        val failure = host.events.map { it as Map<*, *> }.single { it["id"] == "rejected" }
        assertEquals(listOf("onLoadFailed", "40003"), listOf(failure["name"], failure["errorCode"]))

        // A second init: the provider goes straight to loading and joins the channels again.
        init()
        assertTrue(DUOTSDK.sdkConfig.dispatcher.channels.single() is KsAdProvider)
    }

    /**
     * Lazy, so only helper tests build it, after Robolectric has set the test up.
     */
    private val activity: Activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }
    /**
     * Everything the shared listener hears, in order; onAdStart is logged as clicked.
     */
    private val heard = ArrayList<String>()
    private var shown: ViewCallback? = null
    private val listener = object : BaseSdkProvider.ProviderListener {
        override fun onAdReady(result: ViewCallback) { shown = result; heard.add("ready") }
        override fun onAdResult(tag: Any?, errorCode: String?, errorMsg: String?) { heard.add("result $errorCode $errorMsg") }
        override fun onShowFailed(errorCode: String?, errorMsg: String?) { heard.add("showFailed $errorMsg") }
        override fun onShowSuccess() { heard.add("shown") }
        override fun onAdStart() { heard.add("clicked") }
    }

    /**
     * Runs main-looper tasks that are already due, without moving the clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun orientationIsReadFromTheActivitysRequestedOrientation() {
        val full = FullScreenVideoAdHelper(activity, "1", ExParams(), listener, null)
        val reward = RewardVideoAdHelper(activity, "1", ExParams(), listener, null)
        // Requested orientation paired with the value the full-screen helper should derive:
        // landscape 2, portrait 1, sensor landscape 0.
        for ((requested, scene) in listOf(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE to 2,
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT to 1, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE to 0)) {
            activity.requestedOrientation = requested
            // The full-screen helper rereads the orientation in updateScreenOrientation, the
            // reward helper in loadAd.
            full.updateScreenOrientation()
            reward.loadAd()
            assertEquals(scene, full.screenOrientation)
            // The reward helper knows only landscape (2) and portrait (1).
            assertEquals(if (scene == 2) 2 else 1, reward.screenOrientation)
            // Both report landscape only in the case with value 2; for sensor landscape, the
            // full-screen helper gives 0 and the reward helper 1.
            assertEquals(scene == 2, full.isLandscape && reward.isLandscape)
        }
    }

    @Test
    @Config(instrumentedPackages = ["com.kwad.sdk.api"], shadows = [DartHost.ShadowVpnBuilder::class, EmptyAnswers::class])
    fun anEmptyAdListFailsTheLoad() {
        // The method Config instruments com.kwad.sdk.api, so EmptyAnswers replaces
        // KsAdSDK.getLoadManager for these loads.
        val params = ExParams()
        val insert = KsInterstitialAdHelper(activity, "1", params, listener, null)
        insert.load()
        // The empty answer arrives inside load, so the loading flag is already clear when load
        // returns.
        assertFalse(insert.loading)
        FullScreenVideoAdHelper(activity, "1", params, listener, null).loadAd()
        RewardVideoAdHelper(activity, "1", params, listener, null).loadAd()
        KsFeedAdHelper(activity, "1", params, listener, null).load()
        // One identical failure per helper, each with a null code and the same message.
        assertEquals(List(4) { "result null 广告数据为空" }, heard)
    }

    @Test
    fun anAdNoLongerEnabledOrNotLoadedIsNotShown() {
        val full = FullScreenVideoAdHelper(activity, "1", ExParams(), listener, null)
        val reward = RewardVideoAdHelper(activity, "1", ExParams(), listener, null)
        full.loadAd()
        reward.loadAd()
        idle()
        assertEquals(listOf("ready", "ready"), heard)
        // The first shows use up both loaded ads; the repeats and the never-loaded interstitial
        // must each fail with their own message.
        full.showAd(null)
        reward.showAd(null)
        heard.clear()
        full.showAd(null)
        reward.showAd(null)
        KsInterstitialAdHelper(activity, "1", ExParams(), listener, null).show(null)
        assertEquals(listOf("showFailed 暂无可用全屏视频广告，请等待缓存加载或者重新刷新",
            "showFailed 暂无可用激励视频广告，请等待缓存加载或者重新刷新",
            "showFailed 暂无可用插屏广告，请等待缓存加载或者重新刷新"), heard)
    }

    @Test
    fun anInterstitialLoadInProgressDropsRepeatCallsUntilItIsAnswered() {
        val insert = KsInterstitialAdHelper(activity, "1", ExParams(), listener, null)
        // The second call comes while the first load is unanswered and is dropped, so idling
        // yields a single ready.
        insert.load()
        insert.load()
        idle()
        assertEquals(listOf("ready"), heard)
        // Once the first load is answered, a new load goes out again.
        insert.load()
        idle()
        assertEquals(listOf("ready", "ready"), heard)
    }

    /** A network that answers every request with an empty ad list. */
    @Implements(KsAdSDK::class)
    class EmptyAnswers {
        companion object {
            @JvmStatic
            @Implementation
            fun getLoadManager(): KsLoadManager = object : KsLoadManager {
                override fun loadConfigFeedAd(s: KsScene, l: KsLoadManager.FeedAdListener) = l.onFeedAdLoad(emptyList())
                override fun loadInterstitialAd(s: KsScene, l: KsLoadManager.InterstitialAdListener) = l.onInterstitialAdLoad(emptyList())
                override fun loadFullScreenVideoAd(s: KsScene, l: KsLoadManager.FullScreenVideoAdListener) = l.onFullScreenVideoAdLoad(emptyList())
                override fun loadRewardVideoAd(s: KsScene, l: KsLoadManager.RewardVideoAdListener) = l.onRewardVideoAdLoad(emptyList())
                override fun loadSplashScreenAd(s: KsScene, l: KsLoadManager.SplashScreenAdListener) {}
            }
        }
    }

    companion object {
        const val CHANNEL = "ylj_flutter_ad_sdk"
        const val EVENTS = "ylj.ad.event"
        const val VIEW = "com.galneza.android.view.ad.container"
    }
}
