// Stand-in for IronSource's placement, handed to the reward and click callbacks.
package com.ironsource.mediationsdk.model;

public class Placement {

    public final String name;

    public Placement(String name) {
        this.name = name;
    }
}
