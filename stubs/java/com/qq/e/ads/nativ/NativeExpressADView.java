// Stand-in for the GDT SDK's NativeExpressADView: render puts the plain View ad inside this view
// and reports it rendered; the exposure is reported once it is rendered and attached to a window.
package com.qq.e.ads.nativ;

import android.app.Activity;
import android.widget.FrameLayout;

import com.qq.e.comm.compliance.DownloadConfirmListener;
import com.qq.e.comm.pi.AdData;

import standin.PlainAds;

public class NativeExpressADView extends FrameLayout {
    private final Activity activity;
    private final NativeExpressAD.NativeExpressADListener listener;
    private DownloadConfirmListener downloadConfirmListener;

    NativeExpressADView(Activity activity, NativeExpressAD.NativeExpressADListener listener) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
    }

    public void render() {
        removeAllViews();
        PlainAds.MAIN.post(() -> listener.onRenderSuccess(this));
        addView(PlainAds.showOnAttach(PlainAds.view(activity, () -> listener.onADClicked(this), () -> downloadConfirmListener),
                () -> listener.onADExposure(this)));
    }

    public AdData getBoundData() {
        return () -> 1;
    }

    public void setMediaListener(NativeExpressMediaListener listener) {
    }

    /** A plain (non-video) ad has no video to preload. */
    public void preloadVideo() {
    }

    public void destroy() {
        removeAllViews();
    }

    public void setDownloadConfirmListener(DownloadConfirmListener listener) {
        downloadConfirmListener = listener;
    }
}
