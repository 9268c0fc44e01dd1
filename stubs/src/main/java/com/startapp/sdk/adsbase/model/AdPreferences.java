// Stand-in for StartApp's ad request preferences: the ad type to load.
package com.startapp.sdk.adsbase.model;

import com.startapp.sdk.adsbase.Ad;

import java.util.Collections;
import java.util.Set;

public class AdPreferences {

    private Ad.AdType mType = Ad.AdType.INTERSTITIAL;

    public AdPreferences setType(Ad.AdType type) {
        mType = type;
        return this;
    }

    public Ad.AdType getType() {
        return mType;
    }

    public Set<String> getCategories() {
        return Collections.emptySet();
    }
}
