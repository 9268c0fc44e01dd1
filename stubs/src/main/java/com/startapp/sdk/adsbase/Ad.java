// Stand-in for StartApp's ad base class, handed to the ad listeners.
package com.startapp.sdk.adsbase;

public class Ad {

    public enum AdType {
        REWARDED_VIDEO,
        INTERSTITIAL
    }
}
