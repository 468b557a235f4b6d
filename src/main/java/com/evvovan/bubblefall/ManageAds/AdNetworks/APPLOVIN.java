/*
 * Wraps the AppLovin MAX SDK for the game's ad layer through static methods. Initialize starts the
 * SDK and, when AppLovin is the configured network, preloads interstitial and rewarded ads once
 * the JSON config is ready. Loaders build or fetch an ad object, attach a listener and request an
 * ad. Show methods display an ad only when it is ready; otherwise they reload and run the caller's
 * callback at once. Callbacks passed to show methods are parked in static fields so that listeners
 * built at load time can run them when an ad closes or fails, and load and show outcomes are
 * mirrored into AdManagement flags.
 */
package com.evvovan.bubblefall.ManageAds.AdNetworks;

import static com.evvovan.bubblefall.ManageAds.JsonData.AdNetworkName;
import static com.evvovan.bubblefall.ManageAds.JsonData.isJsonDone;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.evvovan.bubblefall.ManageAds.AdManagement;
import com.evvovan.bubblefall.ManageAds.AdManagement.AdsFinished;
import com.evvovan.bubblefall.ManageAds.AdManagement.TaskFinished;
import com.evvovan.bubblefall.ManageAds.JsonData;
import com.evvovan.bubblefall.R;

import java.util.Objects;

/**
 * Every member is static, so no activity instance state is used and all ads and callbacks are
 * shared process-wide.
 */
public class APPLOVIN extends AppCompatActivity {
    /**
     * Replaced by a new object on each LoadInterstitial and null until the first load, which is
     * why CheckInterstitial tests for null.
     */
    public static MaxInterstitialAd interstitialAd;
    public static MaxRewardedAd rewardedAd;
    /**
     * Set by ShowRewardedAd just before showing and read from the rewarded listener through
     * afterAdRewardedComplete; each new show overwrites it.
     */
    public static AdsFinished afterAdRewardedAction;
    /**
     * Set by ShowInterstitial and run through afterInterstitialComplete when the ad is hidden or
     * fails to display.
     */
    public static AdsFinished afterAdDismissedAction;


    /**
     * The SDK's completion callback runs in this order: set the shared init flag, run
     * taskFinished, then preload if needed.
     */
    public static void Initialize(Activity activity, TaskFinished taskFinished) {
        //Enable Mediation
        AppLovinSdk.getInstance(activity).setMediationProvider("max");
        //Start Initialize
        AppLovinSdk.initializeSdk(activity, configuration -> {
            AdManagement.isAdInitialized = true;
            Log.d(JsonData.TAG, "AppLovin: SDK is initialized");
            //Do Something When Initialized
            if (taskFinished != null) taskFinished.onTaskFinished();
            // Ads are preloaded only when the config names AppLovin as the active network;
            // otherwise the SDK is initialized but nothing is requested here.
            if (Objects.equals(AdNetworkName, "APPLOVIN")) {
                //Init Loading After Json Has Finished
                if (isJsonDone != 0) {
                    // A nonzero isJsonDone means the JSON config has been processed, so the
                    // enabled flags and ad unit ids can be read; each ad type loads only if its
                    // flag is on.
                    if (JsonData.EnabledInterstitial) LoadInterstitial(activity, null);
                    if (JsonData.EnabledRewardedAd) LoadRewardedAd(activity, null);
                } else {
                    // While the config is still pending, loading is deferred to JsonData and
                    // routed through AdManagement.LoadInterstitial instead of this class, so on
                    // this path only an interstitial is requested.
                    JsonData.AfterTaskComplete(activity, () -> AdManagement.LoadInterstitial(activity, null));
                }
            }
        });

    }

    //------------------------------------Must Set AppLovinKey In Manifest Data--------------------------------------
    public static boolean ApplovinSdkKeyChanger(Activity activity, String sdkKey) {
        // Returns true only when the manifest's "applovin.sdk.key" already equals sdkKey. The
        // metadata is a copy, so the put leaves the key that the SDK reads unchanged and returns
        // false. Also false when there is no metadata, when the key is absent, or when the
        // package lookup throws.
        boolean keyMatches = false;
        try {
            ApplicationInfo applicationInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            if (bundle != null) {
                if (bundle.containsKey("applovin.sdk.key")) {
                    if (!Objects.equals(bundle.getString("applovin.sdk.key"), sdkKey)) {
                        bundle.putString("applovin.sdk.key", sdkKey);
                    } else {
                        keyMatches = true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return keyMatches;
    }

    //---------------------------------------Banner Ad-------------------------------------------------------------------
    public static void ShowBanner(Activity activity, LinearLayout layoutAds) {

        //Create a Banner
        MaxAdView bannerView = new MaxAdView(JsonData.ApplovinBannerId, activity);
        // Banner height comes from the banner_height dimension resource in pixels; the width fills
        // the container.
        int height = activity.getResources().getDimensionPixelSize(R.dimen.banner_height);
        FrameLayout.LayoutParams bannerLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
        bannerView.setLayoutParams(bannerLayoutParams);

        //After Loaded Banner And When It Fails To Load
        bannerView.setListener(new MaxAdViewAdListener() {
            //Mark the banner as loaded
            @Override
            public void onAdLoaded(MaxAd ad) {
                // This is the only place the flag is written; a failed load only logs and leaves
                // the flag as it was.
                JsonData.bannerLoaded = true;
            }

            //if the ad fails to load - Log the error
            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                Log.e(JsonData.TAG, "Applovin:Banner:LoadFailed: " + error.getMessage());
            }

            //do nothing
            @Override
            public void onAdDisplayed(MaxAd ad) {
            }

            //do nothing
            @Override
            public void onAdHidden(MaxAd ad) {
            }

            //do nothing
            @Override
            public void onAdClicked(MaxAd ad) {
            }

            //do nothing
            @Override
            public void onAdCollapsed(MaxAd ad) {
            }

            //do nothing
            @Override
            public void onAdExpanded(MaxAd ad) {
            }

            //do nothing
            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            }
        });

        // Add the bannerView to the given container
        layoutAds.addView(bannerView);
        // The view is attached before loadAd, so the banner appears in place as soon as it loads.
        bannerView.loadAd();
    }


    //---------------------------------------Load And Show Interstitial Ad---------------------------------------------------
    public static void LoadAndShowInterstitialAd(Activity activity, final AdsFinished afterAdDismissedAction) {
        // When no ad is ready, the show is chained onto the load callback. That callback also runs
        // on load failure; ShowInterstitial then finds nothing ready, reloads, and still runs
        // afterAdDismissedAction, so the caller's action runs on both paths.
        if (CheckInterstitial()) ShowInterstitial(activity, afterAdDismissedAction);
        else LoadInterstitial(activity, () -> ShowInterstitial(activity, afterAdDismissedAction));
    }

    //---------------------------------------Load Interstitial Ad---------------------------------------------------
    public static void LoadInterstitial(Activity activity, AdsFinished afterLoadedAction) {
        // Each call builds a fresh ad object for the configured unit id and stores it in the
        // shared field, replacing the previous one.
        interstitialAd = new MaxInterstitialAd(JsonData.ApplovinInterstitialId, activity);
        interstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                Log.d(JsonData.TAG, "Applovin Max: Inter Loaded.");
                AdManagement.InterstitialLoaded = true;
                if (afterLoadedAction != null) {
                    afterLoadedAction.onAdsFinished();
                }
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                AdManagement.InterstitialShown = true;
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                Log.d(JsonData.TAG, "Applovin Max: Inter Dismissed");
                //Start Load After Dismissed Ad
                LoadInterstitial(activity, null);
                // The reload is requested before the caller's action runs, so the next ad starts
                // loading while the game resumes.
                afterInterstitialComplete();
            }

            @Override
            public void onAdClicked(MaxAd ad) {
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                Log.d(JsonData.TAG, "Applovin Max: Inter Load Error: " + error.getMessage());
                AdManagement.InterstitialLoaded = false;
                // The count is checked now but incremented only when the delayed retry runs 3
                // seconds later. For example, with the count at 0 and a limit of 2, failures at
                // counts 0, 1 and 2 each schedule a retry, so up to three retries follow; at count
                // 3 none is scheduled.
                if (AdManagement.retryInterLoadCount <= AdManagement.retryInterLoadLimit) {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        AdManagement.retryInterLoadCount++;
                        LoadInterstitial(activity, null);
                    }, 3000);
                }
                // The load callback runs on failure as well, so a chained caller is never left
                // waiting and must check readiness itself.
                if (afterLoadedAction != null) {
                    afterLoadedAction.onAdsFinished();
                }
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                Log.d(JsonData.TAG, "Applovin Max: Inter Display Error: " + error.getMessage());
                // A display failure still runs the stored dismissed action, so the game continues
                // as if the ad had closed.
                AdManagement.InterstitialLoaded = false;
                afterInterstitialComplete();
            }
        });
        interstitialAd.loadAd();
    }


    //---------------------------------------Show Interstitial Ad---------------------------------------------------
    public static void ShowInterstitial(Activity activity, final AdsFinished afterAdDismissedAction) {
        // When no ad is ready, the loaded flag is cleared, a load with no callback is started, and
        // the game continues at once through afterAdDismissedAction.
        if (interstitialAd == null || !CheckInterstitial()) {
            Log.d(JsonData.TAG, "Applovin Max: Inter Not Loaded");
            AdManagement.InterstitialLoaded = false;
            LoadInterstitial(activity, null);
            if (afterAdDismissedAction != null) afterAdDismissedAction.onAdsFinished();
        } else {
            // Qualified with the class name because the parameter shadows the static field, which
            // the listener's onAdHidden reads later.
            APPLOVIN.afterAdDismissedAction = afterAdDismissedAction;
            AdManagement.InterstitialLoaded = false;
            interstitialAd.showAd();
        }
    }


    //---------------------------------------Load Rewarded Ad---------------------------------------------------
    public static void LoadRewardedAd(Activity activity, AdsFinished afterLoadedAction) {
        // An ad that is already ready is kept, and afterLoadedAction is not run on this early
        // return.
        if (CheckRewardedAd()) return;
        rewardedAd = MaxRewardedAd.getInstance(JsonData.ApplovinRewardedId, activity);
        MaxRewardedAdListener adListener = new MaxRewardedAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                // Rewarded ad is ready to be shown. rewardedAd.isReady() will now return 'true'
                Log.d(JsonData.TAG, "Applovin Max: RewardAd Loaded.");
                AdManagement.RewardedAdLoaded = true;
                if (afterLoadedAction != null) {
                    afterLoadedAction.onAdsFinished();
                }

            }

            @Override
            public void onUserRewarded(MaxAd ad, MaxReward reward) {
            }

            @Override
            public void onRewardedVideoStarted(MaxAd ad) {
            }

            @Override
            public void onRewardedVideoCompleted(MaxAd ad) {
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
            }

            @Override
            public void onAdClicked(MaxAd ad) {
            }

            // The rewarded flow ends here: reload, then run the stored action. onUserRewarded is
            // empty, so the stored action runs on close whether or not a reward was granted.
            @Override
            public void onAdHidden(MaxAd ad) {
                Log.d(JsonData.TAG, "Applovin Max: onUserRewarded");
                LoadRewardedAd(activity, null);
                afterAdRewardedComplete();
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                Log.d(JsonData.TAG, "Applovin Max: RewardAd Load Error: " + error.getMessage());
                AdManagement.RewardedAdLoaded = false;

                // Uses the same delayed retry rule as the interstitial, counted against the
                // rewarded counter and limit.
                if (AdManagement.retryRewardedAdLoadCount <= AdManagement.retryRewardedAdLoadLimit) {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        AdManagement.retryRewardedAdLoadCount++;
                        LoadRewardedAd(activity, null);
                    }, 3000);
                }
                if (afterLoadedAction != null) {
                    afterLoadedAction.onAdsFinished();
                }
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                // Rewarded ad failed to display
                Log.d(JsonData.TAG, "Applovin Max: RewardAd Display Error: " + error.getMessage());
                // Runs the stored rewarded action even though nothing was shown, so the caller's
                // flow continues.
                AdManagement.RewardedAdLoaded = false;
                afterAdRewardedComplete();
            }

        };
        rewardedAd.setListener(adListener);


        // Request a RewardedAd to be made available for showing.
        rewardedAd.loadAd();

    }


    //---------------------------------------Show Rewarded Ad---------------------------------------------------
    public static void ShowRewardedAd(Activity activity, AdsFinished afterAdRewardedAction) {
        // If an ad is ready, the callback is parked for onAdHidden and the ad is shown; otherwise
        // a load starts and the callback runs now, without any ad.
        if (CheckRewardedAd()) {
            APPLOVIN.afterAdRewardedAction = afterAdRewardedAction;
            rewardedAd.showAd();
        } else {
            LoadRewardedAd(activity, null);
            if (afterAdRewardedAction != null) afterAdRewardedAction.onAdsFinished();
        }
    }


    //--------------------------------Check Ads Is Loaded And Ready For Show------------------------
    public static boolean CheckInterstitial() {
        // Null before the first LoadInterstitial; isReady reports whether the current object holds
        // a loaded ad.
        return interstitialAd != null && interstitialAd.isReady();
    }

    public static boolean CheckRewardedAd() {
        return rewardedAd != null && rewardedAd.isReady();
    }

    //-----------------------------------------After Ad Action------------------------------------------------------------
    public static void afterInterstitialComplete() {
        // The field is not cleared after it runs; the next ShowInterstitial replaces it.
        if (afterAdDismissedAction != null) {
            afterAdDismissedAction.onAdsFinished();
        }
    }

    public static void afterAdRewardedComplete() {
        if (afterAdRewardedAction != null) {
            afterAdRewardedAction.onAdsFinished();
        }
    }
}
