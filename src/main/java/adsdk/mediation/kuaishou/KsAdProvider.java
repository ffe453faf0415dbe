/*
 * Starts the Kuaishou ad SDK once per process and hands each ad request to a helper chosen by its
 * configured ad type. initWithApplication runs KsAdSDK.init only while the shared flag is false.
 * The init callback calls loadAd on success and on failure alike, and loadAd marks the provider
 * ready, calls requestLoad and sets the flag. initWithActivity reads the ad type from adConfigs
 * for the given id and builds a splash, feed, reward, interstitial or full-screen helper with the
 * placement from adIds.
 */
package adsdk.mediation.kuaishou;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.evsarel.ks.FullScreenVideoAdHelper;
import com.evsarel.ks.RewardVideoAdHelper;
import com.evsarel.ks.SplashScreenViewHelper;
import com.evsarel.sdk.duotsdk.DUOTSDK;
import com.evsarel.sdk.duotsdk.ExParams;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsInitCallback;
import com.kwad.sdk.api.SdkConfig;

import ad.dispatch.AdDispatcher.AdType;
import ad.dispatch.BaseSdkProvider;
import ad.dispatch.ResultCallback;

import adsdk.mediation.core.base.util.AppInfoUtil;

/**
 * 快手
 */
public class KsAdProvider extends BaseSdkProvider {
    /**
     * Static and volatile, so every provider instance on every thread sees the same value; once it
     * is true, later initWithApplication calls skip KsAdSDK.init.
     */
    public static volatile boolean sdkInitialized = false;

    /**
     * The flag is set last, after requestLoad, and this method is reached both from the init
     * callback and from the already-initialized path.
     */
    public final void loadAd(ResultCallback callback){
        ready = true;
        requestLoad(callback);
        sdkInitialized = true;
    }

    @Override
    public void initWithActivity(
            Activity activity,
            long id,
            ExParams params,
            ProviderListener listener,
            AdCloseListener callback) {
        // Both adConfigs and adIds are looked up with the same id. A type that matches none of the
        // branches below creates no helper and reports nothing to the listener.
        int adType = adConfigs.get(id).appAdTypeId;
        if (adType == AdType.TYPE_SPLASH.typeId){//开屏
            new SplashScreenViewHelper(
                    activity,
                    adIds.get(id),
                    params,
                    listener,
                    callback
            ).loadSplashAd();
        }else if(adType == AdType.TYPE_DY_INFO_FLOW.typeId){//信息流
            new KsFeedAdHelper(
                    activity,
                    adIds.get(id),
                    params,
                    listener,
                    callback
            ).load();
        }else if(adType == AdType.TYPE_INCENTIVE_VIDEO.typeId){//激励视频
            new RewardVideoAdHelper(
                    activity,
                    adIds.get(id),
                    params,
                    listener,
                    callback
            ).loadAd();
        }else if(adType == AdType.TYPE_BANNER.typeId){//banner
            // Banners reuse the feed helper, so a banner is loaded and rendered exactly like a
            // single info-flow ad.
            new KsFeedAdHelper(
                    activity,
                    adIds.get(id),
                    params,
                    listener,
                    callback
            ).load();

        }else if(adType == AdType.TYPE_INSERT_SCREEN.typeId){//插屏
            new KsInterstitialAdHelper(
                    activity,
                    adIds.get(id),
                    params,
                    listener,
                    callback
            ).load();

        }else if(adType == AdType.TYPE_VIDEO_PATCH.typeId){//全屏
            new FullScreenVideoAdHelper(
                    activity,
                    adIds.get(id),
                    params,
                    listener,
                    callback
            ).loadAd();
        }
    }

    @Override
    public void initWithApplication(Application application, ResultCallback callback) {
        // A later call, from this instance or another, goes straight to loadAd with its own
        // callback.
        if (sdkInitialized){
            loadAd(callback);
            return;
        }
        KsAdSDK.init(
                application,
                new SdkConfig.Builder()
                        .appId(sdkKey) // sdkKey
                        .appName(getAppName(application)) // appName
                        .showNotification(true) // 是否显示push通道的推送消息通知
                        .debug(DUOTSDK.sdkConfig.debug)
                        .setInitCallback(new KsInitCallback() {
                            @Override
                            public void onSuccess() {
                                loadAd(callback);
                            }

                            @Override
                            public void onFail(int code, String msg) {
                                // Failure still calls loadAd, so the callback runs either way and
                                // the static flag becomes true, meaning init is not attempted
                                // again in this process.
                                loadAd(callback);
                            }
                        })
                        .build());
    }

    /**
     * Supplies the appName value given to the SDK config during init.
     */
    public String getAppName(Context context){
        return AppInfoUtil.getAppName(context);
    }
}
