package ad.dispatch;

import android.app.Activity;
import android.app.Application;

import com.evsarel.sdk.duotsdk.DUOTSDK;
import com.evsarel.sdk.duotsdk.ExParams;
import com.evsarel.sdk.duotsdk.model.InitReturnData;

import java.util.HashMap;
import java.util.Map;

/**
 * One ad network in the dispatcher. DUOTSDK fills the fields from the server config and calls
 * initWithApplication; AdDispatcher calls initWithActivity to load one ad.
 */
public class BaseSdkProvider {

    public String providerId;

    /** The network's app id / key. */
    public String sdkKey;

    /** Weight or order value, as the dispatcher's sort type reads it. */
    public String strategyConfig;

    public float priority;

    /** The SDK's ad id -> this network's placement id. */
    public Map<Long, String> adIds = new HashMap<>();

    public Map<Long, InitReturnData.AdConfig> adConfigs = new HashMap<>();

    public boolean ready = false;

    public interface ProviderListener {
        void onAdReady(ViewCallback result);

        void onAdResult(Object tag, String errorCode, String errorMsg);

        void onShowFailed(String errorCode, String errorMsg);

        void onShowSuccess();

        void onAdStart();
    }

    public interface AdCloseListener {
        void onAdClosed();

        void startDown();
    }

    public void initWithApplication(Application context, ResultCallback callback) {
    }

    public void initWithActivity(Activity activity, long adId, ExParams params, ProviderListener listener, AdCloseListener callback) {
    }

    /**
     * Answers the init result: ready or not.
     */
    public void requestLoad(ResultCallback callback) {
        callback.onResult(ready ? Readiness.READY : Readiness.NOT_READY, null, null);
    }

    public boolean isDownCheckEnabled() {
        return DUOTSDK.sdkConfig.downCheck;
    }

    @Override
    public String toString() {
        return providerId;
    }
}
