/* Stand-in for the AppLovin MAX SDK's rewarded ad, one per ad unit (see AppLovinSdk and FullscreenAd). */
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd extends FullscreenAd {
  private static final Map<String, MaxRewardedAd> INSTANCES = new HashMap<>();

  private MaxRewardedAd(String adUnitId, Activity activity) {
    super(adUnitId, activity);
  }

  public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
    MaxRewardedAd ad = INSTANCES.computeIfAbsent(adUnitId, id -> new MaxRewardedAd(id, activity));
    ad.context = activity.getApplicationContext();
    return ad;
  }

  public void setListener(MaxRewardedAdListener listener) {
    this.listener = listener;
  }

  /**
   * The reward always fires at once, right after display; the real SDK rewards only a video the
   * user watched through.
   */
  @Override void watched(MaxAd ad) {
    MaxRewardedAdListener rewardedListener = (MaxRewardedAdListener) listener;
    rewardedListener.onRewardedVideoStarted(ad);
    rewardedListener.onRewardedVideoCompleted(ad);
    rewardedListener.onUserRewarded(ad, new MaxReward());
  }
}
