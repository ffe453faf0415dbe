// Stand-in for the GDT SDK's UnifiedInterstitialAD: loadAD (a picture ad) or loadFullScreenAD (a
// video ad) answers on the main looper (see standin.PlainAds) with received, cached for video,
// rendered; show / showFullScreenAD puts the plain View ad over the activity and runs it to its end:
// opened, exposed, for video started and completed, then closed.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.view.View;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.compliance.DownloadConfirmListener;
import com.qq.e.comm.constants.LoadAdParams;

import standin.PlainAds;

public class UnifiedInterstitialAD {
    private final String posId;
    private final UnifiedInterstitialADListener listener;
    private UnifiedInterstitialMediaListener mediaListener;
    private DownloadConfirmListener downloadConfirmListener;
    private View adView;
    private boolean video;
    private boolean loaded;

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
        PlainAds.load(posId, () -> {
            video = isVideo;
            loaded = true;
            listener.onADReceive();
            if (video) {
                listener.onVideoCached();
            }
            listener.onRenderSuccess();
        }, () -> listener.onNoAD(PlainAds.noAd(posId)));
    }

    public boolean isValid() {
        return loaded;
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
        loaded = false;
        adView = PlainAds.view(activity, listener::onADClicked, () -> downloadConfirmListener);
        PlainAds.play(activity, adView, () -> {
            listener.onADOpened();
            listener.onADExposure();
            if (video && mediaListener != null) {
                mediaListener.onVideoStart();
            }
        }, () -> {
            if (video && mediaListener != null) {
                mediaListener.onVideoComplete();
            }
        }, listener::onADClosed);
    }

    /** Takes a shown ad off the screen without a callback. */
    public void close() {
        PlainAds.stop(adView);
    }

    public void destroy() {
        close();
        loaded = false;
    }

    public void setMediaListener(UnifiedInterstitialMediaListener listener) {
        mediaListener = listener;
    }

    public void setDownloadConfirmListener(DownloadConfirmListener listener) {
        downloadConfirmListener = listener;
    }

    public void setVideoOption(VideoOption option) {
    }

    /**
     * Ignored here. In the GDT SDK, this and setMaxVideoDuration bound the video length of the ads
     * a request may return.
     */
    public void setMinVideoDuration(int seconds) {
    }

    public void setMaxVideoDuration(int seconds) {
    }

    public void setLoadAdParams(LoadAdParams params) {
    }
}
