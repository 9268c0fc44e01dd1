// Stand-in for Google Mobile Ads' status of one adapter.
package com.google.android.gms.ads.initialization;

public class AdapterStatus {

    /**
     * Only READY here; the Google Mobile Ads enum also has NOT_READY.
     */
    public enum State {
        READY
    }

    private final State mState;
    private final int mLatency;
    private final String mDescription;

    public AdapterStatus(State state, int latency, String description) {
        mState = state;
        mLatency = latency;
        mDescription = description;
    }

    public State getInitializationState() {
        return mState;
    }

    public int getLatency() {
        return mLatency;
    }

    public String getDescription() {
        return mDescription;
    }
}
