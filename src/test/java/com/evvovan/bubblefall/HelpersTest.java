/*
 * Checks small helpers on their own: JsonData's comma-separated id lists, its lookups of resource
 * strings by name and its JSON getters with defaults, TrafficQuality.httpRequest against the
 * served settings, and the checks that refuse a changed SDK key or Admob id at run time.
 */
package com.evvovan.bubblefall;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evvovan.bubblefall.ManageAds.AdManagement;
import com.evvovan.bubblefall.ManageAds.AdNetworks.APPLOVIN;
import com.evvovan.bubblefall.ManageAds.JsonData;
import com.evvovan.bubblefall.ManageAds.TrafficQuality;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class HelpersTest extends AppHarness {

  @Test public void idListsSplitOnCommasAndJoinBack() {
    // Spaces after a comma are dropped on splitting, and joining puts ", " back between items.
    String[] ids = JsonData.ToArray("a, b,c");
    assertArrayEquals(new String[] {"a", "b", "c"}, ids);
    assertEquals("a, b, c", JsonData.ToString(ids));
  }

  @Test public void resourcesByNameAndJsonGettersFallBack() throws Exception {
    // The application object is the JsonData instance, so getString by name reads the app's string
    // resources.
    JsonData data = (JsonData) app;
    assertEquals("IRONSOURCE", data.getString("AdNetworkName"));
    assertEquals("_", data.getString("ADMOB_APP_ID"));
    JSONObject json = new JSONObject("{\"n\":\"x\",\"b\":true}");
    // A null JSON object gives the default.
    assertEquals("d", JsonData.getString(null, "s", "d"));
    assertTrue(JsonData.getBoolean(json, "b", false));
    assertFalse(JsonData.getBoolean(json, "missing", false));
    // "n" holds a string, not a number, so getInt falls back to 7.
    assertEquals(7, JsonData.getInt(json, "n", 7));
    assertEquals(1.5, JsonData.getDouble(json, "missing", 1.5), 0);
  }

  @Test public void httpRequestReturnsTheBodyWithoutLineBreaksOrNullOnAnError() throws Exception {
    serve(null);
    String body = TrafficQuality.httpRequest(app.getString(R.string.JsonLink));
    assertTrue(body.startsWith("{") && body.contains("\"MainSettings\"") && !body.contains("\n"));
    // An address that yields no file returns null rather than throwing.
    assertNull(TrafficQuality.httpRequest("http://127.0.0.1:8765/missing.json"));
  }

  @Test public void sdkKeyAndAdmobIdComeFromTheManifestAndCannotBeChangedAtRunTime() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    // Only the key the manifest holds is accepted; any other gives false.
    assertTrue(APPLOVIN.ApplovinSdkKeyChanger(activity, "applovin-sdk-key"));
    assertFalse(APPLOVIN.ApplovinSdkKeyChanger(activity, "another-key"));
    AdManagement.ChangeAdmobId("ca-app-pub-3940256099942544~3347511713", activity);
    assertTrue(JsonData.changeIdsAdmob);
    // changeIdsAdmob follows the last id passed, so this second id turns it back to false.
    AdManagement.ChangeAdmobId("ca-app-pub-0000000000000000~0000000000", activity);
    assertFalse(JsonData.changeIdsAdmob);
  }
}
