/* Stand-in for the AppLovin MAX SDK's reward (see AppLovinSdk). */
package com.applovin.mediation;

public class MaxReward {
}
