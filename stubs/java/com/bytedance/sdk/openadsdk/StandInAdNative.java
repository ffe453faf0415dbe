// Stand-in for the Pangle (CSJ) SDK's loader and the plain ads it serves (not a class of the SDK).
// A load answers on the main looper: a code id that is a positive number fills with a plain View
// ad, anything else answers an error. A splash shows when its view is attached and closes when its
// countdown ends; a banner or feed ad renders when asked and shows when attached; a video ad
// played runs to its end (shown, completed, rewarded for reward ads, closed). A click on an ad's
// view reports a click.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.common.CommonListener;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationFullScreenManager;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationNativeManager;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationRewardManager;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationSplashManager;

import java.util.Collections;

final class StandInAdNative implements TTAdNative {
    static final int ERROR_NO_SUCH_CODE_ID = 40006;
    static final int CLOSE_TYPE_COUNT_DOWN_OVER = 2;
    static final long SPLASH_COUNTDOWN_MS = 5000;
    static final long VIDEO_MS = 3000;
    static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context context;

    StandInAdNative(Context context) {
        this.context = context;
    }

    private static void answer(AdSlot slot, Runnable fill, CommonListener error) {
        MAIN.post(() -> {
            long id;
            try {
                id = Long.parseLong(slot.getCodeId());
            } catch (NumberFormatException e) {
                id = 0;
            }
            if (!TTAdSdk.isInitSuccess()) {
                error.onError(4000, "sdk not initialized");
            } else if (id <= 0) {
                error.onError(ERROR_NO_SUCH_CODE_ID, "unknown code id: " + slot.getCodeId());
            } else {
                fill.run();
            }
        });
    }

    @Override
    public void loadSplashAd(AdSlot slot, CSJSplashAdListener listener, int timeout) {
        answer(slot, () -> {
            Splash ad = new Splash(context, slot);
            listener.onSplashLoadSuccess();
            listener.onSplashRenderSuccess(ad);
        }, (code, msg) -> listener.onSplashLoadFail(new CSJAdError(code, msg)));
    }

    @Override
    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadNativeExpressAd(slot, listener);
    }

    @Override
    public void loadNativeExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        answer(slot, () -> listener.onNativeExpressAdLoad(Collections.singletonList(new Express(context, slot))), listener);
    }

    @Override
    public void loadFeedAd(AdSlot slot, FeedAdListener listener) {
        answer(slot, () -> listener.onFeedAdLoad(Collections.singletonList(new Feed(context, slot))), listener);
    }

    @Override
    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        answer(slot, () -> {
            Reward ad = new Reward(context);
            listener.onRewardVideoAdLoad(ad);
            listener.onRewardVideoCached();
            listener.onRewardVideoCached(ad);
        }, listener);
    }

    @Override
    public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) {
        answer(slot, () -> {
            FullScreen ad = new FullScreen(context);
            listener.onFullScreenVideoAdLoad(ad);
            listener.onFullScreenVideoCached();
            listener.onFullScreenVideoCached(ad);
        }, listener);
    }

    /** A plain ad: its View, sized from the slot (express sizes in dp, image sizes in px). */
    abstract static class Plain implements MediationNativeManager, MediationRewardManager,
            MediationFullScreenManager, MediationSplashManager {
        final View view;
        float widthDp;
        float heightDp;

        Plain(Context context, AdSlot slot) {
            view = new View(context);
            int width = 0;
            int height = 0;
            if (slot != null) {
                float density = context.getResources().getDisplayMetrics().density;
                widthDp = slot.getExpressViewAcceptedWidth();
                heightDp = slot.getExpressViewAcceptedHeight();
                width = widthDp > 0 ? (int) (widthDp * density) : slot.getImgAcceptedWidth();
                height = heightDp > 0 ? (int) (heightDp * density) : slot.getImgAcceptedHeight();
            }
            view.setLayoutParams(new ViewGroup.LayoutParams(width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT,
                    height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT));
            view.setOnClickListener(v -> clicked());
        }

        /** Shows once, the first time the view is attached to a window. */
        final void showWhenAttached() {
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    view.removeOnAttachStateChangeListener(this);
                    MAIN.post(Plain.this::shown);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }

        abstract void clicked();

        abstract void shown();

        public int getInteractionType() {
            return TTAdConstant.INTERACTION_TYPE_LANDING_PAGE;
        }

        /** Not a download ad: there is no download to report. */
        public void setDownloadListener(TTAppDownloadListener listener) {
        }

        /** The plain view has no dislike button, so no dislike is ever reported. */
        public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        }

        public void destroy() {
        }

        public boolean isExpress() {
            return true;
        }
    }

    static final class Splash extends Plain implements CSJSplashAd {
        SplashAdListener listener;

        Splash(Context context, AdSlot slot) {
            super(context, slot);
            showWhenAttached();
        }

        @Override
        void clicked() {
            if (listener != null) listener.onSplashAdClick(this);
        }

        @Override
        void shown() {
            if (listener != null) listener.onSplashAdShow(this);
            MAIN.postDelayed(() -> {
                if (listener != null) listener.onSplashAdClose(this, CLOSE_TYPE_COUNT_DOWN_OVER);
            }, SPLASH_COUNTDOWN_MS);
        }

        @Override
        public View getSplashView() {
            return view;
        }

        @Override
        public void setSplashAdListener(SplashAdListener listener) {
            this.listener = listener;
        }

        @Override
        public MediationSplashManager getMediationManager() {
            return this;
        }
    }

    static final class Express extends Plain implements TTNativeExpressAd {
        ExpressAdInteractionListener listener;

        Express(Context context, AdSlot slot) {
            super(context, slot);
            showWhenAttached();
        }

        @Override
        void clicked() {
            if (listener != null) listener.onAdClicked(view, getInteractionType());
        }

        @Override
        void shown() {
            if (listener != null) listener.onAdShow(view, getInteractionType());
        }

        @Override
        public void render() {
            MAIN.post(() -> {
                if (listener != null) listener.onRenderSuccess(view, widthDp, heightDp);
            });
        }

        @Override
        public View getExpressAdView() {
            return view;
        }

        /** One plain ad, no carousel. */
        @Override
        public void setSlideIntervalTime(int intervalTime) {
        }

        @Override
        public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void setDislikeDialog(TTDislikeDialogAbstract dialog) {
        }

        @Override
        public DislikeInfo getDislikeInfo() {
            return null;
        }
    }

    static final class Feed extends Plain implements TTFeedAd {
        MediationExpressRenderListener listener;

        Feed(Context context, AdSlot slot) {
            super(context, slot);
            showWhenAttached();
        }

        @Override
        void clicked() {
            if (listener != null) listener.onAdClick();
        }

        @Override
        void shown() {
            if (listener != null) listener.onAdShow();
        }

        @Override
        public View getAdView() {
            return view;
        }

        @Override
        public MediationNativeManager getMediationManager() {
            return this;
        }

        @Override
        public void setExpressRenderListener(MediationExpressRenderListener listener) {
            this.listener = listener;
        }

        @Override
        public void render() {
            MAIN.post(() -> {
                if (listener != null) listener.onRenderSuccess(view, widthDp, heightDp, true);
            });
        }
    }

    /** A video ad: played over the activity's content until the video ends and it closes. */
    abstract static class Video extends Plain {
        Video(Context context) {
            super(context, null);
        }

        final void play(Activity activity) {
            ViewGroup content = activity.findViewById(android.R.id.content);
            content.addView(view);
            MAIN.post(this::shown);
            MAIN.postDelayed(() -> {
                ended();
                content.removeView(view);
                closed();
            }, VIDEO_MS);
        }

        abstract void ended();

        abstract void closed();
    }

    static final class Reward extends Video implements TTRewardVideoAd {
        RewardAdInteractionListener listener;

        Reward(Context context) {
            super(context);
        }

        @Override
        void clicked() {
            if (listener != null) listener.onAdVideoBarClick();
        }

        @Override
        void shown() {
            if (listener != null) listener.onAdShow();
        }

        @Override
        void ended() {
            if (listener == null) return;
            listener.onVideoComplete();
            listener.onRewardVerify(true, 1, "", 0, "");
            listener.onRewardArrived(true, 0, new Bundle());
        }

        @Override
        void closed() {
            if (listener != null) listener.onAdClose();
        }

        @Override
        public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void showRewardVideoAd(Activity activity) {
            play(activity);
        }

        @Override
        public MediationRewardManager getMediationManager() {
            return this;
        }
    }

    static final class FullScreen extends Video implements TTFullScreenVideoAd {
        FullScreenVideoAdInteractionListener listener;

        FullScreen(Context context) {
            super(context);
        }

        @Override
        void clicked() {
            if (listener != null) listener.onAdVideoBarClick();
        }

        @Override
        void shown() {
            if (listener != null) listener.onAdShow();
        }

        @Override
        void ended() {
            if (listener != null) listener.onVideoComplete();
        }

        @Override
        void closed() {
            if (listener != null) listener.onAdClose();
        }

        @Override
        public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void showFullScreenVideoAd(Activity activity) {
            play(activity);
        }

        @Override
        public MediationFullScreenManager getMediationManager() {
            return this;
        }
    }
}
