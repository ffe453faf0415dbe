/*
 * Loads one native express ad for a placement, waits for the caller to supply a container, then
 * places and renders the ad there. The constructor creates the NativeExpressAD at the configured
 * dp width. loadAd applies optional video settings from the activity's intent and requests a
 * single ad, and onADLoaded hands the listener a callback that stores the container and calls
 * showAd. showAd and the media listener share adView, container and videoCached, so with
 * videoCached set the add-and-render step can wait until onVideoCached. Render results, clicks,
 * closes and load failures are forwarded to the listeners.
 */
package app.ads;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.evsarel.sdk.duotsdk.ExParams;
import com.google.gson.Gson;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeExpressMediaListener;
import com.qq.e.comm.compliance.DownloadConfirmCallBack;
import com.qq.e.comm.constants.LoadAdParams;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ad.dispatch.ActivityWatcher;
import ad.dispatch.BaseSdkProvider;
import ad.dispatch.util.download.DownloadConfirmFactory;

public class InfoFlowAdHelper extends ActivityWatcher implements NativeExpressAD.NativeExpressADListener {
    public static final String TAG = InfoFlowAdHelper.class.getName();
    public NativeExpressADView adView;
    /**
     * When true for a pattern-type-2 ad, showAd preloads instead of adding the view and leaves
     * that to onVideoCached; showAd resets it to false for any other ad type.
     */
    public boolean videoCached;
    public ViewGroup container;
    public boolean confirmDownload = true;
    public NativeExpressAD nativeAd;

    public NativeExpressMediaListener mediaListener = new NativeExpressMediaListener() {
        @Override
        public void onVideoInit(NativeExpressADView view) {
        }

        @Override
        public void onVideoLoading(NativeExpressADView view) {
        }

        @Override
        public void onVideoReady(NativeExpressADView view, long videoDuration) {
        }

        @Override
        public void onVideoPageOpen(NativeExpressADView view) {
        }

        @Override
        public void onVideoPageClose(NativeExpressADView view) {
        }

        @Override
        public void onVideoStart(NativeExpressADView view) {
        }

        @Override
        public void onVideoPause(NativeExpressADView view) {
        }

        @Override
        public void onVideoError(NativeExpressADView view, AdError error) {
        }

        @Override
        public void onVideoComplete(NativeExpressADView view) {
        }

        @Override
        public void onVideoCached(NativeExpressADView view) {
            // This is the deferred path: showAd preloaded the video instead of adding the view, so
            // the view is added and rendered here once the video is cached.
            if (videoCached && adView != null) {
                if (container != null && container.getChildCount() > 0)
                    container.removeAllViews();
                container.addView(adView);
                adView.render();
            }
        }
    };

    public InfoFlowAdHelper(
            Activity pActivity,
            String posId,
            ExParams setting,
            BaseSdkProvider.ProviderListener listener,
            BaseSdkProvider.AdCloseListener callback
    ) {
        super(pActivity, posId, setting, listener, callback);

        // setting must be non-null, since its viewDpWidth is read directly. The width is truncated
        // to whole dp, and AUTO_HEIGHT leaves the height to the SDK.
        createNativeAd(pActivity, posId, setting.viewDpWidth);
    }

    /**
     * Returns null, meaning the SDK defaults stay, when there is no intent or its none_option
     * extra is true. Otherwise it reads network (default 1), mute (default true) and
     * detail_page_muted (default false) from the intent extras.
     */
    public static VideoOption buildVideoOption(Intent pIntent){
        if(pIntent == null){
            return null;
        }

        boolean noOption = pIntent.getBooleanExtra("none_option", false);
        if(noOption){
            return null;
        }

        int autoPlayPolicy = pIntent.getIntExtra("network", 1);
        boolean autoPlayMuted = pIntent.getBooleanExtra("mute", true);
        boolean detailPageMuted = pIntent.getBooleanExtra("detail_page_muted", false);

        VideoOption.Builder builder = new VideoOption.Builder();
        builder.setAutoPlayPolicy(autoPlayPolicy);
        builder.setAutoPlayMuted(autoPlayMuted);
        builder.setDetailPageMuted(detailPageMuted);
        return builder.build();
    }

    public void loadAd(){
        try {
            Intent intent = activity.getIntent();

            VideoOption videoOption = buildVideoOption(intent);
            if(videoOption != null){
                nativeAd.setVideoOption(videoOption);
            }

            Map<String, String> map = new HashMap<>();
            map.put("custom_key", "native_express");

            LoadAdParams params = new LoadAdParams();
            params.setDevExtra(map);

            // Requests exactly one ad; showAd only ever uses the first element of the list that
            // comes back.
            nativeAd.loadAD(1, params);
        } catch (NumberFormatException e) {
            e.printStackTrace();

            listener.onAdResult(null, null, "请输入合法的宽高数值");
        }
    }

    public final void showAd(List<NativeExpressADView> adList) {
        // Any previously shown view is destroyed before the new one replaces it. The container is
        // made visible and emptied, so it ends up holding only the new ad.
        if (adView != null)
            adView.destroy();

        if(container != null && container.getVisibility() != View.VISIBLE){
            container.setVisibility(View.VISIBLE);
        }

        if (container != null && container.getChildCount() > 0)
            container.removeAllViews();

        adView = adList.get(0);
        adView.setDownloadConfirmListener(confirmDownload?
                DownloadConfirmFactory.create(new DownloadConfirmCallBack() {
                    @Override
                    public void onConfirm() {
                        if (callback != null)
                            callback.startDown();
                    }

                    @Override
                    public void onCancel() {

                    }
                })
                :
                (pTargetActivity, nConfirmCallBackMark, pADInfoDescription, pConfirmCallBack) -> {
            pConfirmCallBack.onConfirm();
        });
        // For ads whose pattern type is 2, the media listener is attached, and with videoCached
        // set the video is preloaded so onVideoCached adds the view later. Any other type clears
        // videoCached, so the view is added and rendered right away.
        if (adView.getBoundData().getAdPatternType() == 2) {
            adView.setMediaListener(mediaListener);
            if (videoCached) {
                adView.preloadVideo();
            }
        } else {
            videoCached = false;
        }
        if (!videoCached) {
            container.addView(adView);
            adView.render();
        }
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> list) {
        Log.i(TAG, "onADLoaded: " + list.size());

        // The list is captured in the lambda, so the ad is shown only when the listener supplies a
        // container, not as soon as loading finishes.
        listener.onAdReady((pContainer, pExtra) -> {
            InfoFlowAdHelper.this.container = pContainer;
            showAd(list);
        });
    }

    @Override
    public void onRenderFail(NativeExpressADView adView) {
        listener.onShowFailed("null", "渲染广告失败");
    }

    @Override
    public void onRenderSuccess(NativeExpressADView adView) {
        listener.onShowSuccess();
    }

    @Override
    public void onADExposure(NativeExpressADView adView) {

    }

    @Override
    public void onADClicked(NativeExpressADView adView) {
        listener.onAdStart();
    }

    @Override
    public void onADClosed(NativeExpressADView adView) {
        if (this.callback != null) {
            this.callback.onAdClosed();
        }

        // After the close callback is notified, the container is emptied and the closed view
        // destroyed.
        if (container != null && container.getChildCount() > 0)
            container.removeAllViews();

        adView.destroy();
    }

    @Override
    public void onADLeftApplication(NativeExpressADView adView) {

    }

    @Override
    public void onNoAD(AdError error) {
        Map<String, Object> params = new HashMap<>();
        params.put("posId", placementId);

        listener.onAdResult(new Gson().toJson(params), error.getErrorCode() + "", error.getErrorMsg());
    }

    public InfoFlowAdHelper setConfirmDownload(boolean flag){
        confirmDownload = flag;
        return this;
    }

    public void createNativeAd(Activity pActivity, String posId, float dpWidth){
        nativeAd = new NativeExpressAD(
                pActivity,
                new ADSize((int) dpWidth, ADSize.AUTO_HEIGHT),
                posId,
                this
        );
    }
}
