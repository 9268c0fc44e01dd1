// Stand-in for StartApp's rewarded video callback.
package com.startapp.sdk.adsbase.adlisteners;

public interface VideoListener {

    void onVideoCompleted();
}
