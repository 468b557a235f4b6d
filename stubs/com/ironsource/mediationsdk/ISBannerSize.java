/* Stand-in for the IronSource SDK's banner sizes (see IronSource). */
package com.ironsource.mediationsdk;

public class ISBannerSize {
  public static final ISBannerSize SMART = new ISBannerSize();
}
