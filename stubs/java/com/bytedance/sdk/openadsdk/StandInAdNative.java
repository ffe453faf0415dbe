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
import android.view.View;

import com.bytedance.sdk.openadsdk.common.CommonListener;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationFullScreenManager;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationNativeManager;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationRewardManager;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationSplashManager;

import java.util.Collections;

import standin.PlainAds;

final class StandInAdNative implements TTAdNative {
    static final int ERROR_NO_SUCH_CODE_ID = 40006;
    static final Runnable NOTHING = () -> { };

    private final Context context;

    StandInAdNative(Context context) {
        this.context = context;
    }

    private static void answer(AdSlot slot, Runnable fill, CommonListener error) {
        PlainAds.load(slot.codeId, fill, () -> error.onError(ERROR_NO_SUCH_CODE_ID, "unknown code id: " + slot.codeId));
    }

    @Override
    public void loadSplashAd(AdSlot slot, CSJSplashAdListener listener, int timeout) {
        answer(slot, () -> {
            Splash ad = new Splash(context);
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
            Video ad = new Video(context);
            listener.onRewardVideoAdLoad(ad);
            listener.onRewardVideoCached();
            listener.onRewardVideoCached(ad);
        }, listener);
    }

    @Override
    public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) {
        answer(slot, () -> {
            Video ad = new Video(context);
            listener.onFullScreenVideoAdLoad(ad);
            listener.onFullScreenVideoCached();
            listener.onFullScreenVideoCached(ad);
        }, listener);
    }

    /** A plain ad: its View, and what its listener is told on a click and on a show. */
    abstract static class Plain implements MediationNativeManager, MediationRewardManager,
            MediationFullScreenManager, MediationSplashManager {
        final View view;
        Runnable clicked = NOTHING;
        Runnable shown = NOTHING;

        Plain(Context context) {
            view = PlainAds.view(context, () -> clicked.run());
        }

        /** A landing-page ad (3), not a download ad. */
        public int getInteractionType() {
            return 3;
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

        public Plain getMediationManager() {
            return this;
        }
    }

    static final class Splash extends Plain implements CSJSplashAd {
        Splash(Context context) {
            super(context);
            PlainAds.showOnAttach(view, () -> shown.run());
        }

        @Override
        public View getSplashView() {
            return view;
        }

        @Override
        public void setSplashAdListener(SplashAdListener listener) {
            clicked = () -> listener.onSplashAdClick(this);
            shown = () -> {
                listener.onSplashAdShow(this);
                PlainAds.MAIN.postDelayed(() -> listener.onSplashAdClose(this, CSJSplashCloseType.COUNT_DOWN_OVER), PlainAds.SHOW_MS);
            };
        }
    }

    /** A banner or feed ad: renders when asked, at the express size asked for (dp), shows when attached. */
    abstract static class Rendered extends Plain {
        final float widthDp;
        final float heightDp;
        Runnable rendered = NOTHING;

        Rendered(Context context, AdSlot slot) {
            super(context);
            widthDp = slot.expressViewAcceptedWidth;
            heightDp = slot.expressViewAcceptedHeight;
            PlainAds.showOnAttach(view, () -> shown.run());
        }

        public void render() {
            PlainAds.MAIN.post(() -> rendered.run());
        }
    }

    static final class Express extends Rendered implements TTNativeExpressAd {
        Express(Context context, AdSlot slot) {
            super(context, slot);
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
            clicked = () -> listener.onAdClicked(view, getInteractionType());
            shown = () -> listener.onAdShow(view, getInteractionType());
            rendered = () -> listener.onRenderSuccess(view, widthDp, heightDp);
        }

        @Override
        public void setDislikeDialog(TTDislikeDialogAbstract dialog) {
        }

        @Override
        public DislikeInfo getDislikeInfo() {
            return null;
        }
    }

    static final class Feed extends Rendered implements TTFeedAd {
        Feed(Context context, AdSlot slot) {
            super(context, slot);
        }

        @Override
        public View getAdView() {
            return view;
        }

        @Override
        public void setExpressRenderListener(MediationExpressRenderListener listener) {
            clicked = listener::onAdClick;
            shown = listener::onAdShow;
            rendered = () -> listener.onRenderSuccess(view, widthDp, heightDp, true);
        }
    }

    /** A reward or full-screen video ad: played over the activity's content until it ends and closes. */
    static final class Video extends Plain implements TTRewardVideoAd, TTFullScreenVideoAd {
        Runnable ended = NOTHING;
        Runnable closed = NOTHING;

        Video(Context context) {
            super(context);
        }

        @Override
        public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
            clicked = listener::onAdVideoBarClick;
            shown = listener::onAdShow;
            ended = () -> {
                listener.onVideoComplete();
                listener.onRewardVerify(true, 1, "", 0, "");
                listener.onRewardArrived(true, 0, new Bundle());
            };
            closed = listener::onAdClose;
        }

        @Override
        public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
            clicked = listener::onAdVideoBarClick;
            shown = listener::onAdShow;
            ended = listener::onVideoComplete;
            closed = listener::onAdClose;
        }

        @Override
        public void showRewardVideoAd(Activity activity) {
            PlainAds.play(activity, view, () -> shown.run(), () -> ended.run(), () -> closed.run());
        }

        @Override
        public void showFullScreenVideoAd(Activity activity) {
            showRewardVideoAd(activity);
        }
    }
}
