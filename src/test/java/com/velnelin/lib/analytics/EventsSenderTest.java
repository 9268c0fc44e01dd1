package com.velnelin.lib.analytics;

import static org.junit.Assert.assertEquals;

import com.yandex.metrica.YandexMetrica;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EventsSenderTest {

    private static List<String> reported() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(YandexMetrica.TAG)) {
            events.add(item.msg);
        }
        return events;
    }

    @Test
    public void reportsEachEventWithItsParams() {
        Map<String, Object> params = new HashMap<>();
        params.put(EventsSender.AD_SDK_NAME_KEY, "unityads");
        EventsSender.sendEvent("show clicked");
        EventsSender.sendEvent("success", params);

        assertEquals(Arrays.asList("show clicked", "success {\"sdk_name\":\"unityads\"}"), reported());
    }

    @Test
    public void failureInTheAnalyticsServiceNeverReachesTheCaller() {
        Map<String, Object> params = new HashMap<>();
        params.put(null, "a key the service can't serialise");
        EventsSender.sendEvent("broken", params);

        assertEquals(0, reported().size());
    }
}
