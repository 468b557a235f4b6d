/*
 * Exercises MainActivity's home screen: custom ads taken from served settings, the start button
 * that waits for the settings before opening Player, and the rate, more apps, share and privacy
 * buttons, whose intents Robolectric records instead of opening anything.
 */
package com.evvovan.bubblefall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evvovan.bubblefall.Fragments.Player;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeTest extends AppHarness {

  @Test public void customAdsShowTheirImagesAndLinksAndSkipOnesThatAreOff() throws Exception {
    // The second ad has Status false, so only the top slot gets a child view.
    serve("{\"CustomAds\":[{\"Image\":\"http://127.0.0.1:8765/custom-ad-top.png\",\"Url\":\"https://example.com/top\"},"
        + "{\"Image\":\"http://127.0.0.1:8765/custom-ad-bottom.png\",\"Url\":\"https://example.com/bottom\",\"Status\":false}]}");
    fetch(Robolectric.buildActivity(Activity.class).setup().get());
    MainActivity main = startMain();
    RelativeLayout top = main.findViewById(R.id.CustomAdTop);
    // The image is loaded from the local server off the main thread, so the test polls up to 5 s
    // for the drawable.
    until(() -> ((ImageView) top.getChildAt(0)).getDrawable() != null, 5000);
    assertNotNull(((ImageView) top.getChildAt(0)).getDrawable());
    assertEquals(0, ((RelativeLayout) main.findViewById(R.id.CustomAdBottom)).getChildCount());
    // Clicking the slot opens its Url; opened reads the last intent Robolectric recorded.
    top.performClick();
    assertEquals("https://example.com/top", opened(main));
  }

  @Test public void startShowsProgressWaitsForTheSettingsThenOpensThePlayer() throws Exception {
    serve(null);
    MainActivity main = startMain();
    main.findViewById(R.id.btnPlayerStart).performClick();
    // Before the settings arrive the button gives way to a progress view; Player replaces the home
    // fragment once the fetch ends, within 10 s.
    assertEquals(View.GONE, main.findViewById(R.id.btnPlayerStart).getVisibility());
    assertEquals(View.VISIBLE, main.findViewById(R.id.btnPlayerProgress).getVisibility());
    until(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof Player, 10000);
    assertEquals("Player", MainActivity.FragmentActive);
  }

  @Test public void rateMoreAppsShareAndPrivacyButtons() {
    MainActivity main = startMain();
    main.findViewById(R.id.rateTheAppButton).performClick();
    // The market links are opened; ExtraF only falls back to the https links when nothing handles
    // market:.
    assertEquals("market://details?id=com.evvovan.bubblefall", opened(main));
    main.findViewById(R.id.moreAppsButton).performClick();
    assertEquals("market://search?q=pub:Evvovan", opened(main));
    main.findViewById(R.id.shareButton).performClick();
    // The share goes through a chooser, so the text sits in the chooser intent's EXTRA_INTENT.
    Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.evvovan.bubblefall"));
    main.findViewById(R.id.privacyPolicyButton).performClick();
    // The privacy button puts a popup with an agree button into popupContainer.
    assertNotNull(main.popupContainer.findViewById(R.id.btnAgree));
  }
}
