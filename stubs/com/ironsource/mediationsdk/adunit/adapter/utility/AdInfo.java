/* Stand-in for the IronSource SDK's ad description (see IronSource). */
package com.ironsource.mediationsdk.adunit.adapter.utility;

public class AdInfo {
}
