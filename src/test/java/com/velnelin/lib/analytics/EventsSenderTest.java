/*
 * Checks EventsSender.sendEvent through the log it writes: an event without params is logged by
 * name alone, and one with params by name, a space and the params as JSON. A params map that the
 * service cannot serialise leaves no log entry, and no exception reaches the caller.
 */
package com.velnelin.lib.analytics;

import static com.velnelin.lib.RewardedVideoTest.events;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EventsSenderTest {

    @Test
    public void reportsEachEventWithItsParams() {
        Map<String, Object> params = new HashMap<>();
        params.put(EventsSender.AD_SDK_NAME_KEY, "unityads");
        EventsSender.sendEvent("show clicked");
        EventsSender.sendEvent("success", params);

        assertEquals(Arrays.asList("show clicked", "success {\"sdk_name\":\"unityads\"}"), events());
    }

    @Test
    public void failureInTheAnalyticsServiceNeverReachesTheCaller() {
        Map<String, Object> params = new HashMap<>();
        // The null key is what makes serialisation fail here.
        params.put(null, "a key the service can't serialise");
        EventsSender.sendEvent("broken", params);

        assertEquals(0, events().size());
    }
}
