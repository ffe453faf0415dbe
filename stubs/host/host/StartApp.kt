// The start command (host side, not app code): boots the app under Robolectric through DartHost and
// plays Dart from a JSON file of steps, printing each answer and everything sent to Dart.
//   mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dcalls=examples/calls.json
// Steps, one JSON object each:
//   {"channel": "...", "method": "...", "arguments": ...}  a method call; waits for its answer
//   {"listen": "event.channel"}                           listen on an event channel
//   {"view": "view.type", "id": 1, "arguments": {...}}     create a platform view
//   {"wait": 3000}                                         let 3000 ms pass on the main looper
//   {"tap": "ad"} / {"tap": "dialog"}                      tap the last clickable view / a dialog's button
//   {"crash": "text"} / {"crashLogs": true}                an uncaught exception on a new thread / list the SDK's crash logs
// -DsdkConfig=examples/sdk-config.json starts the SDK server stand-in (SdkServer) in-process with that config.
package host

import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DartHost.ShadowVpnBuilder::class])
class StartApp {

    @Test
    fun run() {
        val steps = JSONArray(File(System.getProperty("calls") ?: "examples/calls.json").readText())
        System.getProperty("sdkConfig")?.let { SdkServer.startInProcess(File(it)) }
        val host = DartHost()
        var seen = 0
        var toast: String? = null
        var dialog: String? = null
        var downloads = 0
        for (i in 0 until steps.length()) {
            val step = steps.getJSONObject(i)
            println("> $step")
            when {
                step.has("method") -> println("< " + host.call(step.getString("channel"), step.getString("method"), toJava(step.opt("arguments"))))
                step.has("listen") -> println("< listening: " + host.listen(step.getString("listen")))
                step.has("view") -> println("< view: " + host.createView(step.getString("view"), step.optInt("id"), toJava(step.opt("arguments"))))
                step.has("wait") -> host.idleFor(step.getLong("wait"))
                step.has("crash") -> Thread { throw RuntimeException(step.getString("crash")) }.apply { start(); join() }
                step.has("crashLogs") -> println("< crash logs: " + File(host.app.cacheDir, ".duot_sdk_crash_log").list()?.toList())
                step.has("tap") -> println("< tapped: " + if (step.getString("tap") == "dialog") host.confirmDialog() else host.clickLastClickable())
            }
            synchronized(host.toDart) {
                host.toDart.drop(seen).forEach { println("  to Dart: $it") }
                seen = host.toDart.size
            }
            host.latestToast().takeIf { it != toast }?.let { toast = it; println("  toast: $it") }
            host.latestDialogMessage().takeIf { it != dialog }?.let { dialog = it; println("  dialog: $it") }
            host.downloads().drop(downloads).forEach { println("  download enqueued: $it") }
            downloads = host.downloads().size
        }
    }

    /** JSON as Dart's standard codec hands it over: maps, lists, ints, longs, doubles, strings. */
    private fun toJava(value: Any?): Any? = when (value) {
        null, JSONObject.NULL -> null
        is JSONObject -> HashMap<String, Any?>().also { map -> value.keys().forEach { map[it] = toJava(value.get(it)) } }
        is JSONArray -> ArrayList<Any?>().also { list -> for (i in 0 until value.length()) list.add(toJava(value.get(i))) }
        is Long -> if (value in Int.MIN_VALUE..Int.MAX_VALUE) value.toInt() else value
        else -> value
    }
}
