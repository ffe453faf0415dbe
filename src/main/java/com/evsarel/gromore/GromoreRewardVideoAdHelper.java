/*
 * Loads and shows a rewarded video through the TTAdSdk mediation API for the host's dispatch
 * layer. loadAd builds an AdSlot from the code id, the screen orientation and the optional
 * ExParams user id and custom data. It then creates both listeners and requests the ad. The load
 * listener keeps the first ad and gives the host a hook through onAdReady. Calling the hook binds
 * a RewardVideoAdCallback and shows the ad, and the interaction listener then passes show,
 * complete, reward, skip, close and error events on. When the activity is destroyed, the mediation
 * manager is released.
 */
package com.evsarel.gromore;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import ad.dispatch.ActivityWatcher;
import ad.dispatch.BaseSdkProvider;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.evsarel.sdk.duotsdk.DUOTSDK;
import com.evsarel.sdk.duotsdk.ExParams;

public class GromoreRewardVideoAdHelper extends ActivityWatcher {
  /**
   * Copy of the id passed to super, used as the slot's code id.
   */
  public String codeId;
  /**
   * Set only by handleAd, which ignores any ad that arrives while this is non-null.
   */
  public TTRewardVideoAd rewardVideoAd;
  public TTAdNative.RewardVideoAdListener rewardListener;
  public TTRewardVideoAd.RewardAdInteractionListener interactionListener;
  /**
   * Starts as a no-op, so event relays still work when the host passes no tag.
   */
  public DUOTSDK.RewardVideoAdCallback rewardCallback = new DUOTSDK.RewardVideoAdCallback() {
    @Override
    public void onADShow() {

    }

    @Override
    public void onVideoComplete() {

    }

    @Override
    public void onSkip() {

    }

    @Override
    public void onReward() {

    }
  };

  public GromoreRewardVideoAdHelper(
      Activity activity,
      String codeId,
      ExParams ex,
      BaseSdkProvider.ProviderListener listener,
      BaseSdkProvider.AdCloseListener callback) {
    super(activity, codeId, ex, listener, callback);
    this.codeId = codeId;
  }

  public void loadAd() {
    int screenOrientation = activity.getResources().getConfiguration().orientation;
    // 1 = vertical, 2 = horizontal
    int orientation =
        (screenOrientation == Configuration.ORIENTATION_PORTRAIT) ? 1 : 2;

    AdSlot.Builder builder = new AdSlot.Builder().setCodeId(codeId).
        setOrientation(orientation);

    if (params != null) {
      if (!TextUtils.isEmpty(params.userId)) {
        builder.setUserID(params.userId);
      }
      if (!TextUtils.isEmpty(params.customData)) {
        // The same customData is stored under each of these network keys, so every adapter gets
        // it. Nothing is added when customData is empty.
        String[] networks = new String[]{"gdt", "pangle", "admob", "mintegral", "unity", "baidu", "ks", "sigmob", "klevin"};
        MediationAdSlot.Builder mediationBuilder = new MediationAdSlot.Builder();
        for (String network : networks) {
          mediationBuilder.setExtraObject(network, params.customData);
        }
        builder.setMediationAdSlot(mediationBuilder.build());
      }
    }

    AdSlot adSlot = builder
        .build();
    //创建TTAdNative对象
    TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(activity);
    // Must run before loadRewardVideoAd, so that rewardListener is non-null when it is passed in.
    initListeners();

    adNative.loadRewardVideoAd(adSlot, rewardListener);
  }

  public final void initListeners() {
    rewardListener = new TTAdNative.RewardVideoAdListener() {
      @Override
      public void onError(int i, String s) {
        if (listener != null) {
          // No result payload is sent. The int code is sent as a string, for example 40001 becomes
          // "40001".
          listener.onAdResult(null, "" + i, s);
        }
      }

      // A null tag keeps the current callback, which is the default no-op unless a tag was bound
      // earlier.
      private void bindCallback(final ViewGroup container, Object tag) {
        if (tag != null) {
          rewardCallback = (DUOTSDK.RewardVideoAdCallback) tag;
        }
        showAd();
      }

      public void handleAd(TTRewardVideoAd ad) {
        // onRewardVideoAdLoad and onRewardVideoCached(ad) both arrive here, so this guard lets
        // only the first call reach onAdReady.
        if (rewardVideoAd != null) {
          return;
        }
        rewardVideoAd = ad;
        if (listener != null) {
          // bindCallback keeps the host's callback only when it is non-null.
          listener.onAdReady((container, tag) -> {
            bindCallback(container, tag);
          });
        }
      }

      @Override
      public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
        handleAd(ad);
      }

      @Override
      public void onRewardVideoCached() {

      }

      @Override
      public void onRewardVideoCached(TTRewardVideoAd ad) {
        handleAd(ad);
      }


    };

    interactionListener = new TTRewardVideoAd.RewardAdInteractionListener() {
      @Override
      public void onAdShow() {
        if (listener != null) {
          listener.onShowSuccess();
        }
        if (rewardCallback != null) {
          rewardCallback.onADShow();
        }
      }

      @Override
      public void onAdVideoBarClick() {

      }

      // Only the close callback is told. rewardCallback gets no close event.
      @Override
      public void onAdClose() {
        if (callback != null) {
          callback.onAdClosed();
        }
      }

      @Override
      public void onVideoComplete() {
        if (rewardCallback != null) {
          rewardCallback.onVideoComplete();
        }
      }

      @Override
      public void onRewardArrived(boolean isRewardValid,
                                  int rewardType, Bundle extraInfo) {
        // Only a valid reward reaches onReward.
        if (isRewardValid && rewardCallback != null) {
          rewardCallback.onReward();
        }
      }

      @Override
      public void onSkippedVideo() {
        if (rewardCallback != null) {
          rewardCallback.onSkip();
        }
      }

      // Left empty, because rewards are reported through onRewardArrived.
      @Override
      public void onRewardVerify(boolean rewardVerify, int rewardAmount,
                                 String rewardName, int errorCode, String errorMsg) {

      }

      // Reported with a null code, like the other show failures.
      @Override
      public void onVideoError() {
        if (listener != null) {
          listener.onShowFailed(null, "reward onVideoError");
        }
      }
    };
  }

  /**
   * Reached through the host's hook. Without a loaded ad, it reports a failure and shows nothing.
   */
  public final void showAd() {
    if (null == rewardVideoAd) {
      if (listener != null) {
        listener.onShowFailed(null, "请先加载广告");
      }
      return;
    }
    // The interaction listener is attached right before showing, so show, close, reward and skip
    // events reach rewardCallback and the host listeners.
    rewardVideoAd.setRewardAdInteractionListener(interactionListener);
    rewardVideoAd.showRewardVideoAd(activity);
  }


  /**
   * super runs first, then the mediation manager is destroyed if an ad and its manager exist.
   */
  @Override
  public void onActivityDestroyed(@NonNull Activity act) {
    super.onActivityDestroyed(act);
    if (rewardVideoAd != null && rewardVideoAd.getMediationManager() != null) {
      rewardVideoAd.getMediationManager().destroy();
    }
  }

}
