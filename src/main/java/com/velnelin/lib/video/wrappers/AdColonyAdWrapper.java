/*
 * Wraps AdColony interstitials as one network in the chain, and a reward callback counts as
 * success. show either plays a cached interstitial or requests one, arming a five-second timeout
 * on a dedicated handler thread that reports failure if no reward arrives. Cache loading uses the
 * same show path: with mCaching set it only requests and stores an ad, and clears mCaching when
 * the request is filled or not filled. The flags mShowInProgress, mShown and mTimeouted are reset
 * at each real show and keep the fill callback from showing twice, after a reward, or after the
 * timeout.
 */
package com.velnelin.lib.video.wrappers;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
import com.velnelin.lib.analytics.EventsSender;
import com.velnelin.lib.video.AdWrapper;
import com.velnelin.lib.video.AdsHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * show() also does cache loading when mCaching is set. Every call's timer runs on one thread.
 */
public class AdColonyAdWrapper implements AdWrapper {

    private static final String SDK_VALUE = "adcolony";

    private AdsHandler.AdShowListener mListener;
    private String mApiKey;
    private volatile boolean mShowInProgress;
    /**
     * Starts true so a fill that arrives before the first real show cannot display an ad.
     */
    private volatile boolean mShown = true;
    private volatile boolean mTimeouted;

    private AdColonyInterstitial mCachedInterstitial;
    private volatile boolean mCaching;
    /**
     * Started in the instance initialiser; each show builds a new Handler on its looper.
     */
    private final HandlerThread mHandlerThread = new HandlerThread("adcolony-timer");

    {
        mHandlerThread.start();
    }

    @Override
    public void init(Activity context, String apiKey) {
        mApiKey = apiKey;
        // The key is kept so AdsHandler can compare it on later registrations.
        AdColony.configure(context, mApiKey);
    }

    @Override
    public void show(Context context) {
        // Only an Activity can show an ad. Any other context fails a show at once, which moves the
        // chain on, and ends a cache load.
        if (!(context instanceof Activity)) {
            if (mCaching) {
                mCaching = false;
                return;
            }
            mListener.onFailed();
            return;
        }
        // The flags are reset only for a real show, since the Activity check above returns first.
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
        // A real show arms the timeout and plays a cached interstitial that has not expired; a
        // request still follows, so a later fill refills the cache.
        if (!mCaching) {
            handler.postDelayed(timeoutRunnable, DEFAULT_TIMEOUT);
            if (mCachedInterstitial != null && !mCachedInterstitial.isExpired()) {
                mCachedInterstitial.show();
                mShowInProgress = true;
            }
        } else {
            // A cache load stops here when an interstitial is already held, even an expired one,
            // and makes no request.
            if (mCachedInterstitial != null) {
                mCaching = false;
                return;
            }
        }
        // The reward listener is set on the SDK as a whole and replaced on each call that reaches
        // here, so the latest one reports.
        AdColony.setRewardListener(new AdColonyRewardListener() {
            @Override
            public void onReward(AdColonyReward adColonyReward) {
                mListener.onSuccess();
                Map<String, Object> params = new HashMap<>();
                params.put(EventsSender.AD_SDK_NAME_KEY, SDK_VALUE);
                EventsSender.sendEvent("success", params);
                mShown = true;
                mShowInProgress = false;
                handler.removeCallbacks(timeoutRunnable);
            }
        });
        AdColony.requestInterstitial("YOUR_ADCOLONY_ZONE_ID", new AdColonyInterstitialListener() {
            @Override
            public void onRequestFilled(AdColonyInterstitial ad) {
                // Any fill cancels the timeout, including one that only refills the cache behind a
                // playing ad.
                handler.removeCallbacks(timeoutRunnable);
                mCachedInterstitial = ad;
                if (mCaching) {
                    mCaching = false;
                    return;
                }
                // While an ad plays, a new fill only replaces the cached one for the next show.
                if (mShowInProgress) return;
                boolean isFilled = !mCachedInterstitial.isExpired();
                if (isFilled && !mShowInProgress && !mShown && !mTimeouted) {
                    mCachedInterstitial.show();
                    mShowInProgress = true;
                } else {
                    // An expired fill fails the chain at once instead of waiting for the timeout.
                    if (!isFilled && !mShowInProgress && !mShown && !mTimeouted) {
                        mListener.onFailed();
                    }
                }
            }

            // An unfilled cache load ends caching. An unfilled show waits for its timeout.
            @Override
            public void onRequestNotFilled(AdColonyZone zone) {
                mCaching = false;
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
     * show() runs on a plain thread here, so the context has to be an Activity, or caching just
     * ends.
     */
    @Override
    public void loadCache(final Context context) {
        // Set before the thread starts, so AdsHandler sees the wrapper as caching at once.
        mCaching = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                AdColonyAdWrapper.this.show(context);
            }
        }).start();
    }

    @Override
    public boolean isCaching() {
        return mCaching;
    }

}
