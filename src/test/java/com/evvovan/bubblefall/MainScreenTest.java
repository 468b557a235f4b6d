/*
 * Checks what MainActivity shows: Home or Player by JsonData.HomeEnabled, and a banner that loads
 * in portrait once the settings are fetched, hides along with the top custom ad on turning to
 * landscape, shows again on turning back, and is never added when the activity starts in
 * landscape.
 */
package com.evvovan.bubblefall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.widget.LinearLayout;

import com.evvovan.bubblefall.Fragments.Home;
import com.evvovan.bubblefall.Fragments.Player;
import com.evvovan.bubblefall.ManageAds.JsonData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class MainScreenTest extends AppHarness {

  private static Object shown(MainActivity main) {
    return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
  }

  @Test public void homeWhenEnabledElsePlayer() {
    assertTrue(shown(startMain()) instanceof Home);
    // Each startMain builds a new activity, which reads HomeEnabled as it stands then.
    JsonData.HomeEnabled = false;
    assertTrue(shown(startMain()) instanceof Player);
  }

  @Test public void bannerLoadsInPortraitAndHidesInLandscape() throws Exception {
    serve(null);
    fetch(Robolectric.buildActivity(Activity.class).setup().get());
    // The controller is kept so the rotations below reach this activity, whose banner view the
    // asserts keep reading.
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    MainActivity main = controller.get();
    run(200);
    LinearLayout banner = main.findViewById(R.id.adview_banner);
    assertEquals(1, banner.getChildCount());
    // The banner's height comes from the banner_height dimension.
    assertEquals(main.getResources().getDimensionPixelSize(R.dimen.banner_height), banner.getLayoutParams().height);
    assertTrue(JsonData.bannerLoaded);

    // setQualifiers changes the configuration; configurationChange then hands it to the activity.
    RuntimeEnvironment.setQualifiers("+land");
    controller.configurationChange(main.getResources().getConfiguration());
    assertEquals(View.GONE, banner.getVisibility());
    assertEquals(View.GONE, main.findViewById(R.id.CustomAdTop).getVisibility());
    RuntimeEnvironment.setQualifiers("+port");
    controller.configurationChange(main.getResources().getConfiguration());
    assertEquals(View.VISIBLE, banner.getVisibility());
  }

  @Test public void noBannerInLandscape() throws Exception {
    serve(null);
    fetch(Robolectric.buildActivity(Activity.class).setup().get());
    RuntimeEnvironment.setQualifiers("+land");
    // Starting already in landscape never adds a banner view.
    MainActivity main = startMain();
    assertEquals(Configuration.ORIENTATION_LANDSCAPE, main.getResources().getConfiguration().orientation);
    assertEquals(0, ((LinearLayout) main.findViewById(R.id.adview_banner)).getChildCount());
  }
}
