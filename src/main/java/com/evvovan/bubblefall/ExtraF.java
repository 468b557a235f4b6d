package com.evvovan.bubblefall;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;

/**
 * Helpers shared by the activities and fragments: full screen, links, store pages, sharing and
 * the requested orientation.
 */
public class ExtraF {

  /**
   * Full screen with the system bars hidden; they come back for a moment on a swipe.
   */
  public static void ImmersiveMode(Activity activity) {
    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
  }

  /**
   * Opens the link in whatever app handles it. ActivityNotFoundException reaches the caller, so
   * it can fall back to another link.
   */
  public static void GoToLink(Activity activity, String link) {
    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
  }

  public static boolean isPackageFound(Context context, String packageName) {
    try {
      context.getPackageManager().getPackageInfo(packageName, 0);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  /**
   * True for a package name such as "com.example.game": two or more dot-separated parts, each
   * starting with a letter. A link is not one.
   */
  public static boolean isValidPackageName(String text) {
    return text.matches("[a-zA-Z][a-zA-Z0-9_]*(\\.[a-zA-Z][a-zA-Z0-9_]*)+");
  }

  public static void rateTheApp(Activity activity) {
    try {
      GoToLink(activity, "market://details?id=" + activity.getPackageName());
    } catch (ActivityNotFoundException e) {
      GoToLink(activity, "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
    }
  }

  public static void moreApps(Activity activity) {
    try {
      GoToLink(activity, "market://search?q=pub:" + activity.getString(R.string.devId));
    } catch (ActivityNotFoundException e) {
      GoToLink(activity, "https://play.google.com/store/apps/developer?id=" + activity.getString(R.string.devId));
    }
  }

  public static void shareTheApp(Activity activity) {
    Intent share = new Intent(Intent.ACTION_SEND);
    share.setType("text/plain");
    share.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
    share.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_name)
        + ": https://play.google.com/store/apps/details?id=" + activity.getPackageName());
    activity.startActivity(Intent.createChooser(share, activity.getString(R.string.share)));
  }

  /**
   * "Portrait" or "Landscape" locks the screen that way; anything else, "UNSPECIFIED" among them,
   * lets it turn freely.
   */
  public static void Orientation_Mode(Activity activity, String mode) {
    if ("Portrait".equals(mode)) {
      activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    } else if ("Landscape".equals(mode)) {
      activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    } else {
      activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
  }
}
