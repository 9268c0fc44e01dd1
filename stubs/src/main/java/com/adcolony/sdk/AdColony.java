// Stand-in for the AdColony SDK, which can't be reached here. A request is filled on the main
// looper unless the app id is empty or "adcolony" is listed in the system property ads.nofill; an
// unfilled request is answered through onRequestNotFilled.
package com.adcolony.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;

public final class AdColony {

    private static String sAppId = "";
    static volatile AdColonyRewardListener sRewardListener;

    private AdColony() {
    }

    public static void configure(Activity activity, String appId) {
        sAppId = appId;
    }

    public static void setRewardListener(AdColonyRewardListener listener) {
        sRewardListener = listener;
    }

    public static void requestInterstitial(final String zoneId, final AdColonyInterstitialListener listener) {
        if (sAppId.isEmpty() || Arrays.asList(System.getProperty("ads.nofill", "").split(",")).contains("adcolony")) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onRequestNotFilled(new AdColonyZone()));
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onRequestFilled(new AdColonyInterstitial(zoneId)));
    }
}
