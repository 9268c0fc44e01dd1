// Stand-in for the Google Mobile Ads SDK, which can't be reached here. Its one adapter is the
// stand-in RewardedAd itself, reported ready on the main looper once initialize is called.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardedAd;

import java.util.Collections;

public final class MobileAds {

    private MobileAds() {
    }

    /** The stand-in's requests take no settings, so the configuration changes nothing. */
    public static void setRequestConfiguration(RequestConfiguration requestConfiguration) {
    }

    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        final long start = SystemClock.uptimeMillis();
        new Handler(Looper.getMainLooper()).post(() -> {
            AdapterStatus status = new AdapterStatus(AdapterStatus.State.READY,
                    (int) (SystemClock.uptimeMillis() - start), "Ready");
            listener.onInitializationComplete(
                    new InitializationStatus(Collections.singletonMap(RewardedAd.class.getName(), status)));
        });
    }
}
