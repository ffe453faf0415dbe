// Stand-in for the GDT SDK's RewardVideoAD: loadAD answers on the main looper (see StandIn), a
// filled ad is loaded and its video cached at once; showAD puts the plain View ad over the activity
// and plays it to its end: shown, exposed, completed, rewarded, closed.
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.compliance.DownloadConfirmListener;
import com.qq.e.comm.constants.LoadAdParams;
import com.qq.e.comm.listeners.NegativeFeedbackListener;
import com.qq.e.comm.util.StandIn;

import java.util.HashMap;

public class RewardVideoAD {
    private final String posId;
    private final RewardVideoADListener listener;
    private DownloadConfirmListener downloadConfirmListener;
    private long expireAt;
    private boolean shown;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener, boolean volumeOn) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        StandIn.MAIN.post(() -> {
            if (StandIn.fills(posId)) {
                expireAt = StandIn.expiry();
                shown = false;
                listener.onADLoad();
                listener.onVideoCached();
            } else {
                listener.onError(StandIn.noAd(posId));
            }
        });
    }

    public boolean isValid() {
        return !shown && StandIn.valid(expireAt);
    }

    public boolean hasShown() {
        return shown;
    }

    public void showAD(Activity activity) {
        shown = true;
        View adView = StandIn.adView(activity, listener::onADClick, () -> downloadConfirmListener);
        activity.addContentView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        StandIn.MAIN.post(() -> {
            listener.onADShow();
            listener.onADExpose();
        });
        StandIn.MAIN.postDelayed(() -> {
            listener.onVideoComplete();
            listener.onReward(new HashMap<>());
            StandIn.remove(adView);
            listener.onADClose();
        }, StandIn.SHOW_MS);
    }

    public void setDownloadConfirmListener(DownloadConfirmListener listener) {
        downloadConfirmListener = listener;
    }

    public void setNegativeFeedbackListener(NegativeFeedbackListener listener) {
    }

    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
    }

    public void setLoadAdParams(LoadAdParams params) {
    }
}
