package ad.dispatch;

import android.view.ViewGroup;

/**
 * Handed over by a provider when its ad has loaded; calling it shows the ad in the given container
 * (null for ads that take the whole screen) with the caller's callback object (a
 * DUOTSDK.SplashAdCallback, RewardVideoAdCallback or FullVideoAdCallback, or null).
 */
public interface ViewCallback {
    void show(ViewGroup container, Object callback);
}
