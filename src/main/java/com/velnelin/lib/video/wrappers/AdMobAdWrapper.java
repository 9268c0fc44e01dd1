/*
 * Wraps Google Mobile Ads rewarded ads as one network in the chain, where the user earning the
 * reward is success. init starts the SDK and sets mInitted when it completes; loadCache waits for
 * that flag and then runs show in caching mode, which only loads an ad into mPreloadedRewardedAd.
 * A real show promotes the preloaded ad to mRewardedAd and plays it, or loads one and plays it
 * when it arrives. Meanwhile a five-second timeout on a dedicated handler thread reports failure
 * if nothing is rewarded. Loads and plays run on the Activity's UI thread, and the flags
 * mShowInProgress, mShown and mTimeouted keep late callbacks from playing twice or acting after
 * the timeout.
 */
package com.velnelin.lib.video.wrappers;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.velnelin.lib.analytics.EventsSender;
import com.velnelin.lib.video.AdWrapper;
import com.velnelin.lib.video.AdsHandler;

import java.util.HashMap;
import java.util.Map;

public class AdMobAdWrapper implements AdWrapper {

    private static final String SDK_VALUE = "admob";

    private static final String AD_UNIT_ID = "YOUR_ADMOB_AD_UNIT_ID";

    private AdsHandler.AdShowListener mListener;
    private String mApiKey;
    private volatile boolean mShowInProgress;
    /**
     * Starts true so load callbacks that come before the first real show neither play nor fail
     * anything.
     */
    private volatile boolean mShown = true;
    private volatile boolean mTimeouted;

    private RewardedAd mPreloadedRewardedAd;
    private RewardedAd mRewardedAd;
    private volatile boolean mCaching;
    /**
     * Set from the SDK's completion callback and polled by the loadCache thread.
     */
    private volatile boolean mInitted;
    private final HandlerThread mHandlerThread = new HandlerThread("admob-timer");

    {
        mHandlerThread.start();
    }

    @Override
    public void init(Activity context, String apiKey) {
        // The key is only stored for AdsHandler's comparison; initialize is not given it.
        mApiKey = apiKey;
        // A default request configuration is applied before initialisation starts.
        MobileAds.setRequestConfiguration(new RequestConfiguration
                .Builder()
                .build());
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                mInitted = true;
                StringBuilder status = new StringBuilder();
                for (String key : initializationStatus.getAdapterStatusMap().keySet()) {
                    AdapterStatus s = initializationStatus.getAdapterStatusMap().get(key);
                    if (s == null) continue;
                    status.append(key)
                            .append(": ")
                            .append(s.getInitializationState())
                            .append(": ")
                            .append(s.getLatency())
                            .append(": ")
                            .append(s.getDescription())
                            .append("\n");
                }
            }
        });
    }

    @Override
    public void show(Context context) {
        // Only an Activity can show. Any other context fails a show at once, which moves the chain
        // on, and ends a cache load.
        if (!(context instanceof Activity)) {
            if (mCaching) {
                mCaching = false;
                return;
            }
            mListener.onFailed();
            return;
        }
        // Reset only for a real show with an Activity.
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
        final OnUserEarnedRewardListener earnedRewardListener = new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                // The adapter class name is read before mRewardedAd is cleared, and the event gets
                // "admob-" followed by that name.
                String adapter = mRewardedAd.getResponseInfo().getMediationAdapterClassName();
                // Clearing the current ad lets a later load become current instead of being kept
                // as the preload.
                mRewardedAd = null;
                mListener.onSuccess();
                Map<String, Object> params = new HashMap<>();
                params.put(EventsSender.AD_SDK_NAME_KEY, SDK_VALUE + "-" + adapter);
                EventsSender.sendEvent("success", params);
                mShown = true;
                mShowInProgress = false;
                // remove callback from delayed queue
                handler.removeCallbacks(timeoutRunnable);
            }
        };
        // A preloaded ad becomes the current one and is shown on the UI thread. A new load still
        // follows to refill the cache. An earlier current ad may have been shown and closed with no
        // reward, so it is dropped.
        if (!mCaching) {
            handler.postDelayed(timeoutRunnable, DEFAULT_TIMEOUT);
            mRewardedAd = null;
            if (mPreloadedRewardedAd != null) {
                mRewardedAd = mPreloadedRewardedAd;
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mRewardedAd.show((Activity) context, earnedRewardListener);
                    }
                });
                // Set right after posting and before the UI thread has shown the ad, so a load
                // callback that comes first sees it and does not play a second ad.
                mShowInProgress = true;
            }
        } else {
            if (mPreloadedRewardedAd != null) {
                mCaching = false;
                return;
            }
        }


        // Both a real show and a cache load reach this load, so a show that played a preloaded ad
        // also fetches the next one.
        final AdRequest adRequest = new AdRequest.Builder().build();
        final RewardedAdLoadCallback loadCallback = new RewardedAdLoadCallback() {

            // A load failure fails the chain only when no ad is current and the show is still
            // waiting, so a failed cache load, a failed refill behind a playing or rewarded ad,
            // and a failure after the timeout stay silent.
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
                mPreloadedRewardedAd = null;
                if (mRewardedAd == null && !mCaching && !mShown && !mTimeouted) {
                    mShowInProgress = false;
                    if (mListener != null) {
                        mListener.onFailed();
                    }
                }
                // Any load failure cancels the timeout, so a failed refill behind a playing ad
                // also removes that show's timeout.
                handler.removeCallbacks(timeoutRunnable);
                // Cleared on every failure, so AdsHandler stops skipping this network.
                mCaching = false;
            }

            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                handler.removeCallbacks(timeoutRunnable);
                // A loaded ad becomes current only in a real show with nothing current; otherwise,
                // e.g. a refill while an ad plays, it is kept as the preload.
                if (mRewardedAd == null && !mCaching) {
                    mRewardedAd = rewardedAd;
                    mPreloadedRewardedAd = null;
                } else {
                    mPreloadedRewardedAd = rewardedAd;
                }
                // A cache load ends once its ad is stored.
                if (mCaching) {
                    mCaching = false;
                    return;
                }
                // If the promoted preloaded ad is already playing, the new ad only waits for the
                // next show.
                if (mShowInProgress) return;
                // Plays only if no reward came and the timeout has not fired; e.g. an ad loaded
                // six seconds after the show becomes current but is not played.
                if (!mShown && !mTimeouted) {
                    mShowInProgress = true;
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mRewardedAd.show((Activity) context, earnedRewardListener);
                        }
                    });

                }
            }
        };

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The load is made on the UI thread; loadCache reaches this point from a worker
                // thread.
                RewardedAd.load(context, AD_UNIT_ID, adRequest, loadCallback);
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

    @Override
    public void loadCache(final Context context) {
        // Set before the thread starts, so AdsHandler sees the wrapper as caching at once.
        mCaching = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Polls every 100 ms until init completes; an interrupt stops the wait and the
                // show runs anyway.
                while (!mInitted) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                AdMobAdWrapper.this.show(context);
            }
        }).start();

    }

    @Override
    public boolean isCaching() {
        return mCaching;
    }

}
