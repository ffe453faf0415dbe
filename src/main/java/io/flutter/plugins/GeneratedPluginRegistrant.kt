package io.flutter.plugins

import com.galneza.lq.ylj_flutter_ad_sdk.YljFlutterAdSdkPlugin
import io.flutter.embedding.engine.FlutterEngine

/**
 * Adds every Flutter plug-in in the build to the engine.
 */
object GeneratedPluginRegistrant {
    @JvmStatic
    fun registerWith(flutterEngine: FlutterEngine) {
        flutterEngine.plugins.add(YljFlutterAdSdkPlugin())
    }
}
