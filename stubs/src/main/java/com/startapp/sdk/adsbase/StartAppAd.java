// Stand-in for StartApp's full-screen ad. Answers on the main looper: a load fills unless the SDK
// was initialised with an empty app id or "startapp" is listed in the system property ads.nofill;
// a filled ad, when shown, is displayed, completes its video (rewarded type only) and is hidden,
// and is then spent.
package com.startapp.sdk.adsbase;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;
import com.startapp.sdk.adsbase.adlisteners.VideoListener;
import com.startapp.sdk.adsbase.model.AdPreferences;

import java.util.Arrays;

public class StartAppAd extends Ad {

    public enum AdMode {
        REWARDED_VIDEO,
        AUTOMATIC
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private VideoListener mVideoListener;
    private AdType mLoadedType;
    private boolean mClosed;

    public StartAppAd(Context context) {
    }

    public static void disableAutoInterstitial() {
    }

    public static void disableSplash() {
    }

    public void setVideoListener(VideoListener listener) {
        mVideoListener = listener;
    }

    public void loadAd(AdMode mode, AdPreferences preferences, final AdEventListener listener) {
        final AdType type = preferences.getType();
        mMainHandler.post(() -> {
            boolean fills = StartAppSDK.sAppId != null && !StartAppSDK.sAppId.isEmpty()
                    && !Arrays.asList(System.getProperty("ads.nofill", "").split(",")).contains("startapp");
            if (fills) {
                mLoadedType = type;
                listener.onReceiveAd(this);
            } else {
                listener.onFailedToReceiveAd(this);
            }
        });
    }

    public void showAd(final AdDisplayListener listener) {
        final AdType type = mLoadedType;
        mLoadedType = null;
        mMainHandler.post(() -> {
            if (type == null || mClosed) {
                listener.adNotDisplayed(this);
                return;
            }
            listener.adDisplayed(this);
            if (type == AdType.REWARDED_VIDEO && mVideoListener != null) {
                mVideoListener.onVideoCompleted();
            }
            listener.adHidden(this);
        });
    }

    public void close() {
        mClosed = true;
    }
}
