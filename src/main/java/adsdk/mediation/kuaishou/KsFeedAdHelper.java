/*
 * Loads one Kuaishou feed ad and shows it inside a wrapper view added to the caller's host; the
 * provider uses it for both info-flow and banner slots. load builds a scene from the placement id
 * and a width in pixels. On success it stores the first ad and registers a show action with the
 * listener. That action adds a FrameLayout to the host, stores it as container and calls
 * renderFeedView, which wires show and click events to the listener and puts the ad's view inside.
 * Removing children from the wrapper reports the ad closed and detaches the wrapper.
 */
package adsdk.mediation.kuaishou;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.evsarel.sdk.duotsdk.ExParams;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsAdVideoPlayConfig;
import com.kwad.sdk.api.KsFeedAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;

import java.util.List;

import ad.dispatch.ActivityWatcher;
import ad.dispatch.BaseSdkProvider;

import ad.dispatch.sdk.provider.util.AdPositionUtil;

/**
 * 快手信息流/Banner广告
 */

public class KsFeedAdHelper extends ActivityWatcher {
    /**
     * Set only by a successful load; renderFeedView reads it without a null check, so it must run
     * after load has filled it.
     */
    public KsFeedAd feedAd;
    /**
     * The FrameLayout wrapper added to the host, not the host itself; it is null until the show
     * action runs.
     */
    public ViewGroup container;

    public KsFeedAdHelper(
            Activity activity,
            String adId,
            ExParams params,
            BaseSdkProvider.ProviderListener listener,
            BaseSdkProvider.AdCloseListener callback) {
        super(activity, adId, params, listener, callback);
    }

    public void load() {
        // The position id is the network's placement id the helper was created with.
        KsScene.Builder builder = new KsScene.Builder(AdPositionUtil.parsePosId(placementId));
        builder.setBackUrl("ksad://returnback");
        builder.adNum(1);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Defaults to the full screen width in pixels.
        int width = metrics.widthPixels;
        if (params.viewDpWidth > 0){
            // A positive viewDpWidth is converted from dp to pixels using the screen density, e.g.
            // 300 dp at density 3.0 gives 900 px; zero or a negative value keeps the screen width.
            width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,params.viewDpWidth, metrics);
        }
        builder.width(width);
        KsScene scene = builder.build();
        KsAdSDK.getLoadManager().loadConfigFeedAd(scene, new KsLoadManager.FeedAdListener() {
            @Override
            public void onError(int code, String msg) {
                // The numeric error code is passed as a string, with no ad.
                listener.onAdResult(null, "" + code,msg);
            }

            @Override
            public void onFeedAdLoad(@Nullable List<KsFeedAd> adList) {
                // A null or empty list is reported as a failed load with a null code.
                if (adList == null || adList.isEmpty()){
                    listener.onAdResult(null,null,"广告数据为空");
                    return;
                }
                feedAd = adList.get(0);
                // Nothing is shown yet; the ad is rendered only when the dispatcher invokes this
                // action with a host view.
                listener.onAdReady((host, tag) -> {
                    FrameLayout frameLayout = new FrameLayout(host.getContext()) {
                        // Runs after any child removal, so clearing the wrapper or removing the
                        // feed view from it counts as closing the ad: the close callback fires and
                        // the wrapper removes itself from its parent.
                        public final void notifyClosed() {
                            if (KsFeedAdHelper.this.callback != null) {
                                KsFeedAdHelper.this.callback.onAdClosed();
                            }
                            // This assumes the wrapper still has a parent. It was added to
                            // host before this could run.
                            if (KsFeedAdHelper.this.container != null) {
                                ((ViewGroup) KsFeedAdHelper.this.container.getParent()).removeView(KsFeedAdHelper.this.container);
                            }
                        }

                        @Override
                        public void removeAllViews() {
                            super.removeAllViews();
                            notifyClosed();
                        }

                        @Override
                        public void removeView(View view) {
                            super.removeView(view);
                            notifyClosed();
                        }
                    };
                    // The wrapper must be attached and stored before renderFeedView, which reports
                    // onShowFailed when container is null.
                    host.addView(frameLayout);
                    KsFeedAdHelper.this.container = frameLayout;
                    renderFeedView();
                });
            }
        });
    }

    public final void renderFeedView() {
        if (container == null) {
            listener.onShowFailed(null, "广告父view容器不能为空!");
            return;
        }
        feedAd.setAdInteractionListener(new KsFeedAd.AdInteractionListener() {
            @Override
            public void onAdClicked() {
                // A click is reported as onAdStart; dislike and download-dialog events are
                // ignored.
                listener.onAdStart();
            }

            @Override
            public void onAdShow() {
                listener.onShowSuccess();
            }

            @Override
            public void onDislikeClicked() {

            }

            @Override
            public void onDownloadTipsDialogDismiss() {

            }

            @Override
            public void onDownloadTipsDialogShow() {

            }
        });
        KsAdVideoPlayConfig videoPlayConfig = new KsAdVideoPlayConfig.Builder()
                .dataFlowAutoStart(true)
                .videoSoundEnable(false)
                .videoAutoPlayType(3)
                .build();
        feedAd.setVideoPlayConfig(videoPlayConfig);
        View feedView = feedAd.getFeedView(activity);
        // Any earlier child is cleared so the wrapper holds a single feed view; this goes through
        // the overridden removeAllViews, so it also runs notifyClosed.
        if (container != null && container.getChildCount() > 0) {
            container.removeAllViews();
        }
        container.addView(feedView);
    }
}
