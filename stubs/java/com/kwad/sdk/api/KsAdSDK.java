// Stand-in for the Kuaishou SDK (not served): init answers success for a non-empty app id; a load
// answers on the main looper, filling a positive placement id with one plain View ad and answering an
// error for any other; a shown ad runs to its natural end on the main looper, and a click on its
// view reports a click.
package com.kwad.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import java.util.Collections;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;

import standin.PlainAds;

/**
 * Imitates the Kuaishou SDK with no network: init and each load answer on the main looper, a load
 * serving one plain View ad from PlainAds instead of a fetched creative, and each full-screen ad
 * playing that view once.
 */
public class KsAdSDK {
    private static final KsLoadManager LOAD_MANAGER = new LoadManager();

    /**
     * Success rests only on a non-empty app id; the callback arrives later on the main looper,
     * after the same result has already been returned.
     */
    public static boolean init(Context context, SdkConfig config) {
        boolean ok = !TextUtils.isEmpty(config.appId);
        KsInitCallback callback = config.initCallback;
        if (callback != null) {
            PlainAds.MAIN.post(() -> {
                if (ok) {
                    callback.onSuccess();
                } else {
                    callback.onFail(40001, "appId is empty");
                }
            });
        }
        return ok;
    }

    public static KsLoadManager getLoadManager() {
        return LOAD_MANAGER;
    }

    static final class LoadManager implements KsLoadManager {
        private static <T> void load(KsScene scene, BiConsumer<Integer, String> onError,
                                     Supplier<T> make, Consumer<List<T>> onLoad) {
            // Every fill holds exactly one ad and every failure carries the fixed code 40003,
            // whatever the scene asks for.
            PlainAds.load(scene.posId, () -> onLoad.accept(Collections.singletonList(make.get())),
                    () -> onError.accept(40003, "no ad for posId " + scene.posId));
        }

        @Override
        public void loadConfigFeedAd(KsScene scene, FeedAdListener listener) {
            load(scene, listener::onError, FeedAd::new, listener::onFeedAdLoad);
        }

        @Override
        public void loadInterstitialAd(KsScene scene, InterstitialAdListener listener) {
            load(scene, listener::onError, InterstitialAd::new, (List<KsInterstitialAd> ads) -> {
                listener.onRequestResult(ads.size());
                listener.onInterstitialAdLoad(ads);
            });
        }

        @Override
        public void loadFullScreenVideoAd(KsScene scene, FullScreenVideoAdListener listener) {
            load(scene, listener::onError, FullScreenVideoAd::new, (List<KsFullScreenVideoAd> ads) -> {
                listener.onFullScreenVideoResult(ads);
                listener.onFullScreenVideoAdLoad(ads);
            });
        }

        @Override
        public void loadRewardVideoAd(KsScene scene, RewardVideoAdListener listener) {
            load(scene, listener::onError, RewardVideoAd::new, (List<KsRewardVideoAd> ads) -> {
                listener.onRewardVideoResult(ads);
                listener.onRewardVideoAdLoad(ads);
            });
        }

        @Override
        public void loadSplashScreenAd(KsScene scene, SplashScreenAdListener listener) {
            load(scene, listener::onError, SplashAd::new, ads -> {
                listener.onRequestResult(ads.size());
                listener.onSplashScreenAdLoad(ads.get(0));
            });
        }
    }

    /** One ad: a plain View that reports a click; a full-screen ad plays once over the activity. */
    abstract static class Ad {
        boolean shown;

        abstract void clicked();

        View adView(Context context) {
            return PlainAds.view(context, this::clicked);
        }

        void play(Activity activity) {
            shown = true;
            PlainAds.play(activity, adView(activity), this::started, this::ended, this::closed);
        }

        void started() {
        }

        void ended() {
        }

        void closed() {
        }
    }

    static final class FeedAd extends Ad implements KsFeedAd {
        private AdInteractionListener listener;

        @Override
        public void setAdInteractionListener(AdInteractionListener listener) {
            this.listener = listener;
        }

        /**
         * Ignored: the plain view has no video to configure.
         */
        @Override
        public void setVideoPlayConfig(KsAdVideoPlayConfig config) {
        }

        @Override
        public View getFeedView(Context context) {
            return PlainAds.showOnAttach(adView(context), () -> listener.onAdShow());
        }

        @Override
        void clicked() {
            listener.onAdClicked();
        }
    }

    static final class SplashAd extends Ad implements KsSplashScreenAd {
        private SplashScreenAdInteractionListener listener;

        @Override
        public View getView(Context context, SplashScreenAdInteractionListener listener) {
            this.listener = listener;
            return PlainAds.showOnAttach(adView(context), () -> {
                listener.onAdShowStart();
                PlainAds.MAIN.postDelayed(listener::onAdShowEnd, PlainAds.SHOW_MS);
            });
        }

        @Override
        void clicked() {
            listener.onAdClicked();
        }
    }

    static final class InterstitialAd extends Ad implements KsInterstitialAd {
        private AdInteractionListener listener;

        @Override
        public void setAdInteractionListener(AdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void showInterstitialAd(Activity activity, KsVideoPlayConfig config) {
            play(activity);
        }

        @Override
        void clicked() {
            listener.onAdClicked();
        }

        @Override
        void started() {
            listener.onAdShow();
            listener.onVideoPlayStart();
        }

        @Override
        void ended() {
            listener.onVideoPlayEnd();
        }

        @Override
        void closed() {
            listener.onAdClosed();
            listener.onPageDismiss();
        }
    }

    static final class FullScreenVideoAd extends Ad implements KsFullScreenVideoAd {
        private FullScreenVideoAdInteractionListener listener;

        /**
         * Only whether this ad has been played decides this; nothing expires in this stub.
         */
        @Override
        public boolean isAdEnable() {
            return !shown;
        }

        @Override
        public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void showFullScreenVideoAd(Activity activity, KsVideoPlayConfig config) {
            play(activity);
        }

        @Override
        void clicked() {
            listener.onAdClicked();
        }

        @Override
        void started() {
            listener.onVideoPlayStart();
        }

        @Override
        void ended() {
            listener.onVideoPlayEnd();
        }

        @Override
        void closed() {
            listener.onPageDismiss();
        }
    }

    static final class RewardVideoAd extends Ad implements KsRewardVideoAd {
        private RewardAdInteractionListener listener;

        @Override
        public boolean isAdEnable() {
            return !shown;
        }

        @Override
        public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void showRewardVideoAd(Activity activity, KsVideoPlayConfig config) {
            play(activity);
        }

        @Override
        void clicked() {
            listener.onAdClicked();
        }

        @Override
        void started() {
            listener.onVideoPlayStart();
        }

        @Override
        void ended() {
            listener.onVideoPlayEnd();
            // Each play runs to its end, so the reward is reported after every show.
            listener.onRewardVerify();
        }

        @Override
        void closed() {
            listener.onPageDismiss();
        }
    }
}
