/*
 * Contract for one ad network: init with a key, optionally preload with loadCache, then show and
 * report the outcome to the set listener.
 */
package com.velnelin.lib.video;

import android.app.Activity;
import android.content.Context;

import java.util.concurrent.TimeUnit;

public interface AdWrapper {

    /**
     * Five seconds in milliseconds (5000).
     */
    long DEFAULT_TIMEOUT = TimeUnit.SECONDS.toMillis(5);

    void init(Activity context, String apiKey);

    void show(Context context);

    void setListener(AdsHandler.AdShowListener listener);

    String getApiKey();

    void loadCache(Context context);

    boolean isCaching();

}
