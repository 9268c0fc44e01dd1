// Stand-in for Tapjoy's placement: requestContent() answers on the main looper with the content
// that Tapjoy.setPlacementContent put there, kept in field b's field c. An empty body is a request
// that succeeds with no content available, so no onContentReady follows.
package com.tapjoy;

import android.os.Handler;
import android.os.Looper;

public class TJPlacement {

    private static final class Request {
        private final TJPlacementData c;

        Request(TJPlacementData data) {
            c = data;
        }
    }

    private final String mName;
    private final TJPlacementListener mListener;
    private Request b;

    TJPlacement(String name, TJPlacementListener listener) {
        mName = name;
        mListener = listener;
    }

    public void requestContent() {
        new Handler(Looper.getMainLooper()).post(() -> {
            String response = Tapjoy.sPlacementContent.get(mName);
            if (response == null) {
                mListener.onRequestFailure(this, new TJError("No content for placement " + mName));
                return;
            }
            b = response.isEmpty() ? null : new Request(new TJPlacementData(response));
            mListener.onRequestSuccess(this);
            if (b != null) {
                mListener.onContentReady(this);
            }
        });
    }

    public boolean isContentAvailable() {
        return b != null;
    }
}
