/*
 * Builds the app's single screen. It inflates the main layout and, on a fresh start, puts either
 * the Home or the Player fragment into the fragment container. It then stacks popups into the
 * shared popup layout, each one gated by flags read from JsonData, TrafficQuality or shared
 * preferences. Every popup is added as a child of the same RelativeLayout, so a later one lies on
 * top of earlier ones, and each dismiss removes only its own view. The static helpers take the
 * Activity as a parameter and look their views up through it. The no-internet flow shares the
 * static AfterInternetConnected callback and the noInternetPopupOpened flag; timers poll on
 * background threads and post every view change back to the UI thread.
 */
package com.evvovan.bubblefall;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.ironsource.mediationsdk.IronSource;
import com.evvovan.bubblefall.Fragments.Home;
import com.evvovan.bubblefall.Fragments.Player;
import com.evvovan.bubblefall.ManageAds.AdManagement;
import com.evvovan.bubblefall.ManageAds.JsonData;
import com.evvovan.bubblefall.ManageAds.TrafficQuality;

import hotchemi.android.rate.AppRate;

import java.io.File;
import java.util.Calendar;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Banner holder, set once in onCreate; onConfigurationChanged toggles its visibility, so it
     * must be assigned before any configuration change reaches this activity.
     */
    private LinearLayout adContainer;
    /**
     * Same object as this, kept so lambdas and the Activity-taking helpers share one reference.
     */
    public Activity activity;

    public static String FragmentActive;
    /**
     * Set true when the no-internet popup is added, and back to false just before
     * AfterInternetConnected runs; being static, the value is shared across instances.
     */
    public static boolean noInternetPopupOpened;
    /**
     * Assigned only on a fresh start with no saved state; a recreation leaves it untouched.
     */
    public static FragmentManager fragmentManager;
    public RelativeLayout popupContainer;
    public static Calendar lastTime;

    /**
     * Read at the moment each runOnUiThread call is made, not captured earlier, so the delayed
     * paths run whatever value was assigned last.
     */
    public static Runnable AfterInternetConnected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Also called from onResume, so it runs on every return to the foreground, not only at
        // creation.
        ExtraF.ImmersiveMode(this);

        setContentView(R.layout.activity_main);

        activity = this;

        popupContainer = findViewById(R.id.popup);

        adContainer = findViewById(R.id.adview_banner);

        // StartTask is started only while AdManagement.AdM is false; both no-internet recovery
        // paths below use the same guard.
        if(!AdManagement.AdM){
            JsonData.StartTask(activity, null);
        }

        // After a recreation the FragmentManager restores the fragment already committed, so
        // replacing it again here would discard its restored state.
        if (savedInstanceState == null) {
            fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // HomeEnabled picks the first screen: true gives Home, false gives Player.
            Fragment fragment = JsonData.HomeEnabled ? new Home() : new Player();
            //[IMPORTANT] home fragment
            transaction.replace(R.id.fragment_container, fragment);
            transaction.commit();
        }

        // Passing false shows the privacy popup only until agreement is stored; true would force
        // it regardless.
        PrivacyPolicy(activity, false);

        if(TrafficQuality.Anonymity){
            AntiProxy();
        }

        if(JsonData.updateAvailable){
            updatePopup();
        }

        // Popups are added in this order: privacy, anti-proxy, update, announcement, and finally
        // the notice; each new one covers those before it.
        AnnouncementNewGame();

        WebViewUpdate();

        // monitor records this launch. The rate dialog appears only once the install-day,
        // launch-count and remind-interval thresholds set here are all met.
        AppRate.with(activity)
                .setInstallDays(1)
                .setLaunchTimes(2)
                .setRemindInterval(2)
                .monitor();
        AppRate.showRateDialogIfMeetsConditions(activity);

        LoadBanner(activity);

        Notice(activity);
    }

    /**
     * Requests a banner only in portrait. onConfigurationChanged never calls this method and only
     * toggles the container's visibility, so rotating later does not load a banner.
     */
    public static void LoadBanner(Activity activity){
        if(JsonData.EnabledBanner){

            LinearLayout bannerContainer = activity.findViewById(R.id.adview_banner);

            // check orientation
            int orientation = activity.getResources().getConfiguration().orientation;
            if(orientation == Configuration.ORIENTATION_PORTRAIT) {
                //Show banner
                AdManagement.ShowBanner(activity, bannerContainer);
            }
        }
    }

    /**
     * Agreement is stored under hasAgreedToPrivacyPolicy in the file named by preference_file_key.
     * Nothing here clears it, so once it is true the popup returns only when f is true.
     */
    public static void PrivacyPolicy(Activity activity, boolean f){
        SharedPreferences sharedPref = activity.getSharedPreferences(activity.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        boolean hasAgreedToPrivacyPolicy = sharedPref.getBoolean("hasAgreedToPrivacyPolicy", false);

        if(!hasAgreedToPrivacyPolicy || f) {

            RelativeLayout popupContainer = activity.findViewById(R.id.popup);
            // Inflated with attachToRoot false and added by hand, so view is the popup's own root
            // and the agree handler can remove exactly it.
            @SuppressLint("InflateParams") View view = activity.getLayoutInflater().inflate(R.layout.popup_privacy_policy, popupContainer, false);
            popupContainer.addView(view);

            // Looked up after addView, because these buttons exist in the activity's view tree
            // only once the popup is attached.
            Button btnAgree =  activity.findViewById(R.id.btnAgree);
            TextView fullPrivacyPolicy = activity.findViewById(R.id.btn_full_privacy_policy);

            btnAgree.setOnClickListener(view1 -> {

                SharedPreferences sharedPref2 = activity.getSharedPreferences(activity.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor2 = sharedPref2.edit();
                // apply writes to disk asynchronously but updates the in-memory preferences at
                // once, so a later PrivacyPolicy call in the same process already sees the
                // agreement.
                editor2.putBoolean("hasAgreedToPrivacyPolicy", true);
                editor2.apply();

                popupContainer.removeView(view);
            });

            fullPrivacyPolicy.setOnClickListener(view1 -> {
                ExtraF.GoToLink(activity, activity.getString(R.string.PRIVACY_POLICY_URL));
            });
        }
    }

    /**
     * Any exception from inflating or finding views is logged and swallowed, which leaves
     * canShowNotice set and lets startup continue.
     */
    public void Notice(Activity activity){

        SharedPreferences sharedPref = activity.getSharedPreferences(activity.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        boolean CanShowNotice = sharedPref.getBoolean("canShowNotice", true);

        if(CanShowNotice){
            try {
                // canShowNotice is cleared only once the popup has appeared.
                if(JsonData.CountOpenApp > 1) {

                    RelativeLayout popupContainer = activity.findViewById(R.id.popup);
                    @SuppressLint("InflateParams") View view = activity.getLayoutInflater().inflate(R.layout.popup_notice, popupContainer, false);
                    popupContainer.addView(view);

                    Button ignoreNotice = activity.findViewById(R.id.ignoreNotice);

                    ignoreNotice.setOnClickListener(view1 -> {

                        // Dismissing only removes the view; the flag was already cleared when the
                        // popup appeared.
                        popupContainer.removeView(view);
                    });

                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putBoolean("canShowNotice", false);
                    editor.apply();
                }

            }catch (Exception e){
                Log.e("ContentValues", "Notice Popup Error: " + e.getMessage());
            }
        }
    }


    /**
     * When the network is up, no popup is added and AfterInternetConnected runs right away.
     * Otherwise, recovery can come from the CheckingInternet timer or from the retry button. Both
     * wait 3 s, remove the popup, clear noInternetPopupOpened and run AfterInternetConnected.
     */
    public static void noInternetPopup(Activity activity){

        if(AdManagement.isNetworkAvailable(activity)){
            activity.runOnUiThread(AfterInternetConnected);
        }else {
            final RelativeLayout popupContainer = activity.findViewById(R.id.popup);
            @SuppressLint("InflateParams") View view = activity.getLayoutInflater().inflate(R.layout.popup_no_internet, popupContainer, false);
            popupContainer.addView(view);

            noInternetPopupOpened = true;

            // CheckingInternet finds retryLoad inside popupContainer, so it must run after
            // addView.
            CheckingInternet(activity);

            Button retryLoad = activity.findViewById(R.id.retryLoad);
            retryLoad.setOnClickListener(view1 -> {
                // Hidden and disabled while the 200 ms check waits. The CheckingInternet timer can
                // show it again in the meantime if the network is still down.
                retryLoad.setEnabled(false);
                retryLoad.setVisibility(View.GONE);

                // new Handler() binds to the calling thread's Looper; click listeners run on the
                // UI thread, so both delayed blocks run there too.
                Handler handler = new Handler();
                handler.postDelayed(() -> {

                    if(AdManagement.isNetworkAvailable(activity)) {

                        if (!AdManagement.AdM) {
                            JsonData.StartTask(activity, null);
                        }

                        Handler handler2 = new Handler();
                        handler2.postDelayed(() -> {

                            popupContainer.removeView(view);

                            noInternetPopupOpened = false;

                            activity.runOnUiThread(AfterInternetConnected);

                        }, 3000);
                    } else {
                        retryLoad.setVisibility(View.VISIBLE);
                        retryLoad.setEnabled(true);
                    }
                }, 200);
            });
        }
    }

    /**
     * Needs the no-internet popup already in popupContainer. Ticks run on the timer's own thread
     * at a fixed 300 ms rate from time 0. Example: the network returns 1 s after start, the tick
     * at 1.2 s cancels the timer, and the popup closes 3 s later, about 4.2 s after start.
     */
    public static void CheckingInternet(Activity activity){

        RelativeLayout popupContainer = activity.findViewById(R.id.popup);

        final Button retryLoad = popupContainer.findViewById(R.id.retryLoad);
        retryLoad.setVisibility(View.GONE);

        Timer timer = new Timer();
        // Polls every 300 ms from the start, until the network is back or the activity is
        // destroyed. All view changes are posted to the UI thread.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if(activity.isDestroyed()) {
                    timer.cancel();
                } else if(AdManagement.isNetworkAvailable(activity)) {

                    // Cancelled first, so no later tick starts StartTask or a second close
                    // sequence.
                    timer.cancel();

                    if (!AdManagement.AdM) {
                        JsonData.StartTask(activity, null);
                    }

                    // The Handler is created inside runOnUiThread so it binds to the main Looper;
                    // the timer thread has no Looper, and new Handler() there would throw.
                    activity.runOnUiThread(() -> new Handler().postDelayed(() -> {
                        // Removes only the no-internet popup: its root holds the box that holds
                        // retryLoad. Other popups stay.
                        popupContainer.removeView((View) retryLoad.getParent().getParent());

                        noInternetPopupOpened = false;

                        activity.runOnUiThread(AfterInternetConnected);

                    }, 3000));
                } else {
                    // views may only be touched on the UI thread
                    activity.runOnUiThread(() -> {
                        // Re-shown on every offline tick, which also undoes the hiding done by the
                        // retry handler.
                        retryLoad.setVisibility(View.VISIBLE);
                        retryLoad.setEnabled(true);
                    });
                }
            }
        }, 0, 300);
    }

    /**
     * Android calls this only for configuration changes the activity is declared to handle itself;
     * other changes recreate the activity instead. Orientations other than portrait or landscape
     * leave visibility as it was.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if(JsonData.EnabledBanner) {
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                adContainer.setVisibility(View.VISIBLE); // in portrait
            } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
                adContainer.setVisibility(View.GONE); // in landscape
            }
        }
    }

    /**
     * Only the update button gets a listener. It tries the market: scheme first and falls back to
     * the web store page if GoToLink throws ActivityNotFoundException.
     */
    public void updatePopup(){
        View view = getLayoutInflater().inflate(R.layout.pupup_update_available, popupContainer, false);
        popupContainer.addView(view);

        Button updateNow = findViewById(R.id.UpdateNow);
        updateNow.setOnClickListener(view1 -> {
            final String appPackageName = activity.getPackageName();
            try {
                ExtraF.GoToLink(activity, "market://details?id=" + appPackageName);
            } catch (ActivityNotFoundException anfe) {
                ExtraF.GoToLink(activity, "https://play.google.com/store/apps/details?id=" + appPackageName);
            }
        });
    }

    /**
     * The recheck button hides itself, asks TrafficQuality to check again, and reads Anonymity
     * after 1.5 s. False removes the popup; true shows the button again. Whatever value Anonymity
     * holds at that moment decides the outcome.
     */
    private void AntiProxy(){
        View antiProxyPopup = getLayoutInflater().inflate(R.layout.popup_anti_proxy, popupContainer, false);
        popupContainer.addView(antiProxyPopup);

        Button recheckAnonymity = findViewById(R.id.recheckAnonymity);
        recheckAnonymity.setOnClickListener(view1 -> {
            recheckAnonymity.setVisibility(View.GONE);

            TrafficQuality.checkAnonymity();

            Handler handler = new Handler();
            handler.postDelayed(() -> {
                if(!TrafficQuality.Anonymity){
                    popupContainer.removeView(antiProxyPopup);
                } else {
                    recheckAnonymity.setVisibility(View.VISIBLE);
                }
            }, 1500);

        });
    }

    /**
     * Shows a dialog when the installed WebView package's major version is below 96. Example:
     * versionName 95.0.4638.74 gives 95 and opens the dialog, while 120.0.6099.43 gives 120 and
     * shows nothing. An uninstalled package is skipped.
     */
    private void WebViewUpdate(){

        final PackageManager pm = activity.getPackageManager();
        String packageName = "com.google.android.webview"; // Android System WebView package name

        boolean isWebViewInstalled = ExtraF.isPackageFound(activity, packageName);

        if(isWebViewInstalled) {
            try {
                int state = pm.getApplicationEnabledSetting(packageName);
                // Only the enabled or default state counts; a disabled package is skipped without
                // a dialog.
                if (state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED || state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
                    PackageInfo pgi = pm.getPackageInfo(packageName, 0);
                    String[] number = pgi.versionName.split("\\.");
                    // Only the part before the first dot is parsed, so the comparison uses the
                    // major version alone.
                    float version = Float.parseFloat(number[0]);

                    if(version < 96){
                        // Inflated with a null parent because the AlertDialog supplies the
                        // container.
                        @SuppressLint("InflateParams") View view = LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.pupup_webview_outdated, null, false);
                        // get version name
                        TextView currentVersion = view.findViewById(R.id.current_version);
                        currentVersion.setText(pgi.versionName);

                        AlertDialog.Builder dial = new AlertDialog.Builder(activity);
                        dial.setView(view);
                        // The listener is set after show; this still works because the dialog
                        // displays this same view object.
                        dial.show();

                        View UpdateWebView = view.findViewById(R.id.WebViewUpdateBtn);
                        UpdateWebView.setOnClickListener(view1 -> {
                            try {
                                ExtraF.GoToLink(activity, "market://details?id=" + packageName);
                            } catch (ActivityNotFoundException anfe) {
                                ExtraF.GoToLink(activity, "https://play.google.com/store/apps/details?id=" + packageName);
                            }
                        });
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("ContentValues", "Android System WebView is not found");
            }

        }
    }

    /**
     * Every condition must hold. A target given as a package name that is already installed blocks
     * the popup, while a target that is not a package name, such as a web link, passes that test.
     * The target must also differ from the one last opened, and the open count and RemindMeCount
     * must reach their thresholds.
     */
    public void AnnouncementNewGame(){

        // The shown-count test uses >=. Example: with PopupShowCount 3 and PopupShownCount
        // starting at 0, it passes at 0, 1, 2 and 3, allowing up to four shows.
        if(JsonData.PopupGameUrl != null && (!ExtraF.isValidPackageName(JsonData.PopupGameUrl) || !ExtraF.isPackageFound(activity, JsonData.PopupGameUrl))
                && JsonData.PopupEnabled && JsonData.isNetworkAvailable && JsonData.PopupDownloadButtonText != null && JsonData.PopupTitle != null && JsonData.PopupSubTitle != null
                && JsonData.PopupImageUrl != null && (JsonData.PopupShowCount >= JsonData.PopupShownCount) && !Objects.equals(JsonData.LastOpenedGameUrl, JsonData.PopupGameUrl)
                && (JsonData.CountOpenApp >= JsonData.AfterOpeningAppCount) && (JsonData.RemindMeCount >= 2)) {

            View Announcement = getLayoutInflater().inflate(R.layout.popup_announcement, popupContainer, false);
            // The card stays hidden until the image file is confirmed, so it is not seen before
            // its image is available.
            Announcement.findViewById(R.id.AnnouncementContent).setVisibility(View.GONE);

            popupContainer.addView(Announcement);

            ImageView dismissButton = findViewById(R.id.dimissButton);
            TextView gameTitle = findViewById(R.id.gameTitle);
            TextView gameSubTitle = findViewById(R.id.gameSubTitle);
            ImageView gameImage = findViewById(R.id.gameImage);
            TextView downloadButtonText = findViewById(R.id.downloadButtonText);

            if (JsonData.PopupSkippable){
                dismissButton.setVisibility(View.VISIBLE);
            }else {
                dismissButton.setVisibility(View.GONE);
            }

            // Load the image using glide
            Glide.with(activity).load(JsonData.PopupImageUrl).into(gameImage);
            gameTitle.setText(JsonData.PopupTitle);
            gameSubTitle.setText(JsonData.PopupSubTitle);
            downloadButtonText.setText(JsonData.PopupDownloadButtonText);

            Timer timer = new Timer();
            // First check after 1 s, then every 800 ms until the file exists. A failed download or
            // a destroyed activity stops the checks and leaves the popup hidden.
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    try {
                        if (activity.isDestroyed()) {
                            timer.cancel();
                            return;
                        }
                        // get blocks this timer thread until Glide delivers the file, so a slow
                        // download delays the next tick rather than the UI.
                        File file = Glide.with(activity).asFile().load(JsonData.PopupImageUrl).submit().get();

                        // Check if the file is valid
                        if (file != null && file.exists()) {
                            // Cancelled here, so catch-up runs of the fixed-rate timer cannot show
                            // and count the popup again.
                            timer.cancel();
                            activity.runOnUiThread(() -> {

                                findViewById(R.id.AnnouncementContent).setVisibility(View.VISIBLE);

                                // Counted only when the card actually becomes visible, and stored
                                // under PopupShownCount.
                                JsonData.PopupShownCount++;
                                SharedPreferences sharedPref = activity.getSharedPreferences(activity.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPref.edit();
                                editor.putInt("PopupShownCount", JsonData.PopupShownCount);
                                editor.apply();
                            });
                        }
                    } catch (ExecutionException | InterruptedException e) {
                        Log.e("ContentValues", "Announcement Image Error: " + e.getMessage());
                        timer.cancel();
                    }
                }
            }, 1000, 800); // Check every 800 ms

            // The download button and the game image open the same link.
            View downloadNow = findViewById(R.id.downloadButton);
            downloadNow.setOnClickListener(view -> {
                NewGameOpenLink();
            });

            gameImage.setOnClickListener(view -> {
                NewGameOpenLink();
            });

            // Resetting RemindMeCount to 0 fails the RemindMeCount >= 2 test, so the popup stays
            // away while the stored count is below 2.
            dismissButton.setOnClickListener(view -> {
                JsonData.RemindMeCount = 0;
                SharedPreferences sharedPref = activity.getSharedPreferences(activity.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putInt("RemindMeCount", JsonData.RemindMeCount);
                editor.apply();
                popupContainer.removeView(Announcement);
            });
        }
    }

    /**
     * Only a skippable popup records the opened target; otherwise LastOpenedGameUrl is left
     * unchanged and the same target can still qualify next time. A package-name target becomes a
     * market: details link; anything else is opened as given.
     */
    public void NewGameOpenLink(){

        if(JsonData.PopupSkippable){
            JsonData.LastOpenedGameUrl = JsonData.PopupGameUrl;
            SharedPreferences sharedPref = activity.getSharedPreferences(activity.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("LastOpenedGameUrl", JsonData.LastOpenedGameUrl);
            editor.apply();
        }

        if(JsonData.PopupGameUrl != null){
            String url = ExtraF.isValidPackageName(JsonData.PopupGameUrl) ? "market://details?id=" + JsonData.PopupGameUrl : JsonData.PopupGameUrl;
            ExtraF.GoToLink(activity, url);
        }
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onResume() {
        super.onResume();

        ExtraF.ImmersiveMode(activity);

        // Kept paired with IronSource.onPause in onPause, so the SDK is told about each foreground
        // and background switch of this activity.
        IronSource.onResume(activity);
    }

    @Override
    public void onPause() {
        super.onPause();

        IronSource.onPause(activity);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
}
