// Stand-in for the promotion SDK's "new apps" badge listener.
package com.service.promotion.model.topapps.listener;

public interface NewMarkStateListener {
    void showNewMark();

    void hideNewMark();
}
