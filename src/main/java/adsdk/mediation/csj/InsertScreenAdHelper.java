package adsdk.mediation.csj;

import android.app.Activity;

import com.evsarel.csj.CSJFullScreenVideoAdHelper;
import com.evsarel.sdk.duotsdk.ExParams;

import ad.dispatch.BaseSdkProvider;

/**
 * Pangle insert screen (new-style interstitial): served through the full-screen video API, so it
 * loads and shows like a full-screen video.
 */
public class InsertScreenAdHelper extends CSJFullScreenVideoAdHelper {

    public InsertScreenAdHelper(Activity activity, String codeId, ExParams params, BaseSdkProvider.ProviderListener listener, BaseSdkProvider.AdCloseListener callback) {
        super(activity, codeId, params, listener, callback);
    }

    public void loadAd() {
        loadFullScreenVideoAd();
    }
}
