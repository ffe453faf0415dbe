// Stand-in for the GDT SDK's SplashAD: fetchAdOnly answers on the main looper (see
// standin.PlainAds); showAd puts the plain View ad into the container, reports it presented and
// counts down once a second until it is dismissed.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.qq.e.comm.compliance.DownloadConfirmListener;

import standin.PlainAds;

public class SplashAD {
    private final Context context;
    private final String posId;
    private final SplashADListener listener;
    private DownloadConfirmListener downloadConfirmListener;

    /**
     * fetchDelay is ignored here; the SDK uses it as the fetch timeout.
     */
    public SplashAD(Context context, String posId, SplashADListener listener, int fetchDelay) {
        this.context = context;
        this.posId = posId;
        this.listener = listener;
    }

    public void fetchAdOnly() {
        // The stand-in's ads do not expire.
        PlainAds.load(posId, () -> listener.onADLoaded(Long.MAX_VALUE), () -> listener.onNoAD(PlainAds.noAd(posId)));
    }

    public void showAd(ViewGroup container) {
        container.addView(PlainAds.view((Activity) context, listener::onADClicked, () -> downloadConfirmListener));
        PlainAds.MAIN.post(() -> {
            listener.onADPresent();
            listener.onADExposure();
        });
        for (long left = PlainAds.SHOW_MS; left >= 0; left -= 1000) {
            long millisUntilFinished = left;
            PlainAds.MAIN.postDelayed(() -> listener.onADTick(millisUntilFinished), PlainAds.SHOW_MS - left);
        }
        PlainAds.MAIN.postDelayed(listener::onADDismissed, PlainAds.SHOW_MS);
    }

    public void setDownloadConfirmListener(DownloadConfirmListener listener) {
        downloadConfirmListener = listener;
    }
}
