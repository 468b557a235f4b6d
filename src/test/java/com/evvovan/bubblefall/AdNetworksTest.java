/*
 * Drives AdManagement through each ad network class on a bare Robolectric activity. initialize
 * puts the network name into JsonData, marks the settings as fetched, starts the ads and runs the
 * looper until AdManagement reports them initialized. The tests then check which class was picked,
 * that both ad kinds report ready and call back only once closed, the fallback for an unknown
 * name, an interstitial standing in when rewarded ads are off, and a failed load retried once the
 * network is back.
 */
package com.evvovan.bubblefall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evvovan.bubblefall.ManageAds.AdManagement;
import com.evvovan.bubblefall.ManageAds.AdNetworks.APPLOVIN;
import com.evvovan.bubblefall.ManageAds.AdNetworks.IRONSOURCE;
import com.evvovan.bubblefall.ManageAds.JsonData;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AdNetworksTest extends AppHarness {
  private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
  private int finished;

  private void initialize(String network) throws Exception {
    // isJsonDone is set to 1 by hand, since AppHarness resets it to 0 before each test and no
    // settings are fetched here.
    JsonData.AdNetworkName = network;
    JsonData.isJsonDone = 1;
    AdManagement.initialize(activity, null);
    // Waits up to 2 s for the flag, then runs the looper 100 ms more so queued callbacks have run
    // before the ads are asked for.
    until(() -> AdManagement.isAdInitialized, 2000);
    run(100);
  }

  /** A shown ad finishes when it closes, later; one that is not ready finishes at once. */
  private void showBoth() throws Exception {
    assertTrue(AdManagement.checkInterstitial(activity));
    AdManagement.ShowInterstitial(activity, () -> finished++);
    // finished counts callbacks: still 0 right after the call shows the callback waits for the ad
    // to close, and 1 after 100 ms of looper time shows it closed.
    assertEquals(0, finished);
    run(100);
    assertEquals(1, finished);
    assertTrue(AdManagement.CheckRewardedAd(activity));
    AdManagement.ShowRewardedAd(activity, () -> finished++);
    assertEquals(1, finished);
    run(100);
    assertEquals(2, finished);
  }

  @Test public void appLovinLoadsAndShowsInterstitialAndRewardedAds() throws Exception {
    initialize("APPLOVIN");
    assertEquals(APPLOVIN.class, AdManagement.AdNetwork);
    showBoth();
  }

  @Test public void ironSourceLoadsAndShowsInterstitialAndRewardedAds() throws Exception {
    initialize("IRONSOURCE");
    assertEquals(IRONSOURCE.class, AdManagement.AdNetwork);
    showBoth();
  }

  @Test public void anUnknownNetworkFallsBackToIronSource() throws Exception {
    initialize("NOSUCHNETWORK");
    assertEquals("IRONSOURCE", JsonData.AdNetworkName);
    assertEquals(IRONSOURCE.class, AdManagement.AdNetwork);
    assertTrue(AdManagement.checkInterstitial(activity));
  }

  @Test public void rewardedAdsOffShowAnInterstitialInstead() throws Exception {
    // Set before initialize, so no rewarded ad loads; asking for one then shows an interstitial
    // and still calls back once.
    JsonData.EnabledRewardedAd = false;
    initialize("APPLOVIN");
    assertFalse(AdManagement.RewardedAdLoaded);
    AdManagement.ShowRewardedAd(activity, () -> finished++);
    run(100);
    assertTrue(AdManagement.InterstitialShown);
    assertEquals(1, finished);
  }

  @Test public void aFailedLoadIsRetried() throws Exception {
    initialize("APPLOVIN");
    AdManagement.ShowInterstitial(activity, null);
    // After the show, the reload runs offline and fails, so InterstitialLoaded stays false; 3.1 s
    // with the network back is enough for the retry to load it.
    online(false);
    run(100);
    assertFalse(AdManagement.InterstitialLoaded);
    online(true);
    run(3100);
    assertTrue(AdManagement.InterstitialLoaded);
  }
}
