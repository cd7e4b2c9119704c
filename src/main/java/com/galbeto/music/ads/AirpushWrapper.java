/*
 * Wraps an ad SDK for one activity. The constructor creates the full-screen ad object unless the
 * device is excluded, loadFullScreenAd asks it for an ad, and smartAdListener shows the ad once it
 * is cached or reported as already cached. initBanner adds a separate banner view to a caller's
 * layout. All displays go through showAd, which checks that the activity is alive, the quit dialog
 * is closed and the ad object exists. After destroy clears both references, the public methods do
 * nothing, and exceptions thrown by the SDK are swallowed throughout.
 */
package com.galbeto.music.ads;

import android.app.Activity;
import android.os.Build;
import android.view.ViewGroup;

import com.dtgdgx.ldiirq45941.AdListener;
import com.dtgdgx.ldiirq45941.AdView;
import com.dtgdgx.ldiirq45941.MA;

/**
 * This is a wrapper class for airpush.
 */
public class AirpushWrapper {
    /**
     * Passed to AdView as both of its boolean arguments.
     */
    private static final boolean DEBUG = false;

    private static final String TAG = AirpushWrapper.class.getSimpleName();

    /**
     * Cleared by destroy; every method that uses it checks it for null first.
     */
    private Activity activity;

    /**
     * Stays null on the excluded device or when the constructor throws, so loadFullScreenAd and
     * showAd skip the SDK entirely in those cases.
     */
    private MA ma;

    public AirpushWrapper(Activity context) {
        try {
            activity = context;
            if (canShowFullAd()) {
                // smartAdListener is a field initializer, and those run before the constructor
                // body, so the listener is already non-null when it is passed here.
                ma = new MA(activity, smartAdListener, true);
            }
        } catch (Exception e) {
        }
    }

    public void loadFullScreenAd() {
        try {
            if (ma != null) {
                ma.callSmartWallAd();
            }
        } catch (Exception e) {
        }
    }

    /**
     * HWG606 will not show airpush ads.
     * 
     * @return
     */
    private boolean canShowFullAd() {
        // Calling equalsIgnoreCase on the literal keeps the check from throwing if Build.DEVICE is
        // null.
        return !("HWG606".equalsIgnoreCase(Build.DEVICE));
    }

    /*
     * Adds an airpush banner view to the given parent.
     */
    public void initBanner(ViewGroup parentView) {
        if (activity == null || parentView == null) {
            return;
        }
        try {
            // The activity is used as the banner's context, which is why a null activity returns
            // early above.
            AdView adView = new AdView(activity, "inappad", "interstitial", DEBUG, DEBUG, "left_to_right");
            adView.setAdListener(bannerListener);
            // The banner takes only the size it reports, inside whatever layout parentView
            // applies.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            parentView.addView(adView, params);
        } catch (Exception e) {
        }
    }

    public void destroy() {
        activity = null;
        ma = null;
    }

    public void showAd(AdListener.AdType type) {
        if (activity == null || ma == null || type == null) {
            return;
        }
        // Don't show while the activity is finishing or the quit dialog is up
        if (activity.isFinishing() || PSSCenter.isQuitShow()) {
            return;
        }
        try {
            // Reached directly or through showAdInternal; a failure here is dropped, and a later
            // cache event can try again.
            ma.showCachedAd(activity, type);
        } catch (Exception e) {
        }
    }

    /**
     * Every banner callback is empty, so banner load errors and clicks have no effect on this
     * class.
     */
    private AdListener.MraidAdListener bannerListener = new AdListener.MraidAdListener() {
        @Override
        public void onErrorListener(String error) {
        }

        @Override
        public void onCloseListener() {
        }

        @Override
        public void onAdLoadingListener() {
        }

        @Override
        public void onAdLoadedListener() {
        }

        @Override
        public void onAdExpandedListner() {
        }

        @Override
        public void onAdClickListener() {
        }

        @Override
        public void noAdAvailableListener() {
        }
    };

    /*
     * Airpush smart wall listener.
     */
    private AdListener smartAdListener = new AdListener() {
        @Override
        public void onSDKIntegrationError(String error) {
        }

        @Override
        public void onAdCached(AdListener.AdType type) {
            // A freshly cached ad is shown at once, with no separate call from the caller.
            showAdInternal(type);
        }

        @Override
        public void onAdError(String error) {
            // The message has to match exactly; any other error text, including a different
            // wording of the same condition, is ignored and no ad is shown.
            if ("SmartWall Ad already available in cache. Request Ignored.".equals(error)) {
                // If there is already a cached ad then display it
                showAdInternal(AdListener.AdType.smartwall);
            }
        }

        public void noAdAvailableListener() {
        }

        public void onSmartWallAdShowing() {

        }

        public void onSmartWallAdClosed() {

        }
    };

    /**
     * Hops to the UI thread before calling showAd. If destroy runs between the post and the run,
     * showAd sees the null fields and returns.
     */
    private void showAdInternal(final AdListener.AdType type) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Always asks for the smartwall type, which is the type that loadFullScreenAd
                // requests.
                showAd(AdListener.AdType.smartwall);
            }
        });
    }
}
