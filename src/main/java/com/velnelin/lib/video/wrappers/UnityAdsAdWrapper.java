/*
 * Adapts the Unity Ads SDK to the AdWrapper contract for a single rewarded placement, turning its
 * load and show callbacks into an onSuccess or onFailed call on the AdsHandler listener. show()
 * needs an Activity, arms a timeout on a private HandlerThread and asks the SDK to load; the load
 * callback then shows the ad if the call is still idle. loadCache runs the same load in caching
 * mode, which arms no timer and ends on the first load result. setListener must come before any
 * show, since the failure paths call mListener. Flags are volatile because the caller's thread,
 * SDK callbacks and the timer thread all touch them.
 */
package com.velnelin.lib.video.wrappers;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.velnelin.lib.analytics.EventsSender;
import com.velnelin.lib.video.AdWrapper;
import com.velnelin.lib.video.AdsHandler;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsLoadOptions;
import com.unity3d.ads.UnityAdsShowOptions;

import java.util.HashMap;
import java.util.Map;

public class UnityAdsAdWrapper implements AdWrapper {

    private static final String PLACEMENT = "Rewarded_Android";
    private static final String SDK_VALUE = "unityads";

    private AdsHandler.AdShowListener mListener;
    /**
     * mShown starts true; show() resets all three before each load, and the load callback shows
     * only while all are false.
     */
    private volatile boolean mShowInProgress, mShown = true, mTimeouted;
    private volatile boolean mCaching;
    private String mApiKey;
    /**
     * Every call's timer runs on this one thread. The timeout runnable and its onFailed run there.
     */
    private final HandlerThread mHandlerThread = new HandlerThread("unity-timer");

    {
        mHandlerThread.start();
    }

    @Override
    public void init(Activity context, String apiKey) {
        this.mApiKey = apiKey;
        // Both initialization callbacks are empty, so neither success nor failure of init reaches
        // the listener.
        UnityAds.initialize(context, apiKey, false, new IUnityAdsInitializationListener() {
            @Override
            public void onInitializationComplete() {

            }
            @Override
            public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {

            }
        });
    }


    @Override
    public void show(final Context context) {
        // UnityAds.show needs an Activity. Any other context fails a show, and ends a cache load,
        // before the flags or the timer are touched.
        if (!(context instanceof Activity)) {
            if (mCaching) {
                mCaching = false;
                return;
            }
            mListener.onFailed();
            return;
        }
        mShowInProgress = false;
        mShown = false;
        mTimeouted = false;

        // Each call gets its own Handler and timeout runnable, so removeCallbacks in this call's
        // listeners cancels only this call's timer.
        final Handler handler = new Handler(mHandlerThread.getLooper());
        final Runnable timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                // Marks the call timed out before reporting, so later load results and show
                // failures are dropped instead of reporting a second outcome.
                mTimeouted = true;
                mListener.onFailed();
            }
        };

        final IUnityAdsLoadListener loadListener = new IUnityAdsLoadListener() {
            @Override
            public void onUnityAdsAdLoaded(String placementId) {
                if(mCaching){
                    mCaching=false;
                    return;
                }
                // A load that completes after the timeout, or while an ad from this call is
                // playing or done, shows nothing.
                if (!mShowInProgress && !mShown && !mTimeouted) {
                    UnityAds.show((Activity) context, PLACEMENT,
                            new UnityAdsShowOptions(), new IUnityAdsShowListener() {
                                @Override
                                public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
                                    if (mTimeouted) return;
                                    mListener.onFailed();
                                    // cancel timer
                                    handler.removeCallbacks(timeoutRunnable);
                                }

                                @Override
                                public void onUnityAdsShowStart(String placementId) {
                                    // cancel timer
                                    handler.removeCallbacks(timeoutRunnable);
                                }

                                @Override
                                public void onUnityAdsShowClick(String placementId) {
                                    // cancel timer
                                    handler.removeCallbacks(timeoutRunnable);
                                }

                                @Override
                                public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
                                    // Success is reported whatever the completion state, which is
                                    // not read here.
                                    mListener.onSuccess();
                                    Map<String, Object> params = new HashMap<String, Object>();
                                    params.put(EventsSender.AD_SDK_NAME_KEY, SDK_VALUE);
                                    EventsSender.sendEvent( "success", params);
                                    mShown = true;
                                    mShowInProgress = false;
                                    // cancel timer
                                    handler.removeCallbacks(timeoutRunnable);
                                }
                            });
                    // Marks this call busy so a second load callback cannot start another show.
                    mShowInProgress = true;
                }
            }

            @Override
            public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
                if(mCaching){
                    mCaching=false;
                    return;
                }
                // The timeout has already reported this show's failure.
                if (mTimeouted) return;
                mListener.onFailed();
                // cancel timer
                handler.removeCallbacks(timeoutRunnable);
            }
        };
        // Only a real show arms the timer; a caching load has no deadline and stays caching until
        // a load callback arrives.
        if(!mCaching) {
            handler.postDelayed(timeoutRunnable, DEFAULT_TIMEOUT);
        }
        UnityAds.load(PLACEMENT, new UnityAdsLoadOptions(), loadListener);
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
     * isCaching() stays true until a load callback clears it, or show() does for a context that is
     * not an Activity.
     */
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

}
