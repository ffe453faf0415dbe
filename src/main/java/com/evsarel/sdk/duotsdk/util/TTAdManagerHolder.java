package com.evsarel.sdk.duotsdk.util;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

import ad.dispatch.util.Logger;

/**
 * Starts the Pangle SDK once for the app and hands out its manager.
 */
public class TTAdManagerHolder {

    /**
     * This is set once TTAdSdk.init returns, before start answers, so a failed start still counts
     * as initialised and is never retried here.
     */
    public static boolean sInit = false;

    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }

    /**
     * With downCheck on, a download ad's app never downloads without asking first; otherwise it
     * downloads directly on Wi-Fi.
     */
    public static void init(Context context, String appId, boolean downCheck, boolean debug) {
        // A second or later call returns at once, whatever appId or flags it passes.
        if (sInit) {
            return;
        }
        TTAdSdk.init(context, new TTAdConfig.Builder()
                .appId(appId)
                .debug(debug)
                .directDownloadNetworkType(downCheck ? new int[0] : new int[]{TTAdConstant.NETWORK_STATE_WIFI})
                .build());
        sInit = true;
        TTAdSdk.start(new TTAdSdk.Callback() {
            @Override
            public void success() {
                Logger.log("穿山甲初始化成功");
            }

            @Override
            public void fail(int code, String msg) {
                Logger.warn("穿山甲初始化失败 : " + code + ", " + msg);
            }
        });
    }
}
