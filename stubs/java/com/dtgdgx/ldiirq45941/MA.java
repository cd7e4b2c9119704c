// Stand-in for the ad SDK's full-screen (smart wall) ads: it requests, caches and shows nothing,
// and never calls its listener.
package com.dtgdgx.ldiirq45941;

import android.app.Activity;

public class MA {

    public MA(Activity activity, AdListener listener, boolean caching) {
    }

    public void callSmartWallAd() {
    }

    public void showCachedAd(Activity activity, AdListener.AdType type) {
    }
}
