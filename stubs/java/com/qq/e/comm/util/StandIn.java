// Stand-in for the GDT SDK (no class of the real SDK): what the stand-in's ads share. A load answers
// on the main looper; once GDTAdSdk.init has an app id, a placement id that is a positive number
// fills, anything else answers an error. An ad is a plain View: a click on it reports the click and,
// when the app set a download-confirm listener, asks that listener before the (device's) download.
package com.qq.e.comm.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.compliance.DownloadConfirmCallBack;
import com.qq.e.comm.compliance.DownloadConfirmListener;

import java.util.function.Supplier;

public final class StandIn {
    public static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** How long a shown ad runs (a splash counts down, a video plays) before it ends by itself. */
    public static final long SHOW_MS = 5000;
    /** A loaded ad that is not shown within this time has expired. */
    public static final long EXPIRE_MS = 30 * 60 * 1000;
    public static String appId;

    public static boolean fills(String posId) {
        try {
            return !TextUtils.isEmpty(appId) && Long.parseLong(posId) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static AdError noAd(String posId) {
        return new AdError(5004, "no ad for placement " + posId);
    }

    public static long expiry() {
        return SystemClock.elapsedRealtime() + EXPIRE_MS;
    }

    public static boolean valid(long expireAt) {
        return SystemClock.elapsedRealtime() < expireAt;
    }

    public static View adView(Activity activity, Runnable clicked, Supplier<DownloadConfirmListener> confirm) {
        View view = new View(activity);
        view.setOnClickListener(v -> {
            clicked.run();
            DownloadConfirmListener listener = confirm.get();
            if (listener != null) {
                listener.onDownloadConfirm(activity, 0, null, new DownloadConfirmCallBack() {
                    @Override
                    public void onConfirm() {
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        });
        return view;
    }

    public static void remove(View view) {
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
