/*
 * Forwards named analytics events, with or without a parameter map, to AppMetrica through
 * YandexMetrica, catching any Throwable from the reporting call so a failed report does not reach
 * the caller.
 */
package com.velnelin.lib.analytics;

import com.yandex.metrica.YandexMetrica;

import java.util.Map;

public class EventsSender {

    /**
     * Parameter keys shared by the statistics screen and the ad wrappers when they build event
     * maps.
     */
    public static final String PAYMENT_NAME_KEY = "payment_name";
    public static final String LIMIT_REACHED_KEY = "limit_reached";
    public static final String AD_SDK_NAME_KEY = "sdk_name";

    public static void sendEvent(String event) {
        try {
            YandexMetrica.reportEvent(event);
        } catch (Throwable ignore) {
        }
    }

    /**
     * params must not be null, because its keys are walked before the guarded report call.
     */
    public static void sendEvent(String event, Map<String, Object> params) {
        StringBuilder builder = new StringBuilder();
        builder.append("event: ").append(event).append("\n");
        for (String key : params.keySet()) {
            builder.append("key=").append(key).append("; value=").append(params.get(key)).append("\n");
        }
        try {
            YandexMetrica.reportEvent(event, params);
        } catch (Throwable ignore) {
        }
    }

}
