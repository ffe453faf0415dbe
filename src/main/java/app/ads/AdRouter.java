/*
 * Routes an ad request to the helper for its configured ad type, and starts the ad SDK when the
 * provider is set up. initWithApplication initialises the SDK with sdkKey, marks the provider
 * ready and calls requestLoad. initWithActivity then looks up the ad's type and placement through
 * adConfigs and adIds, and builds one helper per call. It passes each helper the shared
 * download-confirmation setting from isDownCheckEnabled and starts the helper's load, and the
 * helper reports back through the given listeners.
 */
package app.ads;

import android.app.Activity;
import android.app.Application;

import com.evsarel.gdt.GDTExpressRewardVideoAdHelper;
import com.evsarel.gdt.GDTSplashAdHelper;
import com.evsarel.gdt.GDTUnifiedInterstitialFullScreenAdHelper;
import com.evsarel.sdk.duotsdk.ExParams;
import com.qq.e.comm.managers.GDTAdSdk;

import ad.dispatch.AdDispatcher;
import ad.dispatch.BaseSdkProvider;
import ad.dispatch.ResultCallback;

public class AdRouter extends BaseSdkProvider {
    @Override
    public void initWithActivity(Activity activity, long adId, ExParams exParams, ProviderListener providerListener, AdCloseListener adCloseListener) {
        // adConfigs and adIds are both keyed by adId: the config supplies the type id compared
        // below, and adIds supplies the placement string given to each helper. A type id that
        // matches none of the six branches starts no load and reports nothing to either listener.
        int appAdTypeId = adConfigs.get(adId).appAdTypeId;
        if (appAdTypeId == AdDispatcher.AdType.TYPE_SPLASH.typeId) {
            new GDTSplashAdHelper(activity, adIds.get(adId), exParams, providerListener, adCloseListener)
                    .setDownloadConfirm(isDownCheckEnabled()).fetchAd();
        } else if (appAdTypeId == AdDispatcher.AdType.TYPE_DY_INFO_FLOW.typeId) {
            new InfoFlowAdHelper(activity, adIds.get(adId), exParams, providerListener, adCloseListener)
                    .setConfirmDownload(isDownCheckEnabled())
                    .loadAd();
        } else if (appAdTypeId == AdDispatcher.AdType.TYPE_INCENTIVE_VIDEO.typeId) {
            new GDTExpressRewardVideoAdHelper(activity, adIds.get(adId), exParams, providerListener, adCloseListener)
                    .setDownloadConfirmEnabled(isDownCheckEnabled())
                    .loadAd(exParams);
        } else if (appAdTypeId == AdDispatcher.AdType.TYPE_BANNER.typeId) {
            new BannerAdHelper(activity, adIds.get(adId), exParams, providerListener, adCloseListener)
                    .setConfirmDownload(isDownCheckEnabled())
                    .loadBanner();
        } else if (appAdTypeId == AdDispatcher.AdType.TYPE_INSERT_SCREEN.typeId) {
            new InterstitialAd(activity, adIds.get(adId), exParams, providerListener, adCloseListener)
                    .setDownloadConfirmEnabled(isDownCheckEnabled())
                    .loadAd();
        } else if (appAdTypeId == AdDispatcher.AdType.TYPE_VIDEO_PATCH.typeId) {
            new GDTUnifiedInterstitialFullScreenAdHelper(activity, adIds.get(adId), exParams, providerListener, adCloseListener)
                    .setDownloadConfirm(isDownCheckEnabled())
                    .load();
        }
    }

    @Override
    public void initWithApplication(Application application, ResultCallback callback) {
        // The SDK is initialised before ready is set and requestLoad runs, so anything requestLoad
        // starts runs against an initialised SDK.
        GDTAdSdk.init(application, sdkKey);
        ready = true;
        requestLoad(callback);
    }
}
