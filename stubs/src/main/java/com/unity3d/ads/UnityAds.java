// Stand-in for the Unity Ads SDK, which can't be reached here. Answers on the main looper: a load
// fills unless the game id is empty or "unityads" is listed in the system property ads.nofill; a
// loaded placement, when shown, starts and completes, and is then spent.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class UnityAds {

    /**
     * Each error enum here holds a single value, while the Unity Ads enums list several more.
     */
    public enum UnityAdsInitializationError {
        INVALID_ARGUMENT
    }

    public enum UnityAdsLoadError {
        NO_FILL
    }

    public enum UnityAdsShowError {
        NOT_READY
    }

    /**
     * Only COMPLETED here, so a show never reports a skip; Unity Ads also has SKIPPED.
     */
    public enum UnityAdsShowCompletionState {
        COMPLETED
    }

    private static String sGameId = "";
    private static final Set<String> sLoadedPlacements = new HashSet<>();

    private UnityAds() {
    }

    public static void initialize(Context context, String gameId, boolean testMode,
                                  final IUnityAdsInitializationListener listener) {
        sGameId = gameId;
        sLoadedPlacements.clear();
        post(() -> {
            if (gameId.isEmpty()) {
                listener.onInitializationFailed(UnityAdsInitializationError.INVALID_ARGUMENT, "Empty game id");
            } else {
                listener.onInitializationComplete();
            }
        });
    }

    /**
     * The options are ignored and nothing is fetched: fill depends only on the game id and
     * ads.nofill.
     */
    public static void load(final String placementId, UnityAdsLoadOptions options, final IUnityAdsLoadListener listener) {
        post(() -> {
            if (sGameId.isEmpty()
                    || Arrays.asList(System.getProperty("ads.nofill", "").split(",")).contains("unityads")) {
                listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.NO_FILL, "No fill");
                return;
            }
            sLoadedPlacements.add(placementId);
            listener.onUnityAdsAdLoaded(placementId);
        });
    }

    public static void show(Activity activity, final String placementId, UnityAdsShowOptions options,
                            final IUnityAdsShowListener listener) {
        post(() -> {
            if (!sLoadedPlacements.remove(placementId)) {
                listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_READY, "Placement not loaded");
                return;
            }
            listener.onUnityAdsShowStart(placementId);
            listener.onUnityAdsShowComplete(placementId, UnityAdsShowCompletionState.COMPLETED);
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
