// Stand-in for the GDT SDK's NativeExpressAD: loadAD answers on the main looper (see
// standin.PlainAds) with one plain (non-video) NativeExpressADView.
package com.qq.e.ads.nativ;

import android.app.Activity;
import android.content.Context;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.constants.LoadAdParams;
import com.qq.e.comm.util.AdError;

import java.util.Collections;
import java.util.List;

import standin.PlainAds;

public class NativeExpressAD {
    public interface NativeExpressADListener {
        void onNoAD(AdError error);

        void onADLoaded(List<NativeExpressADView> list);

        void onRenderFail(NativeExpressADView view);

        void onRenderSuccess(NativeExpressADView view);

        void onADExposure(NativeExpressADView view);

        void onADClicked(NativeExpressADView view);

        void onADClosed(NativeExpressADView view);

        void onADLeftApplication(NativeExpressADView view);
    }

    private final Context context;
    private final String posId;
    private final NativeExpressADListener listener;

    public NativeExpressAD(Context context, ADSize adSize, String posId, NativeExpressADListener listener) {
        this.context = context;
        this.posId = posId;
        this.listener = listener;
    }

    /**
     * Ignores count and params and answers with at most one ad, unlike the GDT SDK, which asks for
     * up to count ads.
     */
    public void loadAD(int count, LoadAdParams params) {
        PlainAds.load(posId, () -> listener.onADLoaded(Collections.singletonList(new NativeExpressADView((Activity) context, listener))),
                () -> listener.onNoAD(PlainAds.noAd(posId)));
    }

    public void setVideoOption(VideoOption option) {
    }
}
