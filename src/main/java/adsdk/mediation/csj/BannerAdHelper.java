/*
 * Loads one CSJ express banner and hosts it in a FrameLayout that the caller's container receives.
 * loadBanner sends the request, and the load listener keeps the first ad and binds interaction,
 * dislike and download listeners to it. It then hands the ad to ProviderListener.onAdReady as a
 * callback that inserts the frame and renders the ad. Rendering puts the scaled ad view into the
 * frame. Emptying the frame in any other way than removeViews detaches the frame and reports
 * onAdClosed. The listeners are single field instances, so their once-only flags last for the
 * helper's whole life.
 */
package adsdk.mediation.csj;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.evsarel.sdk.duotsdk.DUOTSDK;
import com.evsarel.sdk.duotsdk.ExParams;
import com.evsarel.sdk.duotsdk.util.TTAdManagerHolder;

import java.util.List;

import ad.dispatch.ActivityWatcher;
import ad.dispatch.BaseSdkProvider;
import adsdk.mediation.core.provider.dislike.CustomDislikeDialog;
import ad.dispatch.util.ScreenUtils;

public class BannerAdHelper extends ActivityWatcher {

    /**
     * The frame built in the onAdReady callback; it stays null until that callback runs, so the
     * clearing steps before then do nothing.
     */
    public ViewGroup mExpressContainer;
    public AdConfig adConfig = null;
    public TTAdNative adNative;
    public TTNativeExpressAd mTTAd;
    public long loadTime;
    public boolean mHasShowDownloadActive = false; //只是为了防止多次触发下载开始回调

    public BannerAdHelper(Activity activity, String codeId, ExParams params, BaseSdkProvider.ProviderListener listener, BaseSdkProvider.AdCloseListener closeListener) {
        super(activity, codeId, params, listener, closeListener);

        // Turns the pixel size from params into dp, defaulting to 320x50 dp when the width is not
        // positive. A zero height is derived from the width: for w=640 px the height becomes
        // 640*0.15625=100 px, and both are then converted to dp. A negative height keeps the 50 dp
        // default while the width is still converted.
        Rect bannerSize = params.getBannerSize();
        int w = bannerSize.width();
        int h = bannerSize.height();
        float wd = 320;
        float hd = 50;
        if (w > 0) {
            wd = ScreenUtils.pxToDp(DUOTSDK.getApplication(), w);
            if (h == 0) {
                hd = ScreenUtils.pxToDp(DUOTSDK.getApplication(), (int) (w * 0.15625f));
            } else if (h > 0) {
                hd = ScreenUtils.pxToDp(DUOTSDK.getApplication(), h);
            }
        }
        // The size label is ignored by AdConfig; the request uses the width, height and codeId.
        adConfig = new AdConfig("640*100", (int) wd, (int) hd, codeId);

        adNative = TTAdManagerHolder.get().createAdNative(activity);
    }

    public void renderAd() {
        if (mTTAd != null) {
            mTTAd.render();
        }
    }

    /**
     * Builds a request for one ad at the configured dp size and hands the result to the shared
     * mTTAdNativeExpressListener. Because isLoaded is never reset, a second call on a helper that
     * has already loaded will have its results ignored.
     */
    public void loadBanner() {
        String codeId = adConfig.codeId;
        int widthDp = adConfig.width; //Banner广告期望宽
        int heightDp = adConfig.height; //Banner广告期望高度

        //清除上一次的广告
        if (null != mExpressContainer && mExpressContainer.getChildCount() > 0) {
            // This goes through the frame's overridden removeAllViews, so clearing an old ad also
            // detaches the frame and reports onAdClosed.
            mExpressContainer.removeAllViews();
        }

        //创建广告请求参数
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setAdCount(1)
                .setExpressViewAcceptedSize(widthDp, heightDp)
                .build();
        //请求广告，对请求回调的广告作渲染处理
        adNative.loadBannerExpressAd(adSlot, mTTAdNativeExpressListener);
    }

    /**
     * Handles only the first ad of the first non-empty result; isLoaded makes later loads, empty
     * results and late errors no-ops.
     */
    public TTAdNative.NativeExpressAdListener mTTAdNativeExpressListener = new TTAdNative.NativeExpressAdListener() {
        // Set only after the first ad has been passed to onAdReady. From then on, later results,
        // empty lists and errors report nothing.
        public boolean isLoaded = false;

        @Override
        public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
            // An empty result before any ad has loaded is a failed load.
            if (ads == null || ads.size() == 0) {
                if (!isLoaded) {
                    listener.onAdResult(null, null, "banner load success, but list is null");
                }
                return;
            }
            if (isLoaded) {
                return;
            }

            // Only the first ad is used. Its carousel interval is 30 s, and its listeners are
            // bound before the ad is offered, so that no render or show event is missed.
            mTTAd = ads.get(0);
            mTTAd.setSlideIntervalTime(30 * 1000);
            bindAd(mTTAd);
            loadTime = System.currentTimeMillis();
            // The frame subclass turns removeAllViews and removeView into a close: after the
            // children are removed, notifyClosed takes the frame out of its parent and calls
            // onAdClosed.
            listener.onAdReady((container, tag) -> {
                FrameLayout frame = new FrameLayout(container.getContext()) {
                    @Override
                    public void removeAllViews() {
                        super.removeAllViews();
                        notifyClosed();
                    }

                    @Override
                    public void removeView(View view) {
                        super.removeView(view);
                        notifyClosed();
                    }

                    public final void notifyClosed() {
                        if (mExpressContainer != null && mExpressContainer.getParent() != null)
                            ((ViewGroup) mExpressContainer.getParent()).removeView(mExpressContainer);
                        if (null != callback) {
                            callback.onAdClosed();
                        }
                    }
                };
                container.addView(frame);
                mExpressContainer = frame;
                // mExpressContainer must be assigned before rendering, because onRenderSuccess
                // adds the rendered view into it.
                renderAd();
            });

            isLoaded = true;
        }

        @Override
        public void onError(int code, String msg) {
            // Clearing happens even after a successful load, which closes any ad shown so far; the
            // failure itself is reported only when no ad has loaded.
            if (null != mExpressContainer && mExpressContainer.getChildCount() > 0) {
                mExpressContainer.removeAllViews();
            }
            if (isLoaded) {
                return;
            }

            listener.onAdResult(null, code + "", msg);
        }
    };

    //绑定广告，添加广告事件监听器
    public final void bindAd(TTNativeExpressAd ad) {
        // The dislike callback is always bound. A download listener is added only for ads whose
        // interaction type is an app download.
        ad.setExpressInteractionListener(mExpressAdInteractionListener);
        bindDislike(ad, false);
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        ad.setDownloadListener(mDownloadListener); //注册下载监听器
    }

    public TTNativeExpressAd.ExpressAdInteractionListener mExpressAdInteractionListener = new TTNativeExpressAd.ExpressAdInteractionListener() {
        // Shared by onAdShow and onRenderFail, so whichever fires first is the only show outcome
        // reported for this helper.
        public boolean isShow = false;

        @Override
        public void onAdClicked(View view, int type) {
            listener.onAdStart();
        }

        @Override
        public void onAdShow(View view, int type) {
            if (isShow)
                return;
            listener.onShowSuccess();
            isShow = true;
        }

        @Override
        public void onRenderFail(View view, String msg, int code) {
            if (isShow)
                return;
            listener.onShowFailed(code + "", msg);
            isShow = true;
        }

        @Override
        public void onRenderSuccess(View view, float width, float height) {
            // Replaces any earlier rendered view; removeViews passes by the frame's close path, so
            // the frame stays attached and no close is reported.
            if (null != mExpressContainer && mExpressContainer.getChildCount() > 0) {
                mExpressContainer.removeViews(0, mExpressContainer.getChildCount());
            }
            // The view is scaled so that its rendered width fills the screen, or fills
            // params.viewDpWidth when that is set. For example, with 1080 px width, density 3 and
            // a 320 dp ad, targetWidth is 960 and scale is 1.125; with viewDpWidth=300 the scale
            // is 900/960=0.9375.
            Context context = view.getContext();
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            int targetWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, displayMetrics);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

            float scale = displayMetrics.widthPixels * 1f / targetWidth;
            if (params != null && params.viewDpWidth > 0) {
                scale = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, params.viewDpWidth, displayMetrics) * 1f / targetWidth;
            }
            view.setScaleX(scale);
            // The vertical factor is 0.13 below the horizontal one; for a scale of 1.125 that
            // gives 0.995.
            view.setScaleY(scale - 0.13f); // 高度方向略微缩小
            mExpressContainer.addView(view, layoutParams);
        }
    };

    //设置dislike回调
    public final void bindDislike(TTNativeExpressAd ad, boolean customStyle) {
        // bindAd always passes false, so only the SDK's default dislike dialog is used. The custom
        // branch binds nothing when the ad has no filter words.
        if (customStyle) {
            //使用自定义样式
            DislikeInfo dislikeInfo = ad.getDislikeInfo();
            if (dislikeInfo == null || dislikeInfo.getFilterWords() == null || dislikeInfo.getFilterWords().isEmpty()) {
                return;
            }
            CustomDislikeDialog dislikeDialog = new CustomDislikeDialog(activity, dislikeInfo);
            dislikeDialog.setOnDislikeSelectedListener(this::clearContainer);
            dislikeDialog.setOnPromptClickListener(promptInfo -> {
            });
            ad.setDislikeDialog(dislikeDialog);
            return;
        }
        //使用默认模板中默认dislike弹出样式
        ad.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onShow() {
            }

            @Override
            public void onSelected(int position, String value, boolean enforce) {
                // Choosing a reason empties the frame through its overridden removeAllViews, which
                // removes the banner and reports onAdClosed.
                if (null != mExpressContainer && mExpressContainer.getChildCount() > 0) {
                    mExpressContainer.removeAllViews();
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private void clearContainer(FilterWord filterWord) {
        //用户选择不喜欢原因后，移除广告展示
        if (null != mExpressContainer && mExpressContainer.getChildCount() > 0) {
            mExpressContainer.removeAllViews();
        }
    }

    public TTAppDownloadListener mDownloadListener = new TTAppDownloadListener() {
        public boolean isInstall = false;

        @Override
        public void onIdle() {
            if (isInstall)
                return;
            isInstall = true;
        }

        @Override
        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            // mHasShowDownloadActive is a helper field, so startDown is reported at most once per
            // helper, however many progress events arrive.
            if (!mHasShowDownloadActive) {
                mHasShowDownloadActive = true;
                if (null != callback) {
                    callback.startDown();
                }
            }
        }

        @Override
        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
        }

        @Override
        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
        }

        @Override
        public void onInstalled(String fileName, String appName) {
        }

        @Override
        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
        }
    };

    /**
     * The request's dp size and placement id; the size label passed to the constructor is not
     * stored.
     */
    public static class AdConfig {
        public AdConfig(String size, int width, int height, String codeId) {
            this.width = width;
            this.height = height;
            this.codeId = codeId;
        }

        public int width;
        public int height;
        public String codeId;
    }
}
