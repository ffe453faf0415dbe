/*
 * Picks the adapter for a position by its configured app ad type and starts that adapter's load at
 * once. The long posId keys both adConfigs, which supplies the type, and adIds, which supplies the
 * string id passed to the adapter. A config entry must exist for posId. A type that matches no
 * branch creates nothing and reports nothing here. Video patch positions go through VideoPatchAd,
 * which loads like the full-screen adapter.
 */
package ads.adapter.fullscreen.feed;

import android.app.Activity;

import com.evsarel.gromore.GromoreRewardVideoAdHelper;
import com.evsarel.sdk.duotsdk.ExParams;

import ad.dispatch.AdDispatcher;
import ad.dispatch.BaseSdkProvider;
import adsdk.mediation.csj.AdLoaderDispatcher;

public class GromoreAdLoaderDispatcher extends AdLoaderDispatcher {


    @Override
    public void initWithActivity(Activity activity, long posId, ExParams exParams, BaseSdkProvider.ProviderListener providerListener, BaseSdkProvider.AdCloseListener adCloseListener) {
        int appAdTypeId = adConfigs.get(posId).appAdTypeId;
        if ( appAdTypeId== AdDispatcher.AdType.TYPE_SPLASH.typeId) {
            // Each branch builds a new adapter per call and does not keep it, so the result
            // arrives only through the adapter's own callbacks.
            new SplashAd(activity, adIds.get(posId), exParams,providerListener , adCloseListener).loadSplash();

        } else if ( appAdTypeId== AdDispatcher.AdType.TYPE_DY_INFO_FLOW.typeId) {
            new FeedAdAdapter(activity, adIds.get(posId), exParams,providerListener ,adCloseListener).load();
        }else if ( appAdTypeId== AdDispatcher.AdType.TYPE_INCENTIVE_VIDEO.typeId) {
            new GromoreRewardVideoAdHelper(activity, adIds.get(posId), exParams,providerListener ,adCloseListener).loadAd();
        }else if ( appAdTypeId== AdDispatcher.AdType.TYPE_BANNER.typeId) {
           new BannerAd(activity, adIds.get(posId), exParams,providerListener ,adCloseListener).loadBanner();
        }else if (appAdTypeId== AdDispatcher.AdType.TYPE_INSERT_SCREEN.typeId) {
            new FullScreenVideoAdapter(activity, adIds.get(posId), exParams,providerListener , adCloseListener).loadAd();
        }else if (appAdTypeId== AdDispatcher.AdType.TYPE_VIDEO_PATCH.typeId) {
            new VideoPatchAd(activity, adIds.get(posId), exParams,providerListener , adCloseListener).loadAd();
        }
    }
}
