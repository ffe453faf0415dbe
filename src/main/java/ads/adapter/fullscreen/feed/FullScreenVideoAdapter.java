package ads.adapter.fullscreen.feed;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.evsarel.sdk.duotsdk.ExParams;

import ad.dispatch.ActivityWatcher;
import ad.dispatch.BaseSdkProvider;

/**
 * Adapter that loads one full-screen video ad for codeId and shows it as soon as the SDK delivers
 * it; there is no separate show step for callers.
 */
public class FullScreenVideoAdapter extends ActivityWatcher {
    public TTFullScreenVideoAd fullScreenAd;
    public TTAdNative.FullScreenVideoAdListener fullScreenLoadListener;
    public TTFullScreenVideoAd.FullScreenVideoAdInteractionListener interactionListener;
    public String codeId;

    public FullScreenVideoAdapter(Activity activity, String str, ExParams exParams, BaseSdkProvider.ProviderListener providerListener, BaseSdkProvider.AdCloseListener adCloseListener) {
        super(activity, str, exParams, providerListener, adCloseListener);
        this.codeId = str;
    }

    public void loadAd() {
        int i;
        // Configuration orientation 1 is portrait; any other value, including undefined, requests
        // the landscape slot value 2.
        if (this.activity.getResources().getConfiguration().orientation == 1) {
            i = 1;
        } else {
            i = 2;
        }
        AdSlot build = new AdSlot.Builder().setCodeId(this.codeId).setOrientation(i).build();
        TTAdNative createAdNative = TTAdSdk.getAdManager().createAdNative(this.activity);
        // Listeners are rebuilt before every load, so callbacks from an earlier request keep their
        // own listener instances.
        initListeners();
        createAdNative.loadFullScreenVideoAd(build, this.fullScreenLoadListener);
    }

    public final void initListeners() {
        this.fullScreenLoadListener = new TTAdNative.FullScreenVideoAdListener() {
            // Only the first delivered ad is kept and shown right away
            public final void handleAdLoaded(TTFullScreenVideoAd tTFullScreenVideoAd) {
                // Both the load and the cached callbacks route here, so a second delivery of an ad
                // is ignored instead of showing it twice.
                if (FullScreenVideoAdapter.this.fullScreenAd != null) {
                    return;
                }
                FullScreenVideoAdapter.this.fullScreenAd = tTFullScreenVideoAd;
                FullScreenVideoAdapter.this.showAd();
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd tTFullScreenVideoAd) {
                handleAdLoaded(tTFullScreenVideoAd);
            }

            @Override
            public void onFullScreenVideoCached() {
            }

            @Override
            public void onError(int i, String str) {
                // The numeric error code is passed on as a string and no ad object is given.
                if (FullScreenVideoAdapter.this.listener != null) {
                    FullScreenVideoAdapter.this.listener.onAdResult(null, i + "", str);
                }
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd tTFullScreenVideoAd) {
                handleAdLoaded(tTFullScreenVideoAd);
            }
        };
        this.interactionListener = new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
            @Override
            public void onAdShow() {
                if (FullScreenVideoAdapter.this.listener != null) {
                    FullScreenVideoAdapter.this.listener.onShowSuccess();
                }
            }

            @Override
            public void onAdVideoBarClick() {
            }

            @Override
            public void onAdClose() {
                // Close is reported through the close callback, not the provider listener, so each
                // may be null independently.
                if (FullScreenVideoAdapter.this.callback != null) {
                    FullScreenVideoAdapter.this.callback.onAdClosed();
                }
            }

            @Override
            public void onVideoComplete() {
            }

            @Override
            public void onSkippedVideo() {
            }
        };
    }

    public final void showAd() {
        TTFullScreenVideoAd tTFullScreenVideoAd = this.fullScreenAd;
        if (tTFullScreenVideoAd != null) {
            // The interaction listener must be attached before showing, or onAdShow and onAdClose
            // would not reach this adapter.
            tTFullScreenVideoAd.setFullScreenVideoAdInteractionListener(this.interactionListener);
            this.fullScreenAd.showFullScreenVideoAd(this.activity);
            return;
        }
        // Reached only when show runs with no loaded ad; the failure goes to the provider listener
        // if present.
        BaseSdkProvider.ProviderListener providerListener = this.listener;
        if (providerListener != null) {
            providerListener.onShowFailed(null, "请先加载广告或等待广告加载完毕后再调用show方法");
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        super.onActivityDestroyed(activity);
        TTFullScreenVideoAd tTFullScreenVideoAd = this.fullScreenAd;
        // The mediation manager may be null, so it is checked before destroy.
        if (tTFullScreenVideoAd != null && tTFullScreenVideoAd.getMediationManager() != null) {
            this.fullScreenAd.getMediationManager().destroy();
        }
    }
}
