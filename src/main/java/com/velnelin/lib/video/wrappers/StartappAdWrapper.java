/*
 * Adapts the StartApp SDK to the AdWrapper contract with a fallback: a rewarded-video attempt that
 * times out is closed and replaced by an interstitial attempt, and only the interstitial's timeout
 * reports onFailed. show() starts the rewarded attempt through showWithTypeAndMode, which builds a
 * fresh StartAppAd, loads it and shows it from the load callback. Success is reported when an ad
 * is displayed. loadCache runs the same path in caching mode, which arms no timer and ends on the
 * first load result. The state flags are shared across attempts, while a per-attempt replaced flag
 * silences an attempt once its fallback has started.
 */
package com.velnelin.lib.video.wrappers;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.velnelin.lib.analytics.EventsSender;
import com.velnelin.lib.video.AdWrapper;
import com.velnelin.lib.video.AdsHandler;
import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;
import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;
import com.startapp.sdk.adsbase.adlisteners.VideoListener;
import com.startapp.sdk.adsbase.model.AdPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class StartappAdWrapper implements AdWrapper {

    private static final String SDK_VALUE = "startapp";

    private AdsHandler.AdShowListener mListener;
    private volatile boolean mShowInProgress, mShown = true, mTimeouted;
    private boolean mLoaded;
    private volatile boolean mCaching;
    private String mApiKey;
    /**
     * Every attempt's timer runs on this one thread.
     */
    private final HandlerThread mHandlerThread = new HandlerThread("startapp-timer");

    {
        mHandlerThread.start();
    }

    @Override
    public void init(Activity context, String apiKey) {
        StartAppAd.disableAutoInterstitial();
        StartAppAd.disableSplash();
        this.mApiKey = apiKey;
        StartAppSDK.init(context, apiKey, false);
    }

    @Override
    public String getApiKey() {
        return mApiKey;
    }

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


    @Override
    public void show(Context context) {
        mLoaded = false;
        showWithTypeAndMode(context, Ad.AdType.REWARDED_VIDEO, StartAppAd.AdMode.REWARDED_VIDEO);
    }

    /**
     * Each attempt, rewarded or its interstitial fallback, gets its own StartAppAd, timer and
     * replaced flag; mShown, mShowInProgress and mTimeouted are reset here and shared by both.
     */
    private void showWithTypeAndMode(final Context context, final Ad.AdType adType, StartAppAd.AdMode adMode) {
        final StartAppAd rewardedVideo = new StartAppAd(context);
        mShowInProgress = false;
        mShown = false;
        mTimeouted = false;

        final Handler handler = new Handler(mHandlerThread.getLooper());
        // Set when the interstitial fallback replaces this attempt, whose late answers are then
        // ignored.
        final AtomicBoolean replaced = new AtomicBoolean();

        // Example: if a rewarded load has shown no ad within DEFAULT_TIMEOUT, this closes it, sets
        // replaced and runs an interstitial attempt on the timer thread with a fresh timer; a late
        // onReceiveAd for the rewarded ad then sees replaced and shows nothing. If the
        // interstitial also times out, onFailed is called.
        final Runnable timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                rewardedVideo.close();
                if(adType == Ad.AdType.INTERSTITIAL){
                    mTimeouted = true;
                    mListener.onFailed();
                }else{
                    replaced.set(true);
                    showWithTypeAndMode(context, Ad.AdType.INTERSTITIAL, StartAppAd.AdMode.AUTOMATIC);
                }
            }
        };
        // The timer is armed only for a real show, so a caching load never falls back to an
        // interstitial.
        if(!mCaching) {
            handler.postDelayed(timeoutRunnable, DEFAULT_TIMEOUT);
        } if(adType == Ad.AdType.REWARDED_VIDEO) {
            // Only the rewarded type gets a video listener, and it takes no action on completion.
            rewardedVideo.setVideoListener(new VideoListener() {
                @Override
                public void onVideoCompleted() {}
            });
        }

        AdPreferences adp = new AdPreferences();
        adp.setType(adType);
        adp.getCategories();
        rewardedVideo.loadAd(adMode, adp, new AdEventListener() {
            @Override
            public void onReceiveAd(Ad ad) {
                // A cache load ends at the first received ad without showing it.
                if(mCaching){
                    mCaching=false;
                    return;
                }
                // The guards keep a replaced, timed-out or already shown attempt from showing a
                // second ad.
                if (!replaced.get() && !mShowInProgress && !mShown && !mTimeouted) {
                    mLoaded = true;
                    rewardedVideo.showAd(new AdDisplayListener() {
                        @Override
                        public void adHidden(Ad ad) {
                            mShown = true;
                            // cancel timer
                            handler.removeCallbacks(timeoutRunnable);
                        }

                        @Override
                        public void adDisplayed(Ad ad) {
                            // Success is reported on display, not on reward, for both the rewarded
                            // and the interstitial attempt.
                            mListener.onSuccess();
                            Map<String, Object> params = new HashMap<String, Object>();
                            params.put(EventsSender.AD_SDK_NAME_KEY, SDK_VALUE);
                            EventsSender.sendEvent( "success", params);

                            mShowInProgress = false;
                            mShown = true;
                            // cancel timer
                            handler.removeCallbacks(timeoutRunnable);
                        }

                        @Override
                        public void adClicked(Ad ad) {
                            // A click closes the ad and cancels the timer without reporting
                            // success or failure.
                            rewardedVideo.close();
                            mShown = true;
                            // cancel timer
                            handler.removeCallbacks(timeoutRunnable);
                        }

                        @Override
                        public void adNotDisplayed(Ad ad) {
                            // Errors from a replaced attempt or after the timeout are dropped,
                            // since the fallback has taken over or the failure was already
                            // reported.
                            if (replaced.get() || mTimeouted) return;
                            mShowInProgress = false;
                            mListener.onFailed();
                            // cancel timer
                            handler.removeCallbacks(timeoutRunnable);
                        }
                    });
                }
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {
                // A failed cache load ends caching quietly, since no show is waiting.
                if(mCaching){
                    mCaching=false;
                    return;
                }
                // A replaced attempt's failure, or one after the timeout reported it, is not
                // reported again.
                if (replaced.get() || mTimeouted) return;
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
}
