/*
 * Receives parallel arrays of offer icon URLs and offer JSON strings.
 */
package com.galdelin.tapjoy.offers.lib;

public interface TapjoyExtractorCallback {
    void onExtract(String[] icons, String[] offers);
}
