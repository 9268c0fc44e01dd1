/*
 * Keeps one process-wide set of ad network wrappers, keyed by alias and tried in the order they
 * were first registered. init registers a wrapper or re-keys it, loadCache asks every wrapper to
 * preload, and show walks the list. Before each wrapper is shown it gets one shared listener, and
 * its failure moves on to the next wrapper, skipping any that are still caching. The caller's
 * listener hears one success or one failure, posted to the main looper of the given context.
 * mInProgress makes overlapping show calls return without effect until the chain ends or
 * removeProgress is called.
 */
package com.velnelin.lib.video;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.velnelin.lib.video.wrappers.AdColonyAdWrapper;
import com.velnelin.lib.video.wrappers.AdMobAdWrapper;
import com.velnelin.lib.video.wrappers.AppLovinAdWrapper;
import com.velnelin.lib.video.wrappers.IronsourceAdWrapper;
import com.velnelin.lib.video.wrappers.StartappAdWrapper;
import com.velnelin.lib.video.wrappers.UnityAdsAdWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdsHandler {

    private static AdsHandler sInstance;

    private Map<String, AdWrapper> mWrappers;
    private List<String> mOrderedWrappers;
    private volatile int mCurrentAdWrapperId;

    private boolean mInProgress;

    /**
     * Lazy creation without locking; the first call also creates the empty map and order list.
     */
    public static AdsHandler getInstance() {
        if (sInstance == null) {
            sInstance = new AdsHandler();
            sInstance.mWrappers = new HashMap<>();
            sInstance.mOrderedWrappers = new ArrayList<>();
        }
        return sInstance;
    }

    public static void init(Activity activity, String alias, String apiKey) {
        getInstance().addWrapper(activity, alias, apiKey);
    }

    public void loadCache(Context context) {
        for (AdWrapper wrapper : mWrappers.values()) {
            wrapper.loadCache(context);
        }
    }

    private void clean() {
        mWrappers.clear();
    }

    private void addWrapper(Activity activity, String alias, String apiKey) {
        // A known alias is re-initialised only when its key differs; the same key does nothing,
        // and the alias keeps its place in the order list.
        if (mWrappers.containsKey(alias)) {
            if (!mWrappers.get(alias).getApiKey().equals(apiKey)) {
                mWrappers.get(alias).init(activity, apiKey);
            }
            return;
        }
        int id = -1;
        // Alias strings select an index, which then selects the wrapper class; matching is
        // case-sensitive.
        switch (alias) {
            case "startapp":
                id = 0;
                break;
            case "ironsource":
                id = 1;
                break;
            case "applovin":
                id = 2;
                break;
            case "unityads":
                id = 3;
                break;
            case "adcolony":
                id = 4;
                break;
            case "admob":
                id = 5;
                break;
        }

        switch (id) {
            case 0:
                mWrappers.put(alias, new StartappAdWrapper());
                break;
            case 1:
                mWrappers.put(alias, new IronsourceAdWrapper());
                break;
            case 2:
                mWrappers.put(alias, new AppLovinAdWrapper());
                break;
            case 3:
                mWrappers.put(alias, new UnityAdsAdWrapper());
                break;
            case 4:
                mWrappers.put(alias, new AdColonyAdWrapper());
                break;
            case 5:
                mWrappers.put(alias, new AdMobAdWrapper());
                break;
        }
        // The alias is appended, so the first registered network is tried first.
        mOrderedWrappers.add(alias);
        mWrappers.get(alias).init(activity, apiKey);
    }

    public void removeProgress() {
        mInProgress = false;
    }

    public void show(final Context context, final AdShowListener listener) {
        // A call made while a chain runs is ignored, and its listener is never called.
        if (mInProgress) return;
        // With no wrappers the failure is reported at once on the calling thread, not posted.
        if (mWrappers.isEmpty()) {
            listener.onFailed();
            return;
        }
        final Handler handler = new Handler(context.getMainLooper());
        mInProgress = true;
        // Every chain starts at the first registered alias.
        mCurrentAdWrapperId = 0;
        final AdShowListener wrappedListener = new AdShowListener() {
            @Override
            public void onSuccess() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess();
                    }
                });
                // mInProgress is cleared right after posting, so a new show can start before the
                // caller's onSuccess has run.
                mInProgress = false;
            }

            @Override
            public void onFailed() {
                // With three wrappers, failures move the index from 0 to 1 to 2; a third failure
                // makes it 3, which ends the chain with one posted onFailed.
                mCurrentAdWrapperId += 1;
                if (mCurrentAdWrapperId >= mWrappers.size()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailed();
                        }
                    });
                    mInProgress = false;
                    return;
                }
                // The listener has to be set before show, because the wrapper reports only through
                // it. A network still loading its cache is skipped, as the first one is.
                mWrappers.get(mOrderedWrappers.get(mCurrentAdWrapperId)).setListener(this);
                if (mWrappers.get(mOrderedWrappers.get(mCurrentAdWrapperId)).isCaching()) {
                    // Skipping recurses, so several caching wrappers in a row are passed over
                    // within one call stack.
                    onFailed();
                } else {
                    mWrappers.get(mOrderedWrappers.get(mCurrentAdWrapperId)).show(context);
                }
            }
        };
        // Every wrapper reports through the same wrapped listener, so all of them share one index
        // counter.
        mWrappers.get(mOrderedWrappers.get(mCurrentAdWrapperId)).setListener(wrappedListener);
        if (mWrappers.get(mOrderedWrappers.get(mCurrentAdWrapperId)).isCaching()) {
            wrappedListener.onFailed();
        } else {
            mWrappers.get(mOrderedWrappers.get(mCurrentAdWrapperId)).show(context);
        }
    }

    public interface AdShowListener {

        void onSuccess();

        void onFailed();

    }

}
