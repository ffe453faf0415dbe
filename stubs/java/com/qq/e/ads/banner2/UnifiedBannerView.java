// Stand-in for the GDT SDK's UnifiedBannerView: loadAD answers on the main looper (see StandIn); a
// filled ad is rendered as a plain View inside this view, which reports the exposure once it is
// attached to a window.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.widget.FrameLayout;

import com.qq.e.comm.compliance.DownloadConfirmListener;
import com.qq.e.comm.util.StandIn;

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
        StandIn.MAIN.post(() -> {
            if (!StandIn.fills(posId)) {
                listener.onNoAD(StandIn.noAd(posId));
                return;
            }
            removeAllViews();
            addView(StandIn.adView(activity, listener::onADClicked, () -> downloadConfirmListener));
            listener.onADReceive();
            expose();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        expose();
    }

    private void expose() {
        if (getChildCount() > 0 && isAttachedToWindow()) {
            StandIn.MAIN.post(listener::onADExposure);
        }
    }

    public void destroy() {
        removeAllViews();
    }

    public void setDownloadConfirmListener(DownloadConfirmListener listener) {
        downloadConfirmListener = listener;
    }
}
