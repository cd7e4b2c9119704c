/*
 * Manages Flurry analytics sessions. The first session after install also logs one event that
 * records whether the market app is installed. A static flag limits that check to once per
 * process, and a stored preference limits it to once per install until the app data is cleared.
 */
package com.galbeto.music.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.flurry.android.FlurryAgent;
import com.service.promotion.util.apk.ApkUtil;

import java.util.HashMap;
import java.util.Map;

public class Flurry {

    private static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";

    private static final String MARKET_TYPE = "market_type";
    private static final String MARKET_TYPE_GOOGLE_PLAY = "google play";
    private static final String MARKET_TYPE_OTHERS = "others";
    /**
     * Set after the first onStartSession whether or not an event was logged, so later sessions
     * skip the preference read.
     */
    private static boolean isMarketTracked = false;

    public static void init(Context context) {
        // Only turns logging off; the API key is passed at each session start instead.
        FlurryAgent.setLogEnabled(false);
    }

    public static void onStartSession(Context context) {
        FlurryAgent.onStartSession(context, FLURRY_API_KEY);
        if (isMarketTracked == false) {
            trackMarketType(context);
            isMarketTracked = true;
        }
    }

    public static void onEndSession(Context context) {
        FlurryAgent.onEndSession(context);
    }

    private static void trackMarketType(Context context) {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        // MARKET_TYPE serves as both the preference key and the event parameter name.
        boolean hasTracked = preferences.getBoolean(MARKET_TYPE, false);
        if (hasTracked == false) {
            // With the market package present, the event gets market_type = "google play";
            // otherwise it gets "others".
            boolean hasGooglePlay = ApkUtil.isInstalled(context,
                    "com.android.vending");
            Map<String, String> map = new HashMap<String, String>(2);
            map.put(MARKET_TYPE, hasGooglePlay ? MARKET_TYPE_GOOGLE_PLAY
                    : MARKET_TYPE_OTHERS);
            FlurryAgent.logEvent("market_event", map);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(MARKET_TYPE, true);
            // The flag is written only after logEvent, so if logEvent throws, the next process
            // tries again.
            editor.commit();
        }
    }
}
