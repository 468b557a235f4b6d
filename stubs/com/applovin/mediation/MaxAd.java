/* Stand-in for the AppLovin MAX SDK's ad (see AppLovinSdk). */
package com.applovin.mediation;

public class MaxAd {
}
