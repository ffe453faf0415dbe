/*
 * A video patch ad that loads and shows exactly as FullScreenVideoAdapter does, adding no members
 * of its own and passing its five constructor arguments straight through.
 */
package ads.adapter.fullscreen.feed;

import android.app.Activity;

import ad.dispatch.BaseSdkProvider;

import com.evsarel.sdk.duotsdk.ExParams;

public class VideoPatchAd extends FullScreenVideoAdapter {

    public VideoPatchAd(Activity activity, String posId, ExParams exParams, BaseSdkProvider.ProviderListener providerListener, BaseSdkProvider.AdCloseListener adCloseListener) {
        super(activity, posId, exParams, providerListener, adCloseListener);
    }

}
