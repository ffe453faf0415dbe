/*
 * Loads a splash ad for the placement and, once the caller runs the show action, places its view
 * in the given container. loadSplashAd requests the ad and passes listener.onAdReady a lambda.
 * Running it stores the container and ad, installs the caller's SplashAdCallback from the config,
 * then calls showAd. showAd builds the ad view with an interaction listener, clears the container
 * and adds the view at full size. Display end and skip go to splashCallback, errors and clicks go
 * to the listener and also drop splashAd, and the download-tips dialog triggers
 * callback.startDown.
 */
package com.evsarel.ks;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.evsarel.sdk.duotsdk.DUOTSDK;
import com.evsarel.sdk.duotsdk.ExParams;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsSplashScreenAd;

import ad.dispatch.ActivityWatcher;
import ad.dispatch.BaseSdkProvider;
import ad.dispatch.sdk.provider.util.AdPositionUtil;

public class SplashScreenViewHelper extends ActivityWatcher {

    /**
     * Set when the show action runs and cleared on a show error or a click.
     */
    public KsSplashScreenAd splashAd;
    /**
     * Must be set before showAd runs, because showAd adds the splash view to this field rather
     * than to a parameter.
     */
    public ViewGroup container;

    /**
     * A no-op default so display-end and skip events have a target; a non-null config passed to
     * the show action replaces it and must be a SplashAdCallback.
     */
    public DUOTSDK.SplashAdCallback splashCallback = new DUOTSDK.SplashAdCallback() {
        @Override
        public void onAdTimeOver() {
        }

        @Override
        public void onAdSkip() {

        }
    };

    public SplashScreenViewHelper(Activity activity, String placementId, ExParams exParams, BaseSdkProvider.ProviderListener listener, BaseSdkProvider.AdCloseListener callback) {
        super(activity, placementId, exParams, listener, callback);
    }

    public void loadSplashAd() {
        KsScene scene = new KsScene.Builder(AdPositionUtil.parsePosId(placementId)).build();
        KsAdSDK.getLoadManager().loadSplashScreenAd(scene, new KsLoadManager.SplashScreenAdListener() {
            @Override
            public void onRequestResult(int adNumber) {

            }

            @Override
            public void onError(int code, String msg) {
                listener.onAdResult(null, String.valueOf(code), msg);
            }

            @Override
            public void onSplashScreenAdLoad(KsSplashScreenAd ksSplashScreenAd) {
                // The loaded ad is captured by the lambda rather than stored, so splashAd stays
                // unset until the show action runs.
                listener.onAdReady((adContainer, conf) -> showWhenResult(ksSplashScreenAd, adContainer, conf));
            }

            private void showWhenResult(KsSplashScreenAd ksSplashScreenAd, ViewGroup adContainer, Object conf) {
                // Assigned before showAd is called, since showAd reads the container field.
                container = adContainer;
                splashAd = ksSplashScreenAd;
                if (conf != null) {
                    splashCallback = (DUOTSDK.SplashAdCallback) conf;
                }
                showAd(ksSplashScreenAd);
            }
        });
    }

    public final void showAd(KsSplashScreenAd ksSplashScreenAd) {
        View splashView = ksSplashScreenAd.getView(activity, new KsSplashScreenAd.SplashScreenAdInteractionListener() {

            @Override
            public void onAdShowStart() {

            }

            @Override
            public void onAdShowEnd() {
                splashCallback.onAdTimeOver();
            }

            @Override
            public void onAdShowError(int code, String extra) {
                // The code and extra message are forwarded, and splashAd is cleared so the failed
                // ad is no longer held.
                listener.onShowFailed(String.valueOf(code), extra);
                splashAd = null;
            }

            @Override
            public void onAdClicked() {
                listener.onAdStart();
                splashAd = null;
            }

            @Override
            public void onSkippedAd() {
                splashCallback.onAdSkip();
            }

            @Override
            public void onDownloadTipsDialogShow() {
                if (callback != null) {
                    callback.startDown();
                }
            }

            @Override
            public void onDownloadTipsDialogDismiss() {

            }

            @Override
            public void onDownloadTipsDialogCancel() {

            }
        });
        // When the activity is null or finishing, nothing is added and no show success is
        // reported.
        if (activity == null || activity.isFinishing()) return;

        // Existing children are removed so the splash view is the container's only child.
        if (container != null && container.getChildCount() > 0) {
            container.removeAllViews();
        }
        splashView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        container.addView(splashView);
        // Show success is reported right after the view is added, not from onAdShowStart.
        if (listener != null) {
            listener.onShowSuccess();
        }
    }

}
