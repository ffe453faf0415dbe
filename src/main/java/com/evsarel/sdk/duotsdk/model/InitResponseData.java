package com.evsarel.sdk.duotsdk.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ad.dispatch.AdDispatcher;
import ad.dispatch.BaseSdkProvider;

/**
 * The SDK server's answer to init: code 0 with the app's data and the slots that carry their own
 * channel strategy, or an error code and message.
 */
public class InitResponseData {
    /**
     * 0 means success; onConfig treats any other code, or a missing data, as a failed init.
     */
    public int code;

    public String msg;

    public InitReturnData data;

    /**
     * Gson keeps the field initialisers of a class with a no-arg constructor, so a response
     * without adInfos leaves this list empty rather than null.
     */
    public List<AdInfo> adInfos = new ArrayList<>();

    /**
     * A slot's own strategy: the sort type ("1" weight, "2" order) and each channel's weight or
     * order value, by provider id.
     */
    public static class AdInfo {
        public String appAdId;

        public String strategy;

        /**
         * A LinkedHashMap keeps the channels in the order the JSON lists them.
         */
        public Map<String, String> channels = new LinkedHashMap<>();

        /**
         * The slot's channels as the strategy orders them: by weight (channels with no weight
         * dropped), else ascending by order value.
         */
        public List<BaseSdkProvider> sortedChannels(AdDispatcher dispatcher) {
            List<BaseSdkProvider> list = new ArrayList<>();
            for (Map.Entry<String, String> entry : channels.entrySet()) {
                // These are fresh providers that carry only the id and the strategy value; they
                // are not the initialised networks.
                BaseSdkProvider channel = new BaseSdkProvider();
                channel.providerId = entry.getKey();
                channel.strategyConfig = entry.getValue();
                list.add(channel);
            }
            // Any strategy other than the weight id, null included, sorts by value.
            if (String.valueOf(AdDispatcher.SortType.TYPE_WEIGHT.typeId).equals(strategy)) {
                return dispatcher.sortByWeight(list);
            }
            dispatcher.sortByValue(list);
            return list;
        }
    }
}
