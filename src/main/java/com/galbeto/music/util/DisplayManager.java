package com.galbeto.music.util;

import android.content.res.Resources;

/**
 * Converts sizes with the display's density.
 */
public class DisplayManager {

    public static int dipToPixel(int dip) {
        return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
