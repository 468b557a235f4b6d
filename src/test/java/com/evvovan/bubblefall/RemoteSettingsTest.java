/*
 * Tests for JsonData's remote settings: how a fetched JSON is merged (the app's own package block
 * over the shared sections), applied to static fields, saved to preferences and read back on the
 * next app.onCreate. isJsonDone is 1 after a good run and 2 after a failed one. Other tests show
 * failures keep earlier values and still start ads: an unparsable body, a missing Admob id, a
 * request with nothing served, and being offline. Each fetch runs on a plain Activity, or from
 * SplashScreen in the first test, and the tests check the static fields and the saved file.
 */
package com.evvovan.bubblefall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.evvovan.bubblefall.ManageAds.AdManagement;
import com.evvovan.bubblefall.ManageAds.AdNetworks.APPLOVIN;
import com.evvovan.bubblefall.ManageAds.JsonData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class RemoteSettingsTest extends AppHarness {

  private SharedPreferences saved() {
    return app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
  }

  /**
   * SplashScreen starts both the fetch and ad setup, and the test waits up to 10 s for the ads.
   * The expected values come from the default settings served by serve(null).
   */
  @Test public void fetchLaysThePackageBlockOverTheSharedSectionsAppliesAndSavesThem() throws Exception {
    serve(null);
    Robolectric.buildActivity(SplashScreen.class).setup();
    until(() -> AdManagement.isAdInitialized, 10000);

    assertEquals(1, JsonData.isJsonDone);
    // The network name "APPLOVIN" selects the APPLOVIN class.
    assertEquals(APPLOVIN.class, AdManagement.AdNetwork);
    assertEquals("APPLOVIN", JsonData.AdNetworkName);
    assertEquals(60, JsonData.AdBreakTime, 0);
    assertTrue(JsonData.LimitAds);
    assertEquals(2, JsonData.CustomAds.length());
    assertEquals("com.example.newgame", JsonData.PopupGameUrl);
    // This first fetch counts one start.
    assertEquals(1, JsonData.CountOpenApp);
    assertEquals(1, JsonData.RemindMeCount);
    assertFalse(JsonData.updateAvailable);
    assertEquals("ca-app-pub-3940256099942544~3347511713", JsonData.AdmobAppId);
    assertTrue(JsonData.changeIdsAdmob);
    assertEquals("APPLOVIN", saved().getString("AdNetworkName", null));

    // The next start reads back what was saved.
    app.onCreate();
    assertEquals("APPLOVIN", JsonData.AdNetworkName);
    assertEquals(60, JsonData.AdBreakTime, 0);
    assertEquals("com.example.newgame", JsonData.PopupGameUrl);
    assertEquals(1, JsonData.CountOpenApp);
  }

  /**
   * LimitAds without an AdBreakTime key yields 90 before and after the fetch on all three starts,
   * so saving and reloading never rescales the default.
   */
  @Test public void adBreakLimitIsTheSameInSecondsAtEveryStartWithOrWithoutTheKey() throws Exception {
    serve("{\"MainSettings\":{\"LimitAds\":true}}");
    for (int start = 1; start <= 3; start++) {
      restart();
      assertEquals(90, JsonData.AdBreakTime, 0);
      fetch(Robolectric.buildActivity(Activity.class).setup().get());
      assertEquals(90, JsonData.AdBreakTime, 0);
    }
    // Replaces the body for later fetches. AdBreakTime 2 becomes 120, so the served figure is
    // taken as minutes: 2 × 60 = 120 seconds.
    server.settings = "{\"MainSettings\":{\"AdBreakTime\":2}}";
    restart();
    fetch(Robolectric.buildActivity(Activity.class).setup().get());
    assertEquals(120, JsonData.AdBreakTime, 0);

    // An unparsable body marks the run failed (2) and keeps the 120 saved before.
    server.settings = "not json";
    restart();
    fetch(Robolectric.buildActivity(Activity.class).setup().get());
    assertEquals(2, JsonData.isJsonDone);
    assertEquals(120, JsonData.AdBreakTime, 0);
  }

  /**
   * For "A", x comes from whole and y from mine (3 over 2). CustomAds is mine's array alone, [9],
   * not merged. B, only in whole, comes back as is, also with mine null. N, null in whole, and M,
   * absent there, both give null, as does a null whole, so the shared JSON decides which sections
   * exist.
   */
  @Test public void customAdsAreReplacedWholeOtherSectionsMergeKeyByKey() throws Exception {
    JSONObject whole = new JSONObject("{\"A\":{\"x\":1,\"y\":2},\"CustomAds\":[1,2],\"B\":{\"z\":1},\"N\":null}");
    JSONObject mine = new JSONObject("{\"A\":{\"y\":3},\"CustomAds\":[9],\"N\":{\"z\":2},\"M\":{\"z\":3}}");
    JSONObject a = (JSONObject) JsonData.getData(whole, mine, "A");
    assertEquals(1, a.getInt("x"));
    assertEquals(3, a.getInt("y"));
    assertEquals("[9]", ((JSONArray) JsonData.getData(whole, mine, "CustomAds")).toString());
    assertEquals(1, ((JSONObject) JsonData.getData(whole, mine, "B")).getInt("z"));
    assertEquals(1, ((JSONObject) JsonData.getData(whole, null, "B")).getInt("z"));
    assertNull(JsonData.getData(whole, mine, "N"));
    assertNull(JsonData.getData(whole, mine, "M"));
    assertNull(JsonData.getData(null, mine, "A"));
  }

  @Test public void newerLatestVersionShowsTheUpdatePopupOnTheNextMainActivity() throws Exception {
    // The package block is keyed by the app id; its LatestVersion 6.3 counts as newer than the
    // installed build.
    serve("{\"com.evvovan.bubblefall\":{\"LatestVersion\":\"6.3\"}}");
    fetch(Robolectric.buildActivity(Activity.class).setup().get());
    assertEquals(1, JsonData.isJsonDone);
    assertTrue(JsonData.updateAvailable);

    // The next MainActivity offers UpdateNow, which opens the app's own market page.
    MainActivity main = startMain();
    View updateNow = main.popupContainer.findViewById(R.id.UpdateNow);
    updateNow.performClick();
    assertEquals("market://details?id=com.evvovan.bubblefall", opened(main));
  }

  @Test public void missingFieldsKeepWhatWasSetAndAMissingAdmobIdMarksTheRunFailed() throws Exception {
    // HomeEnabled false is saved even though the empty Admob_Settings marks the run failed.
    // AdNetworkName keeps IRONSOURCE, and ads still start.
    serve("{\"MainSettings\":{\"HomeEnabled\":false},\"AdSettings\":{},\"Admob_Settings\":{}}");
    fetch(Robolectric.buildActivity(Activity.class).setup().get());
    assertEquals(2, JsonData.isJsonDone);
    assertEquals("IRONSOURCE", JsonData.AdNetworkName);
    assertFalse(saved().getBoolean("HomeEnabled", true));
    assertTrue(AdManagement.isAdInitialized);
  }

  @Test public void failedRequestMarksTheRunFailedAndStillStartsAds() throws Exception {
    // With nothing served the request fails. CountOpenApp stays 0, so a failed fetch does not
    // count the start.
    fetch(Robolectric.buildActivity(Activity.class).setup().get());
    assertEquals(2, JsonData.isJsonDone);
    assertEquals(0, JsonData.CountOpenApp);
    assertTrue(AdManagement.isAdInitialized);
  }

  @Test public void offlineTheCallbackRunsAtOnce() throws Exception {
    // Offline, the callback runs within 50 ms, and AdManagement.AdM stays false.
    online(false);
    boolean[] called = {false};
    JsonData.StartTask(Robolectric.buildActivity(Activity.class).setup().get(), () -> called[0] = true);
    run(50);
    assertTrue(called[0]);
    assertFalse(AdManagement.AdM);
  }
}
