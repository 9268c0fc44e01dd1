package com.velnelin.lib.video.wrappers;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.velnelin.lib.analytics.EventsSender;
import com.velnelin.lib.video.AdWrapper;
import com.velnelin.lib.video.AdsHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Adapts the AppLovin MAX rewarded ad to AdWrapper. The outcome goes to the listener from
 * setListener, which must be set before show() or loadCache() runs.
 */
public class AppLovinAdWrapper implements AdWrapper {

    private static final String SDK_VALUE = "applovin";

    private AdsHandler.AdShowListener mListener;
    /**
     * mShown starts true, and only show() clears it, so the guards in onAdLoaded stay closed until
     * a show has begun.
     */
    private volatile boolean mShowInProgress, mShown = true, mTimeouted;
    private volatile boolean mCaching;
    private String mApiKey;
    private AppLovinSdk mAppLovinSDK;
    /**
     * Every call's timer runs on this one thread. The timeout runnable runs there, so onFailed may
     * arrive off the main thread.
     */
    private final HandlerThread mHandlerThread = new HandlerThread("applovin-timer");

    {
        mHandlerThread.start();
    }


    @Override
    public void init(Activity context, String apiKey) {
        this.mApiKey = apiKey;

        mAppLovinSDK = AppLovinSdk.getInstance( apiKey, new AppLovinSdkSettings(context), context );


        mAppLovinSDK.initializeSdk(new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration config) {}
        });
    }


    @Override
    public void show(Context context) {
        // A rewarded ad needs an Activity. Any other context fails a show at once, and ends a cache
        // load, before the flags or the timer are touched.
        if (!(context instanceof Activity)) {
            if (mCaching) {
                mCaching = false;
                return;
            }
            mListener.onFailed();
            return;
        }
        // These flags are reset for each call. onAdLoaded reads them to choose between showing
        // once, reporting failure, or doing nothing.
        mShowInProgress = false;
        mShown = false;
        mTimeouted = false;

        final Handler handler = new Handler(mHandlerThread.getLooper());
        final Runnable timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                mTimeouted = true;
                mListener.onFailed();
            }
        };

        final MaxRewardedAd rewardedVideo = MaxRewardedAd.getInstance("YOUR_AD_UNIT_ID", mAppLovinSDK, (Activity) context);

        // A normal show posts the timeout and then shows a ready ad or starts a load. In caching
        // mode no timeout is posted: a ready ad just ends caching, otherwise a load is started.
        if(!mCaching) {
            handler.postDelayed(timeoutRunnable, DEFAULT_TIMEOUT);
            if (rewardedVideo.isReady()) {
                rewardedVideo.showAd();
                mShowInProgress = true;
            }else{
                rewardedVideo.loadAd();
            }
        }else{
            if (rewardedVideo.isReady()) {
                mCaching=false;
                return;
            }else{
                rewardedVideo.loadAd();
            }
        }
        rewardedVideo.setListener(new MaxRewardedAdListener() {

            @Override
            public void onRewardedVideoStarted(MaxAd ad) {
                // cancel timer
                handler.removeCallbacks(timeoutRunnable);
            }

            @Override
            public void onRewardedVideoCompleted(MaxAd ad) {
                // cancel timer
                handler.removeCallbacks(timeoutRunnable);
            }

            @Override
            public void onUserRewarded(MaxAd ad, MaxReward reward) {
                mListener.onSuccess();
                Map<String, Object> params = new HashMap<String, Object>();
                params.put(EventsSender.AD_SDK_NAME_KEY, SDK_VALUE);
                EventsSender.sendEvent( "success", params);
                mShown = true;
                mShowInProgress = false;
                // cancel timer
                handler.removeCallbacks(timeoutRunnable);
            }

            @Override
            public void onAdLoaded(MaxAd ad) {
                // A load started by loadCache only ends caching. Nothing is shown and no result is
                // reported.
                if (mCaching) {
                    mCaching = false;
                    return;
                }
                boolean ready = rewardedVideo.isReady();
                // Show only if this call has not yet shown, finished or timed out. A load that
                // lands after the timeout is ignored.
                if (ready && !mShowInProgress && !mShown && !mTimeouted) {
                    rewardedVideo.showAd();
                    mShowInProgress = true;
                } else if (!ready && !mShowInProgress && !mShown && !mTimeouted) {
                    mListener.onFailed();
                    // cancel timer
                    handler.removeCallbacks(timeoutRunnable);
                }
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                // cancel timer
                handler.removeCallbacks(timeoutRunnable);
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                // cancel timer
                handler.removeCallbacks(timeoutRunnable);
                // Hidden before the reward: the timeout fails the show unless the reward follows.
                if (!mShown) {
                    mShown = true;
                    handler.postDelayed(timeoutRunnable, DEFAULT_TIMEOUT);
                }
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                // cancel timer
                handler.removeCallbacks(timeoutRunnable);
            }

            @Override
            public void onAdLoadFailed(String s, MaxError maxError) {
                // A failed cache load ends caching quietly, since no show is waiting.
                if (mCaching) {
                    mCaching = false;
                    return;
                }
                // The timeout has already reported this show's failure.
                if (mTimeouted) return;
                mListener.onFailed();
                // cancel timer
                handler.removeCallbacks(timeoutRunnable);
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError maxError) {
                if (mTimeouted) return;
                mListener.onFailed();
                // cancel timer
                handler.removeCallbacks(timeoutRunnable);
            }
        });
    }



    @Override
    public void setListener(AdsHandler.AdShowListener listener) {
        mListener = listener;
    }

    @Override
    public String getApiKey() {
        return mApiKey;
    }


    /**
     * Runs show() in caching mode on a new thread, so this returns before loading finishes.
     * isCaching() stays true until a ready check or a load callback clears it, or show() does for a
     * context that is not an Activity.
     */
    @Override
    public void loadCache(final Context context) {
        mCaching = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                show(context);
            }
        }).start();
    }


    @Override
    public boolean isCaching() {
        return mCaching;
    }

}
