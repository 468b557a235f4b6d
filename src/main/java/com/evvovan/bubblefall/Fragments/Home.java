/*
 * Builds the start screen, shows two custom ad containers only in portrait, and sends each button
 * tap to its action. Tapping either start control first checks the network. When offline, it
 * stores StartPlayer in MainActivity.AfterInternetConnected and shows the no-internet popup.
 * StartPlayer swaps the button for a progress view and waits until JsonData has finished loading,
 * either at once or through the callback given to JsonData.StartTask. Next then waits 600 ms and
 * replaces the fragment container with Player through MainActivity.fragmentManager.
 */
package com.evvovan.bubblefall.Fragments;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.evvovan.bubblefall.ExtraF;
import com.evvovan.bubblefall.MainActivity;
import com.evvovan.bubblefall.ManageAds.AdManagement;
import com.evvovan.bubblefall.ManageAds.JsonData;
import com.evvovan.bubblefall.R;

public class Home extends Fragment implements View.OnClickListener {
  public Activity activity;
  View view;
  private RelativeLayout customAdTop, customAdBottom;
  private Button btnPlayerStart;

  /**
   * Records "Home" as the active fragment. The ad containers must be looked up before
   * orientationModes runs, because that method sets their visibility.
   */
  @Nullable @Override public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    view = inflater.inflate(R.layout.fragment_home, container, false);
    super.onCreate(savedInstanceState);
    MainActivity.FragmentActive = "Home";
    activity = getActivity();

    customAdTop = view.findViewById(R.id.CustomAdTop);
    customAdBottom = view.findViewById(R.id.CustomAdBottom);

    // Index 0 is passed for the top container and 1 for the bottom one.
    AdManagement.CustomAd(activity, customAdTop, 0);
    AdManagement.CustomAd(activity, customAdBottom, 1);
    // Applies the current orientation once at creation; later rotations arrive through
    // onConfigurationChanged.
    orientationModes(activity.getResources().getConfiguration());

    // Get the start button by its ID
    btnPlayerStart = view.findViewById(R.id.btnPlayerStart);

    View rateButton = view.findViewById(R.id.rateTheAppButton);
    View moreAppsButton = view.findViewById(R.id.moreAppsButton);
    View btnPrivacyPolicy = view.findViewById(R.id.privacyPolicyButton);
    View shareButton = view.findViewById(R.id.shareButton);
    // clickToStart and btnPlayerStart both lead to the same start path in onClick.
    View PlayerStart = view.findViewById(R.id.clickToStart);
    rateButton.setOnClickListener(this);
    moreAppsButton.setOnClickListener(this);
    btnPrivacyPolicy.setOnClickListener(this);
    shareButton.setOnClickListener(this);

    PlayerStart.setOnClickListener(this);
    btnPlayerStart.setOnClickListener(this);
    return view;
  }

  /**
   * Only ORIENTATION_PORTRAIT shows the containers; landscape or an undefined orientation hides
   * them with GONE, so they take no layout space.
   */
  public void orientationModes(Configuration newConfig) {
    if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
      customAdTop.setVisibility(View.VISIBLE);
      customAdBottom.setVisibility(View.VISIBLE);
    } else {
      customAdTop.setVisibility(View.GONE);
      customAdBottom.setVisibility(View.GONE);
    }
  }

  @Override public void onConfigurationChanged(@NonNull Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    orientationModes(newConfig);
  }

  /**
   * Ids not matched by any branch are ignored.
   */
  @Override public void onClick(View view) {
    if (view != null) {
      int buttonId = view.getId();
      if (buttonId == R.id.clickToStart || buttonId == R.id.btnPlayerStart) {
        if (AdManagement.isNetworkAvailable(activity)) {
          StartPlayer();
        } else {
          // The start action is kept in MainActivity.AfterInternetConnected before the popup is
          // shown, so it can be run once a connection exists.
          MainActivity.AfterInternetConnected = this::StartPlayer;
          MainActivity.noInternetPopup(activity);
        }
      } else if (buttonId == R.id.rateTheAppButton) {
        ExtraF.rateTheApp(activity);
      } else if (buttonId == R.id.moreAppsButton) {
        ExtraF.moreApps(activity);
      } else if (buttonId == R.id.privacyPolicyButton) {
        MainActivity.PrivacyPolicy(activity, true);
      } else if (buttonId == R.id.shareButton) {
        ExtraF.shareTheApp(activity);
      }
    }
  }

  /**
   * The Handler is bound to the calling thread's looper, so nextActivity runs on that thread 600
   * ms later.
   */
  void Next() {
    new Handler().postDelayed(this::nextActivity, 600);
  }

  /**
   * If isJsonDone is 1, the data is already loaded and Next runs at once. For any other value,
   * JsonData.StartTask gets Next as its completion callback. The progress view stays visible in
   * both cases until the fragment is replaced.
   */
  void StartPlayer() {
    btnPlayerStart.setVisibility(View.GONE);
    view.findViewById(R.id.btnPlayerProgress).setVisibility(View.VISIBLE);
    if (JsonData.isJsonDone == 1) {
      Next();
    } else {
      JsonData.StartTask(activity, this::Next);
    }
  }

  /**
   * Replacing the contents of fragment_container removes this Home fragment and shows a fresh
   * Player.
   */
  public void nextActivity() {
    // Create a new handler for the current thread
    Handler handler = new Handler();
    // Post the fragment transaction to the handler
    handler.post(() -> {
      FragmentTransaction fragmentTransaction = MainActivity.fragmentManager.beginTransaction();
      Player nextFragment = new Player();
      fragmentTransaction.replace(R.id.fragment_container, nextFragment);
      fragmentTransaction.commit();
    });
  }
}
