/*
 * Loads one express banner through the ad SDK and shows it inside a container that the caller
 * supplies. loadBanner sizes the slot, builds the listeners and starts the load. On success the
 * first ad is kept, and a show callback is handed to the provider listener through onAdReady. That
 * callback adds a placeholder FrameLayout to the caller's container and fills it with the ad view;
 * any later removal from the placeholder, including a dislike choice, empties it and fires the
 * close callback. Destroying the activity destroys the loaded ad.
 */
package ads.adapter.fullscreen.feed;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.evsarel.sdk.duotsdk.ExParams;

import java.util.List;

import ad.dispatch.ActivityWatcher;
import ad.dispatch.BaseSdkProvider;
import ads.adapter.dispatch.core.util.DisplayUtil;

public class BannerAd extends ActivityWatcher {
    /**
     * Holds the placeholder FrameLayout once a show has begun. It is null before that, so
     * clearContainer does nothing until then.
     */
    public ViewGroup container;
    public String posId;
    public TTAdNative.NativeExpressAdListener nativeListener;
    public TTNativeExpressAd.ExpressAdInteractionListener interactionListener;
    public TTAdDislike.DislikeInteractionCallback dislikeCallback;
    public TTNativeExpressAd expressAd;

    public BannerAd(Activity activity, String posId, ExParams exParams, BaseSdkProvider.ProviderListener providerListener, BaseSdkProvider.AdCloseListener adCloseListener) {
        super(activity, posId, exParams, providerListener, adCloseListener);
        this.posId = posId;
    }

    /**
     * Builds fresh listener instances. loadBanner calls it before each load because the load
     * request takes nativeListener and showExpressAd attaches the other two.
     */
    public void createListeners() {
        nativeListener = new TTAdNative.NativeExpressAdListener() {
            private void showExpress(ViewGroup container, Object tag){
                // placeholder child that reports the banner as closed once it is cleared
                FrameLayout frameLayout = new FrameLayout(container.getContext()) {
                    // clearContainer removes children only when there are some. The removeAllViews
                    // it triggers re-enters here once, finds the placeholder empty and stops, so
                    // each removal sends a single onAdClosed.
                    public final void clearAndNotify(){
                        BannerAd.this.clearContainer();
                        if(callback!=null){
                            callback.onAdClosed();
                        }
                    }

                    @Override
                    public void removeAllViews() {
                        super.removeAllViews();
                        clearAndNotify();
                    }

                    @Override
                    public void removeView(View view) {
                        super.removeView(view);
                        clearAndNotify();
                    }
                };
                container.addView(frameLayout,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                // The placeholder is the container that showExpressAd fills, so clearing it later
                // reports the close.
                BannerAd.this.container = frameLayout;
                showExpressAd();
            }

            @Override
            public void onError(int code, String msg) {
                if (listener != null) {
                    // A load error reports a null ad, with the int code turned into its decimal
                    // string.
                    listener.onAdResult(null, "" + code, msg);
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {

                // A null or empty list counts as a failed result with no code, even though the SDK
                // reported a load.
                if (list == null || list.size() <= 0) {
                    if (listener != null) {
                        listener.onAdResult(null, null, "banner load success, but list is null");
                    }
                    return;
                }
                // Only the first ad is kept; any others in the list are ignored.
                expressAd = list.get(0);
                if (listener != null) {
                    // The ad is shown only when the provider side calls this method reference with
                    // its container; the tag argument is not used.
                    listener.onAdReady(this::showExpress);
                }
            }
        };
        interactionListener = new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                if (listener != null) {
                    listener.onAdStart();
                }
            }

            @Override
            public void onAdShow(View view, int type) {
                if (listener != null) {
                    listener.onShowSuccess();
                }
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                if (listener != null) {
                    listener.onShowFailed(code + "", msg);
                }
            }

            // Render success is not forwarded; show success comes from onAdShow instead.
            @Override
            public void onRenderSuccess(View view, float width, float height) {

            }
        };
        dislikeCallback = new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value, boolean enforce) {
                // Choosing a dislike reason empties the placeholder, which then sends onAdClosed
                // through the placeholder's removeAllViews override.
                clearContainer();
            }

            @Override
            public void onShow() {

            }

            @Override
            public void onCancel() {

            }
        };
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // After the base handling, the loaded ad is destroyed; a banner that never loaded has
        // nothing to release.
        super.onActivityDestroyed(activity);
        if (expressAd != null) {
            expressAd.destroy();
        }
    }

    public final void clearContainer() {
        if (container != null && container.getChildCount() != 0) {
            container.removeAllViews();
        }
    }

    public void loadBanner() {
        // Slot size is in pixels, with a default of 320 by 150 dp. A positive banner width
        // replaces the width. A height of 0 then derives the height as width times 0.46875, the
        // 320:150 ratio. A positive height is used as is, and a negative height keeps the default
        // height. For example, width 640 and height 0 give 640 by 300. A width of 0 or less
        // ignores the height entirely.
        Rect bannerSize = params.getBannerSize();
        int width = bannerSize.width();
        int height = bannerSize.height();
        int slotWidth = DisplayUtil.dpToPx(activity, 320.0F);
        int slotHeight = DisplayUtil.dpToPx(activity, 150.0F);
        if (width > 0) {
            slotWidth = width;
            if (height == 0) {
                slotHeight = (int) (width * 0.46875f);
            } else if (height > 0) {
                slotHeight = height;
            }
        }

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(posId)
                .setImageAcceptedSize(slotWidth, slotHeight)
                .build();
        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(activity);
        // Listeners are built before the load call so that nativeListener is not null when it is
        // passed.
        createListeners();
        adNative.loadBannerExpressAd(adSlot, nativeListener);
    }


    public final void showExpressAd() {
        if (this.expressAd != null) {
            this.expressAd.setExpressInteractionListener(interactionListener);
            expressAd.setDislikeCallback(activity, dislikeCallback);
            View adView = expressAd.getExpressAdView();
            // With no ad view or no placeholder, nothing is added and no failure is reported. On a
            // fresh placeholder clearContainer finds no children, so it sends no close before the
            // ad view goes in.
            if (adView != null && this.container != null) {
                clearContainer();
                this.container.addView(adView);
            }
        } else {
            // Calling this before a successful load reports a show failure with no code.
            if (listener != null) {
                listener.onShowFailed(null, "请先加载广告");
            }
        }
    }
}
