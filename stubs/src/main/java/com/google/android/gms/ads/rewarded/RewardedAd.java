// Stand-in for Google Mobile Ads' rewarded ad, and the one adapter that serves it. Answers on the
// main looper: a load fills unless "admob" is listed in the system property ads.nofill; a loaded
// ad, when shown, rewards once and is then spent.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;

import java.util.Arrays;

public class RewardedAd {

    private final ResponseInfo mResponseInfo = new ResponseInfo(RewardedAd.class.getName());
    private boolean mShown;

    private RewardedAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request, final RewardedAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (Arrays.asList(System.getProperty("ads.nofill", "").split(",")).contains("admob")) {
                callback.onAdFailedToLoad(new LoadAdError("No fill"));
            } else {
                callback.onAdLoaded(new RewardedAd());
            }
        });
    }

    public ResponseInfo getResponseInfo() {
        return mResponseInfo;
    }

    public void show(Activity activity, final OnUserEarnedRewardListener listener) {
        if (mShown) {
            return;
        }
        mShown = true;
        new Handler(Looper.getMainLooper()).post(() -> listener.onUserEarnedReward(new RewardItem()));
    }
}
