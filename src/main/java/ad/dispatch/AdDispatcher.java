/*
 * Routes one ad load request across a pool of ad provider channels. load either runs doLoad at
 * once or parks it on the engine until the engine is ready. doLoad checks initialization, the
 * channel switch, the pool, the numeric ad id, the server config and the ad slot status, and
 * reports and fails through the loader on each rejection. It then orders channels by the slot's
 * server strategy or by a weighted random shuffle, and drops channels with no id for this slot. A
 * ChannelRequest then tries the channels one at a time, moving on after a load or show failure.
 */
package ad.dispatch;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evsarel.sdk.duotsdk.DUOTSDK;
import com.evsarel.sdk.duotsdk.ExParams;
import com.evsarel.sdk.duotsdk.model.InitResponseData;
import com.evsarel.sdk.duotsdk.model.InitReturnData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ad.dispatch.report.AdReporter;
import ad.dispatch.util.ListUtil;
import ad.dispatch.util.Logger;
import ad.dispatch.util.WeightedRandom;

import static com.evsarel.sdk.duotsdk.model.SdkLogParams.LogType.TYPE_AD_CLICK;
import static com.evsarel.sdk.duotsdk.model.SdkLogParams.LogType.TYPE_INIT;
import static com.evsarel.sdk.duotsdk.model.SdkLogParams.LogType.TYPE_REQUEST_AD;
import static com.evsarel.sdk.duotsdk.model.SdkLogParams.LogType.TYPE_REQUEST_AD_FAILED;
import static com.evsarel.sdk.duotsdk.model.SdkLogParams.LogType.TYPE_REQUEST_AD_SUCCESS;
import static com.evsarel.sdk.duotsdk.model.SdkLogParams.LogType.TYPE_SHOW_AD_FAILED;
import static com.evsarel.sdk.duotsdk.model.SdkLogParams.LogType.TYPE_SHOW_AD_SUCCESS;

public class AdDispatcher {

    /**
     * Provider pool; doLoad reads it through config.dispatcher rather than this field, so the
     * dispatcher held by the engine is the one whose pool is used.
     */
    public List<BaseSdkProvider> channels = new ArrayList<>();

    /**
     * Server ad configs keyed by numeric slot id; doLoad rejects ids missing from the engine's
     * dispatcher map, and requestCurrent reads the type name from this instance's map for log
     * text.
     */
    public Map<Long, InitReturnData.AdConfig> adConfigs = new HashMap<>();

    /**
     * Only TYPE_WEIGHT changes order in doLoad; any other value keeps the pool order when the slot
     * has no strategy.
     */
    public enum SortType {
        TYPE_WEIGHT(1), TYPE_ORDER(2);

        public int typeId;

        SortType(int id) {
            typeId = id;
        }
    }

    public enum AdType {
        TYPE_SPLASH(1),
        TYPE_DY_INFO_FLOW(2),
        TYPE_INCENTIVE_VIDEO(3),
        TYPE_BANNER(4),
        TYPE_INSERT_SCREEN(5),
        TYPE_VIDEO_PATCH(6);

        public int typeId;

        AdType(int id) {
            typeId = id;
        }
    }

    /**
     * Defaults to weighted random ordering for slots without a server strategy.
     */
    public SortType sortType = SortType.TYPE_WEIGHT;

    public DtEngine config;

    public AdDispatcher() {
        channels.clear();
        adConfigs.clear();
    }

    public AdDispatcher setConfig(DtEngine config) {
        this.config = config;
        return this;
    }

    /**
     * Every early exit below logs, reports under channel "0" and calls onLoadFailed once before
     * returning, so a rejected request gets exactly one failure callback and no ChannelRequest.
     */
    private void doLoad(String adId, DUOTSDK.NormalDUOTAdLoader adLoader, ExParams params, Activity activity) {
        // One reporter is shared by every event of this request, including all the events later
        // raised through the ChannelRequest it is handed to.
        final AdReporter reporter = new AdReporter(config.appKey
                , config.appVersion
                , config.sdkVersion
                , config.deviceId
                , adId
                , config.userId
                , 0).setAdId(adId);
        if (config == null || config.initData == null) {
            Logger.log("没有执行初始化流程");
            reporter.report("0", TYPE_INIT.getValue(), null, null, "sdk初始化异常");
            adLoader.sdkADLifeCycle.onLoadFailed("", "没有初始化或初始化失败");
            return;
        }
        if (!config.initData.channelOn) {
            Logger.log("该渠道的广告是关闭状态");
            reporter.report("0", TYPE_REQUEST_AD_FAILED.getValue(), null, null, "应用或广告位广告状态未开启");
            adLoader.sdkADLifeCycle.onLoadFailed("", "应用或广告位广告状态未开启");
            return;
        }
        if (config.dispatcher.channels == null || config.dispatcher.channels.isEmpty()) {
            Logger.log("无可用广告渠道，请检查服务端配置或sdk依赖包是否缺失");
            reporter.report("0", TYPE_REQUEST_AD_FAILED.getValue(), null, null, "无可用广告渠道，请检查服务端配置或sdk依赖包是否缺失");
            adLoader.sdkADLifeCycle.onLoadFailed(null, "无可用广告渠道，请检查服务端配置或sdk依赖包是否缺失");
            return;
        }

        long adIdValue;
        // Long.valueOf throws on null, empty or non-numeric ids, so an id such as "abc" takes the
        // failure branch instead of reaching the status lookup.
        try {
            adIdValue = Long.valueOf(adId);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("appAdId格式异常 : " + adId);
            reporter.report("0", TYPE_REQUEST_AD_FAILED.getValue(), null, null, "appAdId格式异常");
            adLoader.sdkADLifeCycle.onLoadFailed("", "appAdId格式异常 : " + adId);
            return;
        }

        if (!config.dispatcher.adConfigs.containsKey(adIdValue)) {
            Logger.log(String.format("服务器无该广告(%s)配置", adId));
            reporter.report("0", TYPE_REQUEST_AD_FAILED.getValue(), null, null, String.format("服务器无该广告(%s)配置", adId));
            adLoader.sdkADLifeCycle.onLoadFailed(null, String.format("服务器无该广告(%s)配置", adId));
            return;
        }

        // Providers are always handed a non-null ExParams, even when the caller passed null.
        if (params == null) {
            params = new ExParams();
        }

        final int adStatus = config.initData.getAppAdStatus(adIdValue);
        // Statuses 0, 2, 3, 4 and -1 each reject with their own message; any other value,
        // including 1, falls through to channel selection.
        switch (adStatus) {
            case 0:
                Logger.log("广告位待审批状态");
                reporter.report("0", TYPE_REQUEST_AD_FAILED.getValue(), null, null, "广告位待审批状态");
                adLoader.sdkADLifeCycle.onLoadFailed("", "广告位待审批状态");
                return;
            case 2:
                Logger.log("广告位审批失败状态");
                reporter.report("0", TYPE_REQUEST_AD_FAILED.getValue(), null, null, "广告位审批失败状态");
                adLoader.sdkADLifeCycle.onLoadFailed("", "广告位审批失败状态");
                return;
            case 3:
                Logger.log("广告位冻结状态");
                reporter.report("0", TYPE_REQUEST_AD_FAILED.getValue(), null, null, "广告位冻结状态");
                adLoader.sdkADLifeCycle.onLoadFailed("", "广告位冻结状态");
                return;
            case 4:
                Logger.log("广告位关闭状态");
                reporter.report("0", TYPE_REQUEST_AD_FAILED.getValue(), null, null, "广告位关闭状态");
                adLoader.sdkADLifeCycle.onLoadFailed("", "广告位关闭状态");
                return;
            case -1:
                Logger.log("广告位异常");
                reporter.report("0", TYPE_REQUEST_AD_FAILED.getValue(), null, null, "广告位异常");
                adLoader.sdkADLifeCycle.onLoadFailed("", "广告位异常");
                return;
            default:
                break;
        }

        // Filled with nulls to the pool's size because Collections.copy needs a destination at
        // least as long as the source; the strategy branch clears it before adding.
        List<BaseSdkProvider> todoChannels = new ArrayList<>(Arrays.asList(new BaseSdkProvider[config.dispatcher.channels.size()]));

        final InitResponseData.AdInfo adInfo = config.adInfos.get(adId);
        //服务器下发的广告位排序策略
        if (adInfo != null && !TextUtils.isEmpty(adInfo.strategy)) {
            //优先使用广告位策略
            Logger.log("按广告位策略 : " + adInfo.strategy);
            todoChannels.clear();
            // Strategy entries are matched to installed providers by providerId, so the strategy's
            // order is kept but entries with no installed provider are dropped.
            Map<String, BaseSdkProvider> channelMap = ListUtil.toMap(config.dispatcher.channels, c -> c.providerId);
            for (BaseSdkProvider orderChannel : adInfo.sortedChannels(this)) {
                final BaseSdkProvider realChannel = channelMap.get(orderChannel.providerId);
                if (realChannel != null) {
                    todoChannels.add(realChannel);
                }
            }
        } else {
            Collections.copy(todoChannels, config.dispatcher.channels);
            //默认配比
            if (config.dispatcher.sortType == SortType.TYPE_WEIGHT) {
                // sortByWeight also drops channels whose strategyConfig is empty, "0", unparsable
                // or zero, so this list can shrink here.
                todoChannels = sortByWeight(todoChannels);
                Logger.log("按比例");
            }
        }
        //按广告id再次筛选
        for (Iterator<BaseSdkProvider> it = todoChannels.iterator(); it.hasNext(); ) {
            BaseSdkProvider channel = it.next();
            if (TextUtils.isEmpty(channel.adIds.get(adIdValue))) {
                it.remove();
            }
        }

        Logger.log("本次有效渠道 : " + Arrays.toString(todoChannels.toArray()));
        // Filtering can empty a non-empty pool, so this check is separate from the earlier pool
        // check.
        if (todoChannels.isEmpty()) {
            reporter.report("0", TYPE_REQUEST_AD_FAILED.getValue(), null, null, "无可用广告渠道，请检查服务端配置或sdk依赖包是否缺失");
            adLoader.sdkADLifeCycle.onLoadFailed(null, "无可用广告渠道，请检查服务端配置或sdk依赖包是否缺失");
            return;
        }

        //依次请求各渠道
        ChannelRequest requestor = new ChannelRequest(activity, adIdValue, params, adLoader, todoChannels.iterator(), reporter);
        requestor.requestNext();
    }

    /**
     * Holds the state of one load request: the remaining channel iterator, the channel being
     * tried, and the listener role for both load results and ad lifecycle events.
     */
    public class ChannelRequest implements BaseSdkProvider.ProviderListener, BaseSdkProvider.AdCloseListener {

        public Activity activity;
        public String channelName;
        public String adTypeName;
        public long adId;
        public ExParams params;
        public DUOTSDK.NormalDUOTAdLoader loader;
        public Iterator<BaseSdkProvider> channelIterator;
        /**
         * Set on a successful load; the loader keeps this whole request in adLoaderHolder so the
         * result stays reachable after loading.
         */
        public ViewCallback adResult;
        public BaseSdkProvider currentChannel = null;
        /**
         * Main-looper handler, so the timeout re-request runs on the UI thread.
         */
        public Handler handler = new Handler(Looper.getMainLooper());

        public AdReporter reporter;

        public boolean isInFlutter = false;
        /**
         * Cleared after the timeout is first posted, so at most one timeout is scheduled per
         * request.
         */
        public boolean firstRequest = true;

        public ChannelRequest(Activity activity,
                              long adId,
                              ExParams params,
                              DUOTSDK.NormalDUOTAdLoader loader,
                              Iterator<BaseSdkProvider> iterator, AdReporter reporter) {
            this.activity = activity;
            this.adId = adId;
            this.params = params;
            this.loader = loader;
            this.channelIterator = iterator;
            this.reporter = reporter;
            // Reads an engine parameter; when it is absent, the request behaves as outside
            // Flutter.
            final Object inFlutter = config.getParam("isInFlutter");
            if (inFlutter != null) {
                isInFlutter = (boolean) inFlutter;
            }
        }

        /**
         * Re-requests the channel currently being tried, not the next one.
         */
        public Runnable timeoutTask = () -> {
            onTimeout();
        };

        @Override
        public void onAdReady(ViewCallback result) {
            // Cancels any pending timeout so a late success does not trigger a second request to
            // the same channel.
            handler.removeCallbacks(timeoutTask);

            Logger.log(String.format("渠道(%s)请求%s类型广告(%s)成功", channelName, adTypeName, adId));
            reporter.report(channelName, TYPE_REQUEST_AD_SUCCESS.getValue(), null, null, null);

            adResult = result;
            loader.adLoaderHolder = this;
            loader.sdkADLifeCycle.onLoadSuccess();
        }

        @Override
        public void onAdResult(Object tag, String errorCode, String errorMsg) {//请求result
            handler.removeCallbacks(timeoutTask);

            Logger.log(String.format("渠道(%s)请求%s类型广告(%s)失败, errorCode : %s, errorMsg : %s", channelName, adTypeName, adId, errorCode, errorMsg));
            reporter.report(channelName, TYPE_REQUEST_AD_FAILED.getValue(), tag, errorCode, errorMsg);

            // Falls through to the next channel; the loader hears of the failure only after the
            // last channel fails, and then with that channel's code and message.
            if (channelIterator.hasNext()) {
                requestNext();
            } else {
                if (loader != null) {
                    loader.sdkADLifeCycle.onLoadFailed(errorCode, errorMsg);
                }
            }
        }

        public void startRequest() {
            Logger.log(String.format("渠道(%s)开始请求%s类型广告(%s)", channelName, adTypeName, adId));
            reporter.report(channelName, TYPE_REQUEST_AD.getValue(), null, null, null);
            //flutter环境下渠道"2"的首次请求设超时，超时后重新请求当前渠道
            if (isInFlutter && "2".equals(channelName) && firstRequest) {
                handler.postDelayed(timeoutTask, 1500);
                firstRequest = false;
            }
        }

        public final void requestCurrent() {
            channelName = currentChannel == null ? "" : currentChannel.providerId;

            // An id absent from the map gives an empty type name, which affects only log text.
            adTypeName = adConfigs.containsKey(adId) ? adConfigs.get(adId).appAdTypeName : "";
            startRequest();
            // This request is passed as both the result listener and the close listener.
            currentChannel.initWithActivity(activity, adId, params, this, this);
        }

        public void requestNext() {
            // Callers must ensure the iterator has a next element; the failure paths check hasNext
            // first.
            currentChannel = channelIterator.next();
            requestCurrent();
        }

        @Override
        public void onAdClosed() {
            if (loader != null) {
                loader.sdkADLifeCycle.onAdClosed();
            }
        }

        @Override
        public void onShowFailed(String errorCode, String errorMsg) {
            Logger.log(String.format("渠道(%s)展示%s类型广告(%s)失败,errorCode : %s, errorMsg : %s", channelName, adTypeName, adId, errorCode, errorMsg));
            reporter.report(channelName, TYPE_SHOW_AD_FAILED.getValue(), null, errorCode, errorMsg);
            // A show failure starts loading the next channel; the loader gets onShowFailed only
            // when no channels remain.
            if (channelIterator.hasNext()) {
                requestNext();
                return;
            }
            if (loader != null) {
                loader.sdkADLifeCycle.onShowFailed(errorCode, errorMsg);
            }
        }

        @Override
        public void onShowSuccess() {
            Logger.log(String.format("渠道(%s)展示%s类型广告(%s)成功", channelName, adTypeName, adId));
            reporter.report(channelName, TYPE_SHOW_AD_SUCCESS.getValue(), null, null, null);
            if (loader != null) {
                loader.sdkADLifeCycle.onShowSuccess();
            }
        }

        @Override
        public void startDown() {
            if (loader != null) {
                loader.sdkADLifeCycle.startDown();
            }
        }

        @Override
        public void onAdStart() {
            // A provider's ad start is reported and forwarded as a click event.
            Logger.log(String.format("渠道(%s)%s类型广告(%s)点击", channelName, adTypeName, adId));
            reporter.report(channelName, TYPE_AD_CLICK.getValue(), null, null, null);
            if (loader != null) {
                loader.sdkADLifeCycle.onAdClicked();
            }
        }

        private void onTimeout() {
            requestCurrent();
        }
    }

    /**
     * Synchronized so that concurrent calls do not interleave their checks and their assignment of
     * the pending load.
     */
    public synchronized void load(Activity activity,
                                  String adId,
                                  ExParams params, DUOTSDK.NormalDUOTAdLoader loader) {

        if (!config.initialized) {
            Logger.log("请先调用sdk初始化方法");
            loader.sdkADLifeCycle.onLoadFailed("", "请先调用sdk初始化方法");
        } else {
            Runnable toDo = () -> doLoad(adId, loader, params, activity);

            if (config.ready) {
                toDo.run();
            } else {
                // Only one pending load is kept; a second call before the engine is ready replaces
                // the first.
                config.pendingLoad = toDo;
            }
        }
    }

    /**
     * Builds a new list of channels with a positive numeric strategyConfig in a weighted random
     * order. Each kept provider's priority field is overwritten, first with the parsed value and
     * then with its percentage of the sum. Example: "30", "10", "0" and "x" keep the first two,
     * sum 40, weights [75, 25].
     */
    public List<BaseSdkProvider> sortByWeight(List<BaseSdkProvider> channels) {
        List<BaseSdkProvider> ret = new ArrayList<>();
        float sum = 0;

        for (BaseSdkProvider c : channels) {
            if (TextUtils.isEmpty(c.strategyConfig) || "0".equals(c.strategyConfig)) continue;
            c.priority = 0;
            try {
                // A parse failure leaves priority at 0, so the channel is skipped by the next
                // check.
                c.priority = Float.valueOf(c.strategyConfig);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (c.priority == 0) continue;
            sum += c.priority;
            ret.add(c);
        }
        if (ret.isEmpty()) {
            return ret;
        }
        int count = ret.size();
        if (count == 1) {
            // A single survivor is returned unshuffled.
            return ret;
        }
        int[] weights = new int[count];
        for (int i = 0; i < count; i++) {
            ret.get(i).priority = (ret.get(i).priority / sum) * 100;
            // The cast truncates, so 33.33 becomes 33 and the weights may sum to less than 100.
            weights[i] = (int) ret.get(i).priority;
        }

        int[] order = WeightedRandom.weightedOrder(weights);
        // Snapshot of ret, because ret is cleared and then rebuilt from the indices in order.
        List<BaseSdkProvider> temp = new ArrayList<>(Arrays.asList(new BaseSdkProvider[ret.size()]));
        Collections.copy(temp, ret);
        ret.clear();
        for (int index : order) {
            ret.add(temp.get(index));
        }

        return ret;
    }

    /**
     * Sorts the given list in place, ascending by numeric strategyConfig, treating unparsable
     * values as 0.
     */
    public void sortByValue(List<BaseSdkProvider> channels) {
        Collections.sort(channels, new Comparator<BaseSdkProvider>() {
            public float toFloat(String val) {
                float ret = 0;
                try {
                    ret = Float.valueOf(val);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return ret;
            }

            @Override
            public int compare(BaseSdkProvider g1, BaseSdkProvider g2) {
                Float u1 = toFloat(g1.strategyConfig);
                Float u2 = toFloat(g2.strategyConfig);
                if (u1.floatValue() == u2.floatValue()) {
                    return 0;
                } else if (u1 < u2) {
                    return -1;
                } else {
                    return 1;
                }
            }
        });
    }
}
