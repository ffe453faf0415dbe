/*
 * Loads a full-screen video ad for the placement, gives the caller a deferred show action, and
 * forwards playback events. loadAd clears any held ad, derives the scene orientation from the
 * activity and requests one ad. On success the first ad is stored, and listener.onAdReady receives
 * a lambda that installs the caller's video callback from the config and calls showAd. showAd
 * plays only a held ad that reports itself enabled; otherwise it reports a show failure. Load
 * errors go to onAdResult, and play events go to the listener, the close callback and
 * videoAdCallback.
 */
package com.evsarel.ks;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.ViewGroup;

import com.evsarel.sdk.duotsdk.DUOTSDK;
import com.evsarel.sdk.duotsdk.ExParams;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsFullScreenVideoAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsVideoPlayConfig;

import java.util.List;

import ad.dispatch.ActivityWatcher;
import ad.dispatch.BaseSdkProvider;
import ad.dispatch.sdk.provider.util.AdPositionUtil;

public class FullScreenVideoAdHelper extends ActivityWatcher {

    /**
     * Set only by a successful load and cleared at the start of each loadAd, so a showAd call made
     * before a new request returns reports failure instead of replaying the previous ad.
     */
    public KsFullScreenVideoAd fullScreenAd;
    public int screenOrientation = 0;
    /**
     * A no-op default, so play events that arrive before a caller config still have a target.
     * showWhenResult replaces it when the show action gets a non-null config, which must be a
     * FullVideoAdCallback or the cast throws ClassCastException.
     */
    public DUOTSDK.FullVideoAdCallback videoAdCallback = new DUOTSDK.FullVideoAdCallback() {
        @Override
        public void onVideoStart() {
        }

        @Override
        public void onVideoComplete() {

        }
    };

    public FullScreenVideoAdHelper(Activity activity, String placementId, ExParams exParams, BaseSdkProvider.ProviderListener listener, BaseSdkProvider.AdCloseListener callback) {
        super(activity, placementId, exParams, listener, callback);
    }

    public void loadAd() {
        fullScreenAd = null;
        // Must run before the scene is built, because the builder reads screenOrientation.
        updateScreenOrientation();

        KsScene scene = new KsScene.Builder(AdPositionUtil.parsePosId(placementId))
                .screenOrientation(screenOrientation)
                .build();
        KsAdSDK.getLoadManager().loadFullScreenVideoAd(scene, new KsLoadManager.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String msg) {
                listener.onAdResult(null, String.valueOf(code), msg);
            }

            @Override
            public void onFullScreenVideoAdLoad(List<KsFullScreenVideoAd> adList) {
                // An empty or null list stores no ad and is reported as a failed load. Only the
                // first ad in the list is used.
                if (adList != null && adList.size() > 0) {
                    fullScreenAd = adList.get(0);
                    // Nothing plays until the listener invokes this lambda with a container and
                    // config; adContainer itself is not used by the full-screen show.
                    listener.onAdReady((adContainer, conf) -> showWhenResult(adContainer, conf));
                } else {
                    listener.onAdResult(null, null, "广告数据为空");
                }
            }

            @Override
            public void onFullScreenVideoResult(List<KsFullScreenVideoAd> adList) {

            }

            private void showWhenResult(ViewGroup adContainer, Object conf) {
                if (conf != null) {
                    videoAdCallback = (DUOTSDK.FullVideoAdCallback) conf;
                }
                // Landscape playback is requested only when the activity's requested orientation
                // is exactly SCREEN_ORIENTATION_LANDSCAPE.
                KsVideoPlayConfig playConfig = new KsVideoPlayConfig.Builder()
                        .showLandscape(isLandscape())
                        .build();
                showAd(playConfig);
            }
        });
    }

    public final void showAd(KsVideoPlayConfig playConfig) {
        // isAdEnable is checked at show time, so an ad stored by an earlier load can still fail
        // here.
        if (fullScreenAd != null && fullScreenAd.isAdEnable()) {
            // The interaction listener is set again on each show and replaces any earlier one on
            // the same ad.
            fullScreenAd.setFullScreenVideoAdInteractionListener(new KsFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

                @Override
                public void onAdClicked() {
                    // A click is reported as onAdStart.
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
                    // Both numbers are passed on as strings, errorCode as the code and extra as
                    // the message.
                    listener.onShowFailed(String.valueOf(errorCode), String.valueOf(extra));
                }

                @Override
                public void onVideoPlayEnd() {
                    videoAdCallback.onVideoComplete();
                }

                @Override
                public void onVideoPlayStart() {
                    // Play start counts as a successful show, as in the reward helper.
                    listener.onShowSuccess();
                    videoAdCallback.onVideoStart();
                }

                @Override
                public void onSkippedVideo() {

                }
            });
            fullScreenAd.showFullScreenVideoAd(activity, playConfig);
        } else {
            listener.onShowFailed(null, "暂无可用全屏视频广告，请等待缓存加载或者重新刷新");
        }
    }

    // Maps the activity's requested orientation to the scene orientation value
    public final void updateScreenOrientation() {
        int requestedOrientation = activity.getRequestedOrientation();
        // Example: SCREEN_ORIENTATION_LANDSCAPE gives 2 and SCREEN_ORIENTATION_PORTRAIT gives 1.
        // Any other request, such as unspecified or sensor, gives 0.
        switch (requestedOrientation) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                screenOrientation = 2;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                screenOrientation = 1;
                break;
            default:
                screenOrientation = 0;
                break;
        }
    }

    public final boolean isLandscape() {
        // Exact match only, so an activity requesting SCREEN_ORIENTATION_SENSOR_LANDSCAPE or
        // SCREEN_ORIENTATION_REVERSE_LANDSCAPE gets showLandscape(false).
        return activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

}
