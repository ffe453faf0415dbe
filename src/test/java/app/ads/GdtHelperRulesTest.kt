/*
 * Unit-tests GDT helper classes directly on a fresh Robolectric activity, each driven by the
 * answers it gets back for its placement. Seen records every listener and splash-callback call as
 * a short word, so each test can compare the order. Time moves only when the main looper is idled.
 * The placements 0, -1 and x fail with code 5004, while the 7000 ids load.
 */
package app.ads

import ad.dispatch.BaseSdkProvider
import ad.dispatch.ViewCallback
import android.app.Activity
import android.os.Looper
import android.widget.FrameLayout
import com.evsarel.gdt.GDTExpressRewardVideoAdHelper
import com.evsarel.gdt.GDTSplashAdHelper
import com.evsarel.gdt.GDTUnifiedInterstitialFullScreenAdHelper
import com.evsarel.sdk.duotsdk.DUOTSDK
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The GDT helpers' own rules, each driven by the GDT stand-in's answers. */
@RunWith(RobolectricTestRunner::class)
class GdtHelperRulesTest {
    /**
     * A new activity for each test, built in setUp.
     */
    private lateinit var activity: Activity

    /** Plays the dispatcher's listeners and the caller's splash callback. */
    class Seen : BaseSdkProvider.ProviderListener, BaseSdkProvider.AdCloseListener, DUOTSDK.SplashAdCallback {
        val names = ArrayList<String>()
        var ready: ViewCallback? = null
        override fun onAdReady(result: ViewCallback) { names += "ready"; ready = result }
        override fun onAdResult(tag: Any?, errorCode: String?, errorMsg: String?) { names += "failed $errorCode $errorMsg" }
        override fun onShowFailed(errorCode: String?, errorMsg: String?) { names += "showFailed $errorMsg" }
        override fun onShowSuccess() { names += "shown" }
        override fun onAdStart() { names += "clicked" }
        override fun onAdClosed() { names += "closed" }
        override fun startDown() { names += "startDown" }
        override fun onAdSkip() { names += "skip" }
        override fun onAdTimeOver() { names += "timeOver" }
    }

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /**
     * Moves the main looper's clock by ms, running every task that falls due.
     */
    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun splashFailureIsReportedNoSoonerThanTheSplashTimeout() {
        val early = Seen()
        GDTSplashAdHelper(activity, "0", null, early, early).fetchAd()
        idleFor(1500)
        // Nothing after 1500 ms; the failure for placement 0 has gone out by 2100 ms.
        assertEquals(emptyList<String>(), early.names)
        idleFor(600)
        assertEquals(listOf("failed 5004 no ad for placement 0"), early.names)

        // A failure that comes after the timeout goes out at once.
        val late = Seen()
        // Moving startTime 2500 ms back makes the helper treat the timeout as already passed.
        GDTSplashAdHelper(activity, "-1", null, late, late).apply { startTime -= 2500 }.fetchAd()
        idleFor(1)
        assertEquals(listOf("failed 5004 no ad for placement -1"), late.names)
    }

    @Test
    fun splashEndsInTimeOverOnlyWhenItsCountdownRanOut() {
        val seen = Seen()
        val splash = GDTSplashAdHelper(activity, "7000101", null, seen, seen)
        splash.fetchAd()
        idleFor(1)
        // Shown in a FrameLayout outside any window, with seen as the splash callback.
        seen.ready!!.show(FrameLayout(activity), seen)
        idleFor(5000)
        // 5000 ms lets the countdown finish, so the dismissal is reported as a time-over.
        assertEquals(listOf("ready", "shown", "timeOver"), seen.names)

        seen.names.clear()
        // Ticks and dismissals are called directly; the most recent tick decides how the next
        // dismissal is reported.
        splash.onADTick(400) // rounds to 0 seconds left
        splash.onADDismissed()
        splash.onADTick(1500) // seconds left: a close, or a skip without a close listener
        splash.onADDismissed()
        // With callback cleared, the same dismissal with time left is logged as skip instead of
        // closed.
        splash.callback = null
        splash.onADDismissed()
        assertEquals(listOf("timeOver", "closed", "skip"), seen.names)
    }

    @Test
    fun rewardAdNoLongerValidWhenCachedIsReportedNotOffered() {
        val seen = Seen()
        val reward = GDTExpressRewardVideoAdHelper(activity, "7000103", null, seen, seen)
        // The second load replaces the first ad before its video is cached.
        reward.loadAd(null)
        reward.loadAd(null)
        idleFor(1)
        // The replaced first ad fails with a null code, and only the second becomes ready.
        assertEquals(listOf("failed null 激励视频广告已过期，请再次请求广告后进行广告校验！", "ready"), seen.names)
    }

    @Test
    fun bannerReportsReadyShownAndFailureOnce() {
        val seen = Seen()
        val banner = BannerAdHelper(activity, "7000104", null, seen, seen)
        banner.loadBanner()
        idleFor(1)
        val container = FrameLayout(activity)
        activity.setContentView(container)
        seen.ready!!.show(container, null)
        idleFor(1)
        banner.loadBanner() // a refresh: received and exposed again
        idleFor(1)
        // The refresh reports neither ready nor shown again, and the container still holds one
        // view.
        assertEquals(listOf("ready", "shown"), seen.names)
        assertEquals(1, container.childCount)

        val rejected = Seen()
        // Two loads on a rejected id produce a single failure.
        BannerAdHelper(activity, "x", null, rejected, rejected).apply { loadBanner(); loadBanner() }
        idleFor(1)
        assertEquals(listOf("failed 5004 no ad for placement x"), rejected.names)
    }

    @Test
    fun interstitialLoadsAFreshAdEachTimeAndARenderFailureFailsTheLoad() {
        val seen = Seen()
        val insert = InterstitialAd(activity, "7000105", null, seen, seen)
        insert.loadAd()
        val first = insert.interstitialAd
        insert.loadAd()
        // Each loadAd creates a new interstitialAd object.
        assertNotSame(first, insert.interstitialAd)
        // Calling onRenderFail reports a load failure through onAdResult, with a null code.
        insert.onRenderFail()
        assertEquals(listOf("failed null interstitial render fail"), seen.names)
    }

    @Test
    fun showWithoutALoadedAdIsAShowFailure() {
        val seen = Seen()
        InterstitialAd(activity, "7000105", null, seen, seen).showAd()
        val full = GDTUnifiedInterstitialFullScreenAdHelper(activity, "7000106", null, seen, seen)
        full.createAd("7000106")
        // The ad is created but not loaded, so this show fails.
        full.show()
        full.load()
        idleFor(1)
        // Shows through the ViewCallback with no container and no callback, so the next direct
        // show fails as already shown.
        seen.ready!!.show(null, null)
        full.show() // already shown
        assertEquals(listOf("showFailed 请加载广告后再进行展示 ！ ", "showFailed 广告已经展示或未成功拉取", "ready",
            "showFailed 广告已经展示或未成功拉取"), seen.names)
    }
}
