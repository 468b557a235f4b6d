/*
 * Stand-in for the IronSource ad SDK, which no registry here serves. It shows no ads: init calls
 * back, a load reports ready (it fails before init or while the device is offline), a ready ad
 * stays ready until it is shown, and showing reports opened and then closed (a rewarded video
 * also rewards). Callbacks come on the main thread.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener;

public class IronSource {
  public interface InitializationListener {
    void onInitializationComplete();
  }

  private static final Handler MAIN = new Handler(Looper.getMainLooper());
  private static Context context;
  private static LevelPlayInterstitialListener interstitialListener;
  private static LevelPlayRewardedVideoManualListener rewardedListener;
  private static boolean interstitialReady, rewardedReady;

  /**
   * The app key is ignored and init always completes here, while the real SDK checks the key with
   * its servers.
   */
  public static void init(Activity activity, String appKey, InitializationListener listener) {
    context = activity.getApplicationContext();
    MAIN.post(listener::onInitializationComplete);
  }

  public static void onResume(Activity activity) {
  }

  public static void onPause(Activity activity) {
  }

  /**
   * Why a load fails now, or null when it can load: the SDK needs init first and a network.
   */
  static IronSourceError loadError(String adUnit) {
    if (context == null) return new IronSourceError(508, adUnit + " - init() had failed");
    NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    return info != null && info.isConnected() ? null : new IronSourceError(520, adUnit + " - no internet connection");
  }

  public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
    return new IronSourceBannerLayout(activity);
  }

  public static void loadBanner(IronSourceBannerLayout banner) {
    MAIN.post(banner::load);
  }

  public static void setLevelPlayInterstitialListener(LevelPlayInterstitialListener listener) {
    interstitialListener = listener;
  }

  public static void loadInterstitial() {
    LevelPlayInterstitialListener listener = interstitialListener;
    MAIN.post(() -> {
      IronSourceError error = loadError("Interstitial");
      interstitialReady = error == null;
      if (error == null) listener.onAdReady(new AdInfo());
      else listener.onAdLoadFailed(error);
    });
  }

  public static boolean isInterstitialReady() {
    return interstitialReady;
  }

  /**
   * No ad appears: opened, succeeded and closed fire back to back, whereas the real SDK calls
   * onAdClosed only when the user dismisses the ad.
   */
  public static void showInterstitial() {
    LevelPlayInterstitialListener listener = interstitialListener;
    MAIN.post(() -> {
      if (!interstitialReady) {
        listener.onAdShowFailed(new IronSourceError(509, "Interstitial - no ad ready"), new AdInfo());
        return;
      }
      interstitialReady = false;
      listener.onAdOpened(new AdInfo());
      listener.onAdShowSucceeded(new AdInfo());
      listener.onAdClosed(new AdInfo());
    });
  }

  public static void setLevelPlayRewardedVideoManualListener(LevelPlayRewardedVideoManualListener listener) {
    rewardedListener = listener;
  }

  public static void loadRewardedVideo() {
    LevelPlayRewardedVideoManualListener listener = rewardedListener;
    MAIN.post(() -> {
      IronSourceError error = loadError("RewardAd");
      rewardedReady = error == null;
      if (error == null) listener.onAdReady(new AdInfo());
      else listener.onAdLoadFailed(error);
    });
  }

  public static boolean isRewardedVideoAvailable() {
    return rewardedReady;
  }

  /**
   * Every show rewards before closing, with an empty Placement; the real one carries a reward name
   * and amount.
   */
  public static void showRewardedVideo() {
    LevelPlayRewardedVideoManualListener listener = rewardedListener;
    MAIN.post(() -> {
      if (!rewardedReady) {
        listener.onAdShowFailed(new IronSourceError(509, "RewardAd - no ad ready"), new AdInfo());
        return;
      }
      rewardedReady = false;
      listener.onAdOpened(new AdInfo());
      listener.onAdRewarded(new Placement(), new AdInfo());
      listener.onAdClosed(new AdInfo());
    });
  }
}
