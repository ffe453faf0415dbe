// Stand-in for the Flutter engine's FlutterApplication (Flutter is the host here, not served by a
// registry): a plain Application, as the engine needs nothing of it in this build.
package io.flutter.app;

import android.app.Application;

public class FlutterApplication extends Application {
}
