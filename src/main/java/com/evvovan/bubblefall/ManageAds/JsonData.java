/*
 * Loads the app's ad and announcement settings into public static fields that other code reads
 * directly. At process start onCreate fills each field from a private SharedPreferences file,
 * falling back to resource defaults. StartTask then fetches a remote JSON document on a background
 * thread. Each global section is merged with an override block keyed by this package's name, and
 * the result updates the fields and the same preference file. isJsonDone records how the fetch
 * ended, and the Runnable AfterTaskComplete is run on the UI thread after success or failure. The
 * static AfterTaskComplete method lets callers wait for that outcome by polling.
 */
package com.evvovan.bubblefall.ManageAds;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.evvovan.bubblefall.R;

import java.util.Iterator;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonData extends MultiDexApplication {
    public static boolean changeIdsAdmob;
    /**
     * Held in seconds, but saved and remote values are minutes and get multiplied by 60; a stored
     * "2" gives 120.
     */
    public static double AdBreakTime;
    public static boolean AdsRandomly;
    public static double AdsRandomlyMin, AdsRandomlyMax;
    /**
     * Set once in onCreate from the network state at that moment.
     */
    public static boolean isNetworkAvailable;
    public static boolean EnabledBanner, EnabledInterstitial, EnabledRewardedAd;
    public static String UnityAdsGameId, UnityAdsInterstitialId, UnityAdsBannerId,
            Vungle_App_Id, Vungle_Interstitial_Id, Vungle_Banner_Id,
            ApplovinRewardedId, ApplovinInterstitialId, ApplovinBannerId, IronSource_App_Key, Appodeal_App_Key, Yodo1_App_Key,
            Fan_Banner_Id, Fan_Interstitial_Id;
    public static int AfterOpeningAppCount, PopupShowCount, RemindMeCount, CountOpenApp;
    public static boolean HomeEnabled, PopupSkippable, PopupEnabled;
    public static String AdNetworkName, PopupDownloadButtonText, PopupTitle, PopupGameUrl, LastOpenedGameUrl, PopupImageUrl, PopupSubTitle, ORIENTATION_PLAYER;
    public static String BannerIdAdMob;
    public static String InterIdAdMob;
    public static String TAG = "EEE";
    /**
     * 0 until a fetch ends, 1 once the response was fully applied, 2 on a JSON error or a failed
     * request.
     */
    public static int isJsonDone;
    /**
     * Taken whole from the package override when it has one, otherwise from the global document;
     * null when the global document lacks it.
     */
    public static JSONArray CustomAds;
    public static Float LatestVersion;
    public static boolean updateAvailable;
    public static boolean bannerLoaded;
    public static boolean TrafficProtection;
    public static boolean LimitAds;
    public static int PopupShownCount;
    /**
     * Assigned by StartTask before its request starts; runs on the UI thread once the fetch
     * succeeds or fails.
     */
    public static Runnable AfterTaskComplete;
    public static boolean TEST_MODE_ADMOB;
    public static String AdmobAppId;
    public static String NativeIdAdmob;

    /**
     * Values saved by an earlier StartTask take precedence over resource defaults, so the last
     * remote settings apply from the next launch on.
     */
    public void onCreate() {
        super.onCreate();

        Resources res = getResources();
        // The same file StartTask writes to, so keys here must match the ones it saves.
        SharedPreferences adData = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        //region *********************************************** General Settings ***********************************************
        ORIENTATION_PLAYER = getString(R.string.ORIENTATION_PLAYER);
        //endregion
        //region *********************************************** Ads ***********************************************
        AdsRandomly = adData.getBoolean("AdsRandomly", res.getBoolean(R.bool.ADS_RANDOMLY));
        AdsRandomlyMin = Double.parseDouble(adData.getString("AdsRandomlyMin", getString(R.string.AdsRandomlyMin)));
        AdsRandomlyMax = Double.parseDouble(adData.getString("AdsRandomlyMax", getString(R.string.AdsRandomlyMax)));

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Counts a network that is still connecting; getActiveNetworkInfo returns null when there
        // is none.
        isNetworkAvailable = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

        EnabledBanner = adData.getBoolean("EnabledBanner", res.getBoolean(R.bool.EnabledBanner));
        EnabledInterstitial = adData.getBoolean("EnabledInterstitial", res.getBoolean(R.bool.EnabledInterstitial));
        EnabledRewardedAd = adData.getBoolean("EnabledRewardedAd", res.getBoolean(R.bool.EnabledRewardedAd));

        IronSource_App_Key = getString(R.string.IRON_SOURCE_APP_KEY);
        // These use the name-based lookup below, which yields "_" when no resource of that name
        // exists.
        Appodeal_App_Key = getString("APPODEAL_APP_KEY");
        Yodo1_App_Key = getString("YODO1_APP_ID");

        // Upper-cased here and in StartTask, so the name is stored in one case.
        AdNetworkName = adData.getString("AdNetworkName", getString(R.string.AdNetworkName)).toUpperCase();
        // Read from resources only, so neither saved nor remote settings can change test mode.
        TEST_MODE_ADMOB = res.getBoolean(R.bool.TEST_MODE_ADMOB);
        HomeEnabled = adData.getBoolean("HomeEnabled", res.getBoolean(R.bool.HomeEnabled));
        LimitAds = adData.getBoolean("LimitAds", res.getBoolean(R.bool.LimitAds));
        // The saved value and the resource default are minutes; AdBreakTime holds seconds. A stored
        // value that fails to parse falls back to the resource default, so a bad saved string does
        // not stop startup.
        try {
            AdBreakTime = Double.parseDouble(adData.getString("AdBreakTime", getString(R.string.AdBreakTime))) * 60;
        } catch (Exception e) {
            AdBreakTime = Double.parseDouble(getString(R.string.AdBreakTime)) * 60;
        }

        ApplovinBannerId = getString("APPLOVIN_BANNER_ID");
        ApplovinInterstitialId = getString("APPLOVIN_INTERSTITIAL_ID");
        ApplovinRewardedId = getString("APPLOVIN_REWARDED_ID");
        UnityAdsGameId = getString("UNITYADS_GAME_ID");
        UnityAdsBannerId = getString("UNITYADS_BANNER_ID");
        UnityAdsInterstitialId = getString("UNITYADS_INTERSTITIAL_ID");
        Vungle_App_Id = getString("VUNGLE_APP_ID");
        Vungle_Banner_Id = getString("VUNGLE_BANNER_ID");
        Vungle_Interstitial_Id = getString("VUNGLE_INTERSTITIAL_ID");
        Fan_Banner_Id = getString("FAN_BANNER_ID");
        Fan_Interstitial_Id = getString("FAN_INTERSTITIAL_ID");

        // StartTask saves this key only when it also replaces the banner and interstitial IDs.
        AdmobAppId = adData.getString("AdmobAppId", getString("ADMOB_APP_ID"));

        // In test mode these fixed IDs are used and any saved or resource IDs are ignored.
        if (TEST_MODE_ADMOB) {
            BannerIdAdMob = "ca-app-pub-3940256099942544/6300978111";
            InterIdAdMob = "ca-app-pub-3940256099942544/1033173712";
            NativeIdAdmob = "ca-app-pub-3940256099942544/2247696110";
        } else {
            BannerIdAdMob = adData.getString("BannerIdAdMob", getString("BANNER_ID"));
            InterIdAdMob = adData.getString("InterIdAdMob", getString("INTERSTITIAL_ID"));
        }

        TrafficProtection = res.getBoolean(R.bool.TrafficProtection);

        // Starts a background lookup and returns at once; TrafficQuality.Anonymity is set later.
        if (TrafficProtection) TrafficQuality.checkAnonymity();
        //endregion

        //region *********************************************** Announcement Popup ***********************************************
        PopupShownCount = adData.getInt("PopupShownCount", 0);
        PopupShowCount = adData.getInt("PopupShowCount", 2);
        AfterOpeningAppCount = adData.getInt("AfterOpeningAppCount", 3);
        PopupSkippable = adData.getBoolean("PopupSkippable", true);
        PopupEnabled = adData.getBoolean("PopupEnabled", true);
        PopupDownloadButtonText = adData.getString("PopupDownloadButtonText", null);
        PopupTitle = adData.getString("PopupTitle", null);
        PopupSubTitle = adData.getString("PopupSubTitle", null);
        PopupImageUrl = adData.getString("PopupImageUrl", null);
        PopupGameUrl = adData.getString("PopupGameUrl", null);
        LastOpenedGameUrl = adData.getString("LastOpenedGameUrl", null);
        // Both counters rise by one on each fetch that is parsed, and are saved then.
        CountOpenApp = adData.getInt("CountOpenApp", 0);
        RemindMeCount = adData.getInt("RemindMeCount", 0);
        //endregion
    }

    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed before onCreate so classes held in secondary dex files can load.
        MultiDex.install(this);
    }

    /**
     * Splits on a comma plus any whitespace after it: "a, b,c" gives ["a","b","c"]. Spaces before
     * a comma stay, and "" gives [""].
     */
    public static String[] ToArray(String Ids_text) {
        return Ids_text.split(",\\s*");
    }

    /**
     * Joins with ", ", so ["a","b"] gives "a, b", which ToArray splits back when no element holds
     * a comma or starts with whitespace.
     */
    public static String ToString(String[] Ids_text) {
        return String.join(", ", Ids_text);
    }

    /**
     * Resolves a string resource by name at run time; getIdentifier returns 0 for an unknown name,
     * and "_" is then returned.
     */
    public String getString(String name) {
        int resId = getResources().getIdentifier(name, "string", getPackageName());
        return resId != 0 ? getString(resId) : "_";
    }

    /**
     * Returns null when the global document lacks Name or holds JSON null there, and the global
     * value when the override lacks it. CustomAds is replaced whole. Any other section must be an
     * object on both sides, or getJSONObject throws JSONException. Each override key is written
     * into the global object in place, one level deep: global
     * {"LimitAds":false,"HomeEnabled":true} with override {"LimitAds":true} gives
     * {"LimitAds":true,"HomeEnabled":true}. A section present only in the override is ignored.
     */
    static public Object getData(JSONObject wholeSettings, JSONObject mobileSettings, String Name) throws JSONException {
        if (wholeSettings == null || !wholeSettings.has(Name) || wholeSettings.isNull(Name)) return null;

        Object returnData;
        if (mobileSettings == null || !mobileSettings.has(Name) || mobileSettings.isNull(Name)) {
            returnData = wholeSettings.get(Name);
        } else {
            if (Objects.equals(Name, "CustomAds")) {
                returnData = mobileSettings.get(Name);
            } else {
                JSONObject wholeSettingsData = wholeSettings.getJSONObject(Name);
                JSONObject mobileSettingsData = mobileSettings.getJSONObject(Name);

                Iterator<String> keys = mobileSettingsData.keys();

                while (keys.hasNext()) {
                    String key = keys.next();
                    Object value = mobileSettingsData.get(key);
                    wholeSettingsData.put(key, value);
                }

                returnData = wholeSettingsData;
            }
        }

        return returnData;
    }

    /**
     * Checks every 200 ms, the first check at once, with the check hopped onto the UI thread. When
     * isJsonDone is nonzero, TF runs and the timer is cancelled.
     */
    public static void AfterTaskComplete(Activity activity, AdManagement.TaskFinished TF) {
        Timer myTimer = new Timer();
        myTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                activity.runOnUiThread(() -> {
                    // Success (1) and failure (2) both end the wait.
                    if (JsonData.isJsonDone != 0) {
                        TF.onTaskFinished();
                        myTimer.cancel();
                    }
                });
            }
        }, 0, 200);
    }

    /**
     * Each of these readers returns the default when the object is null, the key is missing, or
     * the value can't be converted. org.json converts where it can: "4" reads as int 4, "true" as
     * boolean true, and a number as its string form.
     */
    public static String getString(JSONObject jsonObject, String key, String defaultValue) {
        try {
            return jsonObject.getString(key);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static boolean getBoolean(JSONObject jsonObject, String key, Boolean defaultValue) {
        try {
            return jsonObject.getBoolean(key);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * A fractional number is truncated: 2.9 reads as 2.
     */
    public static int getInt(JSONObject jsonObject, String key, int defaultValue) {
        try {
            return jsonObject.getInt(key);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Returns the value as stored, with no unit conversion; callers convert minutes themselves.
     */
    public static double getDouble(JSONObject jsonObject, String key, double defaultValue) {
        try {
            return jsonObject.getDouble(key);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Without a network and with TF null, this returns before anything is fetched. With TF set, TF
     * is posted at once and the fetch still goes ahead; when it ends, AfterTaskComplete posts TF
     * again.
     */
    public static void StartTask(Activity _activity, AdManagement.TaskFinished TF) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        if (!AdManagement.isNetworkAvailable(_activity)) {
            if (TF == null) return;
            handler.post(TF::onTaskFinished);
        } else {
            AdManagement.AdM = true;
        }

        // Runs after success or failure alike, so AdManagement is initialized with whatever values
        // are current by then.
        AfterTaskComplete = () -> {
            AdManagement.initialize(_activity, null);
            if (TF != null) handler.post(TF::onTaskFinished);
        };

        // This one editor is used by the response callback and committed there with apply.
        SharedPreferences adData = _activity.getSharedPreferences(_activity.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = adData.edit();

        executor.execute(() -> {
            String URL = _activity.getString(R.string.JsonLink);
            // Volley delivers both callbacks below on the main thread, so parsing and
            // runOnUiThread(AfterTaskComplete) happen there.
            RequestQueue queue = Volley.newRequestQueue(_activity);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, URL, null, response -> {
                // This queue serves one request, so its threads end with the answer.
                queue.stop();
                try {
                    JSONObject mobileSettings = null;
                    // The top-level key equal to the package name carries this app's overrides;
                    // without it, only global values are used.
                    if (response.has(_activity.getPackageName())) mobileSettings = response.getJSONObject(_activity.getPackageName());

                    // Extract the data from the response and populate the global variables
                    JSONObject MainSettings = (JSONObject) JsonData.getData(response, mobileSettings, "MainSettings");
                    JSONObject AdSettings = (JSONObject) JsonData.getData(response, mobileSettings, "AdSettings");
                    JSONObject Admob = (JSONObject) getData(response, mobileSettings, "Admob_Settings");
                    CustomAds = (JSONArray) getData(response, mobileSettings, "CustomAds");
                    JSONObject Announcement = (JSONObject) getData(response, mobileSettings, "Announcement");

//  -------------------------------- MobileSettings --------------------------------
                    if (null != mobileSettings) {
                        try {
                            // Any parse failure leaves updateAvailable unchanged. The version
                            // name is compared by its leading major.minor: "6.3" against
                            // versionName "6.2.6" (6.2) sets it.
                            LatestVersion = Float.parseFloat(mobileSettings.getString("LatestVersion"));
                            PackageInfo pInfo = _activity.getPackageManager().getPackageInfo(_activity.getPackageName(), 0);
                            float version = Float.parseFloat(pInfo.versionName.replaceAll("^(\\d+(\\.\\d+)?).*", "$1"));

                            if (LatestVersion != null && LatestVersion > version) {
                                updateAvailable = true;
                            }
                        } catch (Exception ignored) {
                        }

                        // The MainSettings value read below is applied afterwards and wins when
                        // present.
                        AdsRandomly = mobileSettings.has("AdsRandomly") ? getBoolean(mobileSettings, "AdsRandomly", AdsRandomly) : AdsRandomly;
                    }
//  -------------------------------- MainSettings --------------------------------
                    AdBreakTime = getDouble(MainSettings, "AdBreakTime", AdBreakTime / 60) * 60;
                    HomeEnabled = getBoolean(MainSettings, "HomeEnabled", HomeEnabled);
                    LimitAds = getBoolean(MainSettings, "LimitAds", LimitAds);
                    // Ads Settings
                    AdsRandomly = getBoolean(MainSettings, "AdsRandomly", AdsRandomly);
                    AdsRandomlyMin = getDouble(MainSettings, "AdsRandomlyMin", AdsRandomlyMin);
                    AdsRandomlyMax = getDouble(MainSettings, "AdsRandomlyMax", AdsRandomlyMax);

//  -------------------------------- AdSettings --------------------------------
                    AdNetworkName = getString(AdSettings, "AdNetworkName", AdNetworkName).toUpperCase();
                    EnabledBanner = getBoolean(AdSettings, "EnabledBanner", EnabledBanner);
                    EnabledInterstitial = getBoolean(AdSettings, "EnabledInterstitial", EnabledInterstitial);
                    EnabledRewardedAd = getBoolean(AdSettings, "EnabledRewardedAd", EnabledRewardedAd);
//  -------------------------------- Announcement --------------------------------
                    PopupShowCount = getInt(Announcement, "PopupShowCount", PopupShowCount);
                    AfterOpeningAppCount = getInt(Announcement, "AfterOpeningAppCount", AfterOpeningAppCount);
                    PopupSkippable = getBoolean(Announcement, "PopupSkippable", PopupSkippable);
                    PopupEnabled = getBoolean(Announcement, "PopupEnabled", PopupEnabled);
                    PopupDownloadButtonText = getString(Announcement, "PopupDownloadButtonText", PopupDownloadButtonText);
                    PopupTitle = getString(Announcement, "PopupTitle", PopupTitle);
                    PopupSubTitle = getString(Announcement, "PopupSubTitle", PopupSubTitle);
                    PopupImageUrl = getString(Announcement, "PopupImageUrl", PopupImageUrl);
                    PopupGameUrl = getString(Announcement, "PopupGameUrl", PopupGameUrl);
                    // Not reached on a request error or on a JSON error above, so only fetches
                    // parsed this far count.
                    CountOpenApp++;
                    RemindMeCount++;
                    // Saved in minutes, recomputed from MainSettings: 90 seconds is stored as
                    // "1.5", which onCreate multiplies by 60 again.
                    editor.putString("AdBreakTime", Double.toString(getDouble(MainSettings, "AdBreakTime", AdBreakTime / 60)));
                    editor.putBoolean("AdsRandomly", AdsRandomly);
                    editor.putString("AdsRandomlyMin", Double.toString(AdsRandomlyMin));
                    editor.putString("AdsRandomlyMax", Double.toString(AdsRandomlyMax));
                    editor.putString("AdNetworkName", AdNetworkName);
                    editor.putBoolean("EnabledBanner", EnabledBanner);
                    editor.putBoolean("EnabledInterstitial", EnabledInterstitial);
                    editor.putBoolean("EnabledRewardedAd", EnabledRewardedAd);
                    editor.putBoolean("HomeEnabled", HomeEnabled);
                    editor.putBoolean("LimitAds", LimitAds);
                    editor.putInt("PopupShowCount", PopupShowCount);
                    editor.putInt("AfterOpeningAppCount", AfterOpeningAppCount);
                    editor.putBoolean("PopupSkippable", PopupSkippable);
                    editor.putBoolean("PopupEnabled", PopupEnabled);
                    editor.putString("PopupDownloadButtonText", PopupDownloadButtonText);
                    editor.putString("PopupTitle", PopupTitle);
                    editor.putString("PopupSubTitle", PopupSubTitle);
                    editor.putString("PopupImageUrl", PopupImageUrl);
                    editor.putString("PopupGameUrl", PopupGameUrl);
                    editor.putInt("CountOpenApp", CountOpenApp);
                    editor.putInt("RemindMeCount", RemindMeCount);
                    // apply updates the in-memory preferences at once and writes to disk in the
                    // background.
                    editor.apply();

                    // Everything above is already set and saved, so a missing APP_ID or ID key
                    // here still keeps those values, though isJsonDone becomes 2.
                    if (null != Admob) {
                        AdmobAppId = Admob.getString("APP_ID");

                        AdManagement.ChangeAdmobId(AdmobAppId, _activity);

                        // changeIdsAdmob is read right after ChangeAdmobId. Only when it is true
                        // and test mode is off are the new IDs used and saved for the next
                        // onCreate.
                        if (changeIdsAdmob && !TEST_MODE_ADMOB) {
                            BannerIdAdMob = Admob.getString("BANNER_ID");
                            InterIdAdMob = Admob.getString("INTERSTITIAL_ID");

                            editor.putString("AdmobAppId", AdmobAppId);
                            editor.putString("BannerIdAdMob", BannerIdAdMob);
                            editor.putString("InterIdAdMob", InterIdAdMob);

                            editor.apply();
                        }
                    }

                    // Set last, so anything polling isJsonDone sees every field already updated.
                    isJsonDone = 1;

                    Log.e(TAG, "isJsonDone: " + isJsonDone);
                } catch (JSONException e) {
                    isJsonDone = 2;
                    Log.e(TAG, "isJsonDone: " + isJsonDone);
                    Log.e(TAG, "Call Status: " + e.getMessage());
                }

                // Runs on the parse-error path too, so callers are released either way.
                _activity.runOnUiThread(AfterTaskComplete);
            }, error -> {
                queue.stop();
                isJsonDone = 2;
                Log.e(TAG, "isJsonDone: " + isJsonDone);
                Log.e(TAG, "Call Status: " + error.getMessage());

                _activity.runOnUiThread(AfterTaskComplete);
            });
            // Without caching, each call asks the server again instead of reusing an earlier
            // answer.
            jsonObjectRequest.setShouldCache(false);
            queue.add(jsonObjectRequest);
        });
        // The queued task still runs; the thread ends after it.
        executor.shutdown();
    }
}
