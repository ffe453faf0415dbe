package io.flutter.plugins

import io.flutter.embedding.engine.FlutterEngine

/**
 * Adds every Flutter plug-in in the build to the engine.
 */
object GeneratedPluginRegistrant {
    @JvmStatic
    fun registerWith(flutterEngine: FlutterEngine) {
    }
}
