// Stand-in for the StartApp SDK, which can't be reached here: it only records the app id that
// StartAppAd loads with.
package com.startapp.sdk.adsbase;

import android.content.Context;

public final class StartAppSDK {

    static String sAppId;

    private StartAppSDK() {
    }

    public static void init(Context context, String appId, boolean returnAdsEnabled) {
        sAppId = appId;
    }
}
