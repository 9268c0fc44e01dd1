// Stand-in for Unity Ads' UnityAdsLoadOptions (no options are set).
package com.unity3d.ads;

public class UnityAdsLoadOptions {
}
