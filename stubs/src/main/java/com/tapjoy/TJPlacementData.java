// Stand-in for Tapjoy's placement data: the raw response of a content request.
package com.tapjoy;

public class TJPlacementData {

    private final String mHttpResponse;

    TJPlacementData(String httpResponse) {
        mHttpResponse = httpResponse;
    }

    public String getHttpResponse() {
        return mHttpResponse;
    }
}
