/*
 * Shows the splash logo and moves to MainActivity. After 100 ms it fades the logo in over 500 ms
 * and starts JsonData loading with no callback. 4000 ms later it fades the logo out, and the
 * fade-out's end action opens MainActivity and finishes this activity. All steps go through one
 * Handler, so onDestroy can drop the pending ones.
 */
package com.evvovan.bubblefall;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.evvovan.bubblefall.ManageAds.JsonData;

public class SplashScreen extends AppCompatActivity {
  /**
   * Length in milliseconds of both the fade-in and the fade-out.
   */
  private final int animationDuration = 500;
  /**
   * Delay from fade-in start to fade-out start, so the logo stays fully visible about 3500 ms.
   */
  public static final long SPLASH_TIME = 4000;
  public ImageView logoImageView;
  private final Handler handler = new Handler();

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ExtraF.ImmersiveMode(this);
    setContentView(R.layout.activity_splash_screen);

    logoImageView = findViewById(R.id.logoImageView);
    logoImageView.setVisibility(View.INVISIBLE);

    // Layout is already set, so the logo view exists when the fade starts 100 ms later.
    handler.postDelayed(() -> {
      fadeInLogo();
      JsonData.StartTask(SplashScreen.this, null);
      handler.postDelayed(this::fadeOutLogo, SPLASH_TIME);
    }, 100);
  }

  /**
   * Leaving the splash early drops its pending steps; a cancelled fade-out skips its end action,
   * so MainActivity does not open after the user has left.
   */
  @Override protected void onDestroy() {
    super.onDestroy();
    handler.removeCallbacksAndMessages(null);
    logoImageView.animate().cancel();
  }

  private void fadeInLogo() {
    ViewPropertyAnimator fadeInAnimation = logoImageView.animate();
    fadeInAnimation.alpha(1f);
    fadeInAnimation.setDuration(animationDuration);
    fadeInAnimation.withEndAction(() -> {
    });
    // Make the logo visible now.
    logoImageView.setVisibility(View.VISIBLE);
    fadeInAnimation.start();
  }

  private void fadeOutLogo() {
    ViewPropertyAnimator fadeOutAnimation = logoImageView.animate();
    fadeOutAnimation.alpha(0f);
    fadeOutAnimation.setDuration(animationDuration);
    // Open the next activity after this animation ends.
    fadeOutAnimation.withEndAction(this::nextActivity);
    fadeOutAnimation.start();
  }

  void nextActivity() {
    Intent intent = new Intent(SplashScreen.this, MainActivity.class);
    startActivity(intent);
    // Finishing removes the splash from the back stack, so Back does not return to it.
    finish();
  }
}
