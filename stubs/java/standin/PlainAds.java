// Stand-in helper shared by the ad network stand-ins; not part of any SDK: the plain View ads they
// serve. A load answers on the main looper: a placement id that is a positive number fills, anything
// else answers the network's error. A click on an ad's view reports a click; a banner or feed ad
// shows the first time its view is attached; a full-screen ad plays over the activity's content
// until it ends by itself and closes.
package standin;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.compliance.DownloadConfirmCallBack;
import com.qq.e.comm.compliance.DownloadConfirmListener;
import com.qq.e.comm.util.AdError;

import java.util.function.Supplier;

public final class PlainAds {
    public static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** How long a shown ad runs (a splash counts down, a video plays) before it ends by itself. */
    public static final long SHOW_MS = 5000;

    public static void load(Object placementId, Runnable fill, Runnable error) {
        MAIN.post(() -> {
            long id;
            try {
                id = Long.parseLong(String.valueOf(placementId));
            } catch (NumberFormatException e) {
                id = 0;
            }
            (id > 0 ? fill : error).run();
        });
    }

    public static View view(Context context, Runnable clicked) {
        View view = new View(context);
        view.setOnClickListener(v -> clicked.run());
        return view;
    }

    /** Reports the view shown, once: the first time it is attached to a window. */
    public static View showOnAttach(View view, Runnable shown) {
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                view.removeOnAttachStateChangeListener(this);
                MAIN.post(shown);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        return view;
    }

    /** Puts the view over the activity's content: shown, then after SHOW_MS ended, taken off, closed. */
    public static void play(Activity activity, View view, Runnable shown, Runnable ended, Runnable closed) {
        activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        MAIN.postDelayed(shown, view, 0);
        MAIN.postDelayed(() -> {
            ended.run();
            stop(view);
            closed.run();
        }, view, SHOW_MS);
    }

    /** Takes a played view off the screen without any further callback. */
    public static void stop(View view) {
        if (view != null) {
            MAIN.removeCallbacksAndMessages(view);
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
    }

    /** GDT: no ad for the placement. */
    public static AdError noAd(String posId) {
        return new AdError(5004, "no ad for placement " + posId);
    }

    /** GDT: a click also asks the app's download-confirm listener, when set, before the (device's) download. */
    public static View view(Activity activity, Runnable clicked, Supplier<DownloadConfirmListener> confirm) {
        return view(activity, () -> {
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
    }
}
