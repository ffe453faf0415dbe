/*
 * Drives the CSJ (provider "1") and Gromore (provider "4") adapters under Robolectric, mostly as
 * Dart would. start writes a two-app JSON config to a temp file and serves it from an in-process
 * SdkServer. It then listens on the event channel, calls sdkInit through a DartHost and waits for
 * DUOTSDK.sdkConfig to be ready. Plug-in tests show ads or create platform views, then compare the
 * event names that reached the host for each callbackId. The other tests build helpers directly
 * and compare what a Recorder logged, in order.
 */
package adsdk.mediation.csj

import ad.dispatch.BaseSdkProvider
import ad.dispatch.ViewCallback
import ads.adapter.fullscreen.feed.BannerAd
import ads.adapter.fullscreen.feed.FullScreenVideoAdapter
import android.app.Activity
import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import com.bytedance.sdk.openadsdk.AdSlot
import com.evsarel.csj.CSJSplashAdHelper
import com.evsarel.gromore.GromoreRewardVideoAdHelper
import com.evsarel.sdk.duotsdk.DUOTSDK
import com.evsarel.sdk.duotsdk.ExParams
import host.DartHost
import host.SdkServer
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject

/** The Pangle (provider "1") and Gromore (provider "4") adapters, driven as Dart drives the plug-in. */
@RunWith(RobolectricTestRunner::class)
class PangleAdaptersTest {
    /**
     * Stays null in tests that never call start, so the safe call in stopServer has nothing to
     * stop there.
     */
    private var server: SdkServer? = null
    /**
     * Set by start, or directly in showWithoutALoadedAdFails; names and show read it, so they only
     * work after one of those.
     */
    private lateinit var host: DartHost

    @After
    fun stopServer() {
        server?.stop()
    }

    private fun start(appId: String) {
        // Seven slots shared by both apps: appAdId is 100 plus the index and appAdTypeId is the
        // index, except index 7, which gets type 1 again; so 101 and 107 are both type 1, and walk
        // shows each as a splash.
        val slots = (1..7).joinToString(",") {
            """{"appAdId": ${100 + it}, "appAdTypeId": ${if (it == 7) 1 else it}, "appAdTypeName": "t", "appAdStatus": 1}"""
        }
        // Wraps a channel list and the slots into one app entry, with channels switched on and
        // adInfos empty.
        fun app(channels: String) = """{"data": {"channelOn": true, "sortType": 2, "channels": [$channels], "adConfigs": [$slots]}, "adInfos": []}"""
        // ids("90") gives "101": "901" through "106": "906" plus "107": "x90"; the helper tests
        // therefore use 901, 902 and 904 for CSJ and 303 to 305 for Gromore.
        fun ids(prefix: String) = (1..6).joinToString(",") { "\"${100 + it}\": \"$prefix$it\"" } + ", \"107\": \"x$prefix\""
        // Gromore's splash placement is listed after a Pangle placement the network rejects.
        val config = File.createTempFile("sdk", ".json").apply { deleteOnExit() }
        // Each key is an app_id sent to sdkInit: t-csj has one CSJ channel with every slot, while
        // t-gromore has a CSJ channel knowing only slot 101 ahead of a Gromore channel with every
        // slot.
        config.writeText("""{"t-csj": ${app("""{"providerId": "1", "sdkKey": "5001", "adIds": {${ids("90")}}}""")},
            "t-gromore": ${app("""{"providerId": "1", "sdkKey": "5001", "adIds": {"101": "rejected"}},
                {"providerId": "4", "sdkKey": "5101", "adIds": {${ids("30")}}}""")}}""")
        server = SdkServer.startInProcess(config)
        host = DartHost()
        host.listen("ylj.ad.event")
        host.call(PLUGIN, "sdkInit", mapOf("cp_id" to "cp", "app_id" to appId, "channel" to "c", "debug" to true))
        // Polls for up to ten seconds of wall time, idling the host 50 ms between checks; if the
        // config never becomes ready, the loop just ends and a later assertion fails instead.
        val end = System.currentTimeMillis() + 10000
        while (!DUOTSDK.sdkConfig.ready && System.currentTimeMillis() < end) host.idleFor(50)
    }

    /**
     * Event names for one callbackId in arrival order; events that are not maps are skipped, and
     * an unknown id gives an empty list.
     */
    private fun names(id: String) = host.events.filterIsInstance<Map<*, *>>().filter { it["id"] == id }.map { it["name"] }

    /**
     * Every show method gets the same argument map with a 3000 timeout, so only the method and the
     * ids differ between ad types.
     */
    private fun show(method: String, appAdId: String, id: String) =
        host.call(PLUGIN, method, mapOf("appAdId" to appAdId, "callbackId" to id, "timeout" to 3000, "extInfo" to "x", "userId" to "u"))

    /** Every ad type, a rejected placement; the banner's ad view is tapped once shown. */
    private fun walk(appId: String) {
        start(appId)
        val content = host.activity.findViewById<ViewGroup>(android.R.id.content)!!
        // Taken before any ad, so the child-count check at the end is relative to what the
        // activity starts with.
        val before = content.childCount
        show("showSplashAd", "101", "splash")
        show("showRewardAd", "103", "reward")
        show("showInteractiondAd", "105", "insert")
        show("showFullScreenVideoAd", "106", "video")
        // Slot 107 is the second type-1 slot, whose placement id x90 or x30 the network turns
        // down.
        show("showSplashAd", "107", "rejected")
        // Only the banner's platform view is kept, so its innermost view can be found and tapped.
        val banner = host.createView(VIEW, 1, mapOf("appAdId" to "104", "callbackId" to "banner")) as ViewGroup
        host.createView(VIEW, 2, mapOf("appAdId" to "102", "callbackId" to "feed"))
        host.idleFor(100)
        adViewIn(banner).performClick()
        // Six seconds lets the full-screen ads run to their close before any list is checked; the
        // insert and video lists are left to the callers, since they differ by network.
        host.idleFor(6000)
        assertEquals(listOf("onLoadSuccess", "onShowSuccess", "onAdClosed"), names("splash"))
        assertEquals(listOf("onLoadSuccess", "onShowSuccess", "onADShow", "onVideoComplete", "onReward", "onAdClosed"), names("reward"))
        // The tapped banner reports a click but no close; the untouched feed stops at
        // onShowSuccess.
        assertEquals(listOf("onLoadSuccess", "onShowSuccess", "onAdClicked"), names("banner"))
        assertEquals(listOf("onLoadSuccess", "onShowSuccess"), names("feed"))
        assertEquals(listOf("onLoadFailed"), names("rejected"))
        // Compares the whole event map, code and message included; the message carries the
        // rejected placement id, x90 under t-csj and x30 under t-gromore.
        assertTrue(host.events.contains(mapOf("id" to "rejected", "name" to "onLoadFailed", "errorCode" to "40006", "errorMsg" to "unknown code id: x" + (if (appId == "t-csj") "90" else "30"))))
        // The splash and video views are gone (the two platform views stay); the window takes input again.
        assertEquals(before + 2, content.childCount)
        assertTrue(host.activity.window.callback != null)
    }

    /**
     * Follows the last child of each nested group down to the first view that is not a group; by
     * default the last child is drawn on top.
     */
    private fun adViewIn(group: ViewGroup): android.view.View {
        val child = group.getChildAt(group.childCount - 1)
        return if (child is ViewGroup) adViewIn(child) else child
    }

    @Test
    fun pangleServesEachAdType() {
        walk("t-csj")
        // CSJ reports the load before the show for the interstitial, and its full-screen video
        // adds start and complete events.
        assertEquals(listOf("onLoadSuccess", "onShowSuccess", "onAdClosed"), names("insert"))
        assertEquals(listOf("onLoadSuccess", "onShowSuccess", "onVideoStart", "onVideoComplete", "onAdClosed"), names("video"))
    }

    /** Gromore's full-screen adapter (insert screen, video patch) shows as soon as its ad loads. */
    @Test
    fun gromoreServesEachAdType() {
        walk("t-gromore")
        // Neither list holds a load event or any video progress event.
        assertEquals(listOf("onShowSuccess", "onAdClosed"), names("insert"))
        assertEquals(listOf("onShowSuccess", "onAdClosed"), names("video"))
    }

    /** Removing the ad from the Pangle helpers' frame closes the ad and takes the frame away. */
    @Test
    fun removalFromTheAdFrameIsAClose() = removalCloses("t-csj", 0)

    /** Gromore's banner and feed keep their wrapper in the view; clearing it (a dislike, say) closes the ad. */
    @Test
    fun clearingGromoresWrapperIsAClose() = removalCloses("t-gromore", 1)

    /**
     * Shows a banner, then a feed, in platform view 1, clears the first child of the returned view
     * and expects one close per ad; left is how many children the platform view keeps afterwards.
     */
    private fun removalCloses(appId: String, left: Int) {
        start(appId)
        for ((type, id) in listOf("104" to "banner", "102" to "feed")) {
            val view = host.createView(VIEW, 1, mapOf("appAdId" to type, "callbackId" to id)) as ViewGroup
            host.idleFor(100)
            (view.getChildAt(0) as ViewGroup).removeAllViews()
            assertEquals(listOf("onLoadSuccess", "onShowSuccess", "onAdClosed"), names(id))
            assertEquals(left, view.childCount)
        }
    }

    /** A second render keeps the Pangle frame in place; a frame the host already took away still closes. */
    @Test
    fun pangleFrameSurvivesARerenderAndClosesOnceDetached() {
        start("t-csj")
        val banner = Recorder()
        // Placement ids 904 and 902 are the t-csj ids for slots 104 and 102; each Recorder serves
        // as both the listener and the close listener.
        val bannerHelper = BannerAdHelper(host.activity, "904", ExParams(), banner, banner).apply { loadBanner() }
        val feed = Recorder()
        val feedHelper = FeedAdHelper(host.activity, "902", ExParams(), feed, feed).apply { loadFeed() }
        host.idleFor(10)
        // The frame is read through a lambda, so each check sees the helper's current
        // mExpressContainer rather than the one from before the rerender.
        for ((recorder, frame, rerender) in listOf(
            Triple(banner, { bannerHelper.mExpressContainer }, { bannerHelper.renderAd() }),
            Triple(feed, { feedHelper.mExpressContainer }, { feedHelper.mTTAd.render() }))) {
            val container = FrameLayout(host.activity)
            // Shows through the ViewCallback kept by onAdReady, into a container outside the
            // window.
            recorder.ready!!.show(container, null)
            host.idleFor(10)
            rerender()
            host.idleFor(10)
            // After the second render, the container still holds exactly one view, the helper's
            // frame, and that frame holds one child.
            assertEquals(listOf(frame()), (0 until container.childCount).map { container.getChildAt(it) })
            assertEquals(1, frame().childCount)
            // The host takes the frame away first; clearing the detached frame afterwards must
            // still produce the close.
            container.removeAllViews()
            frame().removeAllViews()
            // One close for both removals together, and no show event reached the Recorder.
            assertEquals(listOf("onAdReady", "onAdClosed"), recorder.calls)
        }
    }

    /** Without a close listener, a Pangle splash whose countdown ran out is a time-over, not a skip. */
    @Test
    fun pangleSplashCountdownEndIsATimeOver() {
        start("t-csj")
        val recorder = Recorder()
        // Placement 901 is slot 101 under t-csj; null is passed as the close listener.
        CSJSplashAdHelper(host.activity, "901", ExParams(), recorder, null).loadSplashAd()
        host.idleFor(10)
        val container = FrameLayout(host.activity)
        // Attached to the content view, so the splash is shown inside the activity's window.
        host.activity.findViewById<ViewGroup>(android.R.id.content)!!.addView(container)
        recorder.ready!!.show(container, recorder)
        // 5100 ms lets the countdown run out before the calls are compared.
        host.idleFor(5100)
        assertEquals(listOf("onAdReady", "onShowSuccess", "onAdTimeOver"), recorder.calls)
    }

    /** Gromore's reward reaches the caller only when the network says it is valid. */
    @Test
    fun gromoreRewardNeedsAValidReward() {
        // No server or host: only the reward helper's listener logic runs, on a bare activity.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val helper = GromoreRewardVideoAdHelper(activity, "303", null, Recorder(), null)
        helper.initListeners()
        var rewarded = 0
        helper.rewardCallback = object : DUOTSDK.RewardVideoAdCallback {
            override fun onADShow() {}
            override fun onVideoComplete() {}
            override fun onSkip() {}
            override fun onReward() { rewarded++ }
        }
        // An invalid reward arrives first and a valid one second; only the second is counted.
        helper.interactionListener.onRewardArrived(false, 0, Bundle())
        helper.interactionListener.onRewardArrived(true, 0, Bundle())
        assertEquals(1, rewarded)
    }

    /** Width given: CSJ derives a 50/320 height in dp, Gromore a 0.46875 height in px; none: the defaults. */
    @Test
    @Config(instrumentedPackages = ["com.bytedance.sdk.openadsdk"], shadows = [AskedSize::class])
    fun bannerSizeFollowsTheWidth() {
        start("t-gromore")
        val wide = ExParams().apply { viewDpWidth = 640f }
        val csj = BannerAdHelper(host.activity, "904", wide, Recorder(), null).adConfig
        val csjDefault = BannerAdHelper(host.activity, "904", ExParams(), Recorder(), null).adConfig
        // With a width of 640 dp, CSJ asks for 640 by 640 * 50 / 320 = 100; without a width it
        // falls back to 320 by 50.
        assertEquals(listOf(640, 100, 320, 50), listOf(csj.width, csj.height, csjDefault.width, csjDefault.height))
        // The Gromore expectation starts from the pixel width bannerSize gives; with px 1280, the
        // height would be (1280 * 0.46875).toInt() = 600.
        val px = wide.bannerSize.width()
        // The method Config instruments the openadsdk package so AskedSize can replace
        // setImageAcceptedSize; the shared list is emptied so only the two loads below, wide
        // first, are recorded.
        AskedSize.sizes.clear()
        for (params in listOf(wide, ExParams())) BannerAd(host.activity, "304", params, Recorder(), null).loadBanner()
        assertEquals(listOf(listOf(px, (px * 0.46875f).toInt()), listOf(320, 150)), AskedSize.sizes)
    }

    /** Records the image size the Gromore banner asks its slot for. */
    @Implements(AdSlot.Builder::class)
    class AskedSize {
        @RealObject
        lateinit var builder: AdSlot.Builder

        @Implementation
        fun setImageAcceptedSize(width: Int, height: Int): AdSlot.Builder = builder.also { sizes.add(listOf(width, height)) }

        companion object {
            /**
             * Shared by every shadowed builder; only bannerSizeFollowsTheWidth clears it.
             */
            val sizes = ArrayList<List<Int>>()
        }
    }

    /** A second load answer, an empty one and a late error change nothing once a banner has loaded; an empty first answer fails. */
    @Test
    fun bannerKeepsItsFirstAd() {
        start("t-csj")
        val recorder = Recorder()
        val helper = BannerAdHelper(host.activity, "904", ExParams(), recorder, null)
        helper.loadBanner()
        host.idleFor(10)
        // The ad from the real first answer, fed back below inside later answers.
        val first = helper.mTTAd
        // A second answer with two copies, an empty answer and a late error: none of them adds a
        // call.
        helper.mTTAdNativeExpressListener.onNativeExpressAdLoad(listOf(first, first))
        helper.mTTAdNativeExpressListener.onNativeExpressAdLoad(emptyList())
        helper.mTTAdNativeExpressListener.onError(1, "late")
        assertEquals(listOf("onAdReady"), recorder.calls)
        val empty = Recorder()
        // A helper that never loaded gets an empty first answer, reported as a load result with a
        // null code.
        BannerAdHelper(host.activity, "904", ExParams(), empty, null).mTTAdNativeExpressListener.onNativeExpressAdLoad(emptyList())
        assertEquals(listOf("onAdResult null banner load success, but list is null"), empty.calls)
    }

    @Test
    fun showWithoutALoadedAdFails() {
        // A host with no server and no init: nothing is loaded, so every show has to fail.
        host = DartHost()
        val recorder = Recorder()
        GromoreRewardVideoAdHelper(host.activity, "303", null, recorder, null).showAd()
        FullScreenVideoAdapter(host.activity, "305", null, recorder, null).showAd()
        BannerAd(host.activity, "304", null, recorder, null).showExpressAd()
        // Three show failures in call order; the full-screen adapter uses a longer message than
        // the other two.
        assertEquals(listOf("onShowFailed 请先加载广告", "onShowFailed 请先加载广告或等待广告加载完毕后再调用show方法", "onShowFailed 请先加载广告"), recorder.calls)
    }

    class Recorder : BaseSdkProvider.ProviderListener, BaseSdkProvider.AdCloseListener, DUOTSDK.SplashAdCallback {
        val calls = ArrayList<String>()
        /**
         * Last ViewCallback from onAdReady, which the tests use to show the loaded ad.
         */
        var ready: ViewCallback? = null

        override fun onAdReady(result: ViewCallback) {
            ready = result
            calls.add("onAdReady")
        }

        override fun onAdResult(tag: Any?, errorCode: String?, errorMsg: String?) {
            // A null code or message is logged as the word null.
            calls.add("onAdResult $errorCode $errorMsg")
        }

        override fun onShowFailed(errorCode: String?, errorMsg: String?) {
            calls.add("onShowFailed $errorMsg")
        }

        override fun onShowSuccess() {
            calls.add("onShowSuccess")
        }

        override fun onAdStart() {
            calls.add("onAdStart")
        }

        override fun onAdClosed() {
            calls.add("onAdClosed")
        }

        override fun startDown() {
            calls.add("startDown")
        }

        override fun onAdSkip() {
            calls.add("onAdSkip")
        }

        override fun onAdTimeOver() {
            calls.add("onAdTimeOver")
        }
    }

    companion object {
        /**
         * Method channel for every plug-in call, and the platform view type for banner and feed
         * views.
         */
        const val PLUGIN = "ylj_flutter_ad_sdk"
        const val VIEW = "com.galneza.android.view.ad.container"
    }
}
