/*
 * Checks TapjoyOffersExtractor.extractOffers against placement content set on the Tapjoy SDK. Each
 * case connects, sets a placement's content, runs extract and asserts on the arrays the callback
 * handed over. extract copies those arrays into fields and idles the main looper, so anything
 * posted there has run before the assertions.
 */
package com.galdelin.tapjoy.offers.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tapjoy.Tapjoy;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TapjoyOffersExtractorTest {

    /**
     * These hold the last callback's arrays and stay null when no callback ran, which the last
     * case of the second test relies on.
     */
    private String[] icons;
    private String[] offers;

    private void extract(String placement) {
        TapjoyOffersExtractor.extractOffers(placement, (icons, offers) -> {
            this.icons = icons;
            this.offers = offers;
        });
        // Idling the main looper runs whatever extractOffers posted there, so the callback has
        // fired, if it fires at all, before extract returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void extractsIconAndJsonOfEachOffer() throws Exception {
        Tapjoy.connect(RuntimeEnvironment.getApplication(), "sdk-key");
        Tapjoy.setPlacementContent("offerwall", "{\"offers\":[{\"iconURL\":\"https://cdn.test/a.png\",\"name\":\"A\"},"
                + "{\"name\":\"B\",\"tags\":[\"new\"]}],\"currencies\":[\"coins\"],\"more\":[1]}");
        extract("offerwall");

        // The second offer has no iconURL, so its slot is an empty string and both arrays keep two
        // entries in step; the other top-level keys add none.
        assertArrayEquals(new String[]{"https://cdn.test/a.png", ""}, icons);
        assertEquals(2, offers.length);
        // Each offer string is that offer's own JSON object, so it parses back with its fields,
        // including the nested tags array of the second offer.
        assertEquals("A", new JSONObject(offers[0]).getString("name"));
        assertEquals("new", new JSONObject(offers[1]).getJSONArray("tags").getString(0));
    }

    @Test
    public void requestFailureOrNoContentGivesEmptyArraysAndNoConnectionGivesNothing() {
        Tapjoy.connect(RuntimeEnvironment.getApplication(), "sdk-key");
        // Both null content here and empty content below give empty arrays rather than no
        // callback.
        Tapjoy.setPlacementContent("empty", null);
        extract("empty");
        assertArrayEquals(new String[0], icons);
        assertArrayEquals(new String[0], offers);

        // Resetting icons to null makes the next assertion prove that a fresh callback delivered
        // the empty array.
        icons = null;
        Tapjoy.setPlacementContent("unfilled", "");
        extract("unfilled");
        assertArrayEquals(new String[0], icons);

        icons = null;
        // After this connect, extraction delivers no callback at all, so icons stays null even
        // though the placement holds an offer.
        Tapjoy.connect(RuntimeEnvironment.getApplication(), "");
        Tapjoy.setPlacementContent("offerwall", "{\"offers\":[{\"iconURL\":\"x\"}]}");
        extract("offerwall");
        assertNull(icons);
    }
}
