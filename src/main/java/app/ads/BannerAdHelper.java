/*
 * Loads one banner from the ad SDK for a placement and hands it to the caller's container once it
 * arrives. loadBanner creates the banner view and starts loading. Each onADReceive sets how
 * downloads are confirmed, and the first one passes attachBanner to the listener, which places the
 * view in a container sized by buildLayoutParams. The flags containerReady, exposureReported and
 * errorReported let readiness, exposure and the no-ad error each reach the listener at most once
 * per helper, while closes and clicks are forwarded every time.
 */
package app.ads;

import android.app.Activity;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.Display;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evsarel.sdk.duotsdk.DUOTSDK;
import com.evsarel.sdk.duotsdk.ExParams;
import com.google.gson.Gson;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.compliance.DownloadConfirmCallBack;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;

import ad.dispatch.ActivityWatcher;
import ad.dispatch.BaseSdkProvider;
import ad.dispatch.util.download.DownloadConfirmFactory;

public class BannerAdHelper extends ActivityWatcher implements UnifiedBannerADListener {
    public UnifiedBannerView bannerView;
    public ViewGroup container;
    public boolean confirmDownload = true;
    public boolean errorReported = false;
    public boolean containerReady = false;
    public boolean exposureReported = false;

    public BannerAdHelper(
            Activity pActivity,
            String posId,
            ExParams setting,
            BaseSdkProvider.ProviderListener listener,
            BaseSdkProvider.AdCloseListener callback
    ) {
        super(pActivity, posId, setting, listener, callback);
    }

    public final FrameLayout.LayoutParams buildLayoutParams(){
        Display display = activity.getWindowManager().getDefaultDisplay();

        Point point = new Point();
        display.getSize(point);

        int width = point.x;
        // Width is the full display width in pixels unless params.viewDpWidth is positive, in
        // which case that dp value is converted with the app's display density. For example, 320
        // dp at density 3.0 gives 960 px, and a height of round(960 / 6.4) = 150 px.
        if(params != null && params.viewDpWidth > 0){
            width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, params.viewDpWidth, DUOTSDK.getApplication().getResources().getDisplayMetrics());
        }

        // 横幅按 6.4:1 的宽高比计算高度
        int height = Math.round(width / 6.4f);
        return new FrameLayout.LayoutParams(width, height);
    }

    private void attachBanner(ViewGroup pContainer, Object pExtra){
        container = pContainer;

        // Earlier children are removed first, so the container ends up holding only this banner.
        container.removeAllViews();
        container.addView(bannerView, buildLayoutParams());
    }

    public final UnifiedBannerView getBannerView(String posId) {
        // An existing banner view is reused, so repeated loadBanner calls reload the same view
        // instead of creating another.
        if(bannerView != null){
            return bannerView;
        }

        if (bannerView != null) {
            container.removeView(bannerView);
            bannerView.destroy();
        }

        bannerView = new UnifiedBannerView(activity, posId, this);
        return bannerView;
    }

    public void loadBanner(){
        getBannerView(placementId).loadAD();
    }

    @Override
    public void onADReceive() {
        // With confirmDownload on, downloads pass through the confirmation built by
        // DownloadConfirmFactory, and callback.startDown fires only on confirm. With it off, the
        // lambda confirms at once without involving callback.
        bannerView.setDownloadConfirmListener(confirmDownload?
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

        if (containerReady) {
            return;
        }

        listener.onAdReady(this::attachBanner);
        containerReady = true;
    }

    @Override
    public void onADExposure() {
        if (exposureReported) {
            return;
        }

        listener.onShowSuccess();
        exposureReported = true;
    }

    @Override
    public void onADClosed() {
        if (this.callback != null) {
            this.callback.onAdClosed();
        }
    }

    @Override
    public void onADClicked() {
        listener.onAdStart();
    }

    @Override
    public void onADLeftApplication() {

    }

    @Override
    public void onNoAD(AdError error) {
        Map<String, Object> params = new HashMap<>();
        params.put("posId", placementId);

        if (errorReported) {
            return;
        }

        listener.onAdResult(new Gson().toJson(params), error.getErrorCode() + "", error.getErrorMsg());
        errorReported = true;
    }

    /**
     * The flag is read each time onADReceive installs the download listener, so a change applies
     * from the next received ad.
     */
    public BannerAdHelper setConfirmDownload(boolean flag){
        confirmDownload = flag;
        return this;
    }
}
