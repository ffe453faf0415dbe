/*
 * Wraps a full-screen unified interstitial ad from the com.qq.e SDK for the host's dispatch layer.
 * load builds the ad once, sets its video options and requests it. onADReceive then hands the host
 * a show hook through listener.onAdReady. When the host calls that hook, bindCallback stores a
 * video callback and show displays the ad. SDK callbacks are passed on: load failures go to
 * onAdResult, show and video errors go to onShowFailed, and exposure, click and close go to the
 * listener or the close callback.
 */
package com.evsarel.gdt;

import android.app.Activity;
import android.view.ViewGroup;

import ad.dispatch.ActivityWatcher;
import ad.dispatch.BaseSdkProvider;
import ad.dispatch.util.Logger;
import ad.dispatch.util.download.DownloadConfirmFactory;

import com.evsarel.sdk.duotsdk.DUOTSDK;
import com.evsarel.sdk.duotsdk.ExParams;
import com.google.gson.Gson;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.comm.compliance.DownloadConfirmCallBack;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;

public class GDTUnifiedInterstitialFullScreenAdHelper extends ActivityWatcher
    implements UnifiedInterstitialADListener, UnifiedInterstitialMediaListener {
  /**
   * When true, download prompts use a dialog from DownloadConfirmFactory, and confirming it calls
   * callback.startDown. When false, each prompt is confirmed at once. The choice is read in
   * onADReceive, so setDownloadConfirm must be called before the ad arrives.
   */
  public boolean downloadConfirm = true;
  public UnifiedInterstitialAD interstitialAd;
  public DUOTSDK.FullVideoAdCallback videoCallback;

  public GDTUnifiedInterstitialFullScreenAdHelper(
      Activity activity,
      String codeId,
      ExParams ex,
      BaseSdkProvider.ProviderListener listener,
      BaseSdkProvider.AdCloseListener callback) {
    super(activity, codeId, ex, listener, callback);
  }

  private void bindCallback(final ViewGroup container, Object tag) {
    // A null tag gets a no-op callback, so onVideoStart and onVideoComplete can always call
    // videoCallback without a null check.
    videoCallback = tag == null ? new DUOTSDK.FullVideoAdCallback() {
      @Override
      public void onVideoStart() {

      }

      @Override
      public void onVideoComplete() {

      }
    } : (DUOTSDK.FullVideoAdCallback) tag;
    show();
  }

  /**
   * Dereferences interstitialAd, so it must run after createAd. The video plays with sound, and 0
   * is passed as both the minimum and the maximum duration.
   */
  public final void configureVideo() {
    final VideoOption.Builder videoBuilder =
        new VideoOption.Builder().setAutoPlayMuted(false);
    interstitialAd.setVideoOption(videoBuilder.build());
    interstitialAd.setMinVideoDuration(0);
    interstitialAd.setMaxVideoDuration(0);
  }

  /**
   * Reuses the first instance, so codeId is ignored once an ad exists and repeated load calls
   * re-request on the same object.
   */
  public final UnifiedInterstitialAD createAd(String codeId) {
    if (interstitialAd == null) {
      interstitialAd = new UnifiedInterstitialAD(activity, codeId, this);
    }
    return interstitialAd;
  }

  /**
   * 加载广告
   */
  public void load() {
    // The placement id is also reported as posId in onNoAD.
    interstitialAd = createAd(placementId);
    configureVideo();
    interstitialAd.loadFullScreenAD();
  }

  /**
   * isValid being false covers both an ad that was already shown and one that was never fetched.
   * Every failure path reports a null code plus a message.
   */
  public final void show() {
    interstitialAd.setMediaListener(this);
    if (interstitialAd == null) {
      Logger.log("请加载广告后再进行展示 ！ ");
      listener.onShowFailed(null, "请加载广告后再进行展示");
    } else if (interstitialAd.isValid()) {
      interstitialAd.showFullScreenAD(activity);
    } else {
      Logger.log("广告已经展示或未成功拉取 ！ ");
      listener.onShowFailed(null, "广告已经展示或未成功拉取");
    }
  }

  @Override
  public void onADClicked() {
    listener.onAdStart();
  }

  @Override
  public void onADReceive() {
    // Showing is deferred until the host invokes this hook with a container and an optional
    // FullVideoAdCallback tag. The container is not used.
    listener.onAdReady((v, tag) -> bindCallback(v, tag));

    interstitialAd.setDownloadConfirmListener(
        downloadConfirm ? DownloadConfirmFactory.create(new DownloadConfirmCallBack() {
          @Override
          public void onConfirm() {
            if (callback != null) {
              callback.startDown();
            }
          }

          @Override
          public void onCancel() {
          }
        }) : (act, type, title, confirmCallBack) -> {
          confirmCallBack.onConfirm();// 直接确认下载
        });
  }

  @Override
  public void onADExposure() {
    listener.onShowSuccess();
  }

  @Override
  public void onADClosed() {
    if (callback != null) {
      callback.onAdClosed();
    }
  }

  @Override
  public void onADLeftApplication() {

  }

  @Override
  public void onADOpened() {

  }

  @Override
  public void onNoAD(AdError error) {
    // With placementId "p1" and error code 100, the host gets onAdResult("{\"posId\":\"p1\"}",
    // "100", message).
    Map<String, String> map = new HashMap<>();
    map.put("posId", placementId);
    listener.onAdResult(new Gson().toJson(map), error.getErrorCode() + "", error.getErrorMsg());
  }

  @Override
  public void onRenderSuccess() {

  }

  @Override
  public void onRenderFail() {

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
    // videoCallback is set only in bindCallback; a video event before the host calls show would
    // dereference null.
    videoCallback.onVideoStart();
    Logger.log("onVideoStart");
  }

  @Override
  public void onVideoPause() {

  }

  @Override
  public void onVideoComplete() {
    videoCallback.onVideoComplete();

    Logger.log("onVideoComplete");
  }

  @Override
  public void onVideoError(AdError error) {
    // The code is turned into a string the same way as in onNoAD.
    listener.onShowFailed(error.getErrorCode() + "", error.getErrorMsg());
  }

  @Override
  public void onVideoPageOpen() {

  }

  @Override
  public void onVideoPageClose() {

  }

  @Override
  public void onVideoCached() {

  }

  /**
   * Returns this so the setter can be chained before load.
   */
  public GDTUnifiedInterstitialFullScreenAdHelper setDownloadConfirm(boolean downloadConfirm) {
    this.downloadConfirm = downloadConfirm;
    return this;
  }
}
