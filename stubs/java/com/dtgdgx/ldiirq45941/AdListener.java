// Stand-in for the ad SDK's listener: the SDK itself is not available and no ad is ever loaded,
// so nothing calls these methods.
package com.dtgdgx.ldiirq45941;

public abstract class AdListener {

    public enum AdType {
        smartwall
    }

    public interface MraidAdListener {
        void onErrorListener(String error);

        void onCloseListener();

        void onAdLoadingListener();

        void onAdLoadedListener();

        void onAdExpandedListner();

        void onAdClickListener();

        void noAdAvailableListener();
    }

    public abstract void onSDKIntegrationError(String error);

    public abstract void onAdCached(AdType type);

    public abstract void onAdError(String error);
}
