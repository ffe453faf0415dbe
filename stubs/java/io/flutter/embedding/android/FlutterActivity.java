// Stand-in for the Flutter engine's FlutterActivity: an Activity that makes one FlutterEngine,
// shows a plain view where the Flutter UI would be and attaches the engine's plugins to itself.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine(this);
        setContentView(new View(this));
        flutterEngine.getPlugins().attachToActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        flutterEngine.getPlugins().detachFromActivity();
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }
}
