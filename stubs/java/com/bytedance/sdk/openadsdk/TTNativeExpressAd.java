// Stand-in for the Pangle (CSJ) SDK's TTNativeExpressAd: a template (express) banner or feed ad.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.view.View;

public interface TTNativeExpressAd {
    interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        /** Width and height in dp. */
        void onRenderSuccess(View view, float width, float height);
    }

    void render();

    View getExpressAdView();

    int getInteractionType();

    void setSlideIntervalTime(int intervalTime);

    void setExpressInteractionListener(ExpressAdInteractionListener listener);

    void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback);

    void setDislikeDialog(TTDislikeDialogAbstract dialog);

    DislikeInfo getDislikeInfo();

    void setDownloadListener(TTAppDownloadListener listener);

    void destroy();
}
