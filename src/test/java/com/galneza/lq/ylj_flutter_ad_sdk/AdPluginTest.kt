/*
 * Drives the ad plug-in under Robolectric by calling its method channel through a DartHost, while
 * an in-process SdkServer answers the SDK's HTTP. Each test gets a fresh DartHost that already
 * listens on the event channel, so results show up in three places: as call answers, as recorded
 * event maps picked out by callbackId, or as request lines the server kept. Tests that need a
 * configuration call init first, which polls until DUOTSDK.sdkConfig reports ready. The crash
 * tests go through CrashHandler's log directory and its upload on the next init.
 */
package com.galneza.lq.ylj_flutter_ad_sdk

import ad.dispatch.AdDispatcher
import ad.dispatch.report.AdReporter
import ad.dispatch.util.Logger
import android.app.Activity
import android.os.Build
import android.widget.FrameLayout
import app.crash.CrashHandler
import com.evsarel.sdk.duotsdk.DUOTSDK
import com.evsarel.sdk.duotsdk.model.SdkLogParams
import com.google.gson.JsonParser
import host.DartHost
import host.SdkServer
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.EventChannel
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

/** The ad plug-in's jobs, called from Dart's side through its channel, with the SDK server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DartHost.ShadowVpnBuilder::class])
class AdPluginTest {
    private lateinit var server: SdkServer
    private lateinit var host: DartHost

    @Before
    fun setUp() {
        // startInProcess binds a free port and points the JVM's http.proxyHost/http.proxyPort at
        // it, so the SDK's plain HTTP calls land here; the JSON file decides which appIds init
        // knows.
        server = SdkServer.startInProcess(File("examples/sdk-config.json"))
        host = DartHost()
        // Listening before any call means every event the plug-in sends during the test ends up in
        // host.events.
        host.listen(EVENTS)
    }

    @After
    fun tearDown() {
        server.stop()
        // Crash tests install process-wide default handlers; resetting to null keeps one test's
        // handler from catching another test's exceptions.
        Thread.setDefaultUncaughtExceptionHandler(null)
    }

    /**
     * Only the answer's value is returned, so an error or notImplemented answer reads as null
     * here.
     */
    private fun call(method: String, args: Any? = null) = host.call(CHANNEL, method, args).value

    private fun init(appId: String) {
        call("sdkInit", mapOf("cp_id" to "cp1", "app_id" to appId, "channel" to "official", "debug" to true))
        // ready also turns true for an unknown appId (see anUnknownAppLeavesTheSdkUninitialised),
        // so this waits for init to finish, not for it to succeed.
        waitFor { DUOTSDK.sdkConfig.ready }
    }

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        // Advances main-looper time in 20 ms steps for up to 10 s of wall-clock time; the final
        // assert makes a timeout fail the test instead of returning quietly.
        while (!condition() && System.currentTimeMillis() < end) host.idleFor(20)
        assertTrue(condition())
    }

    /**
     * single throws unless exactly one event carries this id; the result is [name, errorMsg].
     */
    private fun failure(callbackId: String) = host.events.map { it as Map<*, *> }.single { it["id"] == callbackId }
        .let { listOf(it["name"], it["errorMsg"]) }

    @Test
    fun getPlatformVersion() {
        assertEquals("Android ${Build.VERSION.RELEASE}", call("getPlatformVersion"))
    }

    @Test
    fun sdkAttach() {
        assertEquals("sdkAttach finish!!", call("sdkAttach"))
        assertEquals(host.app, DUOTSDK.getApplication())
    }

    @Test
    fun sdkInitFetchesTheConfigAndCreatesTheProvidersInTheBuild() {
        init("demo-all")
        // Request lines read "path body", so this matches the init request whose JSON body names
        // the appId.
        assertTrue(server.requests.any { it.startsWith("/sdk/init") && "\"appId\":\"demo-all\"" in it })
        val config = DUOTSDK.sdkConfig
        // The dispatcher holds all eleven configs 101..111, while adInfos has only 101 and 103.
        assertEquals((101L..111L).toSet(), config.dispatcher.adConfigs.keys)
        assertEquals(setOf("101", "103"), config.adInfos.keys)
        assertEquals(AdDispatcher.SortType.TYPE_ORDER, config.dispatcher.sortType)
        // PROVIDERS maps a provider id to a class name; only providers whose class loads on this
        // classpath are expected. Channels appear asynchronously, hence the wait.
        val inBuild = DUOTSDK.PROVIDERS.filterValues { runCatching { Class.forName(it) }.isSuccess }.keys
        waitFor { config.dispatcher.channels.map { it.providerId }.toSet() == inBuild }
        // Each channel needs a non-empty key and six ad ids, and must share the dispatcher's own
        // adConfigs map instance (===), not a copy.
        config.dispatcher.channels.forEach { assertTrue(it.sdkKey.isNotEmpty() && it.adIds.size == 6 && it.adConfigs === config.dispatcher.adConfigs) }
    }

    @Test
    fun anUnknownAppLeavesTheSdkUninitialised() {
        init("demo-unknown")
        assertNull(DUOTSDK.sdkConfig.initData)
        call("showRewardAd", mapOf("appAdId" to "103", "extInfo" to "", "userId" to "u1", "callbackId" to "r1"))
        // With initData null, a reward ad fails at once with the uninitialised message and is
        // reported through the event sink under its callbackId.
        assertEquals(listOf("onLoadFailed", "没有初始化或初始化失败"), failure("r1"))
    }

    /** Dart listening again (a hot restart, say): views made after it send to the new sink. */
    @Test
    fun aViewMadeAfterARelistenSendsToTheNewSink() {
        val again = ArrayList<Any?>()
        // A second listen on EVENTS replaces the sink DartHost registered in setUp; this one keeps
        // only event names.
        host.activity.flutterEngine!!.dartExecutor.listen(EVENTS, null, object : EventChannel.EventSink {
            override fun success(event: Any?) { again.add((event as Map<*, *>)["name"]) }
            override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) {}
            override fun endOfStream() {}
        })
        init("demo-none")
        host.createView(VIEW, 1, mapOf("appAdId" to "104", "callbackId" to "v1"))
        // demo-none has no usable channel, so the view fails to load; its single onLoadFailed
        // landing in again shows the newest sink got it.
        assertEquals(listOf("onLoadFailed"), again)
    }

    /** The activity recreated for a configuration change is the one ads are shown on. */
    @Test
    fun aRecreatedActivityTakesOverTheAds() {
        val plugin = YljFlutterAdSdkPlugin()
        val recreated = Robolectric.buildActivity(Activity::class.java).setup().get()
        plugin.onAttachedToActivity(ActivityPluginBinding(host.activity))
        plugin.onDetachedFromActivityForConfigChanges()
        plugin.onReattachedToActivityForConfigChanges(ActivityPluginBinding(recreated))
        // After detach for a config change and reattach with another activity, the static
        // activityRef must point at the new one.
        assertSame(recreated, YljFlutterAdSdkPlugin.activityRef?.get())
    }

    @Test
    fun showSplashAdEndsAndGivesTheScreenBack() {
        init("demo-none")
        val content = host.activity.findViewById<FrameLayout>(android.R.id.content)!!
        // The content child count and the window callback are taken before the ad so the test can
        // check the splash put both back after failing.
        val children = content.childCount
        val windowCallback = host.activity.window.callback
        call("showSplashAd", mapOf("appAdId" to "101", "timeout" to 3000, "callbackId" to "s1"))
        assertEquals(listOf("onLoadFailed", NO_CHANNEL), failure("s1"))
        assertEquals(children, content.childCount)
        assertEquals(windowCallback, host.activity.window.callback)
    }

    @Test
    fun crashLogIsWrittenAndUploadedByTheNextInit() {
        val worker = Thread { throw IllegalStateException("worker failed") }
        worker.start()
        worker.join()
        // The exception escapes the worker thread, and the handler installed during DartHost
        // start-up writes it as one file under .duot_sdk_crash_log.
        val logs = File(host.app.cacheDir, ".duot_sdk_crash_log").listFiles()!!.toList()
        assertTrue(logs.single().readText().contains("IllegalStateException: worker failed"))
        init("demo-none")
        // The File objects were listed before init, so they can still be checked after the upload
        // deletes the file.
        waitFor { !logs.single().exists() }
        assertTrue(server.requests.any { it.startsWith("/sdk_log/uploads") && logs.single().name in it })
    }

    @Test
    fun aCrashIsLoggedAndPassedOnToTheHandlerItReplaced() {
        val passedOn = ArrayList<Throwable>()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> passedOn.add(e) }
        // Clearing instance lets a new CrashHandler be built, which takes over from the handler
        // set just above and must still hand the exception on to it.
        CrashHandler.instance = null
        CrashHandler(host.app)
        Thread { throw IllegalStateException("worker failed") }.apply { start(); join() }
        assertEquals("worker failed", passedOn.single().message)
        assertTrue(File(host.app.cacheDir, ".duot_sdk_crash_log").listFiles()!!.single().readText().contains("worker failed"))
    }

    @Test
    fun crashLogsStayWhenTheUploadFails() {
        DUOTSDK.setDebug(true)
        // With the server stopped the upload cannot reach it; the test waits for the Logger line
        // of the upload attempt and then checks that the log file was kept.
        server.stop()
        CrashHandler.instance.handleException(IllegalStateException("no upload"))
        val log = File(CrashHandler.instance.logDir).listFiles()!!.single()
        CrashHandler.instance.uploadLogs()
        waitFor { ShadowLog.getLogsForTag(Logger.TAG).any { it.msg == "update logs success : null" } }
        assertTrue(log.exists())
    }

    @Test
    fun adReporterPostsOneJsonLogPerEvent() {
        AdReporter("app1", "1.0", "1.0.0", "dev1", "101", "u1", 0)
            .report("2", SdkLogParams.LogType.TYPE_REQUEST_AD_FAILED.value, "{\"posId\":\"7\"}", "5004", "no ad")
        val report = { r: String -> r.startsWith("/sdk_log/report") && "\"appKey\":\"app1\"" in r }
        waitFor { server.requests.any(report) }
        // substringAfter(' ') drops the path, leaving the JSON body to parse.
        val log = JsonParser.parseString(server.requests.single(report).substringAfter(' ')).asJsonObject
        // The versionName-like third constructor argument and the trailing 0 are not among the
        // checked fields; TYPE_REQUEST_AD_FAILED is expected to serialise as "4".
        assertEquals(
            listOf("app1", "1.0", "dev1", "101", "u1", "2", "4", "{\"posId\":\"7\"}", "5004", "no ad"),
            listOf("appKey", "appVersion", "deviceId", "appAdId", "userId", "channel", "type", "tag", "errorCode", "errorMsg")
                .map { log.get(it).asString })
    }

    /**
     * Names the plug-in uses for its method channel, event channel and platform-view type;
     * NO_CHANNEL is the errorMsg expected when no ad channel can serve.
     */
    companion object {
        const val CHANNEL = "ylj_flutter_ad_sdk"
        const val EVENTS = "ylj.ad.event"
        const val VIEW = "com.galneza.android.view.ad.container"
        const val NO_CHANNEL = "无可用广告渠道，请检查服务端配置或sdk依赖包是否缺失"
    }
}
