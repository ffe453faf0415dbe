package com.evsarel.csj;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.evsarel.sdk.duotsdk.DUOTSDK;
import com.evsarel.sdk.duotsdk.ExParams;
import com.evsarel.sdk.duotsdk.util.TTAdManagerHolder;

import ad.dispatch.ActivityWatcher;
import ad.dispatch.BaseSdkProvider;

/**
 * Loads one Pangle reward video and shows it once the host calls the ready handle.
 */
public class CSJRewardVideoAdHelper extends ActivityWatcher {
    public String codeId;
    public TTAdNative adNative;
    public TTRewardVideoAd rewardVideoAd;
    /**
     * Ignores every event until the host passes its own callback with the ready handle.
     */
    public DUOTSDK.RewardVideoAdCallback rewardCallback = new DUOTSDK.RewardVideoAdCallback() {
        @Override
        public void onADShow() {
        }

        @Override
        public void onVideoComplete() {
        }

        @Override
        public void onSkip() {
        }

        @Override
        public void onReward() {
        }
    };

    public CSJRewardVideoAdHelper(Activity activity, String codeId, ExParams params, BaseSdkProvider.ProviderListener listener, BaseSdkProvider.AdCloseListener callback) {
        super(activity, codeId, params, listener, callback);
        this.codeId = codeId;
        adNative = TTAdManagerHolder.get().createAdNative(activity);
    }

    public void loadRewardVideoAd() {
        // 1 = vertical, 2 = horizontal
        int orientation = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 1 : 2;
        AdSlot.Builder builder = new AdSlot.Builder().setCodeId(codeId).setOrientation(orientation);
        if (params != null) {
            if (!TextUtils.isEmpty(params.userId)) {
                builder.setUserID(params.userId);
            }
            if (!TextUtils.isEmpty(params.customData)) {
                builder.setMediaExtra(params.customData);
            }
        }
        adNative.loadRewardVideoAd(builder.build(), new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String msg) {
                listener.onAdResult(null, code + "", msg);
            }

            // Both the load and the cached callbacks deliver the ad; only the first is kept.
            private void handleAd(TTRewardVideoAd ad) {
                if (rewardVideoAd != null) {
                    return;
                }
                rewardVideoAd = ad;
                listener.onAdReady((container, tag) -> {
                    if (tag != null) {
                        rewardCallback = (DUOTSDK.RewardVideoAdCallback) tag;
                    }
                    showAd();
                });
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                handleAd(ad);
            }

            @Override
            public void onRewardVideoCached() {
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ad) {
                handleAd(ad);
            }
        });
    }

    public final void showAd() {
        if (rewardVideoAd == null) {
            listener.onShowFailed(null, "请先加载广告");
            return;
        }
        rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdShow() {
                listener.onShowSuccess();
                rewardCallback.onADShow();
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
                rewardCallback.onVideoComplete();
            }

            @Override
            public void onVideoError() {
                listener.onShowFailed(null, "reward onVideoError");
            }

            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
            }

            @Override
            public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                if (isRewardValid) {
                    rewardCallback.onReward();
                }
            }

            @Override
            public void onSkippedVideo() {
                rewardCallback.onSkip();
            }
        });
        rewardVideoAd.showRewardVideoAd(activity);
    }
}
