/*
 * Wraps ad SDK setup and rewarded-video display in static calls, sending an analytics event at
 * each step. init logs the SDK name, then hands the name and key to AdsHandler.
 * initAllAndLoadCache runs init for each SdkMeta before asking the AdsHandler singleton to load
 * its cache. showRewardedVideo turns AdsHandler's show callbacks into calls on the caller's
 * listener. A static info Intent is kept for other code to set and read.
 */
package com.velnelin.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.velnelin.lib.analytics.EventsSender;
import com.velnelin.lib.stats.StatisticsActivity;
import com.velnelin.lib.video.AdsHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Reward {

    public final static class SdkNames {

        public final static String APPLOVIN_SDK = "applovin";
        public final static String STARTAPP_SDK = "startapp";
        public final static String ADCOLONY_SDK = "adcolony";
        public final static String ADMOB_SDK = "admob";
        public final static String UNITY_ADS_SDK = "unityads";
        public final static String IRONSOURCE_SDK = "ironsource";

    }


    /**
     * Pairs an SDK name with its API key; initAllAndLoadCache reads both private fields directly
     * and passes them to init.
     */
    public final static class SdkMeta {
        private String mSdkName;
        private String mApiKey;

        public SdkMeta(String sdkName, String apiKey) {
            mSdkName = sdkName;
            mApiKey = apiKey;
        }
    }
    /**
     * Shared across the process through the static setter and getter, and null until setInfoIntent
     * is called.
     */
    private static Intent sInfoIntent;

    public interface RewardedVideoListener {
        void success();

        void failed();
    }

    /**
     * Passes the point count and exchange rate as extras under the keys StatisticsActivity
     * defines.
     */
    public static void openStats(Context context, long numOfPoints, float exchangeRate) {
        EventsSender.sendEvent("statistics clicked");
        Intent intent = new Intent(context, StatisticsActivity.class);
        intent.putExtra(StatisticsActivity.NUM_OF_POINTS_EXTRA, numOfPoints);
        intent.putExtra(StatisticsActivity.EXCHANGE_RATE_EXTRA, exchangeRate);
        context.startActivity(intent);
    }

    public static void init(Activity activity, String sdk, String apiKey) {
        Map<String, Object> params = new HashMap<>();
        params.put(EventsSender.AD_SDK_NAME_KEY, sdk);
        EventsSender.sendEvent("init called", params);
        AdsHandler.init(activity, sdk, apiKey);
    }

    /**
     * Entries are initialized in list order, and the cache loads once after all of them; an empty
     * list still calls loadCache.
     */
    public static void initAllAndLoadCache(Activity activity, List<SdkMeta> sdksMeta) {
        for (SdkMeta meta : sdksMeta)
            init(activity, meta.mSdkName, meta.mApiKey);
        loadCache(activity);
    }

    public static void loadCache(Context context) {
        AdsHandler.getInstance().loadCache(context);
    }

    public static void showRewardedVideo(Activity activity, final RewardedVideoListener listener) {
        EventsSender.sendEvent("show clicked");
        // A null listener is only dereferenced when a callback fires, so it throws a
        // NullPointerException there, not here.
        AdsHandler.getInstance().show(activity, new AdsHandler.AdShowListener() {
            @Override
            public void onSuccess() {
                listener.success();
            }

            @Override
            public void onFailed() {
                // The caller's listener runs before the failure event is sent.
                listener.failed();
                EventsSender.sendEvent("show failed");
            }
        });
    }

    public static void setInfoIntent(Intent intent) {
        sInfoIntent = intent;
    }

    public static Intent getInfoIntent() {
        return sInfoIntent;
    }

}
