package com.evvovan.bubblefall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bumptech.glide.Glide;
import com.evvovan.bubblefall.Fragments.Player;
import com.evvovan.bubblefall.ManageAds.AdManagement;
import com.evvovan.bubblefall.ManageAds.AdNetworks.APPLOVIN;
import com.evvovan.bubblefall.ManageAds.AdNetworks.IRONSOURCE;
import com.evvovan.bubblefall.ManageAds.JsonData;
import com.evvovan.bubblefall.ManageAds.TrafficQuality;
import com.ironsource.mediationsdk.IronSource;

import hotchemi.android.rate.AppRate;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: the app's static state as a fresh process has it, its settings served on
 * loopback, the main looper run beside the app's own threads, and the network switched.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
  protected Application app;
  protected SettingsServer server;

  @Before public void freshProcess() throws Exception {
    app = RuntimeEnvironment.getApplication();
    if (Player.timer != null) Player.timer.cancel();
    for (Class<?> c : new Class<?>[] {AdManagement.class, MainActivity.class, Player.class, TrafficQuality.class,
        APPLOVIN.class, IRONSOURCE.class, IronSource.class, AppRate.class}) {
      for (Field f : c.getDeclaredFields()) {
        if (!Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) continue;
        f.setAccessible(true);
        Class<?> t = f.getType();
        f.set(null, t == boolean.class ? (Object) false : t == int.class ? (Object) 0 : t == double.class ? (Object) 0.0 : null);
      }
    }
    AdManagement.CanShowAd = AdManagement.ShowAfterLoad = true;
    AdManagement.retryRewardedAdLoadLimit = 3;
    AdManagement.AD_LOADING_TIMEOUT = 2000;
    AdManagement.AD_LOADSHOW_TIMEOUT = 5000;
    Player.ShowAdDelay = 2300;
    JsonData.isJsonDone = 0;
    JsonData.updateAvailable = JsonData.bannerLoaded = JsonData.changeIdsAdmob = false;
    JsonData.CustomAds = null;
    JsonData.LatestVersion = null;
  }

  @After public void stop() {
    if (server != null) server.close();
    Glide.tearDown();
  }

  /** A later start of the app: a fresh process that reads back what the earlier ones saved. */
  protected void restart() throws Exception {
    freshProcess();
    app.onCreate();
  }

  /** Serves stubs/ at JsonLink, with these settings in place of stubs/settings.json unless null. */
  protected void serve(String settings) throws Exception {
    server = new SettingsServer(app);
    server.settings = settings;
  }

  protected static void until(BooleanSupplier done, long millis) throws InterruptedException {
    AppStart.run(Duration.ofMillis(millis), done);
  }

  protected static void run(long millis) throws InterruptedException {
    until(() -> false, millis);
  }

  /** Fetches the settings as StartTask does and waits for its answer and the ads' start. */
  protected void fetch(Activity activity) throws InterruptedException {
    JsonData.StartTask(activity, null);
    until(() -> JsonData.isJsonDone != 0, 10000);
    run(200);
  }

  protected MainActivity startMain() {
    return Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  protected void online(boolean connected) {
    ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
  }

  /** The link that the activity opened last, or null. */
  protected static String opened(Activity activity) {
    Intent intent = shadowOf(activity).getNextStartedActivity();
    return intent == null || intent.getData() == null ? null : intent.getData().toString();
  }
}
