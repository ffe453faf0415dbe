// Host side (not app code): plays Android and the Dart half of the Flutter app under Robolectric.
// It boots MyApp and MainActivity, does what Android would (signs the package with a test
// certificate, grants the VPN permission, hands the real WireGuardService's binder to bindService,
// runs started services), sends Dart's calls through the Flutter stand-in and records all that the
// app sends back to Dart. Each DartHost is a fresh start of the app's process: the ad SDK's static
// state starts anew. Used by the start command (StartApp) and by the tests.
package host

import ad.dispatch.DtEngine
import android.app.AlertDialog
import android.app.DownloadManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.net.VpnService
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.crash.CrashHandler
import com.evsarel.sdk.duotsdk.DUOTSDK
import com.garvetec.wireguard.WireGuardService
import com.zaldetec.mg.yl.MainActivity
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.time.Duration
import java.util.Collections
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService

class DartHost {
    /** What the app sent to Dart: "channel method arguments" for calls, "channel event" for events. */
    val toDart: MutableList<String> = Collections.synchronizedList(ArrayList())
    val events: MutableList<Any?> = Collections.synchronizedList(ArrayList())

    val app = RuntimeEnvironment.getApplication()
    val service: WireGuardService
    val activity: MainActivity
    private var startId = 0

    init {
        DUOTSDK.sdkConfig = DtEngine()
        CrashHandler.instance = null
        Thread.setDefaultUncaughtExceptionHandler(null)
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures =
            arrayOf(Signature(TEST_CERTIFICATE))
        ShadowVpnService.setPrepareResult(null)
        // The service is created here, before any bind or start, unlike Android, which creates a
        // service only on its first bind or start.
        service = Robolectric.buildService(WireGuardService::class.java).create().get()
        val component = ComponentName(app, WireGuardService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(
            component, service.onBind(Intent(app, WireGuardService::class.java).setAction("WireGuard.SERVICE"))
        )
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.flutterEngine!!.dartExecutor.setDartListener { channel, method, arguments ->
            toDart.add("$channel $method $arguments")
        }
    }

    /** Dart's call; idles the main looper until the answer comes, at most timeoutMs. */
    fun call(channel: String, method: String, arguments: Any? = null, timeoutMs: Long = 10000): Answer {
        val answer = Answer()
        activity.flutterEngine!!.dartExecutor.invokeMethod(channel, method, arguments, answer)
        val end = System.currentTimeMillis() + timeoutMs
        while (!answer.done && System.currentTimeMillis() < end) {
            step()
            Thread.sleep(5)
        }
        step()
        return answer
    }

    /** Dart listening on an event channel: each event is recorded. */
    fun listen(channel: String, arguments: Any? = null): Boolean {
        return activity.flutterEngine!!.dartExecutor.listen(channel, arguments, object : EventChannel.EventSink {
            override fun success(event: Any?) {
                // The plug-in reuses its event map, so a copy is kept.
                val copy = if (event is Map<*, *>) HashMap(event) else event
                events.add(copy)
                toDart.add("$channel $copy")
            }

            override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) {
                toDart.add("$channel error $errorCode $errorMessage")
            }

            override fun endOfStream() {
                toDart.add("$channel end")
            }
        })
    }

    /** Dart embedding a platform view: the view is created and attached to the activity's content. */
    fun createView(type: String, id: Int, arguments: Any?): View? {
        val platformView = activity.flutterEngine!!.platformViewRegistry.createView(activity, type, id, arguments)
            ?: return null
        val content = activity.findViewById<FrameLayout>(android.R.id.content)!!
        content.addView(platformView.view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300))
        step()
        return platformView.view
    }

    /** Lets time pass on the main looper, running what Android would run meanwhile. */
    fun idleFor(ms: Long) {
        val end = System.currentTimeMillis() + ms
        var left = ms
        while (left > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(minOf(left, 50)))
            runStartedServices()
            left -= 50
            // Real time keeps pace, so work on other threads (HTTP, say) gets its time too.
            Thread.sleep((end - System.currentTimeMillis()).coerceIn(0, 50))
        }
    }

    /** A person's tap on the last clickable view on screen (an ad, say). */
    fun clickLastClickable(): Boolean {
        val clickable = ArrayList<View>()
        collectClickable(activity.window.decorView, clickable)
        val view = clickable.lastOrNull() ?: return false
        view.performClick()
        step()
        return true
    }

    /** A person's tap on the latest dialog's positive button. */
    fun confirmDialog(): Boolean {
        val dialog = ShadowAlertDialog.getLatestAlertDialog() ?: return false
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        step()
        return true
    }

    fun latestToast(): String? = ShadowToast.getTextOfLatestToast()

    fun latestDialogMessage(): String? =
        ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message?.toString() }

    fun downloads(): List<String> {
        val manager = shadowOf(app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        return (0..manager.requestCount).mapNotNull { manager.getRequest(it.toLong()) }.map { shadowOf(it).uri.toString() }
    }

    private fun collectClickable(view: View, into: MutableList<View>) {
        if (view.isClickable && view.isShown) into.add(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) collectClickable(view.getChildAt(i), into)
    }

    private fun step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5))
        runStartedServices()
    }

    /** Android runs a started service's command on the one service instance that is bound. */
    private fun runStartedServices() {
        while (true) {
            // Every queued start is taken off the queue, but only WireGuardService's runs; Android
            // would start any other service named as well.
            val intent = shadowOf(app).nextStartedService ?: return
            if (intent.component?.className == WireGuardService::class.java.name) {
                // Flags are always 0 here, so the service never sees a redelivered or retried
                // start, as it can on Android.
                service.onStartCommand(intent, 0, ++startId)
                shadowOf(Looper.getMainLooper()).idle()
            }
        }
    }

    class Answer : MethodChannel.Result {
        @Volatile var done = false
        @Volatile var value: Any? = null
        @Volatile var error: String? = null
        @Volatile var onMainThread = false

        override fun success(result: Any?) {
            value = result
            onMainThread = Looper.myLooper() == Looper.getMainLooper()
            done = true
        }

        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
            error = "$errorCode $errorMessage"
            done = true
        }

        override fun notImplemented() {
            error = "notImplemented"
            done = true
        }

        override fun toString() = if (!done) "no answer" else error ?: value.toString()
    }

    /** The TUN device is the host's: establish hands over a descriptor of a plain file. */
    @Implements(VpnService.Builder::class)
    class ShadowVpnBuilder {
        @Implementation
        fun establish(): ParcelFileDescriptor {
            val device = File.createTempFile("tun", null).apply { deleteOnExit() }
            return ParcelFileDescriptor.open(device, ParcelFileDescriptor.MODE_READ_WRITE)
        }
    }

    companion object {
        /** A self-signed test certificate (DER): not the app's release certificate. */
        const val TEST_CERTIFICATE =
            "308201353081dda00302010202087876eea308644c4f300a06082a8648ce3d040302300f310d300b0603550403130454" +
            "6573743020170d3236313231323139343335375a180f32303534303432393139343335375a300f310d300b0603550403" +
            "1304546573743059301306072a8648ce3d020106082a8648ce3d030107034200043769a9340116f3ae4fe171b5ad8378" +
            "7fbfd80142ce09877a3826264e3b52d46e1c74cf5354c04edc586e2250769a7543477e2996a0c5c4ee68b73f571854ed" +
            "8fa321301f301d0603551d0e0416041487458bcdf0372130b9f842cd06c2c468e74ea99e300a06082a8648ce3d040302" +
            "034700304402202ea23e7f2e2f49bc62ae17dd4a0abb91803a542f98d6f6dd9937bfb88227254702200cf72c57125f35" +
            "e3fff12505d883df7de1090b4916088a9ba52ea2b0409eb162"
    }
}
