/*
 * Drives the IronSource LevelPlay SDK for the game's ads through static methods, in the same shape
 * as the AppLovin wrapper. IronSource holds one global interstitial listener and one rewarded
 * listener, so each load or show call installs its own listener and replaces whatever was there;
 * the most recent call decides which callbacks run. A load is skipped, with its callback run at
 * once, when an ad is already available or the JSON config is unfinished. On a load failure, one
 * specific init-failed message triggers SDK re-initialization; other failures retry after 3
 * seconds within AdManagement's limits.
 */
package com.evvovan.bubblefall.ManageAds.AdNetworks;

import static com.evvovan.bubblefall.ManageAds.JsonData.AdNetworkName;
import static com.evvovan.bubblefall.ManageAds.JsonData.IronSource_App_Key;
import static com.evvovan.bubblefall.ManageAds.JsonData.isJsonDone;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener;
import com.evvovan.bubblefall.ManageAds.AdManagement;
import com.evvovan.bubblefall.ManageAds.AdManagement.AdsFinished;
import com.evvovan.bubblefall.ManageAds.AdManagement.TaskFinished;
import com.evvovan.bubblefall.ManageAds.JsonData;

import java.util.Objects;

/**
 * A plain class, unlike the AppLovin wrapper. Only the rewarded callback is kept in a field;
 * interstitial callbacks live in the listeners built by each call.
 */
public class IRONSOURCE {
    /**
     * Set by ShowRewardedAd and run from onAdRewarded through afterAdRewardedComplete.
     */
    public static AdsFinished afterAdRewardedAction;

    //------------------------------------------Initialize Sdk-------------------------------------------------------------------------
    public static void Initialize(Activity activity, TaskFinished taskFinished) {


        //Init Sdk
        IronSource.init(activity, IronSource_App_Key,
                () -> {
                    // Runs when IronSource reports init finished: set the shared init flag, run
                    // taskFinished, then preload if IronSource is the configured network.
                    AdManagement.isAdInitialized = true;
                    Log.d(JsonData.TAG, "IronSource: SDK is initialized");
                    //Do Something When Initialized
                    if (taskFinished != null) taskFinished.onTaskFinished();
                    // Preloading only happens for the configured network. If the config is not
                    // done yet, loading is deferred and only an interstitial is requested, through
                    // AdManagement.
                    if (Objects.equals(AdNetworkName, "IRONSOURCE")) {
                        //Init Loading After Json Has Finished
                        if (isJsonDone != 0) {
                            // Both loaders would return early if isJsonDone were 0, so the check
                            // above chooses between loading now and deferring.
                            if (JsonData.EnabledInterstitial) LoadInterstitial(activity, null);
                            if (JsonData.EnabledRewardedAd) LoadRewardedAd(activity, null);
                        } else {
                            JsonData.AfterTaskComplete(activity, () -> AdManagement.LoadInterstitial(activity, null));
                        }

                    }
                }
        );
    }

    //---------------------------------------Banner Ad-------------------------------------------------------------------
    public static void ShowBanner(Activity activity, LinearLayout layoutAds) {
        //Create Banner
        IronSourceBannerLayout bannerLayout = IronSource.createBanner(activity, ISBannerSize.SMART);

        // Banner Event Listener
        bannerLayout.setLevelPlayBannerListener(new LevelPlayBannerListener() {
            @Override
            public void onAdLoaded(AdInfo adInfo) {
                // This is the only place the flag is written; failures are logged and leave it
                // untouched.
                JsonData.bannerLoaded = true;
            }

            @Override
            public void onAdLoadFailed(IronSourceError error) {
                Log.e(JsonData.TAG, "IronSource Banner Error: " + error.getErrorMessage());
            }

            @Override
            public void onAdScreenPresented(AdInfo adInfo) {

            }

            @Override
            public void onAdScreenDismissed(AdInfo adInfo) {
            }

            @Override
            public void onAdLeftApplication(AdInfo adInfo) {
            }

            @Override
            public void onAdClicked(AdInfo adInfo) {
            }
        });

        // Inserted at index 0 so the banner comes before any existing children; the height wraps
        // the SMART size.
        layoutAds.addView(bannerLayout, 0, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        // The banner is loaded after it is attached to the container.
        IronSource.loadBanner(bannerLayout);
    }

    //---------------------------------------Load And Show Interstitial Ad---------------------------------------------------
    public static void LoadAndShowInterstitialAd(Activity activity, final AdsFinished afterAdDismissedAction) {
        // Example: no ad is ready and the config is not done. LoadInterstitial runs the callback
        // at once, ShowInterstitial finds nothing ready and just runs afterAdDismissedAction. The
        // caller continues with no ad and no request made.
        if (CheckInterstitial()) ShowInterstitial(activity, afterAdDismissedAction);
        else LoadInterstitial(activity, () -> ShowInterstitial(activity, afterAdDismissedAction));
    }

    //---------------------------------------Load Interstitial Ad---------------------------------------------------
    public static void LoadInterstitial(Activity activity, AdsFinished afterLoadedAction) {
        // Returns early for a ready ad or an unfinished config. The callback still runs, so
        // chained shows proceed.
        if (CheckInterstitial() || isJsonDone == 0) {
            if (afterLoadedAction != null) afterLoadedAction.onAdsFinished();
            return;
        }
        // Replaces any listener that a previous ShowInterstitial installed, so from here on
        // onAdClosed does nothing.
        IronSource.setLevelPlayInterstitialListener(new LevelPlayInterstitialListener() {
            @Override
            public void onAdReady(AdInfo adInfo) {
                AdManagement.InterstitialLoaded = true;
                Log.d(JsonData.TAG, "IronSource Inter Loaded");
                if (afterLoadedAction != null) {
                    afterLoadedAction.onAdsFinished();
                }
            }

            @Override
            public void onAdLoadFailed(IronSourceError error) {
                Log.e(JsonData.TAG, "IronSource Inter Load Error: " + error.getErrorMessage());
                AdManagement.InterstitialLoaded = false;
                // Exact text match on the SDK's error message. This case re-initializes instead of
                // retrying and leaves the retry counter unchanged.
                if (Objects.equals(error.getErrorMessage(), "Interstitial - init() had failed")) {
                    Initialize(activity, null);
                } else if (AdManagement.retryInterLoadCount <= AdManagement.retryInterLoadLimit) {
                    // The 3-second delayed retry uses AdManagement's interstitial counter and
                    // limit, the same fields the AppLovin wrapper uses.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        AdManagement.retryInterLoadCount++;
                        LoadInterstitial(activity, null);
                    }, 3000);
                }
                // Runs on every failure path, including re-initialization, so a chained show is
                // not left waiting.
                if (afterLoadedAction != null) {
                    afterLoadedAction.onAdsFinished();
                }
            }

            @Override
            public void onAdOpened(AdInfo adInfo) {
            }

            @Override
            public void onAdShowSucceeded(AdInfo adInfo) {
                AdManagement.InterstitialShown = true;
            }

            @Override
            public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
                Log.d(JsonData.TAG, "IronSource: Inter Display Error: " + adInfo);
                AdManagement.InterstitialLoaded = false;
                // A show failure while this load listener is installed runs the load-time
                // callback, not any dismissed action.
                if (afterLoadedAction != null) {
                    afterLoadedAction.onAdsFinished();
                }
            }
            @Override
            public void onAdClicked(AdInfo adInfo) {
            }
            // Closing an ad shown under this listener reloads nothing; ShowInterstitial installs
            // its own listener to handle the close.
            @Override
            public void onAdClosed(AdInfo adInfo) {
            }

        });
        IronSource.loadInterstitial();
    }


    //---------------------------------------Show Interstitial Ad---------------------------------------------------
    public static void ShowInterstitial(Activity activity, final AdsFinished afterAdDismissedAction) {
        // Replaces the load listener with one that only reacts to onAdClosed: it reloads, then
        // runs afterAdDismissedAction. A show failure calls nothing here, and onAdShowSucceeded no
        // longer sets InterstitialShown.
        if (IronSource.isInterstitialReady()) {
            IronSource.setLevelPlayInterstitialListener(new LevelPlayInterstitialListener() {
                @Override
                public void onAdReady(AdInfo adInfo) {

                }

                @Override
                public void onAdLoadFailed(IronSourceError ironSourceError) {

                }

                @Override
                public void onAdOpened(AdInfo adInfo) {

                }

                @Override
                public void onAdShowSucceeded(AdInfo adInfo) {

                }

                @Override
                public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {

                }

                @Override
                public void onAdClicked(AdInfo adInfo) {

                }

                @Override
                public void onAdClosed(AdInfo adInfo) {
                    LoadInterstitial(activity, null);
                    if (afterAdDismissedAction != null) {
                        afterAdDismissedAction.onAdsFinished();
                    }
                }
            });
            // Cleared before showing because this show uses up the ready ad.
            AdManagement.InterstitialLoaded = false;
            IronSource.showInterstitial();
        } else {
            // With no ready ad, the action runs now, and unlike the AppLovin wrapper no reload is
            // started.
            if (afterAdDismissedAction != null) afterAdDismissedAction.onAdsFinished();
        }
    }


    //---------------------------------------Load Rewarded Ad---------------------------------------------------
    public static void LoadRewardedAd(Activity activity, AdsFinished afterLoadedAction) {
        // Follows the same early-return rule as interstitials, running the callback at once.
        if (CheckRewardedAd() || isJsonDone == 0) {
            if (afterLoadedAction != null) {
                afterLoadedAction.onAdsFinished();
            }
            return;
        }
        IronSource.setLevelPlayRewardedVideoManualListener(new LevelPlayRewardedVideoManualListener() {
            @Override
            public void onAdReady(AdInfo adInfo) {
                //Rewarded Ad Is Loaded And Ready To Show
                AdManagement.RewardedAdLoaded = true;
                Log.d(JsonData.TAG, "IronSource RewardAd Loaded");
                if (afterLoadedAction != null) {
                    afterLoadedAction.onAdsFinished();
                }
            }

            @Override
            public void onAdLoadFailed(IronSourceError error) {
                //Load Again If It Fails
                Log.e(JsonData.TAG, "IronSource RewardAd Load Error: " + error.getErrorMessage());
                AdManagement.RewardedAdLoaded = false;
                // Matches a different message text than the interstitial path; only an exact match
                // re-initializes the SDK.
                if (Objects.equals(error.getErrorMessage(), "RewardAd - init() had failed")) {
                    Initialize(activity, null);
                } else if (AdManagement.retryRewardedAdLoadCount <= AdManagement.retryRewardedAdLoadLimit) {
                    // The delayed retry is gated by the rewarded counter and limit in
                    // AdManagement.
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
            public void onAdOpened(AdInfo adInfo) {
                //Reward Ad When Shown
                AdManagement.RewardAdShown = true;
            }

            @Override
            public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
                Log.d(JsonData.TAG, "IronSource: RewardAd Display Error: " + adInfo);
                AdManagement.RewardedAdLoaded = false;
                // A show failure runs the load-time callback, not the stored rewarded action.
                if (afterLoadedAction != null) {
                    afterLoadedAction.onAdsFinished();
                }
            }

            @Override
            public void onAdRewarded(Placement placement, AdInfo adInfo) {
                //Load Rewarded Ad When It Was Showed And Get Rewarded
                LoadRewardedAd(activity, null);
                // The stored action runs only here. onAdClosed is empty, so closing without a
                // reward never runs it.
                afterAdRewardedComplete();
            }

            @Override
            public void onAdClosed(AdInfo adInfo) {
            }

            @Override
            public void onAdClicked(Placement placement, AdInfo adInfo) {
            }

        });
        IronSource.loadRewardedVideo();
    }


    //---------------------------------------Show Rewarded Ad---------------------------------------------------
    public static void ShowRewardedAd(Activity activity, AdsFinished afterAdRewardedAction) {
        Log.e(JsonData.TAG, "ShowRewardedAd");
        // If a video is available, the callback is parked for onAdRewarded and the video is shown;
        // otherwise a load is requested and the callback runs now.
        if (CheckRewardedAd()) {
            IRONSOURCE.afterAdRewardedAction = afterAdRewardedAction;
            IronSource.showRewardedVideo();
        } else {
            LoadRewardedAd(activity, null);
            if (afterAdRewardedAction != null) afterAdRewardedAction.onAdsFinished();
        }
    }


    public static boolean CheckInterstitial() {
        // Queries the SDK's global state, so readiness is shared by all callers and is not tied to
        // whichever listener is installed.
        return IronSource.isInterstitialReady();
    }

    public static boolean CheckRewardedAd() {
        return IronSource.isRewardedVideoAvailable();
    }

    //-----------------------------------------After Ad Action------------------------------------------------------------
    public static void afterAdRewardedComplete() {
        // The field is not cleared after it runs; the next ShowRewardedAd replaces it.
        if (afterAdRewardedAction != null) {
            afterAdRewardedAction.onAdsFinished();
        }
    }

}
