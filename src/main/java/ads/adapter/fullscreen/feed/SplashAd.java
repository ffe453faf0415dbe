/*
 * Loads a full-screen splash ad and puts its view into the container that the provider side
 * supplies. loadSplash builds the listeners and requests an ad sized to the screen in pixels. When
 * the ad renders, it is kept and given the show listener, and a show callback goes to onAdReady.
 * That callback stores the container, keeps the tag as the splash callback and swaps the
 * container's content for the splash view. Show, click and close events go to the provider
 * listener and the close callback, and destroying the activity destroys the ad's mediation
 * manager.
 */
package ads.adapter.fullscreen.feed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.evsarel.sdk.duotsdk.DUOTSDK;
import com.evsarel.sdk.duotsdk.ExParams;

import ad.dispatch.ActivityWatcher;
import ad.dispatch.BaseSdkProvider;
import ads.adapter.dispatch.core.util.DisplayUtil;

public class SplashAd extends ActivityWatcher {

    public ViewGroup container;
    public String posId;
    public TTAdNative.CSJSplashAdListener splashListener;
    public CSJSplashAd.SplashAdListener splashAdListener;
    public CSJSplashAd splashAd;
    public DUOTSDK.SplashAdCallback splashAdCallback;

    public SplashAd(Activity activity, String posId, ExParams exParams, BaseSdkProvider.ProviderListener providerListener, BaseSdkProvider.AdCloseListener adCloseListener) {
        super(activity, posId, exParams, providerListener, adCloseListener);
        this.posId = posId;
    }

    public void loadSplash() {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(posId)
                .setImageAcceptedSize(
                        DisplayUtil.screenWidth(activity),
                        DisplayUtil.screenHeight(activity)
                ).build();
        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(activity);
        // The listeners are built before the request. This makes splashListener non-null, and
        // splashAdListener exists by the time a render callback can attach it.
        createListeners();
        adNative.loadSplashAd(adSlot, splashListener, Integer.MAX_VALUE);

    }

    public void createListeners() {
        splashListener = new TTAdNative.CSJSplashAdListener() {
            // reports a load or render failure only once
            public boolean reported = false;
            // The flag belongs to this listener object, and a new one is made for each loadSplash.
            // Each load can therefore report at most one failure; a load failure followed by a
            // render failure reports only the first.
            public void reportFailure(String code, String msg) {
                if (listener != null && !reported) {
                    reported = true;
                    listener.onAdResult(null, code, msg);
                }
            }

            @Override
            public void onSplashLoadSuccess() {

            }

            @Override
            public void onSplashLoadFail(CSJAdError adError) {
                reportFailure(adError.getCode() + "", adError.getMsg());
            }

            @Override
            public void onSplashRenderFail(CSJSplashAd splashAd, CSJAdError error) {
                reportFailure(error.getCode() + "", error.getMsg());
            }

            @Override
            public void onSplashRenderSuccess(CSJSplashAd ad) {
                splashAd = ad;
                ad.setSplashAdListener(splashAdListener);
                // Without a provider listener the rendered ad is kept but never placed in a view.
                if (listener == null) {
                    return;
                }

                listener.onAdReady((container, tag) -> {
                    SplashAd.this.container = container;
                    // The tag must be a DUOTSDK.SplashAdCallback or null; otherwise the cast
                    // throws ClassCastException.
                    splashAdCallback = (DUOTSDK.SplashAdCallback) tag;
                    View splashView = ad.getSplashView();
                    DisplayUtil.prepareView(splashView);
                    // Existing children are removed so the splash view is the container's only
                    // content.
                    SplashAd.this.container.removeAllViews();
                    SplashAd.this.container.addView(splashView);
                });
            }
        };
        splashAdListener = new CSJSplashAd.SplashAdListener() {
            @Override
            public void onSplashAdShow(CSJSplashAd csjSplashAd) {
                if (listener != null) {
                    listener.onShowSuccess();
                }

            }

            @Override
            public void onSplashAdClick(CSJSplashAd csjSplashAd) {
                if (listener != null) {
                    listener.onAdStart();
                }
            }

            @Override
            public void onSplashAdClose(CSJSplashAd csjSplashAd, int closeType) {
                // Every close type is reported the same way.
                if (callback != null) {
                    callback.onAdClosed();
                }
            }
        };
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        super.onActivityDestroyed(activity);
        // Only an ad that rendered and has a mediation manager is destroyed.
        if (splashAd != null && splashAd.getMediationManager() != null) {
            splashAd.getMediationManager().destroy();
        }
    }
}
