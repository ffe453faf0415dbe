/*
 * Fetches a splash ad with the helper itself as the listener and lets the host show it later. The
 * constructor creates a main-thread handler, then initSplashAd records startTime and builds the
 * SplashAD. When the ad loads, the listener gets a show action and the download-confirm behaviour
 * is set. Countdown ticks update remainingSeconds, and the dismissal callback uses that value to
 * choose time-over, close or skip. A failed load is reported only after splashTimeoutMs has passed
 * since startTime.
 */
package com.evsarel.gdt;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.evsarel.sdk.duotsdk.DUOTSDK;
import com.evsarel.sdk.duotsdk.ExParams;
import com.google.gson.Gson;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.compliance.DownloadConfirmCallBack;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;

import ad.dispatch.ActivityWatcher;
import ad.dispatch.BaseSdkProvider;
import ad.dispatch.util.Logger;
import ad.dispatch.util.download.DownloadConfirmFactory;

public class GDTSplashAdHelper extends ActivityWatcher implements SplashADListener {
    public SplashAD splashAd;
    public ViewGroup container;
    /**
     * Updated on each tick and stays 0 until the first tick, so a dismissal before any tick counts
     * as time-over.
     */
    public int remainingSeconds;

    public boolean downloadConfirm = true;

    public DUOTSDK.SplashAdCallback splashCallback;
    /**
     * 开屏拉取超时时长，单位 ms
     */
    public int splashTimeoutMs = 2000;

    /**
     * Bound to the main looper, so the delayed failure report runs on the main thread.
     */
    public Handler handler;

    /**
     * 加载开始时间，用于计算失败上报的延迟
     */
    public long startTime = 0;

    public GDTSplashAdHelper(Activity activity, String placementId, ExParams exParams, BaseSdkProvider.ProviderListener listener, BaseSdkProvider.AdCloseListener callback) {
        super(activity, placementId, exParams, listener, callback);
        // Created before initSplashAd so onNoAD always has a handler to post to.
        handler = new Handler(Looper.getMainLooper());
        initSplashAd(activity, placementId);
    }

    @Override
    public void fetchAd() {
        // Only fetches; showing waits until the host calls the show action from onADLoaded.
        splashAd.fetchAdOnly();
    }

    private void showSplashAd(ViewGroup container, Object adCallback) {
        // A null adCallback becomes a no-op callback; an object of another type makes the cast
        // throw.
        if (adCallback == null) {
            adCallback = new DUOTSDK.SplashAdCallback() {
                @Override
                public void onAdSkip() {

                }

                @Override
                public void onAdTimeOver() {

                }
            };
        }
        this.container = container;
        splashCallback = (DUOTSDK.SplashAdCallback) adCallback;
        splashAd.showAd(container);
    }

    /**
     * The failure uid is a JSON object with one key, posId.
     */
    private void reportNoAdError(AdError error){
        Map<String, String> map = new HashMap<>();
        map.put("posId", placementId);
        listener.onAdResult(new Gson().toJson(map), "" + error.getErrorCode(), error.getErrorMsg());
    }

    public final GDTSplashAdHelper initSplashAd(Activity activity, String posId) {
        // The timeout is measured from helper creation, not from the fetchAd call.
        startTime = System.currentTimeMillis();
        this.activity = activity;
        // The final 0 is passed as the fetch delay argument.
        splashAd = new SplashAD(activity, posId, this, 0);
        return this;
    }


    // ---- 开屏广告生命周期回调  ----

    /**
     * 广告曝光<br>
     */
    @Override
    public void onADExposure() {
        Logger.log("AD_DEMOSplashADExposure");
    }

    /**
     * 广告曝光以后剩余时间回调
     *
     * @param millisUntilFinished 剩余毫秒数
     */
    @Override
    public void onADTick(long millisUntilFinished) {
        // The value is rounded to whole seconds: 2400 ms gives 2, and 400 ms gives 0, which then
        // counts as time-over.
        remainingSeconds = Math.round(millisUntilFinished / 1000f);

    }

    /**
     * 广告结束回调<br>
     */
    @Override
    public void onADDismissed() {
        // Time-over wins even when a close listener exists; otherwise the close listener takes
        // priority over skip.
        if (remainingSeconds <= 0) {
            splashCallback.onAdTimeOver();
        } else if (callback != null) {
            callback.onAdClosed();
        } else {
            splashCallback.onAdSkip();
        }
    }

    /**
     * 广告加载成功回调<br>
     *
     * @param expireTimestamp 广告的过期时间戳
     */
    @Override
    public void onADLoaded(long expireTimestamp) {
        listener.onAdReady((container, adCallback) -> {
            showSplashAd(container, adCallback);
        });
        // When enabled, the factory's dialog calls startDown on confirm. When disabled, every
        // download is confirmed at once without notifying callback.
        splashAd.setDownloadConfirmListener(downloadConfirm ? DownloadConfirmFactory.create(new DownloadConfirmCallBack() {
            @Override
            public void onConfirm() {
                if (callback != null) {
                    callback.startDown();
                }
            }

            @Override
            public void onCancel() {

            }
        }) : (activity, i, s, downloadConfirmCallBack) -> {
            downloadConfirmCallBack.onConfirm();
        });
    }

    /**
     * 广告点击回调<br>
     */
    @Override
    public void onADClicked() {
        listener.onAdStart();
    }

    /**
     * 广告显示回调<br>
     */
    @Override
    public void onADPresent() {
        listener.onShowSuccess();
    }

    /**
     * 广告加载失败回调<br>
     *
     * @param error {@link AdError}实例
     */
    @Override
    public void onNoAD(AdError error) {
        long alreadyDelayMills = System.currentTimeMillis() - startTime;//计算已经加载的时间
        // The delay tops the elapsed time up to the timeout: with 2000 ms and 500 ms elapsed it is
        // 1500 ms, and at 2500 ms elapsed it is 0.
        long shouldDelayMills = alreadyDelayMills > splashTimeoutMs ? 0 : splashTimeoutMs - alreadyDelayMills;//需要延迟的时间
        handler.postDelayed(() -> reportNoAdError(error), shouldDelayMills);
    }


    /**
     * Must be called before onADLoaded to have any effect; returns this for chaining.
     */
    public GDTSplashAdHelper setDownloadConfirm(boolean downloadConfirm) {
        this.downloadConfirm = downloadConfirm;
        return this;
    }
}
