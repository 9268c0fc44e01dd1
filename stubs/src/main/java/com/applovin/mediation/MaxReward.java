// Stand-in for AppLovin MAX's MaxReward, handed to MaxRewardedAdListener.
package com.applovin.mediation;

public class MaxReward {
}
