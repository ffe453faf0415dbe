/*
 * Loads a full-screen video ad for the ad code in the activity's current orientation and shows it
 * as soon as the SDK delivers it, without a separate show call from the host. loadAd creates the
 * listeners and starts the load. The load listener stores the first ad and calls showAd, which
 * attaches the interaction listener before showing. Show events go to the provider listener and
 * the close goes to the close callback. Destroying the activity releases the ad through its
 * mediation manager.
 */
package ads.adapter.fullscreen.feed;

import android.app.Activity;
import android.content.res.Configuration;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.evsarel.sdk.duotsdk.ExParams;

import ad.dispatch.ActivityWatcher;
import ad.dispatch.BaseSdkProvider;

public class FullScreenVideoAdapter extends ActivityWatcher {
    /**
     * Set by the first delivered ad; while it is non-null, further loaded or cached ads on this
     * instance are ignored.
     */
    public TTFullScreenVideoAd fullScreenAd;
    public TTAdNative.FullScreenVideoAdListener fullScreenLoadListener;
    public TTFullScreenVideoAd.FullScreenVideoAdInteractionListener interactionListener;
    public String codeId;

    public FullScreenVideoAdapter(Activity activity, String codeId, ExParams exParams, BaseSdkProvider.ProviderListener providerListener, BaseSdkProvider.AdCloseListener adCloseListener) {
        super(activity, codeId, exParams, providerListener, adCloseListener);
        this.codeId = codeId;
    }

    public void loadAd() {
        int orientation;
        // Portrait requests the slot value 1; any other value, including undefined, requests the
        // landscape slot value 2.
        if (this.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientation = 1;
        } else {
            orientation = 2;
        }
        AdSlot adSlot = new AdSlot.Builder().setCodeId(this.codeId).setOrientation(orientation).build();
        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(this.activity);
        // Listeners are created before the load because the load call takes the
        // fullScreenLoadListener field.
        initListeners();
        adNative.loadFullScreenVideoAd(adSlot, this.fullScreenLoadListener);
    }

    public final void initListeners() {
        this.fullScreenLoadListener = new TTAdNative.FullScreenVideoAdListener() {
            // Only the first delivered ad is kept and shown right away
            public final void handleAdLoaded(TTFullScreenVideoAd ad) {
                // The load and cached callbacks both arrive here; whichever comes first is kept,
                // and the other returns early so the ad is not shown twice.
                if (FullScreenVideoAdapter.this.fullScreenAd != null) {
                    return;
                }
                FullScreenVideoAdapter.this.fullScreenAd = ad;
                // A null ad from the SDK is stored as null, so showAd reports a show failure
                // instead of showing.
                FullScreenVideoAdapter.this.showAd();
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                handleAdLoaded(ad);
            }

            @Override
            public void onFullScreenVideoCached() {
            }

            @Override
            public void onError(int code, String msg) {
                if (FullScreenVideoAdapter.this.listener != null) {
                    // The numeric SDK code is passed on as text with no ad, e.g. 2 becomes "2".
                    FullScreenVideoAdapter.this.listener.onAdResult(null, code + "", msg);
                }
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
                handleAdLoaded(ad);
            }
        };
        // Only show and close are forwarded; bar clicks, completion and skips are dropped.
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
        if (this.fullScreenAd != null) {
            // The listener is set before showing so that onAdShow and onAdClose for this display
            // reach the host.
            this.fullScreenAd.setFullScreenVideoAdInteractionListener(this.interactionListener);
            this.fullScreenAd.showFullScreenVideoAd(this.activity);
            return;
        }
        if (this.listener != null) {
            this.listener.onShowFailed(null, "请先加载广告或等待广告加载完毕后再调用show方法");
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        super.onActivityDestroyed(activity);
        // The release goes through the mediation manager, which is null-checked as well as the ad.
        if (this.fullScreenAd != null && this.fullScreenAd.getMediationManager() != null) {
            this.fullScreenAd.getMediationManager().destroy();
        }
    }
}
