/*
 * Drives real loads through DUOTSDK's loader and the dispatcher against scripted networks. What
 * the loader reports is recorded in events, and which networks were asked is recorded in requests.
 * Each test starts from a ready engine with ads on and one open slot, 101, installed as
 * DUOTSDK.sdkConfig. Tests then add channels or strategies, load with a null activity and compare
 * the recorded lists.
 */
package ad.dispatch

import android.app.Activity
import android.os.Looper
import ad.dispatch.util.WeightedRandom
import com.evsarel.sdk.duotsdk.DUOTSDK
import com.evsarel.sdk.duotsdk.ExParams
import com.evsarel.sdk.duotsdk.model.InitResponseData
import com.evsarel.sdk.duotsdk.model.InitReturnData
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** AdDispatcher's rules, with the real DtEngine, loader and dispatcher and scripted networks. */
@RunWith(RobolectricTestRunner::class)
class AdDispatcherTest {
    private val events = ArrayList<String>()
    private val requests = ArrayList<String>()
    private lateinit var config: DtEngine

    /** A network that loads (or fails to) and shows (or fails to) as told; null load: never answers. */
    inner class Net(id: String, weight: String? = "1", val loads: Boolean? = true, val shows: Boolean = true) : BaseSdkProvider() {
        var listener: ProviderListener? = null

        init {
            providerId = id
            strategyConfig = weight
            // Every net has a placement for slot 101 unless a test clears adIds.
            adIds[101L] = "p$id"
        }

        override fun initWithActivity(activity: Activity?, adId: Long, params: ExParams?, listener: ProviderListener, callback: AdCloseListener?) {
            requests += providerId
            this.listener = listener
            when (loads) {
                false -> listener.onAdResult(null, "e$providerId", "load $providerId")
                true -> listener.onAdReady { _, _ ->
                    if (shows) listener.onShowSuccess() else listener.onShowFailed("s$providerId", "show $providerId")
                }
                null -> {}
            }
        }
    }

    @Before
    fun setUp() {
        config = DtEngine().apply {
            initialized = true
            ready = true
            initData = InitReturnData().apply { channelOn = true }
        }
        slot(101, 1)
        // Replaces the global engine so every loader in the test uses this one.
        DUOTSDK.sdkConfig = config
    }

    private fun slot(id: Long, status: Int) {
        val adConfig = InitReturnData.AdConfig().apply { appAdId = id; appAdTypeId = 1; appAdTypeName = "开屏"; appAdStatus = status }
        config.initData.adConfigs.add(adConfig)
        config.dispatcher.adConfigs[id] = adConfig
    }

    private fun loader() = DUOTSDK.NormalDUOTAdLoader().setADLifeCycle(object : DUOTSDK.ADLifeCycle {
        override fun onLoadSuccess() { events += "loaded" }
        override fun onLoadFailed(errorCode: String?, errorMsg: String?) { events += "loadFailed $errorCode $errorMsg" }
        override fun onShowSuccess() { events += "shown" }
        override fun onShowFailed(errorCode: String?, errorMsg: String?) { events += "showFailed $errorCode $errorMsg" }
        override fun onAdClicked() {}
        override fun onAdClosed() {}
        override fun startDown() {}
    })

    private fun load(adId: String = "101") = loader().loadAndShowInteractionExpressAd(null, adId)

    private fun ordered(vararg nets: Net) {
        config.dispatcher.sortType = AdDispatcher.SortType.TYPE_ORDER
        config.dispatcher.channels.addAll(nets)
    }

    @Test
    fun weightSortKeepsPositiveWeightsAsWholePercentShares() {
        val nets = listOf(Net("a", "3"), Net("b", "1"), Net("c", "0"), Net("d", ""), Net("e", "x"))
        val sorted = config.dispatcher.sortByWeight(nets)
        // Weights 3 and 1 become shares 75 and 25 (3/4 and 1/4 of 100). Weights of 0, empty or
        // non-numeric are dropped, and a lone channel keeps its raw weight 3.
        assertEquals(setOf("a" to 75f, "b" to 25f), sorted.map { it.providerId to it.priority }.toSet())
        assertEquals(listOf(3f), config.dispatcher.sortByWeight(listOf(Net("a", "3"))).map { it.priority })
        val byValue = mutableListOf<BaseSdkProvider>(Net("a", "3"), Net("b", "x"), Net("c", "1"))
        config.dispatcher.sortByValue(byValue)
        // By value, the non-numeric "x" sorts before 1 and 3.
        assertEquals(listOf("b", "c", "a"), byValue.map { it.providerId })
    }

    @Test
    fun slotStrategyReordersRegisteredChannelsAndDropsOthers() {
        ordered(Net("1"), Net("2", loads = false))
        config.adInfos["101"] = InitResponseData.AdInfo().apply {
            strategy = "2"
            channels = linkedMapOf("3" to "0", "1" to "2", "2" to "1")
        }
        load()
        // Order values 0, 1 and 2 rank channels 3, 2 and 1. Channel 3 is not registered so it is
        // dropped, 2 fails and 1 serves the ad.
        assertEquals(listOf("2", "1"), requests)
        assertEquals(listOf("loaded", "shown"), events)
    }

    @Test
    fun orderTypeKeepsRegisteredOrderAndSkipsChannelsWithoutTheSlot() {
        ordered(Net("1", loads = false), Net("2").apply { adIds.clear() }, Net("3"))
        load()
        // Channel 2 has no placement for slot 101 and is never asked.
        assertEquals(listOf("1", "3"), requests)
        assertEquals(listOf("loaded", "shown"), events)
    }

    @Test
    fun onlyTheLastChannelsFailureReachesTheLoader() {
        ordered(Net("1", loads = false), Net("2", loads = false))
        load()
        // Channel 1's load failure moves on silently; only channel 2's error reaches the caller.
        assertEquals(listOf("loadFailed e2 load 2"), events)
        events.clear(); requests.clear(); config.dispatcher.channels.clear()
        ordered(Net("1", shows = false), Net("2", shows = false))
        load()
        assertEquals(listOf("1", "2"), requests)
        // Each successful load is reported, a show failure moves on to the next channel, and only
        // the last show failure is reported.
        assertEquals(listOf("loaded", "loaded", "showFailed s2 show 2"), events)
    }

    @Test
    fun pendingLoadRunsOnceEveryProviderHasAnswered() {
        config.ready = false
        load()
        val flags = BooleanArray(2)
        val ready = Net("1")
        DtEngine.handleResult(config, flags, 0, ready, null, Readiness.READY, null, null)
        // Only one of two flags has answered, so the parked load still waits.
        assertEquals(listOf<String>(), events)
        DtEngine.handleResult(config, flags, 1, Net("2"), null, Readiness.NOT_READY, "1", "init failed")
        // Only the provider that answered READY becomes a dispatcher channel.
        assertEquals(listOf(ready), config.dispatcher.channels)
        assertEquals(listOf("1"), requests)
        assertEquals(listOf("loaded", "shown"), events)
    }

    @Test
    fun everySetupAndStatusFailureEndsTheLoadWithItsOwnMessage() {
        // Checks run from the narrowest failure to the broadest, each step breaking one more gate,
        // so each message also shows that its gate is checked before those already broken.
        config.dispatcher.channels.add(Net("1"))
        // Slot statuses 0, 2, 3, 4 and -1 each fail with an empty code, while an unknown id below
        // fails with a null code.
        listOf(0 to "广告位待审批状态", 2 to "广告位审批失败状态", 3 to "广告位冻结状态", 4 to "广告位关闭状态", -1 to "广告位异常")
            .forEachIndexed { i, (status, msg) -> slot(110L + i, status); check("${110 + i}", "", msg) }
        check("999", null, "服务器无该广告(999)配置")
        check("abc", "", "appAdId格式异常 : abc")
        config.dispatcher.channels[0].adIds.clear()
        check("101", null, "无可用广告渠道，请检查服务端配置或sdk依赖包是否缺失")
        config.dispatcher.channels.clear()
        check("101", null, "无可用广告渠道，请检查服务端配置或sdk依赖包是否缺失")
        config.initData.channelOn = false
        check("101", "", "应用或广告位广告状态未开启")
        config.initData = null
        check("101", "", "没有初始化或初始化失败")
        config.initialized = false
        check("101", "", "请先调用sdk初始化方法")
        // No setup failure ever reaches a network.
        assertEquals(listOf<String>(), requests)
    }

    private fun check(adId: String, code: String?, msg: String) {
        events.clear()
        load(adId)
        assertEquals(listOf("loadFailed $code $msg"), events)
    }

    @Test
    fun splashTimeoutFailsTheLoadAndDropsALateAd() {
        val net = Net("1", loads = null)
        ordered(net)
        loader().loadAndShowSplashAd(null, "101", null, null, 1000)
        // At 999 ms nothing has happened; one more millisecond reaches the 1000 ms timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999))
        assertEquals(listOf<String>(), events)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
        // A network answers after the timeout: its show callback never runs and no event is added.
        net.listener!!.onAdReady { _, _ -> events += "shown late" }
        // The empty error code leaves two spaces in the recorded text.
        assertEquals(listOf("loadFailed  广告加载超时"), events)
    }

    @Test
    fun weightedOrderDrawsByWeightAndPutsZeroWeightsLast() {
        val firsts = IntArray(2)
        repeat(2000) {
            val order = WeightedRandom.weightedOrder(intArrayOf(0, 75, 0, 25))
            // Zero weights at indexes 0 and 2 always come last, in index order.
            assertEquals(listOf(0, 2), order.takeLast(2))
            firsts[if (order[0] == 1) 0 else 1]++
        }
        // Index 1 (weight 75 of 100) leads about 75% of the 2000 draws, within 0.04.
        assertEquals(0.75, firsts[0] / 2000.0, 0.04)
    }
}
