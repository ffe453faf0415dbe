/*
 * Calls each job of the flutternativebridge method channel through a fresh DartHost and checks
 * both the answer and the lines the app sent to Dart in host.toDart. started() runs initialize
 * first, which binds WireGuardService and produces one onStateChange line, so later tests drop or
 * count that line. The server map is the argument set for connect; tests remove keys from a copy
 * of it or add FailingTun to make the tunnel fail. Key and settings values are read back from Hawk
 * to check what was stored.
 */
package com.zaldetec.mg.yl

import com.orhanobut.hawk.Hawk
import host.DartHost
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowBuild

/** Each job of the "flutternativebridge" channel, called as Dart calls it. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DartHost.ShadowVpnBuilder::class])
class MainActivityTest {
    private val channel = "flutternativebridge"
    /**
     * Arguments for connect: ts is required (see connectWithoutTsAnswersFalse), and the peer key
     * is a base64 string.
     */
    private val server = hashMapOf<String, Any>(
        "ts" to 1765500000L, "ip" to "10.66.0.1", "their_public_key" to "cGVlcg==", "dns" to "1.1.1.1",
        "action" to "proxy", "allow_ip" to "0.0.0.0/0", "host" to "http://report.example"
    )

    private fun started() = DartHost().also { it.call(channel, "initialize") }

    @Test
    fun initializeBindsServiceAndReportsState() {
        val host = DartHost()
        assertEquals(true, host.call(channel, "initialize").value)
        // Initialize answers true and reports state 4 once; it also stores a comma-separated key
        // pair in Hawk.
        assertEquals(listOf("$channel onStateChange 4"), host.toDart)
        assertTrue(Hawk.get("HAWK_KEY_OWN_KEYS", "").contains(","))
    }

    @Test
    fun connectBringsTunnelUpAndDisconnectTakesItDown() {
        val host = started()
        assertEquals(true, host.call(channel, "connect", server).value)
        assertEquals(true, host.call(channel, "disconnect").value)
        // drop(1) skips the initialize line; connect followed by disconnect must report states 1
        // to 4 in that order.
        assertEquals((1..4).map { "$channel onStateChange $it" }, host.toDart.drop(1))
        val log = host.call(channel, "getServiceLog").value as String
        // The service log must end with the disconnect line, including its trailing space and
        // newline.
        assertTrue(log, log.contains("state connected") && log.endsWith("state disconnected \n"))
    }

    @Test
    fun connectWithoutTsAnswersFalse() {
        val host = started()
        // A copy is edited so the shared map stays whole; without ts connect answers false and
        // sends nothing beyond the initialize line.
        assertEquals(false, host.call(channel, "connect", HashMap(server).apply { remove("ts") }).value)
        assertEquals(1, host.toDart.size)
    }

    @Test
    @Config(shadows = [FailingTun::class])
    fun tunnelFailureReportsDisconnectedAndCode102() {
        val host = started()
        host.call(channel, "connect", server)
        assertEquals(
            listOf("$channel onStateChange 1", "$channel onStateChange 4", "$channel notifyWgCallbackState 102"),
            host.toDart.drop(1)
        )
    }

    @Test
    fun serviceLogIsEmptyBeforeTheServiceWrites() {
        assertEquals("", started().call(channel, "getServiceLog").value)
    }

    @Test
    fun jpushRegIdDisconnectsAndAnswersEmpty() {
        val host = started()
        host.call(channel, "connect", server)
        assertEquals("", host.call(channel, "getJpushRegId").value)
        // Asking for the push id while connected answers empty and leaves state 4 as the last line
        // sent.
        assertEquals("$channel onStateChange 4", host.toDart.last())
    }

    @Test
    fun ownKeysAreMadeOnceAndAnsweredPublicFirst() {
        val host = started()
        val keys = host.call(channel, "getOwnKeys").value as List<*>
        assertEquals(keys, host.call(channel, "getOwnKeys").value)
        // The second call must return the same pair, and Hawk stores it as keys[1],keys[0], the
        // reverse of the answered order.
        assertEquals("${keys[1]},${keys[0]}", Hawk.get("HAWK_KEY_OWN_KEYS", ""))
    }

    @Test
    fun deviceIdIsStable() {
        val host = started()
        val id = host.call(channel, "getDeviceId").value as String
        assertTrue(id.isNotEmpty())
        assertEquals(id, host.call(channel, "getDeviceId").value)
    }

    @Test
    fun domainResolvesAndAnswersOnTheMainThread() {
        val answer = started().call(channel, "getDomain", "localhost")
        assertEquals("127.0.0.1", answer.value)
        // The name lookup must finish with its answer posted on the main thread.
        assertTrue(answer.onMainThread)
    }

    @Test
    fun smallAnswers() {
        val host = started()
        assertEquals(true, host.call(channel, "toAppAgentActivity").value)
        assertEquals(mapOf("channel" to "", "spreadNum" to ""), host.call(channel, "getInstallData").value)
        host.call(channel, "changeLanguage", "fr")
        assertEquals("fr", Locale.getDefault().language)
        // changeLanguage must change both the JVM default locale and the activity's resource
        // configuration.
        assertEquals("fr", host.activity.resources.configuration.locales[0].language)
    }

    @Test
    fun checkSafeStopsAtTheFirstFailingCheck() {
        val host = started()
        // Each Build change alters which check fails first, and the toast's ending (" !!", " !", "
        // ,") shows which one did; every step answers false.
        assertEquals(false, host.call(channel, "checkSafe").value)
        assertTrue(host.latestToast()!!.endsWith(" !!"))
        ShadowBuild.setTags("release-keys,test-keys")
        assertEquals(false, host.call(channel, "checkSafe").value)
        assertTrue(host.latestToast()!!.endsWith(" !"))
        ShadowBuild.setFingerprint("generic/sdk/generic:15")
        assertEquals(false, host.call(channel, "checkSafe").value)
        assertTrue(host.latestToast()!!.endsWith(" ,"))
    }

    @Test
    fun updateVersionShowsTheLogAndDownloadsOnConfirm() {
        val host = started()
        val args = hashMapOf<String, Any>("state" to 1, "log" to "What is new", "app_url" to "http://download.example/a.apk")
        // State 1 shows a dialog with the log text; nothing is downloaded until its positive
        // button is pressed.
        assertEquals(true, host.call(channel, "updateVersion", args).value)
        assertEquals("What is new", host.latestDialogMessage())
        assertTrue(host.downloads().isEmpty())
        host.confirmDialog()
        assertEquals(listOf("http://download.example/a.apk"), host.downloads())
    }

    /** A TUN device that fails to come up with the device's error code. */
    @Implements(android.net.VpnService.Builder::class)
    class FailingTun {
        @Implementation
        fun establish(): android.os.ParcelFileDescriptor = throw IllegalStateException("tun error 102")
    }
}
