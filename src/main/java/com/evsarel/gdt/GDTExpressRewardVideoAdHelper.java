/*
 * Loads a rewarded video ad and hands the host a show action once the video is cached. loadAd
 * stores the new ad in rewardVideoAd before calling loadAD, so the listener callbacks can reach it
 * through that field. When the video is cached, the listener sets the download-confirm behaviour,
 * checks that the ad is still valid, and then either reports expiry or offers a show action. That
 * action stores rewardCallback and shows the ad on the helper's activity. The exposure, reward and
 * completion callbacks call rewardCallback, so they depend on the show action having run first.
 */
package com.evsarel.gdt;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.evsarel.sdk.duotsdk.DUOTSDK;
import com.evsarel.sdk.duotsdk.ExParams;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.rewardvideo.ServerSideVerificationOptions;
import com.qq.e.comm.compliance.DownloadConfirmCallBack;
import com.qq.e.comm.constants.LoadAdParams;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;

import ad.dispatch.ActivityWatcher;
import ad.dispatch.BaseSdkProvider;
import ad.dispatch.util.download.DownloadConfirmFactory;

public class GDTExpressRewardVideoAdHelper extends ActivityWatcher {
    public static final String TAG = GDTExpressRewardVideoAdHelper.class.getSimpleName();
    /**
     * Assigned in loadAd and read by the listener, so it must be set before loadAD starts the
     * callbacks.
     */
    public RewardVideoAD rewardVideoAd;
    public boolean adLoaded;
    public DUOTSDK.RewardVideoAdCallback rewardCallback;
    /**
     * Read in onVideoCached, so a change through the setter only matters if it is made before
     * caching finishes.
     */
    public boolean downloadConfirmEnabled = true;

    public GDTExpressRewardVideoAdHelper(Activity activity, String placementId, ExParams exParams, BaseSdkProvider.ProviderListener listener, BaseSdkProvider.AdCloseListener callback) {
        super(activity, placementId, exParams, listener, callback);
    }

    /**
     * 拉取广告
     */
    public void loadAd(ExParams exParams) {
        // Creating the ad before loading keeps rewardVideoAd non-null when the first callbacks
        // arrive.
        rewardVideoAd = createRewardVideoAd(exParams);
        rewardVideoAd.loadAD();
    }

    /**
     * 创建RewardVideoAD实例
     *
     * @param exParams 自定义参数
     * @return RewardVideoAD
     */
    public final RewardVideoAD createRewardVideoAd(ExParams exParams) {
        RewardVideoAD rewardVideoAD = new RewardVideoAD(activity, placementId, new RewardVideoADListener() {
            /**
             * Callback when the ad loaded successfully. <br>
             */
            public void onADLoad() {
                adLoaded = true;
            }

            /**
             * Callback when the video cached successfully. <br>
             */
            public void onVideoCached() {
                if (rewardVideoAd == null) {
                    return;
                }
                // When enabled, the factory's confirm dialog calls startDown on confirm. When
                // disabled, the lambda confirms every download at once without notifying callback.
                rewardVideoAd.setDownloadConfirmListener(downloadConfirmEnabled ?
                        DownloadConfirmFactory.create(new DownloadConfirmCallBack() {
                            @Override
                            public void onConfirm() {
                                if (callback != null) {
                                    callback.startDown();
                                }
                            }

                            @Override
                            public void onCancel() {

                            }
                        }) : (activity, i, s, downloadConfirmCallBack) -> {
                            downloadConfirmCallBack.onConfirm();
                        });
                // An expired ad is reported with a null uid and a null code, and no show action is
                // offered.
                if (!rewardVideoAd.isValid()) {
                    String msg = "激励视频广告已过期，请再次请求广告后进行广告校验！";
                    listener.onAdResult(null, null, msg);
                } else {
                    listener.onAdReady((container, adCallback) -> {
                        // A null adCallback becomes a no-op callback; a non-null object of another
                        // type makes the cast below throw.
                        if (adCallback == null) {
                            adCallback = new DUOTSDK.RewardVideoAdCallback() {
                                @Override
                                public void onADShow() {

                                }

                                @Override
                                public void onReward() {

                                }

                                @Override
                                public void onSkip() {

                                }

                                @Override
                                public void onVideoComplete() {

                                }
                            };
                        }
                        rewardCallback = (DUOTSDK.RewardVideoAdCallback) adCallback;
                        // The container argument is ignored; the ad shows on the helper's
                        // activity.
                        rewardVideoAd.showAD(activity);
                    });
                }
            }


            /**
             * Callback when the ad clicked
             */
            public void onADClick() {
                listener.onAdStart();
            }

            /**
             * Error callback function
             */
            public void onError(AdError error) {
                listener.onAdResult(null, error.getErrorCode() + "", error.getErrorMsg());
            }

            /**
             * Callback when the ad appeared successfully. <br>
             */
            public void onADExpose() {
                // An exposure without hasShown is reported as a show failure, with the ad possibly
                // covered by other content.
                if (rewardVideoAd.hasShown()) {
                    rewardCallback.onADShow();
                    listener.onShowSuccess();
                } else {
                    listener.onShowFailed(null, "广告可能被遮挡");
                }

            }

            /**
             * Callback when the reward verify success
             */
            public void onReward(Map<String, Object> map) {
                // The reward details map is not forwarded; the host only learns that a reward
                // happened.
                rewardCallback.onReward();
            }

            /**
             * Callback when the video got played over
             */
            public void onVideoComplete() {

                rewardCallback.onVideoComplete();
            }

            /**
             * Callback when the ad closed
             */
            public void onADClose() {
                // The close event is forwarded only to the close listener; rewardCallback hears
                // nothing about the close.
                if (callback != null) {
                    callback.onAdClosed();
                }
            }

            public void onADShow() {

            }

        }, true);

        // 设置负反馈监听回调
        rewardVideoAD.setNegativeFeedbackListener(() -> Log.i(TAG, "onComplainSuccess"));
        // With null exParams no server-side verification options are set. Otherwise only non-empty
        // customData and userId are added.
        if (exParams != null) {
            // customData 和 userId 非空时才设置，用于服务端验证回调
            ServerSideVerificationOptions.Builder builder = new ServerSideVerificationOptions.Builder();
            if (!TextUtils.isEmpty(exParams.customData)) {
                builder.setCustomData(exParams.customData);
            }
            if (!TextUtils.isEmpty(exParams.userId)) {
                builder.setUserId(exParams.userId);
            }
            rewardVideoAD.setServerSideVerificationOptions(builder.build());
        }
        // Every load carries the developer extra custom_key=reward_video.
        Map<String, String> extras = new HashMap<>();
        extras.put("custom_key", "reward_video");

        LoadAdParams loadParams = new LoadAdParams();
        loadParams.setDevExtra(extras);
        rewardVideoAD.setLoadAdParams(loadParams);
        return rewardVideoAD;
    }

    /**
     * 设置是否等待广告回调后，下载操作
     */
    public GDTExpressRewardVideoAdHelper setDownloadConfirmEnabled(boolean downloadConfirmEnabled) {
        // Returns this so it can be chained after construction.
        this.downloadConfirmEnabled = downloadConfirmEnabled;
        return this;
    }
}
