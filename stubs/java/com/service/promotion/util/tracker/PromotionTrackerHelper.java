// Stand-in for the promotion SDK's install tracker: it tracks and sends nothing.
package com.service.promotion.util.tracker;

import android.app.Application;

public class PromotionTrackerHelper {

    public static void init(Application application, boolean debug) {
    }
}
