/*
 * Loads one feed ad for the ad code and hands the host a render callback once it arrives. When the
 * host invokes that callback, the ad is rendered as an express ad inside a wrapper view added to
 * the parent the host supplies. Control runs from requestFeedAd to feedListener.onFeedAdLoad, then
 * through the host's callback to addRenderedView, renderAd and finally
 * renderListener.onRenderSuccess. Along that path container and feedAd are the shared state.
 * Removing views from the wrapper reports the ad as closed, and destroying the activity destroys
 * the loaded ad.
 */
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
import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener;
import com.evsarel.sdk.duotsdk.ExParams;

import java.util.List;

import ad.dispatch.ActivityWatcher;
import ad.dispatch.BaseSdkProvider;
import ad.dispatch.util.Logger;

public class FeedAdAdapter extends ActivityWatcher {
    /**
     * Wrapper that receives the rendered ad view; it is null until the host invokes the ready
     * callback, so clearContainer does nothing before then.
     */
    public ViewGroup container;
    /**
     * First ad of the last successful load; renderAd and onRenderSuccess read it, and activity
     * destruction destroys it.
     */
    public TTFeedAd feedAd;
    public TTAdNative.FeedAdListener feedListener;
    public MediationExpressRenderListener renderListener;
    public String codeId;

    public FeedAdAdapter(Activity activity, String codeId, ExParams exParams, BaseSdkProvider.ProviderListener providerListener, BaseSdkProvider.AdCloseListener adCloseListener) {
        super(activity, codeId, exParams, providerListener, adCloseListener);
        this.codeId = codeId;
        clearContainer();
    }

    public void load() {
        requestFeedAd();
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        super.onActivityDestroyed(activity);
        if (this.feedAd != null) {
            this.feedAd.destroy();
        }
    }

    /**
     * Rebuilds both listeners on each call; requestFeedAd runs it before loading because the load
     * takes the feedListener field, and renderAd later attaches renderListener.
     */
    public final void initListeners() {
        this.feedListener = new TTAdNative.FeedAdListener() {
            public void reportError(String code, String msg) {
                if (FeedAdAdapter.this.listener != null) {
                    FeedAdAdapter.this.listener.onAdResult(null, code, msg);
                }
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> list) {
                // A null or empty list, or a null first element, is reported as a load failure
                // with an empty code and no ad.
                if (list != null && list.size() > 0) {
                    FeedAdAdapter.this.feedAd = list.get(0);
                    if (FeedAdAdapter.this.feedAd == null) {
                        reportError("", "feed load success, but list is null");
                        return;
                    }
                    if (FeedAdAdapter.this.listener != null) {
                        // No view exists yet: the host gets a callback and chooses when, and into
                        // which parent, the ad is placed by invoking it.
                        FeedAdAdapter.this.listener.onAdReady((container, tag) -> addRenderedView(container, tag));
                        return;
                    }
                    return;
                }
                reportError("", "feed load success, but list is null");
            }

            private void addRenderedView(ViewGroup parent, Object tag) {
                // Wrapper that reports a close once the host removes the ad views
                FrameLayout wrapper = new FrameLayout(parent.getContext()) {
                    @Override
                    public void removeView(View view) {
                        super.removeView(view);
                        // Any removal reports a close, even the removal of a single child.
                        notifyClosed();
                    }

                    @Override
                    public void removeAllViews() {
                        super.removeAllViews();
                        notifyClosed();
                    }

                    public final void notifyClosed() {
                        // This runs after the removal, so the wrapper is usually empty and this
                        // clear does nothing; if children remain, it removes them, which runs
                        // notifyClosed again.
                        FeedAdAdapter.this.clearContainer();
                        if (FeedAdAdapter.this.callback != null) {
                            FeedAdAdapter.this.callback.onAdClosed();
                        }
                    }
                };
                parent.addView(wrapper);
                // The wrapper becomes the render target before rendering starts, because
                // onRenderSuccess adds into it.
                FeedAdAdapter.this.container = wrapper;
                FeedAdAdapter.this.renderAd();
            }

            @Override
            public void onError(int code, String msg) {
                // The numeric SDK code is passed on as text, e.g. 2 becomes "2".
                reportError(code + "", msg);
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
            public void onRenderSuccess(View view, float width, float height, boolean isExpress) {
                if (FeedAdAdapter.this.feedAd == null) {
                    return;
                }
                // The view handed to this callback is not used; the ad's own view is taken from
                // feedAd.
                View adView = FeedAdAdapter.this.feedAd.getAdView();
                // If the wrapper already holds a view, clearing it fires the wrapper's close
                // notification before the new view is added.
                FeedAdAdapter.this.clearContainer();
                FeedAdAdapter.this.container.addView(adView);
            }

            @Override
            public void onAdClick() {
                if (FeedAdAdapter.this.listener != null) {
                    // A click is forwarded to the host as onAdStart.
                    FeedAdAdapter.this.listener.onAdStart();
                }
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                if (FeedAdAdapter.this.listener != null) {
                    FeedAdAdapter.this.listener.onShowFailed(code + "", msg);
                }
            }
        };
    }

    public final void requestFeedAd() {
        // Asks for a single ad sized to the configured banner width.
        AdSlot adSlot = new AdSlot.Builder().setCodeId(this.codeId).setImageAcceptedSize(this.params.getBannerSize().width(), 0).setAdCount(1).build();
        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(this.activity);
        initListeners();
        adNative.loadFeedAd(adSlot, this.feedListener);
    }

    public final void clearContainer() {
        // The child-count check keeps the wrapper's removeAllViews override from reporting a close
        // when there is nothing to remove, and it ends the recursion through notifyClosed.
        if (this.container != null && this.container.getChildCount() > 0) {
            this.container.removeAllViews();
        }
    }

    /**
     * Requires a non-null feedAd; within this file it is called only from addRenderedView, after
     * onFeedAdLoad has stored an ad.
     */
    public final void renderAd() {
        // Non-express ads are reported as a show failure and not rendered.
        if (!this.feedAd.getMediationManager().isExpress()) {
            Logger.log("只能显示信息流模板广告！！");
            if (this.listener != null) {
                this.listener.onShowFailed(null, "只能显示信息流模板广告！！");
            }
            return;
        }
        this.feedAd.setDislikeCallback(this.activity, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value, boolean enforce) {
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
        // The outcome of render() is reported through renderListener, so the listener is attached
        // first.
        this.feedAd.setExpressRenderListener(this.renderListener);
        this.feedAd.render();
    }
}
