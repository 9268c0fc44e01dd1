// Stand-in for AppLovin MAX's MaxAd, handed to MaxRewardedAdListener.
package com.applovin.mediation;

public class MaxAd {
}
