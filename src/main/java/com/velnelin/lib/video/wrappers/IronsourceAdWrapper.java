/*
 * Adapts the IronSource rewarded-video SDK to the AdWrapper contract, turning its callbacks into
 * an onSuccess or onFailed call on the AdsHandler listener. setListener must be called before show
 * or loadCache, since the outcome paths call mListener. show() plays an ad that is already
 * available or leaves the availability callback to decide, while a timeout runnable on a private
 * HandlerThread fails the show if nothing cancels it in time. loadCache reuses show() in a caching
 * mode that posts no timer and shows nothing, and the volatile flags are shared by the caller's
 * thread, SDK callbacks and the timer thread.
 */
package com.velnelin.lib.video.wrappers;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.velnelin.lib.analytics.EventsSender;
import com.velnelin.lib.video.AdWrapper;
import com.velnelin.lib.video.AdsHandler;

import java.util.HashMap;
import java.util.Map;

public class IronsourceAdWrapper implements AdWrapper {

    private static final String SDK_VALUE = "ironsource";

    private AdsHandler.AdShowListener mListener;
    /**
     * mShown starts true, so until show() resets the flags the guards in the availability callback
     * treat nothing as pending.
     */
    private volatile boolean mShowInProgress, mShown = true, mTimeouted;
    private volatile boolean mCaching;
    private String mApiKey;
    /**
     * Every call's timer runs on this one thread. The timeout runnable and its onFailed run there.
     */
    private final HandlerThread mHandlerThread = new HandlerThread("ironsource-timer");

    {
        mHandlerThread.start();
    }

    @Override
    public void init(Activity context, String apiKey) {
        this.mApiKey = apiKey;
        // Only the rewarded-video ad unit is initialized; the key is kept for getApiKey.
        IronSource.init(context, apiKey, IronSource.AD_UNIT.REWARDED_VIDEO);
    }

    @Override
    public String getApiKey() {
        return mApiKey;
    }

    @Override
    public void loadCache(final Context context) {
        // Set before the thread starts so the show() it runs takes the caching path.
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
        mShowInProgress = false;
        mShown = false;
        mTimeouted = false;

        // Each call makes its own Handler and timeout runnable, so removeCallbacks in this call's
        // listener cancels only this call's timer.
        final Handler handler = new Handler(mHandlerThread.getLooper());

        final Runnable timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                mTimeouted = true;
                mListener.onFailed();
            }
        };

        // A real show arms the timer first; with an ad available it plays at once, otherwise
        // nothing is requested here and the availability callback below decides.
        if(!mCaching) {
            handler.postDelayed(timeoutRunnable, DEFAULT_TIMEOUT);
            if (IronSource.isRewardedVideoAvailable()) {
                IronSource.showRewardedVideo(null);
                mShowInProgress = true;
            }
        }else{
            // Caching with an ad already available ends at once and installs no new listener.
            if (IronSource.isRewardedVideoAvailable()) {
                mCaching=false;
                return;
            }
        }
        // Each call installs a fresh listener bound to its own handler and runnable.
        IronSource.setRewardedVideoListener(new RewardedVideoListener() {
            @Override
            public void onRewardedVideoAdOpened() {
                // cancel timer
                handler.removeCallbacks(timeoutRunnable);
            }

            @Override
            public void onRewardedVideoAdClosed() {
                mShowInProgress = false;
                // cancel timer
                handler.removeCallbacks(timeoutRunnable);
                // Closed before the reward: the timeout fails the show unless the reward follows,
                // and a later availability change shows nothing.
                if (!mShown) {
                    mShown = true;
                    handler.postDelayed(timeoutRunnable, DEFAULT_TIMEOUT);
                }
            }

            @Override
            public void onRewardedVideoAvailabilityChanged(boolean b) {
                // The first availability change after loadCache ends caching without showing,
                // whether or not an ad became available.
                if(mCaching){
                    mCaching=false;
                    return;
                }
                // Shows only while this call is idle: not playing, not closed or rewarded, and not
                // timed out, so a repeated availability event cannot start a second play.
                if (b && !mShowInProgress && !mShown && !mTimeouted) {
                    IronSource.showRewardedVideo(null);
                    mShowInProgress = true;
                } else if (!b && !mShowInProgress && !mShown && !mTimeouted) {
                    mListener.onFailed();
                    // cancel timer
                    handler.removeCallbacks(timeoutRunnable);
                }
            }

            @Override
            public void onRewardedVideoAdRewarded(Placement placement) {
                // Success comes from the reward alone; open, start, end, click and close never
                // report it.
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
            public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
                // The timeout has already reported this show's failure.
                if (mTimeouted) return;
                mListener.onFailed();
                // cancel timer
                handler.removeCallbacks(timeoutRunnable);
            }

            @Override
            public void onRewardedVideoAdClicked(Placement placement) {
                // cancel timer
                handler.removeCallbacks(timeoutRunnable);
            }

            @Override
            public void onRewardedVideoAdStarted() {
                // cancel timer
                handler.removeCallbacks(timeoutRunnable);
            }

            @Override
            public void onRewardedVideoAdEnded() {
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
