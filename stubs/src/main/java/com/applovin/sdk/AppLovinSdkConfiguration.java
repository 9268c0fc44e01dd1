// Stand-in for AppLovin's configuration, handed to the initialization callback.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
