package com.galbeto.music.activities;

import android.app.Activity;

import com.galbeto.music.ads.Flurry;

/**
 * Base of the app's screens: each visible screen is an analytics session.
 */
public class BaseActivity extends Activity {

    @Override
    protected void onStart() {
        super.onStart();
        Flurry.onStartSession(this);
    }

    @Override
    protected void onStop() {
        Flurry.onEndSession(this);
        super.onStop();
    }
}
