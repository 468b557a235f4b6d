/*
 * Opens MainActivity straight on the Player fragment and drives its WebView: the bundled game
 * page, the page's requests to analytics.js that start interstitial or rewarded ad breaks,
 * rotation, pause and resume, the random ad timer and a break asked for while offline. request
 * calls the WebView client's shouldInterceptRequest directly, as the WebView would for a page
 * request, so a break starts without running any script. The loadingAd view is shown while a break
 * is under way.
 */
package com.evvovan.bubblefall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import com.evvovan.bubblefall.Fragments.Player;
import com.evvovan.bubblefall.ManageAds.AdManagement;
import com.evvovan.bubblefall.ManageAds.JsonData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.Collections;
import java.util.Map;

public class PlayerTest extends AppHarness {
  /**
   * The client serves the bundled assets under this address; the page and analytics.js are both
   * asked for through it.
   */
  private static final String GAME = "https://appassets.androidplatform.net/assets/";
  private ActivityController<MainActivity> controller;

  private Player player() {
    return (Player) controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
  }

  /** Settings fetched and ads started, then MainActivity opens straight on the Player. */
  private Player open() throws Exception {
    // Settings are fetched and the ads started before the activity opens, HomeEnabled false makes
    // it open on Player, and the privacy popup's agree button is clicked before the Player is
    // used.
    serve(null);
    fetch(Robolectric.buildActivity(Activity.class).setup().get());
    JsonData.HomeEnabled = false;
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    controller.get().findViewById(R.id.btnAgree).performClick();
    return player();
  }

  /** What the WebView asks its client for when the page requests this address. */
  private static WebResourceResponse request(Player player, String url) {
    WebViewClient client = shadowOf(player.webView).getWebViewClient();
    // A plain GET with no headers, as a script request from the page would be.
    return client.shouldInterceptRequest(player.webView, new WebResourceRequest() {
      @Override public Uri getUrl() { return Uri.parse(url); }
      @Override public boolean isForMainFrame() { return false; }
      @Override public boolean isRedirect() { return false; }
      @Override public boolean hasGesture() { return false; }
      @Override public String getMethod() { return "GET"; }
      @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
    });
  }

  private static View loading(Player player) {
    return player.getView().findViewById(R.id.loadingAd);
  }

  @Test public void playerShowsTheBundledGameAndKeepsNavigationIn() throws Exception {
    Player player = open();
    assertEquals(GAME + "index.html", shadowOf(player.webView).getLastLoadedUrl());
    ByteArrayOutputStream page = new ByteArrayOutputStream();
    // The page comes through the client too, and holds the rewarded analytics.js call that the
    // other tests imitate.
    request(player, GAME + "index.html").getData().transferTo(page);
    assertTrue(page.toString("UTF-8").contains("analytics.js?type=Rewarded"));
    // Loading a link is always overridden, so the WebView never leaves the game; a null request is
    // enough to see it.
    assertTrue(shadowOf(player.webView).getWebViewClient().shouldOverrideUrlLoading(player.webView, (WebResourceRequest) null));
  }

  @Test public void rotatePromptPauseResumeAndSavedState() throws Exception {
    Player player = open();
    View rotate = player.getView().findViewById(R.id.rotate_device);
    assertEquals(View.GONE, rotate.getVisibility());
    // Turning to landscape shows the rotate prompt.
    RuntimeEnvironment.setQualifiers("+land");
    controller.configurationChange(controller.get().getResources().getConfiguration());
    assertEquals(View.VISIBLE, rotate.getVisibility());

    // Player.OUT follows whether the activity is paused.
    controller.pause();
    assertTrue(Player.OUT);
    controller.resume();
    assertFalse(Player.OUT);

    // Recreated with HomeEnabled now true, the activity still shows Player, restored from its
    // saved state.
    JsonData.HomeEnabled = true;
    controller.recreate();
    assertNotNull(player());
  }

  @Test public void interstitialBreakShowsAfterTheDelayThenKeepsTheBreakTime() throws Exception {
    Player player = open();
    // The interstitial call answers with an empty body and starts the break at once; the ad waits
    // ShowAdDelay, 2300 ms as AppHarness sets it, so after 2200 ms none has shown.
    assertEquals("", new String(request(player, GAME + "analytics.js?type=Interstitial").getData().readAllBytes()));
    assertEquals(View.VISIBLE, loading(player).getVisibility());
    run(2200);
    assertFalse(AdManagement.InterstitialShown);
    until(() -> loading(player).getVisibility() == View.GONE, 1000);
    assertTrue(AdManagement.InterstitialShown);

    // Waits for a fresh interstitial to be ready, so the next request can only be refused by the
    // break time.
    until(() -> AdManagement.checkInterstitial(controller.get()), 1000);
    request(player, GAME + "analytics.js?type=Interstitial");
    assertEquals(View.GONE, loading(player).getVisibility());
    // lastTime is when the last ad showed; moving it back 61 s puts it past the break time of the
    // served settings, so this request starts a break again.
    MainActivity.lastTime.add(Calendar.SECOND, -61);
    request(player, GAME + "analytics.js?type=Interstitial");
    assertEquals(View.VISIBLE, loading(player).getVisibility());
  }

  @Test public void rewardedBreakWaitsForAReadyAdAndRewards() throws Exception {
    Player player = open();
    request(player, GAME + "analytics.js?type=Rewarded");
    assertEquals(View.VISIBLE, loading(player).getVisibility());
    // Sooner than the 20 s timeout: the ad was shown and its reward ended the break.
    until(() -> loading(player).getVisibility() == View.GONE, 15000);
    // AdShowing is cleared once the break ends.
    assertFalse(Player.AdShowing);
  }

  @Test public void randomAdTimerStartsABreak() throws Exception {
    Player player = open();
    JsonData.AdsRandomly = true;
    // Pausing and resuming restarts the random timer, which then takes these tiny bounds and
    // starts a break soon after.
    JsonData.AdsRandomlyMin = JsonData.AdsRandomlyMax = 0.01;
    controller.pause().resume();
    until(() -> loading(player).getVisibility() == View.VISIBLE, 8000);
    assertTrue(Player.AdShowing);
  }

  @Test public void offlineBreakWaitsForTheNetwork() throws Exception {
    Player player = open();
    online(false);
    JsonData.LimitAds = false;
    // Offline, the request opens the no-internet popup instead of starting a break; once online
    // the break goes ahead and the popup closes, within 5 s.
    request(player, GAME + "analytics.js?type=Interstitial");
    assertTrue(MainActivity.noInternetPopupOpened);
    assertEquals(View.GONE, loading(player).getVisibility());
    online(true);
    until(() -> loading(player).getVisibility() == View.VISIBLE, 5000);
    assertFalse(MainActivity.noInternetPopupOpened);
  }
}
