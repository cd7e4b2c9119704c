// Stand-in for the promotion SDK's service entry points: there is no promotion server, so it
// fetches, shows and starts nothing.
package com.service.promotion.service;

import android.content.Context;

import com.service.promotion.model.topapps.listener.NewMarkStateListener;

public class PSServicesHelper {

    public static void appInit(int appIconResId, int defaultAdResId) {
    }

    public static void setUseDophinTopApp(boolean use) {
    }

    public static void start(Context context) {
    }

    public static void setTopAppThemeType(String themeType) {
    }

    public static void handleTopAppClickEvent(Context context, boolean showImmediately) {
    }

    public static void refreshNewIconVisibility() {
    }

    public static void removeNewMarkStateListener(NewMarkStateListener listener) {
    }
}
