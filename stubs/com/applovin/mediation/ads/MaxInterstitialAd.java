/* Stand-in for the AppLovin MAX SDK's interstitial (see AppLovinSdk and FullscreenAd). */
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd extends FullscreenAd {
  public MaxInterstitialAd(String adUnitId, Activity activity) {
    super(adUnitId, activity);
  }

  public void setListener(MaxAdListener listener) {
    this.listener = listener;
  }
}
