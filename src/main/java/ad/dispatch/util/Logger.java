package ad.dispatch.util;

import android.util.Log;

import com.evsarel.sdk.duotsdk.DUOTSDK;

/**
 * The SDK's log: log lines appear when the SDK runs in debug mode, warnings always.
 */
public final class Logger {
    public static final String TAG = "DUOTSDK";

    public static void log(String msg) {
        if (DUOTSDK.sdkConfig.debug) {
            Log.d(TAG, msg);
        }
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }
}
