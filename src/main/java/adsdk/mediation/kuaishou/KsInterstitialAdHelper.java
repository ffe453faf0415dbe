/*
 * Loads one Kuaishou interstitial ad and shows it when the dispatcher asks. load uses the loading
 * flag to reject overlapping requests and clears any earlier ad. On success it keeps the first ad
 * and registers a show action with the listener. That action builds a play config that follows the
 * activity's orientation and calls show. show attaches an interaction listener that forwards show,
 * click, playback-error and close events, then displays the ad.
 */
package adsdk.mediation.kuaishou;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.evsarel.sdk.duotsdk.ExParams;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsInterstitialAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsVideoPlayConfig;

import java.util.List;

import ad.dispatch.ActivityWatcher;
import ad.dispatch.BaseSdkProvider;

import ad.dispatch.sdk.provider.util.AdPositionUtil;

/**
 * 快手插屏广告
 */

public class KsInterstitialAdHelper extends ActivityWatcher {
    /**
     * Null before a load succeeds and reset at the start of every load, so show reports failure
     * until the new request returns an ad.
     */
    public KsInterstitialAd interstitialAd;
    /**
     * True while a request is outstanding; both the error callback and the load callback clear it.
     */
    public boolean loading = false;

    public KsInterstitialAdHelper(
            Activity activity,
            String adId,
            ExParams params,
            BaseSdkProvider.ProviderListener listener,
            BaseSdkProvider.AdCloseListener callback) {
        super(activity, adId, params, listener, callback);
    }

    public void load() {
        // A second call while a request is in flight is dropped without any listener callback.
        if (loading) return;
        loading = true;
        interstitialAd = null; //清空没用的资源
        KsScene scene = new KsScene.Builder(AdPositionUtil.parsePosId(placementId)).build();
        KsAdSDK.getLoadManager().loadInterstitialAd(scene, new KsLoadManager.InterstitialAdListener() {

            @Override
            public void onRequestResult(int adNumber) {

            }

            @Override
            public void onError(int code, String msg) {
                loading = false;
                listener.onAdResult(null, code + "", msg);
            }

            @Override
            public void onInterstitialAdLoad(List<KsInterstitialAd> list) {
                loading = false;
                // An empty or null result stores no ad and is reported as a failed load.
                if (list == null || list.size() <= 0) {
                    listener.onAdResult(null, null, "广告数据为空");
                    return;
                }
                interstitialAd = list.get(0);
                // The container and tag passed by the dispatcher are not used; the interstitial is
                // shown over the activity instead.
                listener.onAdReady((container, tag) -> {
                    KsVideoPlayConfig videoPlayConfig = new KsVideoPlayConfig.Builder()
                            .videoSoundEnable(true)
                            .showLandscape(
                                    activity.getRequestedOrientation()
                                            == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                            .build();
                    show(videoPlayConfig);
                });
            }
        });
    }

    /**
     * Must follow a successful load; with no stored ad it reports onShowFailed and shows nothing.
     */
    public final void show(KsVideoPlayConfig videoPlayConfig) {
        if (interstitialAd == null) {
            listener.onShowFailed(null, "暂无可用插屏广告，请等待缓存加载或者重新刷新");
            return;
        }
        interstitialAd.setAdInteractionListener(new KsInterstitialAd.AdInteractionListener() {
            /**
             * 广告展现
             */
            @Override
            public void onAdShow() {
                listener.onShowSuccess();
            }

            /**
             * 广告点击
             */
            @Override
            public void onAdClicked() {
                listener.onAdStart();

            }

            /**
             * 弹窗关闭事件
             */
            @Override
            public void onPageDismiss() {
            }

            /**
             * skip广告
             */
            @Override
            public void onSkippedAd() {

            }

            /**
             * 视频播放完成
             */
            @Override
            public void onVideoPlayEnd() {

            }

            /**
             * 视频播放出错
             */
            @Override
            public void onVideoPlayError(int what, int extra) {
                // The player's what and extra codes are passed as strings in the two failure
                // fields, e.g. what 1 and extra 2 become "1" and "2".
                listener.onShowFailed(what + "", extra + "");
            }

            /**
             * 视频开始
             */
            @Override
            public void onVideoPlayStart() {

            }

            /**
             * 广告关闭
             */
            @Override
            public void onAdClosed() {
                // Closing is reported only through this callback; onPageDismiss and the other
                // playback events do nothing.
                if (callback != null) {
                    callback.onAdClosed();
                }
            }
        });
        interstitialAd.showInterstitialAd(activity, videoPlayConfig);
    }
}
