/*
 * Loads one CSJ native express (feed) ad and shows it in a FrameLayout inside the container that
 * ProviderListener.onAdReady supplies. loadFeed sends a width-only request with a new listener on
 * each call. When the ready callback runs, it inserts the frame, binds the first ad's interaction,
 * dislike and download listeners, and renders the ad. onRenderSuccess puts the view in the frame.
 * Removing views from the frame in any other way than removeViews detaches the frame and reports
 * onAdClosed.
 */
package adsdk.mediation.csj;

import android.app.Activity;
import android.util.Log;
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
import com.evsarel.sdk.duotsdk.ExParams;
import com.evsarel.sdk.duotsdk.util.TTAdManagerHolder;

import java.util.List;

import ad.dispatch.ActivityWatcher;
import ad.dispatch.BaseSdkProvider;
import adsdk.mediation.core.provider.dislike.CustomDislikeDialog;

public class FeedAdHelper extends ActivityWatcher {

    /**
     * The frame created in the onAdReady callback; it stays null until the caller invokes that
     * callback with a container.
     */
    public ViewGroup mExpressContainer;
    public TTAdNative adNative;
    public TTNativeExpressAd mTTAd;
    public long startTime = 0;
    public boolean mHasShowDownloadActive = false; //只是为了防止多次触发下载开始回调

    public FeedAdHelper(Activity activity, String codeId, ExParams params, BaseSdkProvider.ProviderListener listener, BaseSdkProvider.AdCloseListener callback) {
        super(activity, codeId, params, listener, callback);
        initAdNative(activity);
    }

    //初始化TTAdNative
    public final void initAdNative(Activity activity) {
        adNative = TTAdManagerHolder.get().createAdNative(activity);
    }

    public void loadFeed() {
        // viewDpWidth is used as the dp width; 0 falls back to 350 dp. The request asks for one ad
        // and passes 0 as the height.
        float eWidth = params.viewDpWidth;
        if (null != mExpressContainer && mExpressContainer.getChildCount() > 0) {
            // This goes through the frame's overridden removeAllViews, so reloading while an ad is
            // shown also detaches the frame and reports onAdClosed.
            mExpressContainer.removeAllViews();
        }
        if (eWidth == 0) {
            eWidth = 350;
        }
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(placementId)
                .setAdCount(1)
                .setExpressViewAcceptedSize(eWidth, 0)
                .build();
        //调用拉取广告接口
        adNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // Each load has its own listener, so unlike the banner helper there is no guard:
                // every empty result and every error is reported.
                if (ads == null || ads.size() == 0) {
                    listener.onAdResult(null, null, "feed load success, but list is null");
                    return;
                }

                // Nothing is bound or rendered until this callback runs. The frame subclass
                // reports a close when its children are removed through removeAllViews or
                // removeView.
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
                    // The frame is stored before render is called, because onRenderSuccess adds
                    // the view into mExpressContainer. startTime is taken just before rendering so
                    // that the render callbacks can log how long rendering took.
                    mTTAd = ads.get(0);
                    bindExpressAd(mTTAd);
                    startTime = System.currentTimeMillis();
                    mTTAd.render();
                });
            }

            @Override
            public void onError(int code, String errMsg) {
                // Clearing a frame that has children also detaches it and reports onAdClosed
                // before the error is reported.
                if (null != mExpressContainer && mExpressContainer.getChildCount() > 0) {
                    mExpressContainer.removeAllViews();
                }
                listener.onAdResult(null, code + "", errMsg);
            }
        });
    }

    //绑定广告，添加广告事件监听器
    public final void bindExpressAd(final TTNativeExpressAd ttAd) {
        // Clicks map to onAdStart; every show and every render failure is reported, with no
        // once-only flag as in the banner helper.
        ttAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                listener.onAdStart();
            }

            @Override
            public void onAdShow(View view, int type) {
                listener.onShowSuccess();
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                long elapsed = System.currentTimeMillis() - startTime;
                Log.e("ExpressView", "render fail:" + elapsed);
                listener.onShowFailed(code + "", msg);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                long elapsed = System.currentTimeMillis() - startTime;
                Log.e("ExpressView", "render suc:" + elapsed);
                // Removing an earlier view passes by the frame's close path, so the frame stays
                // attached and no close is reported.
                if (null != mExpressContainer && mExpressContainer.getChildCount() > 0) {
                    // The view is added with default layout parameters and no scaling.
                    mExpressContainer.removeViews(0, mExpressContainer.getChildCount());
                }
                mExpressContainer.addView(view);
            }
        });

        // Only the default dislike dialog is bound here. Download tracking is added only for ads
        // whose interaction type is an app download.
        bindDislike(ttAd, false);
        if (ttAd.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        ttAd.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                // startDown is reported at most once per helper, because the flag is a field
                // shared by every ad bound on it.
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
        });
    }

    //设置dislike回调
    public final void bindDislike(TTNativeExpressAd ad, boolean customStyle) {
        // The custom branch binds nothing when the ad has no filter words; its dialog clears the
        // frame through clearContainer.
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
                // Clearing goes through the frame's removeAllViews override, so choosing a reason
                // removes the ad and reports onAdClosed.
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
}
