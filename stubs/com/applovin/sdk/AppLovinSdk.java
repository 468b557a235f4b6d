/*
 * Stand-in for the AppLovin MAX SDK, which no registry here serves. It shows no ads: init calls
 * back, a load reports loaded (it fails while the device is offline), a loaded ad stays ready
 * until it is shown, and showing reports displayed and then hidden (a rewarded ad also rewards).
 * Callbacks come on the main thread.
 */
package com.applovin.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxError;

public class AppLovinSdk {
  public interface SdkInitializationListener {
    void onSdkInitialized(Object configuration);
  }

  public static final Handler MAIN = new Handler(Looper.getMainLooper());
  private static AppLovinSdk instance;

  public static AppLovinSdk getInstance(Context context) {
    if (instance == null) instance = new AppLovinSdk();
    return instance;
  }

  public void setMediationProvider(String mediationProvider) {
  }

  public static void initializeSdk(Context context, SdkInitializationListener listener) {
    MAIN.post(() -> listener.onSdkInitialized(null));
  }

  /**
   * Why a load fails now, or null when it can load.
   */
  public static MaxError loadError(Context context) {
    NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    return info != null && info.isConnected() ? null : new MaxError(-1009, "No internet connection");
  }
}
