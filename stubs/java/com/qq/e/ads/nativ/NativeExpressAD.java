// Stand-in for the GDT SDK's NativeExpressAD: loadAD answers on the main looper (see StandIn) with
// the asked number of plain (non-video) NativeExpressADViews.
package com.qq.e.ads.nativ;

import android.app.Activity;
import android.content.Context;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.constants.LoadAdParams;
import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.StandIn;

import java.util.ArrayList;
import java.util.List;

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

    public void loadAD(int count, LoadAdParams params) {
        StandIn.MAIN.post(() -> {
            if (!StandIn.fills(posId)) {
                listener.onNoAD(StandIn.noAd(posId));
                return;
            }
            List<NativeExpressADView> list = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                list.add(new NativeExpressADView((Activity) context, listener));
            }
            listener.onADLoaded(list);
        });
    }

    public void setVideoOption(VideoOption option) {
    }
}
