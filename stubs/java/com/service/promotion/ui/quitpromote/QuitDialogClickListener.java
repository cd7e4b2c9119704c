// Stand-in for the promotion SDK's quit dialog click callbacks.
package com.service.promotion.ui.quitpromote;

public interface QuitDialogClickListener {
    void onLeftBtnClick();

    void onMiddleReserveClick();

    void onRightBtnClick();

    void onCenterAdsReserveClick();
}
