// Stand-in for the Kuaishou SDK (not served): init answers success for a non-empty app id; a load
// answers on the main looper, filling a positive placement id with plain View ads and answering an
// error for any other; a shown ad runs to its natural end on the main looper, and a click on its
// view reports a click.
package com.kwad.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;

public class KsAdSDK {
    /** How long a splash counts down and a video plays. */
    static final long PLAY_MS = 5000;
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final KsLoadManager LOAD_MANAGER = new LoadManager();

    public static boolean init(Context context, SdkConfig config) {
        boolean ok = !TextUtils.isEmpty(config.appId);
        KsInitCallback callback = config.initCallback;
        if (callback != null) {
            MAIN.post(() -> {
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
            MAIN.post(() -> {
                if (scene.posId <= 0) {
                    onError.accept(40003, "no ad for posId " + scene.posId);
                    return;
                }
                List<T> ads = new ArrayList<>();
                for (int i = 0; i < scene.adNum; i++) {
                    ads.add(make.get());
                }
                onLoad.accept(ads);
            });
        }

        @Override
        public void loadConfigFeedAd(KsScene scene, FeedAdListener listener) {
            load(scene, listener::onError, () -> new FeedAd(scene.width), listener::onFeedAdLoad);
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
            View view = new View(context);
            view.setOnClickListener(v -> clicked());
            return view;
        }

        static void onAttach(View view, Runnable attached, Runnable detached) {
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    attached.run();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    detached.run();
                }
            });
        }

        void play(Activity activity) {
            shown = true;
            View view = adView(activity);
            activity.addContentView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            MAIN.post(this::started);
            MAIN.postDelayed(() -> {
                ended();
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                closed();
            }, PLAY_MS);
        }

        void started() {
        }

        void ended() {
        }

        void closed() {
        }
    }

    static final class FeedAd extends Ad implements KsFeedAd {
        private final int width;
        private AdInteractionListener listener;

        FeedAd(int width) {
            this.width = width;
        }

        @Override
        public void setAdInteractionListener(AdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void setVideoPlayConfig(KsAdVideoPlayConfig config) {
        }

        @Override
        public View getFeedView(Context context) {
            View view = adView(context);
            view.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
            onAttach(view, () -> listener.onAdShow(), () -> { });
            return view;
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
            View view = adView(context);
            Runnable countdownEnd = listener::onAdShowEnd;
            onAttach(view, () -> {
                listener.onAdShowStart();
                MAIN.postDelayed(countdownEnd, PLAY_MS);
            }, () -> MAIN.removeCallbacks(countdownEnd));
            return view;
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
            listener.onRewardVerify();
        }

        @Override
        void closed() {
            listener.onPageDismiss();
        }
    }
}
