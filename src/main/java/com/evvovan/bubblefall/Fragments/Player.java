/*
 * Hosts the game page in a WebView and turns its ad requests into ads. Pages load from bundled
 * assets through WebViewAssetLoader on appassets.androidplatform.net. LocalContentWebViewClient
 * catches any request whose URL contains "/analytics.js". It sets the static AdType and, depending
 * on JsonData settings, runs the ShowAd runnable on the UI thread. ShowAd pauses the WebView,
 * shows a loading overlay and, after a delay, shows a rewarded or interstitial ad. Every finish
 * path ends in hideLoadingAd, which resumes the game, stamps MainActivity.lastTime and restarts
 * the optional random-ad timer. The static flags AdShowing and OUT are shared by ShowAd, the
 * lifecycle methods and the interceptor to keep ads from overlapping or showing while the fragment
 * is paused.
 */
package com.evvovan.bubblefall.Fragments;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.webkit.WebViewAssetLoader;
import androidx.webkit.WebViewClientCompat;

import com.evvovan.bubblefall.ExtraF;
import com.evvovan.bubblefall.MainActivity;
import com.evvovan.bubblefall.ManageAds.AdManagement;
import com.evvovan.bubblefall.ManageAds.JsonData;
import com.evvovan.bubblefall.R;

import java.io.ByteArrayInputStream;
import java.util.Calendar;
import java.util.Objects;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class Player extends Fragment {
  /**
   * Written by the request interceptor and read by ShowAd. It stays null until the first ad
   * request, and Objects.equals then treats null as not "Rewarded", which takes the interstitial
   * branch.
   */
  public static String AdType;
  public Activity activity;
  /**
   * Static so that startAdsRandomly and onPause can cancel the timer left by an earlier call.
   */
  public static Timer timer;
  /**
   * Set by ShowAd and cleared only in hideLoadingAd. While true, ShowAd returns early and
   * canShowAd returns false.
   */
  public static boolean AdShowing = false;
  /**
   * True between onPause and onResume; ShowAd does nothing while it is set.
   */
  public static boolean OUT = false;
  /**
   * Milliseconds between random ads, computed in startAdsRandomly.
   */
  public static int randomTime;
  /**
   * Wait before an ad is shown: 2300 ms for an interstitial, 20000 ms as the give-up time for a
   * rewarded ad.
   */
  public static int ShowAdDelay = 2300;
  /**
   * Static and reassigned on each onCreateView, so it captures the views and activity of the most
   * recently created Player.
   */
  private static Runnable ShowAd;
  public WebView webView;
  WebViewAssetLoader assetLoader;

  private LinearLayout loadingAd;
  private RelativeLayout rotate_device;

  @Override public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_player, container, false);
    super.onCreate(savedInstanceState);
    activity = getActivity();
    // Let the screen take any orientation
    ExtraF.Orientation_Mode(activity, "UNSPECIFIED");
    MainActivity.FragmentActive = "Player";

    webView = view.findViewById(R.id.MyWebView);
    loadingAd = view.findViewById(R.id.loadingAd);
    rotate_device = view.findViewById(R.id.rotate_device);
    loadWebPage();

    // Wraps hideLoadingAd in the AdsFinished interface that ShowRewardedAd expects.
    AdManagement.AdsFinished hideLoadingAd = () -> hideLoadingAd();

    ShowAd = () -> {
      // Skips the ad if config data is not loaded, the fragment is paused, or an ad flow is
      // already running.
      if (JsonData.isJsonDone == 0 || OUT || AdShowing) {
        return;
      }
      Handler handler = new Handler();
      if (AdManagement.isNetworkAvailable(activity)) {
        webView.onPause();
        loadingAd.setVisibility(View.VISIBLE);
        AdShowing = true;
        // Example: AdType "Rewarded" gives 20000; "Interstitial" or null gives 2300.
        ShowAdDelay = Objects.equals(AdType, "Rewarded") ? 20000 : 2300;
        if (Objects.equals(AdType, "Rewarded")) {
          Timer timer = new Timer();
          // Starting 2300 ms from now, polls every 500 ms on the Timer thread. The first time a
          // rewarded ad is ready, it is shown and polling stops.
          timer.scheduleAtFixedRate(new TimerTask() {
            @Override public void run() {
              if (AdManagement.CheckRewardedAd(activity)) {
                AdManagement.ShowRewardedAd(activity, hideLoadingAd); // Hide ad when it's finished
                timer.cancel();
              }
            }
          }, 2300, 500);
          // After 20000 ms, if no rewarded ad is ready yet, stops polling and hides the overlay so
          // the game resumes without an ad.
          handler.postDelayed(() -> {
            if (!AdManagement.CheckRewardedAd(activity)) {
              timer.cancel();
              hideLoadingAd.onAdsFinished();
            }
          }, ShowAdDelay);
        } else {
          // After 2300 ms, a loaded interstitial is shown and lastTime is stamped. Otherwise a
          // load is requested for later and the overlay is hidden.
          handler.postDelayed(() -> {
            if (AdManagement.checkInterstitial(activity)) {
              MainActivity.lastTime = Calendar.getInstance();
              AdManagement.ShowInterstitial(activity, this::hideLoadingAd); // Hide ad when it's finished
            } else {
              AdManagement.LoadInterstitial(activity, null); // Load Interstitial ad for later
              activity.runOnUiThread(this::hideLoadingAd); // Hide ad
            }
          }, ShowAdDelay);
        }
      } else {
        webView.onPause();
        // When offline, the game stays paused and ShowAd is stored to be posted to the UI thread
        // once a connection exists.
        MainActivity.AfterInternetConnected = () -> activity.runOnUiThread(ShowAd);
        MainActivity.noInternetPopup(activity);
      }
    };
    // Runs last because it needs rotate_device, which is looked up above.
    OrientationModeCheck();
    return view;
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    if (savedInstanceState != null) {
      // Restores the page state saved in onSaveInstanceState when the fragment is recreated.
      webView.restoreState(savedInstanceState);
    }
  }

  /**
   * Example: ORIENTATION_PLAYER "Portrait" with the device in landscape shows the rotate prompt.
   * Any other value, or a matching orientation, hides it.
   */
  public void OrientationModeCheck() {
    int ScreenMode = activity.getResources().getConfiguration().orientation;
    if (Objects.equals(JsonData.ORIENTATION_PLAYER, "Portrait") && ScreenMode == Configuration.ORIENTATION_LANDSCAPE) {
      rotate_device.setVisibility(View.VISIBLE);
    } else if (Objects.equals(JsonData.ORIENTATION_PLAYER, "Landscape") && ScreenMode == Configuration.ORIENTATION_PORTRAIT) {
      rotate_device.setVisibility(View.VISIBLE);
    } else {
      rotate_device.setVisibility(View.GONE);
    }
  }

  @Override public void onConfigurationChanged(@NonNull Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    OrientationModeCheck();
  }

  /**
   * Ends an ad flow. Stamping lastTime restarts the break interval that canShowAd measures. A
   * random-ad timer is started again only when AdsRandomly is on. A banner is loaded only if it is
   * enabled and not already loaded.
   */
  public void hideLoadingAd() {
    AdShowing = false;
    loadingAd.setVisibility(View.GONE);
    webView.onResume();
    webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    MainActivity.lastTime = Calendar.getInstance();
    if (JsonData.AdsRandomly) {
      startAdsRandomly();
    }
    if (!JsonData.bannerLoaded && JsonData.EnabledBanner) {
      MainActivity.LoadBanner(activity);
    }
  }

  public void loadWebPage() {
    // With no network, nothing is configured or loaded. The method stores itself as the reconnect
    // action and shows the popup instead.
    if (AdManagement.isNetworkAvailable(activity)) {
      webView.setBackgroundColor(Color.BLACK);
      WebSettings webSettings = webView.getSettings();
      webSettings.setJavaScriptEnabled(true);
      webSettings.setDomStorageEnabled(true);
      webSettings.setAllowFileAccess(false);
      webSettings.setUseWideViewPort(true);
      webSettings.setDatabaseEnabled(true);
      webSettings.setSupportMultipleWindows(false);
      webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
      webSettings.setAllowFileAccessFromFileURLs(true);
      // Cached responses only; the page itself comes through shouldInterceptRequest from the asset
      // loader.
      webSettings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
      webSettings.setMixedContentMode(3);
      CookieManager cookieManager = CookieManager.getInstance();
      cookieManager.setAcceptThirdPartyCookies(webView, true);
      webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
      // Serve the bundled assets through the asset loader.
      assetLoader = new WebViewAssetLoader.Builder().addPathHandler("/assets/", new WebViewAssetLoader.AssetsPathHandler(activity)).build();
      webView.setWebViewClient(new LocalContentWebViewClient());
      // Through the "/assets/" handler, this URL resolves to index.html inside the app's assets
      // folder.
      webView.loadUrl("https://appassets.androidplatform.net/assets/index.html");
    } else {
      MainActivity.AfterInternetConnected = this::loadWebPage;
      MainActivity.noInternetPopup(activity);
    }
  }

  // Check if an ad can be shown based on various conditions.
  private static boolean canShowAd() {
    // Checked first, so a running ad blocks another one even when limiting is off.
    if (AdShowing) {
      return false; // Don't show the ad if it's already showing.
    }
    if (JsonData.LimitAds) {
      Calendar currentTime = Calendar.getInstance();
      if (MainActivity.lastTime == null) {
        return true; // No previous ad display time, so show the ad.
      } else {
        // Math.abs makes the result independent of subtraction order. Example: lastTime 90 s ago
        // gives -90, then 90; with AdBreakTime 60 the ad may show.
        int timeElapsed = Math.abs((int) ((MainActivity.lastTime.getTimeInMillis() - currentTime.getTimeInMillis()) / 1000)); // Time elapsed
        // since the last ad display (in seconds).
        return timeElapsed >= JsonData.AdBreakTime; // Show the ad if the elapsed time
        // is greater than or equal to the ad break time.
      }
    }
    return true; // Ad limiting is not enabled, so show the ad.
  }

  public void startAdsRandomly() {
    if (timer != null) { // If there is running Timer
      timer.cancel(); // Cancel Timer
    }
    // AdsRandomlyMin and AdsRandomlyMax are treated as minutes. Example: min 2, max 5 and
    // nextDouble 0.5 give 3.5 minutes, which is 210000 ms.
    randomTime = (int) ((JsonData.AdsRandomlyMin + (JsonData.AdsRandomlyMax - JsonData.AdsRandomlyMin) * new Random().nextDouble()) * 60 * 1000);
    timer = new Timer();
    TimerTask timerTask = new TimerTask() {
      @Override public void run() {
        // If Ads are initialized and there is loaded Interstitial ad
        if (AdManagement.isAdInitialized && AdManagement.checkInterstitial(activity)) {
          // TimerTask runs on the Timer's own thread, so ShowAd is posted to the UI thread because
          // it touches views.
          activity.runOnUiThread(ShowAd);
        }
      }
    };
    // The first ad comes after randomTime, then one every randomTime until the timer is cancelled.
    timer.scheduleAtFixedRate(timerTask, randomTime, randomTime);
  }

  @Override public void onPause() {
    super.onPause();
    webView.onPause();
    // Blocks ShowAd from starting while the fragment is not in the foreground.
    OUT = true;
    // The random-ad timer stops while paused; onResume starts it again.
    if (timer != null) {
      timer.cancel();
    }
  }

  @Override public void onResume() {
    super.onResume();
    // Clears any loading overlay left visible from before the pause.
    loadingAd.setVisibility(View.GONE);
    webView.onResume();
    OUT = false;
    if (JsonData.AdsRandomly) {
      startAdsRandomly();
    }
  }

  @Override public void onSaveInstanceState(@NonNull Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saves the WebView state for onViewCreated to restore.
    webView.saveState(outState);
  }

  /**
   * Keeps the page inside this WebView and routes every resource request through the interceptor
   * below.
   */
  private class LocalContentWebViewClient extends WebViewClientCompat {
    @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    @Override public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
    }

    @Override public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
      return true; // Block navigation away from the loaded page.
    }

    /**
     * WebView calls this off the UI thread, which is why every ShowAd call here goes through
     * runOnUiThread.
     */
    @Override public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
      String URL = request.getUrl().toString();
      // If "analytics.js" is called, this indicates Ad request from Game
      if (URL.contains("/analytics.js")) {
        AdType = "Interstitial"; // Default Ad Type
        if (URL.contains("/analytics.js?type=Interstitial")) {
          AdType = "Interstitial";
        } else if (URL.contains("/analytics.js?type=Rewarded")) {
          AdType = "Rewarded";
        }
        Log.e(JsonData.TAG, "Showing Ad: " + AdType);
        if (!AdManagement.isAdInitialized) {
          // Ads are initialized on the first ad request if that has not happened yet.
          AdManagement.initialize(activity, null);
        }
        // If Ad Type is Rewarded
        if (Objects.equals(AdType, "Rewarded")) {
          activity.runOnUiThread(ShowAd); // Show Rewarded Ad, no matter limiting time and randomness
        } else {    // If it's Interstitial
          // When AdsRandomly is on, interstitial requests from the game are ignored and only the
          // random timer shows interstitials.
          if (!JsonData.AdsRandomly) { // If AdsRandomly is not enabled
            if (AdManagement.checkInterstitial(activity)) { // If there is Loaded Interstitial ad
              if (canShowAd()) {
                activity.runOnUiThread(ShowAd);
              } // If there is enough time from showing last Interstitial ad
            } else if (!AdShowing) { // If it's not showing ad(s), load Interstitial for later
              AdManagement.LoadInterstitial(activity, null);
            }
          }
        }
        // Returns an empty text/plain body, so the game's script request completes without loading
        // anything.
        return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream("".getBytes()));
      } else {
        // Serve non-Ad resources from the bundled assets.
        return assetLoader.shouldInterceptRequest(request.getUrl());
      }
    }
  }
}
