package com.evvovan.bubblefall;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Starts the app the way Android launches it, with Robolectric as the host: the launcher intent
 * opens SplashScreen inside the JsonData application, the splash runs its course and MainActivity
 * opens from the intent that the splash started. Prints the texts on screen and writes
 * target/main-activity.png. Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class AppStart {

  @Test public void start() throws Exception {
    android.app.Application app = RuntimeEnvironment.getApplication();
    try (SettingsServer ignored = new SettingsServer(app)) {
      Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
      Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
          .asSubclass(Activity.class), launch).setup().get();
      System.out.println("Started " + splash.getClass().getSimpleName());
      run(Duration.ofSeconds(10), splash::isFinishing);

      Intent next = shadowOf(splash).getNextStartedActivity();
      Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
          .asSubclass(Activity.class), next).setup().get();
      System.out.println("Started " + main.getClass().getSimpleName());
      run(Duration.ofSeconds(3), () -> false);

      View window = main.getWindow().getDecorView();
      window.measure(View.MeasureSpec.makeMeasureSpec(window.getWidth(), View.MeasureSpec.EXACTLY),
          View.MeasureSpec.makeMeasureSpec(window.getHeight(), View.MeasureSpec.EXACTLY));
      window.layout(0, 0, window.getWidth(), window.getHeight());
      System.out.println("On screen:");
      printTexts(window);
      Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
      window.draw(new Canvas(bitmap));
      File png = new File("target/main-activity.png");
      try (FileOutputStream out = new FileOutputStream(png)) {
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
      System.out.println("Wrote " + png);
    }
  }

  /**
   * Runs the main looper, and lets the app's own threads work, until done or the time is up.
   */
  static void run(Duration limit, BooleanSupplier done) throws InterruptedException {
    for (long waited = 0; waited < limit.toMillis() && !done.getAsBoolean(); waited += 50) {
      shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
      Thread.sleep(20);
    }
  }

  private static void printTexts(View view) {
    if (view.getVisibility() != View.VISIBLE) return;
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      System.out.println("  " + ((TextView) view).getText());
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
    }
  }
}
