/*
 * Stand-in for the AppLovin MAX SDK's banner view (see AppLovinSdk): a plain grey strip that
 * reports loaded unless the device is offline.
 */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

public class MaxAdView extends FrameLayout {
  private final String adUnitId;
  private MaxAdViewAdListener listener;

  public MaxAdView(String adUnitId, Activity activity) {
    super(activity);
    this.adUnitId = adUnitId;
    setBackgroundColor(Color.GRAY);
  }

  public void setListener(MaxAdViewAdListener listener) {
    this.listener = listener;
  }

  public void loadAd() {
    AppLovinSdk.MAIN.post(() -> {
      MaxError error = AppLovinSdk.loadError(getContext());
      if (error == null) listener.onAdLoaded(new MaxAd());
      else listener.onAdLoadFailed(adUnitId, error);
    });
  }
}
