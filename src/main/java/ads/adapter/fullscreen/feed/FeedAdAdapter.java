package ads.adapter.fullscreen.feed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener;
import com.evsarel.sdk.duotsdk.ExParams;

import java.util.List;

import ad.dispatch.ActivityWatcher;
import ad.dispatch.BaseSdkProvider;
import ad.dispatch.util.Logger;

/**
 * Adapter for a single feed ad rendered as an express template into a container supplied by the
 * host through onAdReady.
 */
public class FeedAdAdapter extends ActivityWatcher {
    public ViewGroup container;
    public TTFeedAd feedAd;
    public TTAdNative.FeedAdListener feedListener;
    public MediationExpressRenderListener renderListener;
    public String codeId;

    public FeedAdAdapter(Activity activity, String str, ExParams exParams, BaseSdkProvider.ProviderListener providerListener, BaseSdkProvider.AdCloseListener adCloseListener) {
        super(activity, str, exParams, providerListener, adCloseListener);
        this.codeId = str;
        // container is still null here, so this call does nothing at construction time.
        clearContainer();
    }

    public void load() {
        requestFeedAd();
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        super.onActivityDestroyed(activity);
        TTNativeAd tTFeedAd = this.feedAd;
        if (tTFeedAd != null) {
            tTFeedAd.destroy();
        }
    }

    public final void initListeners() {
        this.feedListener = new TTAdNative.FeedAdListener() {
            public void reportError(String str, String str2) {
                if (FeedAdAdapter.this.listener != null) {
                    FeedAdAdapter.this.listener.onAdResult(null, str, str2);
                }
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> list) {
                // Only the first ad is used since the slot requests a count of 1; an empty or null
                // list is treated as a failed load.
                if (list != null && list.size() > 0) {
                    FeedAdAdapter.this.feedAd = list.get(0);
                    if (FeedAdAdapter.this.feedAd == null) {
                        reportError("", "feed load success, but list is null");
                        return;
                    }
                    if (FeedAdAdapter.this.listener != null) {
                        FeedAdAdapter.this.listener.onAdReady((viewGroup, obj) -> addRenderedView(viewGroup, obj));
                        return;
                    }
                    return;
                }
                reportError("", "feed load success, but list is null");
            }

            private void addRenderedView(ViewGroup viewGroup, Object obj) {
                // Wrapper that reports a close once the host removes the ad views
                FrameLayout wrapper = new FrameLayout(viewGroup.getContext()) {
                    @Override
                    public void removeView(View view) {
                        super.removeView(view);
                        notifyClosed();
                    }

                    @Override
                    public void removeAllViews() {
                        super.removeAllViews();
                        notifyClosed();
                    }

                    public final void notifyClosed() {
                        FeedAdAdapter.this.clearContainer();
                        if (FeedAdAdapter.this.callback != null) {
                            FeedAdAdapter.this.callback.onAdClosed();
                        }
                    }
                };
                viewGroup.addView(wrapper);
                // The wrapper becomes the render target before rendering starts, because
                // onRenderSuccess adds into it.
                FeedAdAdapter.this.container = wrapper;
                FeedAdAdapter.this.renderAd();
            }

            @Override
            public void onError(int i, String str) {
                reportError(i + "", str);
            }
        };
        this.renderListener = new MediationExpressRenderListener() {
            @Override
            public void onAdShow() {
                if (FeedAdAdapter.this.listener != null) {
                    FeedAdAdapter.this.listener.onShowSuccess();
                }
            }

            @Override
            public void onRenderSuccess(View view, float f, float f2, boolean z) {
                if (FeedAdAdapter.this.feedAd == null) {
                    return;
                }
                View adView = FeedAdAdapter.this.feedAd.getAdView();
                // Clearing first keeps one ad view in the container when rendering succeeds more
                // than once.
                FeedAdAdapter.this.clearContainer();
                FeedAdAdapter.this.container.addView(adView);
            }

            @Override
            public void onAdClick() {
                if (FeedAdAdapter.this.listener != null) {
                    FeedAdAdapter.this.listener.onAdStart();
                }
            }

            @Override
            public void onRenderFail(View view, String str, int i) {
                if (FeedAdAdapter.this.listener != null) {
                    FeedAdAdapter.this.listener.onShowFailed(i + "", str);
                }
            }
        };
    }

    public final void requestFeedAd() {
        // Image width follows the banner size; height 0 lets the SDK pick the height.
        AdSlot build = new AdSlot.Builder().setCodeId(this.codeId).setImageAcceptedSize(this.params.getBannerSize().width(), 0).setAdCount(1).build();
        TTAdNative createAdNative = TTAdSdk.getAdManager().createAdNative(this.activity);
        initListeners();
        createAdNative.loadFeedAd(build, this.feedListener);
    }

    public final void clearContainer() {
        ViewGroup viewGroup = this.container;
        // The child count check skips removeAllViews on an already empty container.
        if (viewGroup != null && viewGroup.getChildCount() > 0) {
            this.container.removeAllViews();
        }
    }

    public final void renderAd() {
        // Non-express ads are reported as a show failure and not rendered.
        boolean isExpress = this.feedAd.getMediationManager().isExpress();
        BaseSdkProvider.ProviderListener providerListener = this.listener;
        if (!isExpress) {
            Logger.log("只能显示信息流模板广告！！");
            if (providerListener != null) {
                providerListener.onShowFailed(null, "只能显示信息流模板广告！！");
            }
            return;
        }
        this.feedAd.setDislikeCallback(this.activity, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int i, String str, boolean z) {
                // Choosing a dislike reason removes the views; the wrapper then reports the close.
                FeedAdAdapter.this.clearContainer();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onShow() {
            }
        });
        this.feedAd.setExpressRenderListener(this.renderListener);
        this.feedAd.render();
    }
}
