// Stand-in for the ad SDK's banner view: a plain empty View, no ad is ever loaded or shown.
package com.dtgdgx.ldiirq45941;

import android.app.Activity;
import android.view.View;

public class AdView extends View {

    public AdView(Activity activity, String placementType, String bannerType, boolean testMode,
            boolean canShowMRInApp, String animation) {
        super(activity);
    }

    public void setAdListener(AdListener.MraidAdListener listener) {
        // no ad is loaded, so the listener is never called
    }
}
