// Stand-in for AdColony's reward: the zone whose ad earned it.
package com.adcolony.sdk;

public class AdColonyReward {

    public final String zoneId;

    AdColonyReward(String zoneId) {
        this.zoneId = zoneId;
    }
}
