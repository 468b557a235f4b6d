/*
 * Stand-in for the IronSource SDK's banner view (see IronSource): a plain grey strip that reports
 * loaded when the SDK can load.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener;

public class IronSourceBannerLayout extends FrameLayout {
  private LevelPlayBannerListener listener;

  IronSourceBannerLayout(Activity activity) {
    super(activity);
    setBackgroundColor(Color.GRAY);
  }

  public void setLevelPlayBannerListener(LevelPlayBannerListener listener) {
    this.listener = listener;
  }

  void load() {
    IronSourceError error = IronSource.loadError("Banner");
    if (error == null) listener.onAdLoaded(new AdInfo());
    else listener.onAdLoadFailed(error);
  }
}
