// Stand-in for Google Mobile Ads' response info: the adapter class that served the ad.
package com.google.android.gms.ads;

public class ResponseInfo {

    private final String mAdapterClassName;

    public ResponseInfo(String adapterClassName) {
        mAdapterClassName = adapterClassName;
    }

    public String getMediationAdapterClassName() {
        return mAdapterClassName;
    }
}
