/*
 * Launches the app as the launcher does and times the splash, then checks how JsonData's static
 * settings load: resource defaults on a fresh start, and saved preferences after the application's
 * onCreate runs again.
 */
package com.evvovan.bubblefall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;

import com.evvovan.bubblefall.ManageAds.JsonData;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends AppHarness {

  @Test public void launcherOpensSplashThenMainAboutFourPointSixSecondsLater() throws Exception {
    serve(null);
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    assertEquals(SplashScreen.class.getName(), launch.getComponent().getClassName());
    assertTrue(app instanceof JsonData);
    SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();

    // Time here is Robolectric's looper clock, which run and until move on 50 ms per step.
    long start = SystemClock.uptimeMillis();
    run(3000);
    // By 3 s the settings have been fetched and the logo is fully shown.
    assertEquals(1, JsonData.isJsonDone);
    assertEquals(View.VISIBLE, splash.logoImageView.getVisibility());
    assertEquals(1f, splash.logoImageView.getAlpha(), 0);
    until(splash::isFinishing, 3000);
    // The clock runs on by whole animation frames, so the finish lands a little after 4.6 s.
    assertTrue(SystemClock.uptimeMillis() - start >= 4600 && SystemClock.uptimeMillis() - start < 4900);
    // The logo has faded to 0 by the time the splash finishes and starts MainActivity.
    assertEquals(0f, splash.logoImageView.getAlpha(), 0);
    assertTrue(splash.isFinishing());
    assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
  }

  @Test public void settingsComeFromSavedPreferencesElseResources() {
    assertEquals("IRONSOURCE", JsonData.AdNetworkName);
    assertEquals(90, JsonData.AdBreakTime, 0);
    assertEquals("Portrait", JsonData.ORIENTATION_PLAYER);
    assertTrue(JsonData.HomeEnabled);

    // The network name is saved in lower case and comes back upper case; an AdBreakTime that does
    // not parse leaves the default 90; commit writes at once so onCreate reads it.
    app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit()
        .putString("AdNetworkName", "applovin").putString("AdBreakTime", "not a number")
        .putBoolean("HomeEnabled", false).putInt("CountOpenApp", 4).commit();
    // Running the application's onCreate again rereads the preferences into JsonData's statics.
    app.onCreate();
    assertEquals("APPLOVIN", JsonData.AdNetworkName);
    assertEquals(90, JsonData.AdBreakTime, 0);
    assertFalse(JsonData.HomeEnabled);
    assertEquals(4, JsonData.CountOpenApp);
  }
}
