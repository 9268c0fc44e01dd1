// Stand-in for the IronSource mediation SDK, which can't be reached here. It loads one rewarded
// video after init and again after each show, and reports availability on the main looper: a load
// fills unless the app key is empty or "ironsource" is listed in the system property ads.nofill.
// A shown video opens, starts, ends, rewards and closes, and is then spent.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.Arrays;

public final class IronSource {

    public enum AD_UNIT {
        REWARDED_VIDEO
    }

    private static String sAppKey;
    private static volatile boolean sAvailable;
    private static volatile RewardedVideoListener sListener;

    private IronSource() {
    }

    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
        sAppKey = appKey;
        sAvailable = false;
        load();
    }

    private static void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            sAvailable = !sAppKey.isEmpty()
                    && !Arrays.asList(System.getProperty("ads.nofill", "").split(",")).contains("ironsource");
            if (sListener != null) {
                sListener.onRewardedVideoAvailabilityChanged(sAvailable);
            }
        });
    }

    public static boolean isRewardedVideoAvailable() {
        return sAvailable;
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        sListener = listener;
    }

    public static void showRewardedVideo(final String placementName) {
        final boolean available = sAvailable;
        sAvailable = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            RewardedVideoListener listener = sListener;
            if (!available) {
                listener.onRewardedVideoAdShowFailed(new IronSourceError("No ads to show"));
                return;
            }
            listener.onRewardedVideoAdOpened();
            listener.onRewardedVideoAdStarted();
            listener.onRewardedVideoAdEnded();
            listener.onRewardedVideoAdRewarded(new Placement(placementName == null ? "DefaultRewardedVideo" : placementName));
            listener.onRewardedVideoAdClosed();
            load();
        });
    }
}
