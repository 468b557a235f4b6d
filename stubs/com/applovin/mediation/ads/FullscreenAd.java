/* Stand-in: what MaxInterstitialAd and MaxRewardedAd share (see AppLovinSdk). */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.content.Context;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

abstract class FullscreenAd {
  private final String adUnitId;
  Context context;
  MaxAdListener listener;
  private boolean ready;

  FullscreenAd(String adUnitId, Activity activity) {
    this.adUnitId = adUnitId;
    this.context = activity.getApplicationContext();
  }

  public void loadAd() {
    AppLovinSdk.MAIN.post(() -> {
      MaxError error = AppLovinSdk.loadError(context);
      ready = error == null;
      if (ready) listener.onAdLoaded(new MaxAd());
      else listener.onAdLoadFailed(adUnitId, error);
    });
  }

  public boolean isReady() {
    return ready;
  }

  /**
   * Nothing is drawn: hidden follows displayed in one posted task, whereas the real SDK calls
   * onAdHidden only when the user closes the ad.
   */
  public void showAd() {
    AppLovinSdk.MAIN.post(() -> {
      MaxAd ad = new MaxAd();
      if (!ready) {
        listener.onAdDisplayFailed(ad, new MaxError(-23, "No ad is ready"));
        return;
      }
      ready = false;
      listener.onAdDisplayed(ad);
      watched(ad);
      listener.onAdHidden(ad);
    });
  }

  /**
   * Between display and hide: what the ad did while it was up.
   */
  void watched(MaxAd ad) {
  }
}
