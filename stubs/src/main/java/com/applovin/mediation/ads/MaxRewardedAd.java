// Stand-in for AppLovin MAX's rewarded ad: one object per ad unit of an SDK instance, so a loaded
// ad stays ready until it is shown. Answers on the main looper, through the listener set at that
// time: a load fills unless the SDK key is empty or "applovin" is listed in the system property
// ads.nofill; a shown ad is displayed, started, completed, rewarded and hidden, and is then spent.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class MaxRewardedAd {

    private static final Map<AppLovinSdk, Map<String, MaxRewardedAd>> sInstances = new WeakHashMap<>();

    private final String mAdUnitId;
    private final AppLovinSdk mSdk;
    private volatile MaxRewardedAdListener mListener;
    private volatile MaxAd mReadyAd;

    private MaxRewardedAd(String adUnitId, AppLovinSdk sdk) {
        mAdUnitId = adUnitId;
        mSdk = sdk;
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, AppLovinSdk sdk, Activity activity) {
        return sInstances.computeIfAbsent(sdk, key -> new HashMap<>())
                .computeIfAbsent(adUnitId, unit -> new MaxRewardedAd(unit, sdk));
    }

    public void setListener(MaxRewardedAdListener listener) {
        mListener = listener;
    }

    public boolean isReady() {
        return mReadyAd != null;
    }

    public void loadAd() {
        post(() -> {
            if (mSdk.getSdkKey().isEmpty()
                    || Arrays.asList(System.getProperty("ads.nofill", "").split(",")).contains("applovin")) {
                mListener.onAdLoadFailed(mAdUnitId, new MaxError());
                return;
            }
            mReadyAd = new MaxAd();
            mListener.onAdLoaded(mReadyAd);
        });
    }

    public void showAd() {
        final MaxAd ad = mReadyAd;
        mReadyAd = null;
        post(() -> {
            if (ad == null) {
                mListener.onAdDisplayFailed(new MaxAd(), new MaxError());
                return;
            }
            mListener.onAdDisplayed(ad);
            mListener.onRewardedVideoStarted(ad);
            mListener.onRewardedVideoCompleted(ad);
            mListener.onUserRewarded(ad, new MaxReward());
            mListener.onAdHidden(ad);
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
