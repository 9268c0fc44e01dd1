// Stand-in for the Tapjoy SDK, whose servers can't be reached here: connect() connects with any
// non-empty key, and a placement's content is the response body the caller puts there.
package com.tapjoy;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class Tapjoy {

    private static boolean sConnected;
    static final Map<String, String> sPlacementContent = new HashMap<>();

    private Tapjoy() {
    }

    public static void connect(Context context, String sdkKey) {
        sConnected = sdkKey != null && !sdkKey.isEmpty();
    }

    public static boolean isConnected() {
        return sConnected;
    }

    /** Sets the HTTP response body that the server would send for this placement; null clears it. */
    public static void setPlacementContent(String placementName, String httpResponse) {
        sPlacementContent.put(placementName, httpResponse);
    }

    public static TJPlacement getPlacement(String placementName, TJPlacementListener listener) {
        return new TJPlacement(placementName, listener);
    }
}
