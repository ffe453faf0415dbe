// Stand-in for the GDT SDK's SplashAD: fetchAdOnly answers on the main looper (see StandIn);
// showAd puts the plain View ad into the container, reports it presented and counts down once a
// second until it is dismissed.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.qq.e.comm.compliance.DownloadConfirmListener;
import com.qq.e.comm.util.StandIn;

public class SplashAD {
    private final Context context;
    private final String posId;
    private final SplashADListener listener;
    private DownloadConfirmListener downloadConfirmListener;

    public SplashAD(Context context, String posId, SplashADListener listener, int fetchDelay) {
        this.context = context;
        this.posId = posId;
        this.listener = listener;
    }

    public void fetchAdOnly() {
        StandIn.MAIN.post(() -> {
            if (StandIn.fills(posId)) {
                listener.onADLoaded(StandIn.expiry());
            } else {
                listener.onNoAD(StandIn.noAd(posId));
            }
        });
    }

    public void showAd(ViewGroup container) {
        container.addView(StandIn.adView((Activity) context, listener::onADClicked, () -> downloadConfirmListener));
        StandIn.MAIN.post(() -> {
            listener.onADPresent();
            listener.onADExposure();
        });
        for (long left = StandIn.SHOW_MS; left >= 0; left -= 1000) {
            long millisUntilFinished = left;
            StandIn.MAIN.postDelayed(() -> listener.onADTick(millisUntilFinished), StandIn.SHOW_MS - left);
        }
        StandIn.MAIN.postDelayed(listener::onADDismissed, StandIn.SHOW_MS);
    }

    public void setDownloadConfirmListener(DownloadConfirmListener listener) {
        downloadConfirmListener = listener;
    }
}
