/*
 * Loads a rewarded video ad for the placement, optionally tagged with user and custom data for
 * reward callbacks, and plays it when the caller runs the show action. loadAd clears the held ad,
 * sets the scene orientation from isLandscape, attaches extra data from params and requests one
 * ad. The first returned ad is stored, and listener.onAdReady receives a lambda that installs the
 * caller's RewardVideoAdCallback from the config and calls showAd. showAd plays only a held,
 * enabled ad and routes clicks, dismissal, errors, completion, skips and reward verification to
 * the listener, the close callback and videoAdCallback.
 */
package com.evsarel.ks;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.evsarel.sdk.duotsdk.DUOTSDK;
import com.evsarel.sdk.duotsdk.ExParams;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsVideoPlayConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ad.dispatch.ActivityWatcher;
import ad.dispatch.BaseSdkProvider;
import ad.dispatch.sdk.provider.util.AdPositionUtil;

public class RewardVideoAdHelper extends ActivityWatcher {
    /**
     * Set by a successful load and cleared whenever a new load starts; showAd reads it to decide
     * whether anything can play.
     */
    public KsRewardVideoAd rewardAd;
    public int screenOrientation = 0;
    /**
     * A no-op default that keeps play, skip and reward events from hitting null before a caller
     * config is supplied. A non-null show config replaces it.
     */
    public DUOTSDK.RewardVideoAdCallback videoAdCallback = new DUOTSDK.RewardVideoAdCallback() {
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

    public RewardVideoAdHelper(Activity activity, String placementId, ExParams exParams, BaseSdkProvider.ProviderListener listener, BaseSdkProvider.AdCloseListener callback) {
        super(activity, placementId, exParams, listener, callback);
    }

    public void loadAd() {
        rewardAd = null;
        // 2 = landscape, 1 = portrait
        screenOrientation = isLandscape() ? 2 : 1;

        // Unlike the full-screen helper, any non-landscape request here becomes 1, including
        // unspecified, rather than 0.
        KsScene.Builder builder = new KsScene.Builder(AdPositionUtil.parsePosId(placementId))
                .screenOrientation(screenOrientation);
        // Reward extra data is attached only when params exists, and each key only for a
        // non-empty value. With params present but both fields empty, an empty map is still
        // passed.
        if (params != null) {
            Map<String, String> map = new HashMap<>();
            // TextUtils.isEmpty skips both null and empty values, so such a field adds no key to
            // the map.
            if (!TextUtils.isEmpty(params.userId)) {
                map.put("thirdUserId", params.userId);
            }
            if (!TextUtils.isEmpty(params.customData)) {
                map.put("extraData", params.customData);
            }
            builder.rewardCallbackExtraData(map);
        }
        KsScene scene = builder.build();
        KsAdSDK.getLoadManager().loadRewardVideoAd(scene, new KsLoadManager.RewardVideoAdListener() {
            @Override
            public void onError(int code, String msg) {
                listener.onAdResult(null, String.valueOf(code), msg);
            }

            @Override
            public void onRewardVideoAdLoad(List<KsRewardVideoAd> adList) {
                // An empty or null list stores no ad and is reported as a failed load. Only the
                // first ad is used.
                if (adList != null && adList.size() > 0) {
                    rewardAd = adList.get(0);
                    // Playback waits until the listener invokes this lambda; adContainer is not
                    // used for rewarded playback.
                    listener.onAdReady((adContainer, conf) -> showWhenResult(adContainer, conf));
                } else {
                    listener.onAdResult(null, null, "广告数据为空");
                }
            }

            @Override
            public void onRewardVideoResult(List<KsRewardVideoAd> adList) {

            }

            private void showWhenResult(ViewGroup adContainer, Object conf) {
                if (conf != null) {
                    // A non-null config must be a RewardVideoAdCallback, or the cast throws
                    // ClassCastException before anything is shown.
                    videoAdCallback = (DUOTSDK.RewardVideoAdCallback) conf;
                }
                KsVideoPlayConfig playConfig = new KsVideoPlayConfig.Builder()
                        .showLandscape(isLandscape())
                        .build();
                showAd(playConfig);
            }
        });
    }

    public final void showAd(KsVideoPlayConfig playConfig) {
        // Fails with a fixed message when no ad was loaded, a new load is still pending, or the
        // held ad is no longer enabled.
        if (rewardAd != null && rewardAd.isAdEnable()) {
            rewardAd.setRewardAdInteractionListener(new KsRewardVideoAd.RewardAdInteractionListener() {

                @Override
                public void onAdClicked() {
                    // A click is reported as onAdStart, as in the full-screen helper.
                    listener.onAdStart();
                }

                @Override
                public void onPageDismiss() {
                    if (callback != null) {
                        callback.onAdClosed();
                    }
                }

                @Override
                public void onVideoPlayError(int errorCode, int extra) {
                    listener.onShowFailed(String.valueOf(errorCode), String.valueOf(extra));
                }

                @Override
                public void onVideoPlayEnd() {
                    // Completion goes only to the caller's callback; the reward itself arrives
                    // separately through onRewardVerify.
                    videoAdCallback.onVideoComplete();
                }

                @Override
                public void onVideoPlayStart() {
                    // Play start counts as a successful show.
                    listener.onShowSuccess();
                }

                @Override
                public void onVideoSkipToEnd(long skipPosition) {
                    // skipPosition is not forwarded; the callback learns only that a skip
                    // happened.
                    videoAdCallback.onSkip();
                }

                @Override
                public void onRewardVerify() {
                    // The reward is signalled only here, separately from onVideoPlayEnd.
                    videoAdCallback.onReward();
                }

                @Override
                public void onRewardStepVerify(int taskType, int currentTaskStatus) {

                }

                @Override
                public void onExtraRewardVerify(int rewardType) {

                }
            });
            rewardAd.showRewardVideoAd(activity, playConfig);
        } else {
            listener.onShowFailed(null, "暂无可用激励视频广告，请等待缓存加载或者重新刷新");
        }
    }

    public final boolean isLandscape() {
        // Exact match only: a sensor or reverse landscape request returns false and so gives
        // portrait orientation 1 and showLandscape(false).
        return activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }
}
