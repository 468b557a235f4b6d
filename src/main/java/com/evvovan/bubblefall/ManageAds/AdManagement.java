/*
 * Routes ad requests to a network class chosen by name at run time and calls it through
 * reflection. The class is found under the package's ManageAds.AdNetworks path, and IRONSOURCE is
 * used whenever reflection fails. initialize runs the network's own setup and then SetPlatforms,
 * which fills the shared handles (AdNetwork, AdNetworkCall, activityClass, adFinishedClass) that
 * the load, show and check methods rely on. Each request is first gated on the flags in JsonData
 * and TrafficQuality. The caller's AdsFinished callback is invoked either by the network class or
 * here, when an ad is skipped or times out.
 */
package com.evvovan.bubblefall.ManageAds;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.evvovan.bubblefall.Fragments.Player;
import com.evvovan.bubblefall.ManageAds.AdNetworks.IRONSOURCE;
import com.evvovan.bubblefall.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"CanBeFinal", "ConstantConditions"})
public class AdManagement {
    // Process-wide flags shared with the network classes. Of these, this class only writes
    // CanShowAd and ShowAfterLoad, and only reads InterstitialLoaded.
    public static boolean AdM = false, CanShowAd = true, RewardedAdLoaded, ShowAfterLoad = true,
            isAdInitialized, RewardAdShown, RewardAdIsShowing, InterstitialShown;
    public static boolean InterstitialLoaded;
    public static boolean InterstitialIsShowing;
    // Reflection handles set by SetPlatforms: the chosen network class, one shared instance of it,
    // and the parameter types used to look up its methods.
    public static Class<?> AdNetwork, activityClass, adFinishedClass;
    public static Object AdNetworkCall;
    public static int retryInterLoadLimit;
    // Timeouts in milliseconds: how long ShowFirstInterstitial and LoadAndShowInterstitialAd wait
    // for InterstitialLoaded before giving up.
    public static int retryInterLoadCount, AD_LOADING_TIMEOUT = 2000, AD_LOADSHOW_TIMEOUT = 5000;
    public static int retryRewardedAdLoadLimit = 3, retryRewardedAdLoadCount;
    // Built from the package name in initialize, so they stay null until initialize has run, and
    // any class lookup made before then fails.
    public static String AdNetworksPath, AdManagementPath;

    // Passed to the network's Initialize method; it is looked up by the name "$TaskFinished", so
    // renaming it breaks initialization.
    public interface TaskFinished {
        void onTaskFinished();
    }

    // Does nothing without a network. Otherwise it posts all work to the UI thread, so the shared
    // handles are filled only after the current UI task ends.
    public static void initialize(final Activity activity, final TaskFinished taskFinished) {
        AdNetworksPath = activity.getPackageName() + ".ManageAds.AdNetworks.";
        AdManagementPath = activity.getPackageName() + ".ManageAds.AdManagement";
        if (JsonData.isNetworkAvailable) {
            activity.runOnUiThread(() -> {
                // By Java precedence this reads (not first name and not second name) or not
                // SplashScreen. The network is therefore initialized unless it is one of those two
                // names and the caller is the SplashScreen activity. For example, name "CAS1" on
                // SplashScreen skips it, while "CAS1" on any other activity runs it.
                if (!Objects.equals(JsonData.AdNetworkName, "YODO1") && !Objects.equals(JsonData.AdNetworkName, "CAS1") || !activity.getClass().getSimpleName().equals("SplashScreen")) {
                    Class<?> AdNetworkClass;
                    try {
                        AdNetworkClass = Class.forName(AdNetworksPath + JsonData.AdNetworkName);
                        Object instance = AdNetworkClass.getDeclaredConstructor().newInstance();
                        Method method = AdNetworkClass.getDeclaredMethod("Initialize", Class.forName("android.app.Activity"), Class.forName(AdManagementPath + "$TaskFinished"));
                        method.setAccessible(true);
                        method.invoke(instance, activity, taskFinished);
                    } catch (Exception e) {
                        Log.e(JsonData.TAG, "AdManagement:Initialize:" + JsonData.AdNetworkName + ":" + e.getMessage());
                        // Rewrites the shared network name, so SetPlatforms below resolves
                        // IRONSOURCE too, and every later call goes there.
                        JsonData.AdNetworkName = "IRONSOURCE";
                        IRONSOURCE.Initialize(activity, taskFinished);
                    }
                }
                // Runs even when initialization was skipped, so the shared handles are always
                // filled after initialize.
                SetPlatforms(activity);
            });

        }
    }

    // Resolves the network class from JsonData.AdNetworkName, then from the R.string.AdNetworkName
    // resource upper-cased. If both fail, AdNetwork keeps its previous value, and the newInstance
    // call below may throw; that exception is logged.
    public static void SetPlatforms(Activity activity) {
        try {
            AdNetwork = Class.forName(AdNetworksPath + JsonData.AdNetworkName);
        } catch (ClassNotFoundException e) {
            try {
                String adNetName = activity.getString(R.string.AdNetworkName).toUpperCase();
                AdNetwork = Class.forName(AdNetworksPath + adNetName);
            } catch (ClassNotFoundException e1) {
                Log.e(JsonData.TAG, "AdManagement:Inter:GetPlatformClass:" + e1.getMessage());
            }
        }
        try {
            AdNetworkCall = AdNetwork.getDeclaredConstructor().newInstance();
            activityClass = Class.forName("android.app.Activity");
            // Looked up by name, so the AdsFinished interface must keep its name to match the
            // network classes' method signatures.
            adFinishedClass = Class.forName(AdManagementPath + "$AdsFinished");
        } catch (Exception e) {
            Log.e(JsonData.TAG, "AdManagement:AdNetworkCall:" + e.getMessage());
        }
    }

    // The banner height is applied whenever banners are enabled, even if no ad is shown
    // afterwards, so the space is reserved in advance.
    public static void ShowBanner(Activity activity, LinearLayout linearLayout) {
        if (JsonData.EnabledBanner) {
            try {
                int dynamicHeight = activity.getResources().getDimensionPixelSize(R.dimen.banner_height);
                ViewGroup.LayoutParams layoutParams = linearLayout.getLayoutParams();
                layoutParams.height = dynamicHeight;
                linearLayout.setLayoutParams(layoutParams);
            } catch (Exception ignored) {
            }
        }
        if (JsonData.EnabledBanner && JsonData.isNetworkAvailable && !TrafficQuality.Anonymity && JsonData.isJsonDone != 0) {
            try {
                // Creates a fresh network instance for each banner instead of using AdNetworkCall.
                // If AdNetwork is still null, the resulting exception falls into the IRONSOURCE
                // fallback.
                Object instance = AdNetwork.getDeclaredConstructor().newInstance();
                Method method = AdNetwork.getDeclaredMethod("ShowBanner", activityClass, LinearLayout.class);
                method.setAccessible(true);
                method.invoke(instance, activity, linearLayout);
            } catch (Exception e) {
                Log.e(JsonData.TAG, "AdManagement:ShowBanner:" + e.getMessage());
                IRONSOURCE.ShowBanner(activity, linearLayout);
            }
        }
    }

    // Completion callback handed to the network classes. Most methods here also call it directly
    // when no ad is shown, so callers can continue their flow either way.
    public interface AdsFinished {
        void onAdsFinished();
    }

    // Does not load an ad; it only waits for an interstitial that is already loading. CanShowAd
    // stays false until one is ready.
    public static void ShowFirstInterstitial(final Activity activity, final AdsFinished adsFinished) {
        AdManagement.CanShowAd = false;
        if (JsonData.EnabledInterstitial && JsonData.isNetworkAvailable && !TrafficQuality.Anonymity && JsonData.isJsonDone != 0) {
            final Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's own thread, so the network's ShowInterstitial is invoked
                    // from that thread, not the UI thread.
                    if (InterstitialLoaded) {
                        AdManagement.CanShowAd = true;
                        try {
                            Method method = AdNetwork.getDeclaredMethod("ShowInterstitial", activityClass,
                                    adFinishedClass);
                            method.setAccessible(true);
                            method.invoke(AdNetworkCall, activity, adsFinished);
                        } catch (Exception e) {
                            Log.e(JsonData.TAG, "AdManagement:ShowFirstInterstitial:" + e.getMessage());
                            IRONSOURCE.ShowInterstitial(activity, adsFinished);
                        }
                        timer.cancel();
                    }
                }
            };
            // Polls every 150 ms starting at once. Within the 2000 ms timeout, that is at most 14
            // checks (0, 150, … 1950 ms) before the main-thread check below runs.
            timer.scheduleAtFixedRate(task, 0, 150);
            // On timeout without a loaded ad, polling stops and the caller continues. If the ad
            // loaded, the timer was already cancelled and the ad's callback is left to the
            // network.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (!InterstitialLoaded) {
                    timer.cancel();
                    adsFinished.onAdsFinished();
                }
            }, AD_LOADING_TIMEOUT);
        } else {
            if (adsFinished != null)
                adsFinished.onAdsFinished();
        }
    }

    // Same as ShowFirstInterstitial, but it starts a load first and waits up to
    // AD_LOADSHOW_TIMEOUT. At a 150 ms period, that is up to 34 polls in 5000 ms.
    public static void LoadAndShowInterstitialAd(final Activity activity, final AdsFinished adsFinished) {
        ShowAfterLoad = true;
        AdManagement.CanShowAd = false;
        if (JsonData.EnabledInterstitial && JsonData.isNetworkAvailable && !TrafficQuality.Anonymity) {
            // The null callback means the load reports nothing back; completion comes from the
            // polling or the timeout below.
            LoadInterstitial(activity, null);
            final Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    if (InterstitialLoaded) {
                        AdManagement.CanShowAd = true;
                        try {
                            Method method = AdNetwork.getDeclaredMethod("ShowInterstitial", activityClass,
                                    adFinishedClass);
                            method.setAccessible(true);
                            method.invoke(AdNetworkCall, activity, adsFinished);
                        } catch (Exception e) {
                            Log.e(JsonData.TAG, "AdManagement:ShowFirstInterstitial:" + e.getMessage());
                            IRONSOURCE.ShowInterstitial(activity, adsFinished);
                        }
                        timer.cancel();
                    }
                }
            };
            timer.scheduleAtFixedRate(task, 0, 150);
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (!InterstitialLoaded) {
                    timer.cancel();
                    adsFinished.onAdsFinished();
                }
            }, AD_LOADSHOW_TIMEOUT);
        } else {
            if (adsFinished != null)
                adsFinished.onAdsFinished();
        }
    }

    // Returns at once while Player.AdShowing is set, so a new load never starts during an ad.
    public static void LoadInterstitial(final Activity activity, final AdsFinished adsFinished) {
        if (Player.AdShowing) {
            if (adsFinished != null)
                adsFinished.onAdsFinished();
            return;
        }
        try {
            if (JsonData.isNetworkAvailable && !TrafficQuality.Anonymity && JsonData.EnabledInterstitial && JsonData.isJsonDone != 0) {
                // Skips loading when the network already reports a ready ad and finishes right
                // away. Note that checkInterstitial also answers true when its own reflection
                // fails.
                if (!checkInterstitial(activity)) {
                    try {
                        // Resets the retry counter for this fresh load attempt;
                        // retryInterLoadLimit is the matching bound.
                        retryInterLoadCount = 0;
                        Method method = AdNetwork.getDeclaredMethod("LoadInterstitial", activityClass,
                                adFinishedClass);
                        method.setAccessible(true);
                        method.invoke(AdNetworkCall, activity, adsFinished);
                    } catch (Exception e) {
                        Log.e(JsonData.TAG, "AdManagement:LoadInterstitial:" + e.getMessage());
                        IRONSOURCE.LoadInterstitial(activity, adsFinished);
                    }
                } else {
                    if (adsFinished != null)
                        adsFinished.onAdsFinished();
                }
            } else {
                // When ads are off or unavailable, the callback is delayed by 1000 ms rather than
                // run inline.
                if (adsFinished != null)
                    new Handler().postDelayed(adsFinished::onAdsFinished, 1000);
            }
        } catch (Exception e) {
            if (adsFinished != null)
                adsFinished.onAdsFinished();
        }
    }

    // Shows only when the network reports a ready ad. Otherwise it starts a load for next time and
    // lets the caller continue at once.
    public static void ShowInterstitial(final Activity activity, final AdsFinished adsFinished) {
        if (JsonData.EnabledInterstitial && JsonData.isNetworkAvailable && !TrafficQuality.Anonymity && JsonData.isJsonDone != 0) {
            try {
                if (checkInterstitial(activity)) {
                    try {
                        Method method = AdNetwork.getDeclaredMethod("ShowInterstitial", activityClass,
                                adFinishedClass);
                        method.setAccessible(true);
                        method.invoke(AdNetworkCall, activity, adsFinished);
                    } catch (Exception e) {
                        Log.e(JsonData.TAG, "AdManagement:ShowInterstitial:" + e.getMessage());
                        IRONSOURCE.ShowInterstitial(activity, adsFinished);
                    }
                } else {
                    // While another ad is showing, neither a load nor the callback happens here.
                    if (!Player.AdShowing) {
                        LoadInterstitial(activity, null);
                        if (adsFinished != null)
                            adsFinished.onAdsFinished();
                    }
                }
            } catch (Exception e) {
                if (adsFinished != null)
                    adsFinished.onAdsFinished();
            }
        } else {
            if (adsFinished != null)
                adsFinished.onAdsFinished();
        }
    }

    // Returns false before JSON config is done, and true when the network's answer is not a
    // Boolean or the call fails. A broken lookup therefore leads callers to try showing. Other
    // runtime exceptions are not caught here and reach the caller.
    public static boolean checkInterstitial(Activity activity) {
        if (JsonData.isJsonDone == 0) return false;
        if (AdNetwork == null)
            SetPlatforms(activity);
        try {
            Method method = AdNetwork.getDeclaredMethod("CheckInterstitial");
            method.setAccessible(true);
            Object CanShow = method.invoke(AdNetworkCall);
            if (CanShow instanceof Boolean)
                return (Boolean) CanShow;
            else return true;
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            Log.e(JsonData.TAG, "AdManagement:AdNetworkName:" + AdNetwork);
            Log.e(JsonData.TAG, "AdManagement:checkInterstitial:" + e.getMessage());
            return true;
        }
    }

    // Mirrors LoadInterstitial for rewarded ads. When rewarded ads are disabled in config, it
    // loads an interstitial in their place with the same callback.
    public static void LoadRewardedAd(final Activity activity, final AdsFinished adsFinished) {
        if (Player.AdShowing) {
            if (adsFinished != null)
                adsFinished.onAdsFinished();
            return;
        }
        try {
            if (JsonData.isNetworkAvailable && !TrafficQuality.Anonymity && JsonData.isJsonDone != 0) {
                if (!JsonData.EnabledRewardedAd) {
                    LoadInterstitial(activity, adsFinished);
                } else {
                    if (!CheckRewardedAd(activity)) {
                        try {
                            retryRewardedAdLoadCount = 0;
                            Method method = AdNetwork.getDeclaredMethod("LoadRewardedAd", activityClass,
                                    adFinishedClass);
                            method.setAccessible(true);
                            method.invoke(AdNetworkCall, activity, adsFinished);
                        } catch (Exception e) {
                            Log.e(JsonData.TAG, "AdManagement:LoadRewardedAd:" + e.getMessage());
                            IRONSOURCE.LoadRewardedAd(activity, adsFinished);
                        }
                    } else {
                        if (adsFinished != null)
                            adsFinished.onAdsFinished();
                    }
                }
            } else {
                if (adsFinished != null)
                    new Handler().postDelayed(adsFinished::onAdsFinished, 1000);
            }
        } catch (Exception e) {
            if (adsFinished != null)
                adsFinished.onAdsFinished();
        }
    }

    // With rewarded ads disabled, it falls back to ShowInterstitial. If nothing is ready, it
    // queues a rewarded load and lets the caller continue, unless an ad is already showing.
    public static void ShowRewardedAd(final Activity activity, final AdsFinished adsFinished) {
        if (JsonData.isNetworkAvailable && !TrafficQuality.Anonymity && JsonData.isJsonDone != 0) {
            try {
                if (!JsonData.EnabledRewardedAd) {
                    ShowInterstitial(activity, adsFinished);
                } else {
                    if (CheckRewardedAd(activity)) {
                        try {
                            Method method = AdNetwork.getDeclaredMethod("ShowRewardedAd", activityClass,
                                    adFinishedClass);
                            method.setAccessible(true);
                            method.invoke(AdNetworkCall, activity, adsFinished);
                        } catch (Exception e) {
                            Log.e(JsonData.TAG, "AdManagement:ShowRewardedAd:" + e.getMessage());
                            IRONSOURCE.ShowRewardedAd(activity, adsFinished);
                        }
                    } else {
                        if (!Player.AdShowing) {
                            LoadRewardedAd(activity, null);
                            if (adsFinished != null)
                                adsFinished.onAdsFinished();
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(JsonData.TAG, "AdManagement:ShowRewardedAd:" + e.getMessage());
            }
        } else {
            if (adsFinished != null)
                adsFinished.onAdsFinished();
        }
    }

    // Same contract as checkInterstitial: false before config is done, true on a non-Boolean
    // answer or a reflection failure.
    public static boolean CheckRewardedAd(Activity activity) {
        if (JsonData.isJsonDone == 0) return false;
        if (AdNetwork == null)
            SetPlatforms(activity);
        try {
            Method method = AdNetwork.getDeclaredMethod("CheckRewardedAd");
            method.setAccessible(true);
            Object CanShow = method.invoke(AdNetworkCall);
            if (CanShow instanceof Boolean)
                return (Boolean) CanShow;
            else return true;
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            Log.e(JsonData.TAG, "AdManagement:AdNetworkName:" + AdNetwork);
            Log.e(JsonData.TAG, "AdManagement:CheckRewardedAd:" + e.getMessage());
            return true;
        }
    }

    // Shows a house ad from the CustomAds entry at index AdPosition. A missing Image or Url key
    // throws JSONException, which is logged, and nothing is added.
    public static void CustomAd(final Activity activity, RelativeLayout relativeLayout, int AdPosition) {
        if (!JsonData.isNetworkAvailable)
            return;
        int width = getScreenSize(activity, true);
        int height = getScreenSize(activity, true) / 2;
        if (JsonData.CustomAds != null) {
            try {
                JSONObject Setting = JsonData.CustomAds.getJSONObject(AdPosition);
                String ImageData = Setting.getString("Image");
                String Url = Setting.getString("Url");
                // Entries without a Status key are shown; only an explicit false suppresses them.
                // The check comes before any view is created.
                if (Setting.has("Status") && !Setting.getBoolean("Status"))
                    return;
                ImageView imageView = new ImageView(activity);
                // Each call adds another ImageView to the layout, so repeated calls for one layout
                // stack images.
                relativeLayout.addView(imageView);
                Glide.with(activity).load(ImageData).override(width, height).into(imageView);
                relativeLayout.setVisibility(View.VISIBLE);
                relativeLayout.setOnClickListener(v -> {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(Url));
                    // NEW_TASK opens the Url in a separate task from the game.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                });
            } catch (JSONException e) {
                Log.e("CustomAds Status", "" + Objects.requireNonNull(e.getMessage()));
            }
        }
    }

    // Refreshes the shared JsonData.isNetworkAvailable flag that gates every other method here.
    // When a network exists, it also starts an interstitial preload as a side effect.
    public static boolean isNetworkAvailable(final Activity a) {
        ConnectivityManager connectivityManager = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        JsonData.isNetworkAvailable = (info != null && info.isConnectedOrConnecting());
        if (JsonData.isNetworkAvailable)
            LoadInterstitial(a, null);
        return JsonData.isNetworkAvailable;

    }

    // Returns the default display size in pixels: x for width, y otherwise.
    private static int getScreenSize(Activity activity, boolean getWidth) {
        Point point = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(point);
        return getWidth ? point.x : point.y;
    }

    // changeIdsAdmob ends true only when the manifest's ID already matches. The metadata is a
    // copy, so the put leaves the ID that the ad SDK reads unchanged and ends false, as does a
    // package info that cannot be read.
    public static void ChangeAdmobId(final String AdmobId, Context mContext) {
        try {
            ApplicationInfo info = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            // Objects.equals treats a missing key, which reads as null, as differing from any
            // non-null id.
            if (!Objects.equals(info.metaData.getString("com.google.android.gms.ads.APPLICATION_ID"), AdmobId)) {
                info.metaData.putString("com.google.android.gms.ads.APPLICATION_ID", AdmobId);
                JsonData.changeIdsAdmob = false;
            } else JsonData.changeIdsAdmob = true;
        } catch (PackageManager.NameNotFoundException e) {
            // Application info could not be read
            JsonData.changeIdsAdmob = false;
        }
    }
}
