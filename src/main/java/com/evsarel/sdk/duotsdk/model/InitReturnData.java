package com.evsarel.sdk.duotsdk.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The app's ad setup as the SDK server answers it: whether ads are on, the default sort type, the
 * networks (channels) with their keys and placement ids, and the app's ad slots.
 */
public class InitReturnData {
    public boolean channelOn;

    /** AdDispatcher.SortType typeId: 1 weight, 2 order. */
    public int sortType = 1;

    public List<Channel> channels = new ArrayList<>();

    public List<AdConfig> adConfigs = new ArrayList<>();

    public static class Channel {
        public String providerId;
        public String sdkKey;
        public String strategyConfig;
        /** SDK ad id -> the network's placement id. */
        public Map<Long, String> adIds;
    }

    public static class AdConfig {
        public long appAdId;
        /** An AdDispatcher.AdType typeId. */
        public int appAdTypeId;
        public String appAdTypeName;
        /** 1 on; 0 pending approval, 2 approval failed, 3 frozen, 4 closed, -1 abnormal. */
        public int appAdStatus;
    }

    /** The status of the ad slot, -1 for an ad id the config does not have. */
    public int getAppAdStatus(long appAdId) {
        for (AdConfig adConfig : adConfigs) {
            if (adConfig.appAdId == appAdId) {
                return adConfig.appAdStatus;
            }
        }
        return -1;
    }
}
