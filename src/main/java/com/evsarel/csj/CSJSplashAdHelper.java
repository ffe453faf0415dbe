/*
 * Loads a splash ad through the ad SDK's native loader, then lets the host decide where and when
 * to show it. The constructor calls init, which stores the activity and code id and creates
 * adNative; loadSplashAd uses both. Only a successful render gives the listener a show action.
 * When the host calls that action, it sets container and splashCallback and then calls
 * showSplashAd, which adds the ad view and wires the click, close and download listeners. Load or
 * render failures report a JSON uid holding the code id and clear the container.
 */
package com.evsarel.csj;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.CSJSplashCloseType;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.evsarel.sdk.duotsdk.DUOTSDK;
import com.evsarel.sdk.duotsdk.ExParams;
import com.evsarel.sdk.duotsdk.util.TTAdManagerHolder;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import ad.dispatch.ActivityWatcher;
import ad.dispatch.BaseSdkProvider;
import ad.dispatch.util.ScreenUtils;

public class CSJSplashAdHelper extends ActivityWatcher {
    /**
     * Created in init, which the constructor runs, so it is set before loadSplashAd can use it.
     */
    public TTAdNative adNative;
    public String codeId;
    public Activity hostActivity;
    /**
     * Set only when the host calls the show action; until then clearContainer does nothing.
     */
    public ViewGroup container;
    /**
     * download逻辑结果返回处理
     */
    public boolean idle = false;
    /**
     * Latches for the download listener: downloadActive makes startDown fire once per helper,
     * however many progress callbacks arrive.
     */
    public boolean downloadActive = false;

    /**
     * Set at show time and read on close only when no close listener was given.
     */
    public DUOTSDK.SplashAdCallback splashCallback;

    public CSJSplashAdHelper(Activity activity, String placementId, ExParams exParams, BaseSdkProvider.ProviderListener listener, BaseSdkProvider.AdCloseListener callback) {
        super(activity, placementId, exParams, listener, callback);
        // Runs after super so hostActivity, codeId and adNative are ready before any load.
        init(activity, placementId);
    }

    public void loadSplashAd() {

        float expressViewWidth = ScreenUtils.getExpressWidth(hostActivity);

        int imageWidth = ScreenUtils.getImageWidth(hostActivity);
        int imageHeight = ScreenUtils.getImageHeight(hostActivity);

        // The express height is derived from the computed image height, so both size hints stay
        // consistent.
        float expressViewHeight = ScreenUtils.getExpressHeight(hostActivity, imageHeight);
        /*穿山甲*/
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                //模板广告需要设置期望个性化模板广告的大小
                .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)
                .setImageAcceptedSize(imageWidth, imageHeight)
                .build();
        // The last argument, 3000, is the loader's timeout in milliseconds.
        adNative.loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {

            // A null adCallback becomes a no-op callback; any other object must be a
            // SplashAdCallback, or the cast below throws ClassCastException.
            private void showSplashWithCallback(CSJSplashAd splashAd, ViewGroup parent, Object adCallback) {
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
                container = parent;
                splashCallback = (DUOTSDK.SplashAdCallback) adCallback;
                showSplashAd(splashAd);
            }

            @Override
            public void onSplashLoadSuccess() {
            }

            @Override
            public void onSplashLoadFail(CSJAdError error) {
                // The failure uid is a JSON object with one key, codeId, and the numeric error
                // code is passed as a string.
                Map<String, String> map = new HashMap<>();
                map.put("codeId", codeId);
                String uid = new Gson().toJson(map);
                listener.onAdResult(uid, "" + error.getCode(), error.getMsg());
                clearContainer();
            }

            @Override
            public void onSplashRenderSuccess(CSJSplashAd csjSplashAd) {
                // A null ad is reported as a failure with a null uid and an empty code, and no
                // show action is offered.
                if (csjSplashAd == null) {
                    listener.onAdResult(null, "", "开屏广告加载失败，TTSplashAd为空");
                    return;
                }
                // Showing is deferred: the host later invokes this action with its own container
                // and callback.
                listener.onAdReady((container, adCallback) -> {
                    showSplashWithCallback(csjSplashAd, container, adCallback);
                });
            }

            @Override
            public void onSplashRenderFail(CSJSplashAd csjSplashAd, CSJAdError error) {
                Log.d("SplashActivity", String.valueOf(error.getMsg()));
                Map<String, String> map = new HashMap<>();
                map.put("codeId", codeId);
                String uid = new Gson().toJson(map);
                listener.onAdResult(uid, "" + error.getCode(), error.getMsg());
                clearContainer();
            }
        }, 3000);
    }


    public final CSJSplashAdHelper init(Activity activity, String codeId) {
        this.hostActivity = activity;
        this.codeId = codeId;
        /*穿山甲*/
        adNative = TTAdManagerHolder.get().createAdNative(activity);
        return this;
    }

    public final void clearContainer() {
        if (container != null && container.getChildCount() > 0) {
            container.removeAllViews();
        }
    }


    /**
     * 展示开屏广告
     *
     * @param splashAd
     */
    public final void showSplashAd(CSJSplashAd splashAd) {
        // Removes views left from an earlier show so ads do not stack; this is safe while
        // container is null.
        clearContainer();
        View splashView = splashAd.getSplashView();

        // Each check reports a message with a null uid and returns before anything is added to the
        // container.
        if (splashView == null) {
            listener.onShowFailed(null, "开屏广告内容view为空");
            return;
        }
        if (container == null) {
            listener.onShowFailed(null, "开屏广告父view为空");
            return;
        }
        if (hostActivity.isFinishing()) {
            listener.onShowFailed(null, "activity已经销毁，无法显示开屏广告");
            return;
        }
        // The container is made visible in case the host hid it while waiting for the ad.
        container.setVisibility(View.VISIBLE);
        //把SplashView 添加到ViewGroup中
        container.addView(splashView);
        //设置开屏广告互动监听
        splashAd.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
            @Override
            public void onSplashAdShow(CSJSplashAd csjSplashAd) {
                listener.onShowSuccess();
            }

            @Override
            public void onSplashAdClick(CSJSplashAd csjSplashAd) {
                listener.onAdStart();

            }

            @Override
            public void onSplashAdClose(CSJSplashAd csjSplashAd, int closeType) {
                // The close listener takes priority; the splash callback hears a countdown's end
                // as a time-over and any other close as a skip, only when no close listener was
                // given, so at most one of them fires.
                if (callback != null) {
                    callback.onAdClosed();
                } else if (splashCallback != null && closeType == CSJSplashCloseType.COUNT_DOWN_OVER) {
                    splashCallback.onAdTimeOver();
                } else if (splashCallback != null) {
                    splashCallback.onAdSkip();
                }
            }
        });
        // 下载类广告
        if (splashAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            splashAd.setDownloadListener(new TTAppDownloadListener() {
                @Override
                public void onIdle() {
                    if (!idle) {
                        idle = true;
                    }
                }

                @Override
                public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                    // The first progress event calls startDown; later ones are ignored because the
                    // flag stays true.
                    if (!downloadActive) {
                        downloadActive = true;
                        if (callback != null) {
                            callback.startDown();
                        }
                    }
                }

                @Override
                public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                }

                @Override
                public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

                }

                @Override
                public void onDownloadFinished(long totalBytes, String fileName, String appName) {

                }

                @Override
                public void onInstalled(String fileName, String appName) {

                }
            });
        }
    }

}
