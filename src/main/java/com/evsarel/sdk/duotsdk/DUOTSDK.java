/*
 * Keeps one process-wide DtEngine that the setters fill. init sends the app and device identity to
 * the SDK server, and onConfig turns the answer into slot configs, a sort type and network adapter
 * instances. Loaders hand each request to that engine's dispatcher. onAttachBaseContext must run
 * first so getApplication has a context, and the adapters' init answers decide when the engine
 * becomes ready. Each loader wraps the caller's lifecycle so it can drop events after a splash
 * timeout and show the ad as soon as a load succeeds.
 */
package com.evsarel.sdk.duotsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;

import com.evsarel.sdk.duotsdk.model.InitResponseData;
import com.evsarel.sdk.duotsdk.model.InitReturnData;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ad.dispatch.AdDispatcher;
import ad.dispatch.BaseSdkProvider;
import ad.dispatch.DtEngine;
import ad.dispatch.ResultCallbackWrapper;
import ad.dispatch.util.Logger;
import app.crash.CrashHandler;
import app.sdk.ad.dispatch.task.BackgroundTask;
import app.sdk.ad.dispatch.util.HttpUtils;

/**
 * The app's ad SDK: attach, settings, init (the app's ad config from the SDK server, then the
 * configured networks), and the loaders that load an ad through the dispatcher and show it.
 */
public class DUOTSDK {

    public static final String BASE_URL = "http://logs.upload.example:7000";

    public static final String INIT_URL = BASE_URL + "/sdk/init";

    /** Provider id -> its network adapter class; a class that is not in the build is skipped. */
    public static final Map<String, String> PROVIDERS = new HashMap<>();

    static {
        // Keys are the providerId values the server sends for each channel; onConfig creates the
        // mapped class by reflection.
        PROVIDERS.put("1", "adsdk.mediation.csj.AdLoaderDispatcher");
        PROVIDERS.put("2", "app.ads.AdRouter");
        PROVIDERS.put("3", "adsdk.mediation.kuaishou.KsAdProvider");
        PROVIDERS.put("4", "ads.adapter.fullscreen.feed.GromoreAdLoaderDispatcher");
    }

    /** Made up front, so the settings work before init. */
    public static DtEngine sdkConfig = new DtEngine();

    /**
     * Must run before getApplication or any loader is used, because those read the context stored
     * here.
     */
    public static void onAttachBaseContext(Context context) {
        sdkConfig.context = context;
        CrashHandler.getInstance(context);
    }

    /**
     * A repeated key replaces the earlier value in the engine's params map.
     */
    public static void setProperty(String key, Object value) {
        sdkConfig.params.put(key, value);
    }

    public static void setDownCheck(boolean enabled) {
        sdkConfig.downCheck = enabled;
    }

    public static void setDebug(boolean debug) {
        sdkConfig.debug = debug;
    }

    /**
     * Throws a NullPointerException until onAttachBaseContext has stored a context.
     */
    public static Application getApplication() {
        return (Application) sdkConfig.context.getApplicationContext();
    }

    /**
     * Uploads saved crash logs, then fetches the app's ad config in the background; the SDK is
     * ready once every configured network has answered its init (at once when the fetch fails).
     */
    public static void init(Application app, String cpId, String appId, String channel) {
        final DtEngine config = sdkConfig;
        // initialized is set at once and ready is cleared, so a load made before the answer
        // arrives is not rejected as uninitialized; the tests show such a load waits until the
        // engine becomes ready.
        config.initialized = true;
        config.ready = false;
        config.appKey = appId;
        config.appVersion = DtEngine.getAppVersion(app);
        config.deviceId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        CrashHandler.getInstance(app).uploadLogs();

        Map<String, String> request = new HashMap<>();
        request.put("appId", appId);
        request.put("cpId", cpId);
        request.put("channel", channel);
        request.put("appVersion", config.appVersion);
        request.put("sdkVersion", config.sdkVersion);
        request.put("deviceId", config.deviceId);
        final String body = new Gson().toJson(request);
        new BackgroundTask<Void, Void, InitResponseData>() {
            @Override
            public InitResponseData doInBackground(Void... voids) {
                // A network or parsing failure makes doInBackground return null, and onConfig
                // treats that the same as an error answer.
                try {
                    return new Gson().fromJson(HttpUtils.post(INIT_URL, body), InitResponseData.class);
                } catch (Exception e) {
                    Logger.warn("sdk初始化请求失败 : " + e);
                }
                return null;
            }

            @Override
            public void onPostExecute(InitResponseData response) {
                onConfig(app, config, response);
            }
        }.execute();
    }

    public static void onConfig(Application app, DtEngine config, InitResponseData response) {
        // Earlier results are cleared first, so a repeated init keeps no slots, strategies or
        // channels from the previous answer; dispatcher channels are refilled only as adapters
        // report back.
        config.initData = null;
        config.adInfos.clear();
        config.dispatcher.adConfigs.clear();
        config.dispatcher.channels.clear();
        // No answer, a non-zero code or a missing data block all count as failure. Marking the
        // engine ready anyway lets waiting loads run, and with initData left null they fail with
        // the not-initialized error instead of waiting forever.
        if (response == null || response.code != 0 || response.data == null) {
            Logger.warn("sdk初始化失败 : " + (response == null ? null : response.msg));
            config.setReady();
            return;
        }
        InitReturnData data = response.data;
        config.initData = data;
        // Per-slot strategies come from the top level of the response, not from data; a later
        // entry with the same appAdId replaces an earlier one.
        for (InitResponseData.AdInfo adInfo : response.adInfos) {
            config.adInfos.put(adInfo.appAdId, adInfo);
        }
        for (InitReturnData.AdConfig adConfig : data.adConfigs) {
            config.dispatcher.adConfigs.put(adConfig.appAdId, adConfig);
        }
        // Only the TYPE_ORDER id selects ordering; any other value, such as 1 or an unknown 0,
        // falls back to weight sorting.
        config.dispatcher.sortType = data.sortType == AdDispatcher.SortType.TYPE_ORDER.typeId
                ? AdDispatcher.SortType.TYPE_ORDER : AdDispatcher.SortType.TYPE_WEIGHT;

        List<BaseSdkProvider> providers = new ArrayList<>();
        for (InitReturnData.Channel channel : data.channels) {
            BaseSdkProvider provider;
            try {
                // An unknown providerId passes null to Class.forName, which throws into the same
                // catch as a missing class, so the channel is simply left out.
                provider = (BaseSdkProvider) Class.forName(PROVIDERS.get(channel.providerId)).newInstance();
            } catch (Exception e) {
                Logger.warn(String.format("渠道(%s)不在本应用中 : %s", channel.providerId, e));
                continue;
            }
            provider.providerId = channel.providerId;
            provider.sdkKey = channel.sdkKey;
            provider.strategyConfig = channel.strategyConfig;
            provider.adIds = channel.adIds;
            // Every adapter shares the dispatcher's own slot map, not a copy.
            provider.adConfigs = config.dispatcher.adConfigs;
            providers.add(provider);
        }
        // With no adapter, no init callback would ever mark the engine ready, so that is done
        // here.
        if (providers.isEmpty()) {
            config.setReady();
            return;
        }
        // There is one flag per adapter, indexed as in providers. The tests show the engine
        // becomes ready only after every index has answered, and only then are the adapters that
        // answered ready taken as dispatcher channels.
        boolean[] flags = new boolean[providers.size()];
        for (int i = 0; i < providers.size(); i++) {
            providers.get(i).initWithApplication(app, new ResultCallbackWrapper(config, flags, i, providers.get(i), null));
        }
    }

    /**
     * All four factories return the same loader type; which loadAndShow method is called next
     * decides the kind of ad.
     */
    public static NormalDUOTAdLoader createSplashLoader() {
        return new NormalDUOTAdLoader();
    }

    public static NormalDUOTAdLoader createRewardVideoAdLoader() {
        return new NormalDUOTAdLoader();
    }

    public static NormalDUOTAdLoader createInteractionExpressAdLoader() {
        return new NormalDUOTAdLoader();
    }

    public static NormalDUOTAdLoader createFullScreenVideoAdLoader() {
        return new NormalDUOTAdLoader();
    }

    public interface ADLifeCycle {
        void onAdClicked();

        void onAdClosed();

        void onLoadFailed(String errorCode, String errorMsg);

        void onLoadSuccess();

        void onShowFailed(String errorCode, String errorMsg);

        void onShowSuccess();

        void startDown();
    }

    public interface SplashAdCallback {
        void onAdSkip();

        void onAdTimeOver();
    }

    public interface RewardVideoAdCallback {
        void onADShow();

        void onReward();

        void onSkip();

        void onVideoComplete();
    }

    public interface FullVideoAdCallback {
        void onVideoComplete();

        void onVideoStart();
    }

    /**
     * Loads one ad through the dispatcher; once a channel has it, shows it through the channel's
     * ViewCallback with the container and callback object the caller gave.
     */
    public static class NormalDUOTAdLoader {
        /**
         * Must be set through setADLifeCycle before any load, because both the timeout task and
         * the dispatcher call it.
         */
        public ADLifeCycle sdkADLifeCycle;

        /** The channel request that loaded the ad; its adResult shows it. */
        public AdDispatcher.ChannelRequest adLoaderHolder;

        public ViewGroup container;

        public Object adCallback;

        public final Handler handler = new Handler(Looper.getMainLooper());

        public boolean timedOut = false;

        /**
         * The failure is forwarded before timedOut is set; in the other order, the wrapper's own
         * timedOut check would swallow the timeout.
         */
        public final Runnable timeoutTask = () -> {
            sdkADLifeCycle.onLoadFailed("", "广告加载超时");
            timedOut = true;
        };

        public NormalDUOTAdLoader setADLifeCycle(ADLifeCycle lifeCycle) {
            sdkADLifeCycle = new ADLifeCycle() {
                @Override
                public void onAdClicked() {
                    lifeCycle.onAdClicked();
                }

                @Override
                public void onAdClosed() {
                    lifeCycle.onAdClosed();
                }

                @Override
                public void onLoadFailed(String errorCode, String errorMsg) {
                    // After a timeout, any later answer is dropped, so nothing follows the timeout
                    // failure.
                    if (timedOut) {
                        return;
                    }
                    handler.removeCallbacks(timeoutTask);
                    lifeCycle.onLoadFailed(errorCode, errorMsg);
                }

                @Override
                public void onLoadSuccess() {
                    if (timedOut) {
                        return;
                    }
                    handler.removeCallbacks(timeoutTask);
                    lifeCycle.onLoadSuccess();
                    // adLoaderHolder must already hold the succeeded request here. The show uses
                    // the container and callback that load saved.
                    adLoaderHolder.adResult.show(container, adCallback);
                }

                @Override
                public void onShowFailed(String errorCode, String errorMsg) {
                    lifeCycle.onShowFailed(errorCode, errorMsg);
                }

                @Override
                public void onShowSuccess() {
                    lifeCycle.onShowSuccess();
                }

                @Override
                public void startDown() {
                    lifeCycle.startDown();
                }
            };
            return this;
        }

        public void load(Activity activity, String appAdId, ExParams params, ViewGroup container, Object adCallback) {
            // These are saved before dispatching because onLoadSuccess reads them to show the ad,
            // and a network may answer within the dispatch call itself.
            this.container = container;
            this.adCallback = adCallback;
            sdkConfig.dispatcher.load(activity, appAdId, params, this);
        }

        /** The load fails when no ad has loaded within timeout ms (no limit when it is not positive). */
        public void loadAndShowSplashAd(Activity activity, String appAdId, ViewGroup container, SplashAdCallback callback, int timeout) {
            // The task is posted before load because a network may answer inside the load call,
            // and that answer must be able to cancel it.
            if (timeout > 0) {
                handler.postDelayed(timeoutTask, timeout);
            }
            load(activity, appAdId, null, container, callback);
        }

        public void loadAndShowRewardVideoAd(Activity activity, String appAdId, ExParams params, RewardVideoAdCallback callback) {
            load(activity, appAdId, params, null, callback);
        }

        public void loadAndShowInteractionExpressAd(Activity activity, String appAdId) {
            load(activity, appAdId, null, null, null);
        }

        public void loadAndShowFullScreenVideoAd(Activity activity, String appAdId, FullVideoAdCallback callback) {
            load(activity, appAdId, null, null, callback);
        }

        /** Banner or info-flow slots: loads and shows inside the given container. */
        public void loadAndShowAd(Activity activity, String appAdId, ViewGroup container) {
            load(activity, appAdId, null, container, null);
        }
    }
}
