/*
 * Loads and shows an interstitial ad, acting as its own load and video listener. loadAd creates a
 * fresh ad object for placementId, applies the video options and starts the load. When rendering
 * succeeds, it hands onContainerReady to onAdReady, and that call shows the ad over the activity.
 * Load failures, render failures and video errors go to the provider listener, and closing calls
 * the close callback. Download confirmation is either a factory dialog that calls startDown on
 * confirm or, when disabled, an immediate confirm.
 */
package app.ads;

import android.app.Activity;
import android.view.ViewGroup;

import ad.dispatch.ActivityWatcher;
import ad.dispatch.BaseSdkProvider;
import ad.dispatch.util.Logger;
import ad.dispatch.util.download.DownloadConfirmFactory;

import com.evsarel.sdk.duotsdk.ExParams;
import com.google.gson.Gson;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.comm.compliance.DownloadConfirmCallBack;
import com.qq.e.comm.constants.LoadAdParams;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;

public class InterstitialAd extends ActivityWatcher implements UnifiedInterstitialADListener, UnifiedInterstitialMediaListener {

    /**
     * Set by createAd, not by the constructor.
     */
    public String posId;
    public UnifiedInterstitialAD interstitialAd;
    public boolean downloadConfirmEnabled = true;

    public InterstitialAd(Activity activity, String posId, ExParams exParams, BaseSdkProvider.ProviderListener providerListener, BaseSdkProvider.AdCloseListener adCloseListener) {
        super(activity, posId, exParams, providerListener, adCloseListener);
    }

    /**
     * Needs interstitialAd already created; loadAd runs this right after createAd. Video autoplays
     * muted while the detail page has sound, and the accepted video duration range is 5 to 61.
     */
    public final void setVideoOption(){
        VideoOption videoOption = new VideoOption.Builder()
                .setAutoPlayMuted(true)
                .setAutoPlayPolicy(0)
                .setDetailPageMuted(false)
                .build();
        interstitialAd.setVideoOption(videoOption);
        interstitialAd.setMinVideoDuration(5);
        interstitialAd.setMaxVideoDuration(61);

    }
    /**
     * posId must be non-null, since equals is called on it.
     */
    public final UnifiedInterstitialAD createAd(String posId) {
        // Any previous ad is closed and destroyed, so a second load never leaves an earlier
        // instance showing.
        if (interstitialAd != null) {
            interstitialAd.close();
            interstitialAd.destroy();
            interstitialAd = null;
        }
        // A destroyed instance is never loaded again: each load builds a new one.
        if(!posId.equals(this.posId) || interstitialAd==null) {
            this.posId = posId;
            interstitialAd = new UnifiedInterstitialAD(activity, posId, this);
        }
        // Each load carries one developer extra pair that marks the request as an interstitial.
        Map<String, String> customKvData = new HashMap<>();
        customKvData.put("custom_key", "interstitial");
        LoadAdParams loadAdParams = new LoadAdParams();
        loadAdParams.setDevExtra(customKvData);
        interstitialAd.setLoadAdParams(loadAdParams);
        return interstitialAd;

    }

    public void loadAd() {
        // The position comes from the inherited placementId, not from the posId field.
        interstitialAd = createAd(placementId);
        setVideoOption();
        interstitialAd.loadAD();
    }

    public final void showAd() {
        // Show success is reported before show is called, and only for a valid loaded ad;
        // otherwise a show failure with no code is sent. listener must be non-null here.
        if (interstitialAd != null && interstitialAd.isValid()) {
            listener.onShowSuccess();
            interstitialAd.show(activity);
        }else{
            Logger.warn("请加载广告后再进行展示 ！ ");
            listener.onShowFailed(null,"请加载广告后再进行展示 ！ ");
        }

    }

    @Override
    public void onADReceive() {

    }

    @Override
    public void onVideoCached() {

    }

    @Override
    public void onNoAD(AdError adError) {
        // The first result argument is a JSON object with one posId entry holding placementId. It
        // is followed by the error code as a string and its message.
        Map<String,Object> extend = new HashMap<>();
        extend.put("posId",placementId);
        listener.onAdResult(new Gson().toJson(extend),adError.getErrorCode()+"",adError.getErrorMsg());
    }

    @Override
    public void onADOpened() {

    }

    @Override
    public void onADExposure() {

    }

    @Override
    public void onADClicked() {
       listener.onAdStart();
    }

    @Override
    public void onADLeftApplication() {

    }

    @Override
    public void onADClosed() {
       if(callback!=null){
           callback.onAdClosed();
       }
    }

    @Override
    public void onRenderSuccess() {
        // pattern type 2 is a video ad, which also reports playback events
        if (interstitialAd.getAdPatternType() == 2) {
            interstitialAd.setMediaListener(this);

        }
        // Showing waits for the provider side to call onContainerReady.
        listener.onAdReady(this::onContainerReady);
        // without confirmation enabled, downloads are confirmed right away
        interstitialAd.setDownloadConfirmListener(downloadConfirmEnabled ?
                DownloadConfirmFactory.create(new DownloadConfirmCallBack() {
                    @Override
                    public void onConfirm() {
                        if(callback!=null){
                            callback.startDown();
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                })
                : (context, scenes, infoUrl, confirmCallBack) -> confirmCallBack.onConfirm());

    }

    /**
     * The container and tag are ignored, since the interstitial shows over the activity rather
     * than inside a view.
     */
    private void onContainerReady(ViewGroup container, Object tag){
        showAd();
    }

    @Override
    public void onRenderFail() {
        // Render failure is reported as a failed result with no code, like a load failure.
        listener.onAdResult(null, null, "interstitial render fail");
    }

    @Override
    public void onVideoError(AdError adError) {
       // Video playback errors arrive only for video ads, because the media listener is attached
       // only for them.
       listener.onShowFailed(adError.getErrorCode()+"",adError.getErrorMsg());
    }

    @Override
    public void onVideoInit() {

    }

    @Override
    public void onVideoLoading() {

    }

    @Override
    public void onVideoReady(long l) {

    }

    @Override
    public void onVideoStart() {

    }

    @Override
    public void onVideoPause() {

    }

    @Override
    public void onVideoComplete() {

    }

    @Override
    public void onVideoPageOpen() {

    }

    @Override
    public void onVideoPageClose() {

    }

    /**
     * Returns this for chaining. The choice is read in onRenderSuccess, so it applies to ads that
     * render after the call.
     */
    public InterstitialAd setDownloadConfirmEnabled(boolean downloadConfirmEnabled){
        this.downloadConfirmEnabled = downloadConfirmEnabled;
        return this;
    }
}
