// Stand-in for the GDT SDK's UnifiedInterstitialAD: loadAD (a picture ad) or loadFullScreenAD (a
// video ad) answers on the main looper (see StandIn) with received, cached for video, rendered;
// show / showFullScreenAD puts the plain View ad over the activity and runs it to its end:
// opened, exposed, for video started and completed, then closed.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.compliance.DownloadConfirmListener;
import com.qq.e.comm.constants.LoadAdParams;
import com.qq.e.comm.util.StandIn;

public class UnifiedInterstitialAD {
    private final String posId;
    private final UnifiedInterstitialADListener listener;
    private UnifiedInterstitialMediaListener mediaListener;
    private DownloadConfirmListener downloadConfirmListener;
    private View adView;
    private boolean video;
    private long expireAt;

    public UnifiedInterstitialAD(Activity context, String posId, UnifiedInterstitialADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        load(false);
    }

    public void loadFullScreenAD() {
        load(true);
    }

    private void load(boolean isVideo) {
        StandIn.MAIN.post(() -> {
            if (!StandIn.fills(posId)) {
                listener.onNoAD(StandIn.noAd(posId));
                return;
            }
            video = isVideo;
            expireAt = StandIn.expiry();
            listener.onADReceive();
            if (video) {
                listener.onVideoCached();
            }
            listener.onRenderSuccess();
        });
    }

    public boolean isValid() {
        return StandIn.valid(expireAt);
    }

    public int getAdPatternType() {
        return video ? 2 : 1;
    }

    public void show(Activity activity) {
        showOn(activity);
    }

    public void showFullScreenAD(Activity activity) {
        showOn(activity);
    }

    private void showOn(Activity activity) {
        expireAt = 0;
        adView = StandIn.adView(activity, listener::onADClicked, () -> downloadConfirmListener);
        activity.addContentView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        StandIn.MAIN.postDelayed(() -> {
            listener.onADOpened();
            listener.onADExposure();
            if (video && mediaListener != null) {
                mediaListener.onVideoStart();
            }
        }, this, 0);
        StandIn.MAIN.postDelayed(() -> {
            if (video && mediaListener != null) {
                mediaListener.onVideoComplete();
            }
            close();
            listener.onADClosed();
        }, this, StandIn.SHOW_MS);
    }

    /** Takes a shown ad off the screen without a callback. */
    public void close() {
        StandIn.MAIN.removeCallbacksAndMessages(this);
        StandIn.remove(adView);
        adView = null;
    }

    public void destroy() {
        close();
        expireAt = 0;
    }

    public void setMediaListener(UnifiedInterstitialMediaListener listener) {
        mediaListener = listener;
    }

    public void setDownloadConfirmListener(DownloadConfirmListener listener) {
        downloadConfirmListener = listener;
    }

    public void setVideoOption(VideoOption option) {
    }

    public void setMinVideoDuration(int seconds) {
    }

    public void setMaxVideoDuration(int seconds) {
    }

    public void setLoadAdParams(LoadAdParams params) {
    }
}
