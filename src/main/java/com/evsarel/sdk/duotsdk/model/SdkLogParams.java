package com.evsarel.sdk.duotsdk.model;

/**
 * One log sent to the SDK server's report endpoint.
 */
public class SdkLogParams {
    public String appKey;
    public String appVersion;
    public String sdkVersion;
    public String deviceId;
    public String appAdId;
    public String userId;
    public int platform;
    /** Provider id of the channel, "0" when none. */
    public String channel;
    /** A LogType value. */
    public int type;
    public String tag;
    public String errorCode;
    public String errorMsg;
    public long timestamp;

    /**
     * Logs carry getValue() rather than ordinal(), so the numbers sent come from these arguments,
     * not from the order of declaration.
     */
    public enum LogType {
        TYPE_INIT(1),
        TYPE_REQUEST_AD(2),
        TYPE_REQUEST_AD_SUCCESS(3),
        TYPE_REQUEST_AD_FAILED(4),
        TYPE_SHOW_AD_SUCCESS(5),
        TYPE_SHOW_AD_FAILED(6),
        TYPE_AD_CLICK(7);

        private final int value;

        LogType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
