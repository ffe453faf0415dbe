/*
 * Chooses and starts a CSJ ad loader for one ad slot, and sets up the CSJ SDK for the app.
 * initWithActivity looks up the slot's configured type and builds the matching helper (splash,
 * feed, reward video, banner, interstitial or full-screen video). It passes the slot's placement
 * id, params and both listeners to that helper, then starts its load. initWithApplication sets up
 * TTAdManagerHolder, marks the provider ready and then calls requestLoad.
 */
package adsdk.mediation.csj;

import android.app.Activity;
import android.app.Application;

import com.evsarel.csj.CSJFullScreenVideoAdHelper;
import com.evsarel.csj.CSJRewardVideoAdHelper;
import com.evsarel.csj.CSJSplashAdHelper;
import com.evsarel.sdk.duotsdk.ExParams;
import com.evsarel.sdk.duotsdk.util.TTAdManagerHolder;

import ad.dispatch.AdDispatcher.AdType;
import ad.dispatch.BaseSdkProvider;
import ad.dispatch.ResultCallback;

public class AdLoaderDispatcher extends BaseSdkProvider {

    public boolean debugEnabled = false; //是否允许sdk输出console

    /**
     * The branches are checked in order and each one returns after starting its load, so at most
     * one helper is built per call. A type that matches no branch loads nothing and calls no
     * listener.
     */
    @Override
    public void initWithActivity(Activity activity, long adId, ExParams params, ProviderListener listener, AdCloseListener callback) {
        int adType = adConfigs.get(adId).appAdTypeId;
        if (adType == AdType.TYPE_SPLASH.typeId) { // 开屏广告
            CSJSplashAdHelper adHelper = new CSJSplashAdHelper(activity, adIds.get(adId), params, listener, callback);
            adHelper.loadSplashAd();
            return;
        }
        if (adType == AdType.TYPE_DY_INFO_FLOW.typeId) { // 信息流广告
            FeedAdHelper feedHelper = new FeedAdHelper(activity, adIds.get(adId), params, listener, callback);
            feedHelper.loadFeed();
            return;
        }
        if (adType == AdType.TYPE_INCENTIVE_VIDEO.typeId) {//激励视频
            CSJRewardVideoAdHelper rewardHelper = new CSJRewardVideoAdHelper(activity, adIds.get(adId), params, listener, callback);
            rewardHelper.loadRewardVideoAd();
            return;
        }
        if (adType == AdType.TYPE_BANNER.typeId) {//banner
            BannerAdHelper bannerHelper = new BannerAdHelper(activity, adIds.get(adId), params, listener, callback);
            bannerHelper.loadBanner();
            return;
        }
        if (adType == AdType.TYPE_INSERT_SCREEN.typeId) {//插屏广告
            InsertScreenAdHelper insertHelper = new InsertScreenAdHelper(activity, adIds.get(adId),params, listener, callback);
            insertHelper.loadAd();
            return;
        }
        if(adType == AdType.TYPE_VIDEO_PATCH.typeId){ //全屏视频广告
            CSJFullScreenVideoAdHelper csjFullScreenVideoAdHelper = new CSJFullScreenVideoAdHelper(activity, adIds.get(adId), params, listener, callback);
            csjFullScreenVideoAdHelper.loadFullScreenVideoAd();
        }
    }

    @Override
    public void initWithApplication(Application context, ResultCallback callback) {
        // debugEnabled is read only here, so setDebugEnabled must be called before this method to
        // take effect. ready is set before requestLoad so that the load runs with the provider
        // already marked ready.
        TTAdManagerHolder.init(context, sdkKey, isDownCheckEnabled(), debugEnabled);
        ready = true;
        requestLoad(callback);
    }

    /**
     * Changes only the flag; an SDK set up earlier by initWithApplication does not get the new
     * value from this code.
     */
    public void setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }
}
