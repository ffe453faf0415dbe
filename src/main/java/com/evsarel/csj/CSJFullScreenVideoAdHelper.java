package com.evsarel.csj;

import android.app.Activity;
import android.content.res.Configuration;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.evsarel.sdk.duotsdk.DUOTSDK;
import com.evsarel.sdk.duotsdk.ExParams;
import com.evsarel.sdk.duotsdk.util.TTAdManagerHolder;

import ad.dispatch.ActivityWatcher;
import ad.dispatch.BaseSdkProvider;

/**
 * Loads one Pangle full-screen video and shows it once the host calls the ready handle; the show
 * counts as the video's start.
 */
public class CSJFullScreenVideoAdHelper extends ActivityWatcher {
    public String codeId;
    public TTAdNative adNative;
    public TTFullScreenVideoAd fullScreenAd;
    /**
     * Ignores every event until the host passes its own callback with the ready handle.
     */
    public DUOTSDK.FullVideoAdCallback videoAdCallback = new DUOTSDK.FullVideoAdCallback() {
        @Override
        public void onVideoStart() {
        }

        @Override
        public void onVideoComplete() {
        }
    };

    public CSJFullScreenVideoAdHelper(Activity activity, String codeId, ExParams params, BaseSdkProvider.ProviderListener listener, BaseSdkProvider.AdCloseListener callback) {
        super(activity, codeId, params, listener, callback);
        this.codeId = codeId;
        adNative = TTAdManagerHolder.get().createAdNative(activity);
    }

    public void loadFullScreenVideoAd() {
        // 1 = vertical, 2 = horizontal
        int orientation = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 1 : 2;
        AdSlot adSlot = new AdSlot.Builder().setCodeId(codeId).setOrientation(orientation).build();
        adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String msg) {
                listener.onAdResult(null, code + "", msg);
            }

            // Both the load and the cached callbacks deliver the ad; only the first is kept.
            private void handleAd(TTFullScreenVideoAd ad) {
                if (fullScreenAd != null) {
                    return;
                }
                fullScreenAd = ad;
                listener.onAdReady((container, tag) -> {
                    if (tag != null) {
                        videoAdCallback = (DUOTSDK.FullVideoAdCallback) tag;
                    }
                    showAd();
                });
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                handleAd(ad);
            }

            @Override
            public void onFullScreenVideoCached() {
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
                handleAd(ad);
            }
        });
    }

    public final void showAd() {
        if (fullScreenAd == null) {
            listener.onShowFailed(null, "请先加载广告");
            return;
        }
        fullScreenAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
            @Override
            public void onAdShow() {
                listener.onShowSuccess();
                videoAdCallback.onVideoStart();
            }

            @Override
            public void onAdVideoBarClick() {
                listener.onAdStart();
            }

            @Override
            public void onAdClose() {
                if (callback != null) {
                    callback.onAdClosed();
                }
            }

            @Override
            public void onVideoComplete() {
                videoAdCallback.onVideoComplete();
            }

            @Override
            public void onSkippedVideo() {
            }
        });
        fullScreenAd.showFullScreenVideoAd(activity);
    }
}
