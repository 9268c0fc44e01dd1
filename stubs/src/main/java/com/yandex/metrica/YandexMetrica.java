// Stand-in for the AppMetrica analytics SDK, which can't be reached here: each reported event is
// written to android.util.Log under the tag "YandexMetrica", its params as a JSON object.
package com.yandex.metrica;

import android.util.Log;

import org.json.JSONObject;

import java.util.Map;

public final class YandexMetrica {

    public static final String TAG = "YandexMetrica";

    private YandexMetrica() {
    }

    public static void reportEvent(String eventName) {
        Log.i(TAG, eventName);
    }

    /** Params are sent as JSON, so a null key fails with NullPointerException, as JSONObject does. */
    public static void reportEvent(String eventName, Map<String, Object> attributes) {
        Log.i(TAG, eventName + " " + new JSONObject(attributes));
    }
}
