/*
 * Robolectric tests that drive MainActivity's popups (privacy policy, one-time notice, game
 * announcement, outdated WebView dialog, proxy check, rate dialog and no-internet retry) by
 * clicking their buttons. After each click they check which views remain, which link the activity
 * opened and what landed in the app's preference file. Where a popup depends on state, the test
 * sets the static fields on JsonData or TrafficQuality, or the saved preferences, before calling
 * startMain, because those popups are decided when the activity starts. Delayed work is given time
 * through run, with a fixed span in milliseconds, or through until, with an upper bound. A second
 * startMain in the same test plays the user's next visit and checks that a dismissed popup stays
 * gone.
 */
package com.evvovan.bubblefall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import com.evvovan.bubblefall.Fragments.Player;
import com.evvovan.bubblefall.ManageAds.JsonData;
import com.evvovan.bubblefall.ManageAds.TrafficQuality;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class PopupsTest extends AppHarness {

  /**
   * Reads the same preference file the app writes, so assertions see what would survive a restart.
   */
  private SharedPreferences saved() {
    return app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
  }

  /**
   * Registers the package with Robolectric's shadow package manager, so app code that looks it up
   * finds this version name.
   */
  private void install(String packageName, String versionName) {
    PackageInfo info = new PackageInfo();
    info.packageName = packageName;
    info.versionName = versionName;
    shadowOf(app.getPackageManager()).installPackage(info);
  }

  /**
   * The privacy link must open PRIVACY_POLICY_URL. Agreeing must remove the popup and save
   * hasAgreedToPrivacyPolicy, and the saved flag keeps the next MainActivity free of it.
   */
  @Test public void privacyPolicyOnFirstRunUntilAgreed() {
    MainActivity main = startMain();
    main.findViewById(R.id.btn_full_privacy_policy).performClick();
    assertEquals(app.getString(R.string.PRIVACY_POLICY_URL), opened(main));
    main.findViewById(R.id.btnAgree).performClick();
    assertNull(main.popupContainer.findViewById(R.id.btnAgree));
    assertTrue(saved().getBoolean("hasAgreedToPrivacyPolicy", false));
    assertNull(startMain().popupContainer.findViewById(R.id.btnAgree));
  }

  @Test public void noticeShowsOnceWhenTheAppWasOpenedBefore() {
    // The open counter is set directly, with no fetch. The second startMain checks that ignoring
    // the notice is remembered.
    JsonData.CountOpenApp = 2;
    MainActivity main = startMain();
    main.findViewById(R.id.ignoreNotice).performClick();
    assertNull(main.popupContainer.findViewById(R.id.ignoreNotice));
    assertNull(startMain().popupContainer.findViewById(R.id.ignoreNotice));
  }

  @Test public void noticeShowsOnTheSecondOfSeveralRealStartsOnly() throws Exception {
    // The same "{}" body is served on all three passes. CountOpenApp goes 1, 2, 3, so each fetch
    // adds one and the value outlives restart. The notice shows on pass 2 only: 1 gives none, 2
    // gives the notice, 3 gives none.
    serve("{}");
    for (int start = 1; start <= 3; start++) {
      restart();
      fetch(Robolectric.buildActivity(Activity.class).setup().get());
      assertEquals(start, JsonData.CountOpenApp);
      assertEquals(start == 2, startMain().popupContainer.findViewById(R.id.ignoreNotice) != null);
    }
  }

  /** Two earlier starts are saved, so the stubs' settings bring the third, which may announce. */
  private void thirdStart() throws Exception {
    serve(null);
    // The counts are committed before app.onCreate so that the app reads them back at creation;
    // the fetch after it then makes this the third start.
    saved().edit().putInt("CountOpenApp", 2).putInt("RemindMeCount", 1).commit();
    app.onCreate();
    fetch(Robolectric.buildActivity(Activity.class).setup().get());
  }

  @Test public void announcementShowsOnceTheImageIsCachedAndOpensTheGameOnlyOnce() throws Exception {
    thirdStart();
    MainActivity main = startMain();
    View content = main.findViewById(R.id.AnnouncementContent);
    // The content starts GONE and turns VISIBLE only once its image is cached, which is why the
    // wait allows up to 8000 ms.
    assertEquals(View.GONE, content.getVisibility());
    until(() -> content.getVisibility() == View.VISIBLE, 8000);
    assertEquals(View.VISIBLE, content.getVisibility());
    // Showing the announcement raises PopupShownCount from 0 to 1.
    assertEquals(1, saved().getInt("PopupShownCount", 0));
    assertEquals("A new puzzle game", ((TextView) main.findViewById(R.id.gameTitle)).getText().toString());
    main.findViewById(R.id.downloadButton).performClick();
    // The download button opens the market page for PopupGameUrl, com.example.newgame.
    assertEquals("market://details?id=com.example.newgame", opened(main));

    // After the app reloads the saved count, a new MainActivity has no announcement view at all.
    app.onCreate();
    assertNull(startMain().findViewById(R.id.AnnouncementContent));
  }

  @Test public void announcementDismissResetsTheReminderAndSkipsAnInstalledGame() throws Exception {
    thirdStart();
    MainActivity main = startMain();
    until(() -> main.findViewById(R.id.AnnouncementContent).getVisibility() == View.VISIBLE, 8000);
    // Dismissing removes the view and writes RemindMeCount back to 0.
    main.findViewById(R.id.dimissButton).performClick();
    assertNull(main.findViewById(R.id.AnnouncementContent));
    assertEquals(0, saved().getInt("RemindMeCount", -1));

    // The reminder counter is raised again in memory and the game's package is installed; no
    // announcement may appear.
    JsonData.RemindMeCount = 2;
    install("com.example.newgame", "1.0");
    assertNull(startMain().findViewById(R.id.AnnouncementContent));
  }

  @Test public void announcementChecksStopUncountedWhenTheImageFailsOrTheScreenIsGone() throws Exception {
    // Any thread's uncaught exception lands in this list, so a crash in the background image check
    // fails the assertion instead of going unseen; the finally block restores the old handler for
    // later tests.
    List<Throwable> uncaught = new ArrayList<>();
    Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
    Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
    try {
      thirdStart();
      String image = JsonData.PopupImageUrl;
      // The URL is pointed at an image the server lacks; the content must stay GONE without an
      // exception.
      JsonData.PopupImageUrl = image.replace("announcement", "missing");
      MainActivity main = startMain();
      run(2500);
      assertEquals(View.GONE, main.findViewById(R.id.AnnouncementContent).getVisibility());
      assertTrue(uncaught.isEmpty());

      JsonData.PopupImageUrl = image;
      // This MainActivity is destroyed at once. The pending check must not count a popup for the
      // vanished screen, so PopupShownCount stays 0 across both runs.
      Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
      run(2500);
      assertEquals(0, saved().getInt("PopupShownCount", 0));
    } finally {
      Thread.setDefaultUncaughtExceptionHandler(before);
    }
  }

  @Test public void outdatedWebViewShowsItsVersionAndAnUpdateLink() {
    // Version 95.0.4638.74 gets the update dialog, showing that version and linking to the WebView
    // market page. Version 120.0.6099.230 gets no dialog.
    install("com.google.android.webview", "95.0.4638.74");
    MainActivity main = startMain();
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(dialog.isShowing());
    assertEquals("95.0.4638.74", ((TextView) dialog.findViewById(R.id.current_version)).getText().toString());
    dialog.findViewById(R.id.WebViewUpdateBtn).performClick();
    assertEquals("market://details?id=com.google.android.webview", opened(main));

    // Clears the dialog from the first start so the null check sees only the second.
    ShadowAlertDialog.reset();
    install("com.google.android.webview", "120.0.6099.230");
    startMain();
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
  }

  @Test public void antiProxyPopupStaysUntilARecheckFindsTheAddressClean() throws Exception {
    // With Anonymity true, the recheck button hides during a check and comes back after about 1600
    // ms.
    TrafficQuality.Anonymity = true;
    MainActivity main = startMain();
    View recheck = main.findViewById(R.id.recheckAnonymity);
    recheck.performClick();
    assertEquals(View.GONE, recheck.getVisibility());
    run(1600);
    assertEquals(View.VISIBLE, recheck.getVisibility());

    recheck.performClick();
    // The flag is cleared after the click but before the wait. The popup still closes, so the
    // check reads the flag when it runs, not at the click.
    TrafficQuality.Anonymity = false;
    run(1600);
    assertNull(main.findViewById(R.id.recheckAnonymity));
  }

  @Test public void rateDialogOnceInstallDaysAndLaunchTimesAreMet() {
    // The rate library's install date is put two days back. The first start shows no dialog and
    // the second does, so two days with two launches meet its terms while one launch does not.
    app.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE).edit()
        .putLong("android_rate_install_date", System.currentTimeMillis() - 2 * 24 * 3600 * 1000L).commit();
    startMain();
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
    startMain();
    assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
  }

  @Test public void noInternetPopupRetriesAndRunsTheWaitingActionOnceTheNetworkIsBack() throws Exception {
    MainActivity main = startMain();
    // Going offline before the start button opens the no-internet popup and sets the static flag.
    online(false);
    main.findViewById(R.id.btnPlayerStart).performClick();
    View retry = main.popupContainer.findViewById(R.id.retryLoad);
    assertTrue(MainActivity.noInternetPopupOpened);
    run(400);
    // A retry while still offline leaves the button visible and enabled 250 ms later.
    retry.performClick();
    run(250);
    assertEquals(View.VISIBLE, retry.getVisibility());
    assertTrue(retry.isEnabled());

    // Back online, the popup closes by itself. The privacy popup follows, and the Player fragment
    // is loaded, so the click's waiting action ran.
    online(true);
    until(() -> !MainActivity.noInternetPopupOpened, 5000);
    assertNull(main.popupContainer.findViewById(R.id.retryLoad));
    assertNotNull(main.popupContainer.findViewById(R.id.btnAgree));
    until(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof Player, 5000);
    assertFalse(MainActivity.noInternetPopupOpened);
  }
}
