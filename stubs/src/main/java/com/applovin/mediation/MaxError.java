// Stand-in for AppLovin MAX's MaxError, handed to MaxRewardedAdListener.
package com.applovin.mediation;

public class MaxError {
}
