package ad.dispatch;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.evsarel.sdk.duotsdk.ExParams;

/**
 * Base of the network helpers: keeps what one ad request needs and watches the lifecycle of the
 * activity it loads for, so a helper can let go of its ad when that activity is destroyed.
 */
public class ActivityWatcher implements Application.ActivityLifecycleCallbacks {

    public Activity activity;

    /** The network's placement id for this request. */
    public String placementId;

    public ExParams params;

    public BaseSdkProvider.ProviderListener listener;

    public BaseSdkProvider.AdCloseListener callback;

    public ActivityWatcher(Activity activity, String placementId, ExParams params,
                           BaseSdkProvider.ProviderListener listener, BaseSdkProvider.AdCloseListener callback) {
        this.activity = activity;
        this.placementId = placementId;
        this.params = params;
        this.listener = listener;
        this.callback = callback;
        if (activity != null) {
            activity.getApplication().registerActivityLifecycleCallbacks(this);
        }
    }

    /**
     * Starts the request; helpers that load in two steps override it.
     */
    public void fetchAd() {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity == this.activity) {
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
