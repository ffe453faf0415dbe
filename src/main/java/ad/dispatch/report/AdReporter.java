package ad.dispatch.report;

import com.evsarel.sdk.duotsdk.DUOTSDK;
import com.evsarel.sdk.duotsdk.model.SdkLogParams;
import com.google.gson.Gson;

import ad.dispatch.util.Logger;
import app.sdk.ad.dispatch.task.BackgroundTask;
import app.sdk.ad.dispatch.util.HttpUtils;

/**
 * Sends one ad request's events (request, success, failure, show, click) to the SDK server, each
 * as one JSON log in the background.
 */
public class AdReporter {
    public static final String REPORT_URL = DUOTSDK.BASE_URL + "/sdk_log/report";

    public String appKey;
    public String appVersion;
    public String sdkVersion;
    public String deviceId;
    public String adId;
    public String userId;
    public int platform;

    public AdReporter(String appKey, String appVersion, String sdkVersion, String deviceId, String adId, String userId, int platform) {
        this.appKey = appKey;
        this.appVersion = appVersion;
        this.sdkVersion = sdkVersion;
        this.deviceId = deviceId;
        this.adId = adId;
        this.userId = userId;
        this.platform = platform;
    }

    public AdReporter setAdId(String adId) {
        this.adId = adId;
        return this;
    }

    /** The log of one event for the channel named by its provider id ("0": none chosen yet). */
    public SdkLogParams build(String channel, int type, Object tag, String errorCode, String errorMsg) {
        SdkLogParams log = new SdkLogParams();
        log.appKey = appKey;
        log.appVersion = appVersion;
        log.sdkVersion = sdkVersion;
        log.deviceId = deviceId;
        log.appAdId = adId;
        log.userId = userId;
        log.platform = platform;
        log.channel = channel;
        log.type = type;
        log.tag = tag == null ? null : String.valueOf(tag);
        log.errorCode = errorCode;
        log.errorMsg = errorMsg;
        log.timestamp = System.currentTimeMillis();
        return log;
    }

    public void report(String channel, int type, Object tag, String errorCode, String errorMsg) {
        final String body = new Gson().toJson(build(channel, type, tag, errorCode, errorMsg));
        new BackgroundTask<Void, Void, String>() {
            @Override
            public String doInBackground(Void... voids) {
                try {
                    return HttpUtils.post(REPORT_URL, body);
                } catch (Exception e) {
                    Logger.warn("report failed : " + e);
                }
                return null;
            }
        }.execute();
    }
}
