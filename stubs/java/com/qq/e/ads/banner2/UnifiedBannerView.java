// Stand-in for the GDT SDK's UnifiedBannerView: loadAD answers on the main looper (see
// standin.PlainAds); a filled ad is rendered as a plain View inside this view, which reports the
// exposure once it is attached to a window.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.widget.FrameLayout;

import com.qq.e.comm.compliance.DownloadConfirmListener;

import standin.PlainAds;

public class UnifiedBannerView extends FrameLayout {
    private final Activity activity;
    private final String posId;
    private final UnifiedBannerADListener listener;
    private DownloadConfirmListener downloadConfirmListener;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        PlainAds.load(posId, () -> {
            removeAllViews();
            addView(PlainAds.showOnAttach(PlainAds.view(activity, listener::onADClicked, () -> downloadConfirmListener),
                    listener::onADExposure));
            listener.onADReceive();
        }, () -> listener.onNoAD(PlainAds.noAd(posId)));
    }

    public void destroy() {
        removeAllViews();
    }

    public void setDownloadConfirmListener(DownloadConfirmListener listener) {
        downloadConfirmListener = listener;
    }
}
