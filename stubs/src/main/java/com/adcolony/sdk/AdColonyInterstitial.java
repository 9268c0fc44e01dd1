// Stand-in for AdColony's filled interstitial: shown once on the main looper, it rewards through
// the reward listener set at that time, and then it is expired.
package com.adcolony.sdk;

import android.os.Handler;
import android.os.Looper;

public class AdColonyInterstitial {

    private final String mZoneId;
    private volatile boolean mExpired;

    AdColonyInterstitial(String zoneId) {
        mZoneId = zoneId;
    }

    public boolean isExpired() {
        return mExpired;
    }

    public boolean show() {
        if (mExpired) {
            return false;
        }
        mExpired = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            AdColonyRewardListener listener = AdColony.sRewardListener;
            if (listener != null) {
                listener.onReward(new AdColonyReward(mZoneId));
            }
        });
        return true;
    }
}
