package com.galmevo.linkage.menu;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Scales sizes taken from a design drawn for a screen DESIGN_WIDTH pixels wide to the width of
 * this screen.
 */
public class ViewSizeUtils {
    public static final int DESIGN_WIDTH = 1080;

    private static ViewSizeUtils instance;

    public static synchronized ViewSizeUtils getInstance() {
        if (instance == null) {
            instance = new ViewSizeUtils();
        }
        return instance;
    }

    private ViewSizeUtils() {
    }

    private int getScreenWidth() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        // the shorter side, so a landscape screen gives the same sizes as portrait
        return Math.min(dm.widthPixels, dm.heightPixels);
    }

    /**
     * Width in pixels on this screen of designPx pixels of the design (at least 1 for a positive
     * size).
     */
    public int getDesiredWidth(int designPx) {
        int w = Math.round(designPx * (float) getScreenWidth() / DESIGN_WIDTH);
        if (designPx > 0 && w < 1) {
            w = 1;
        }
        return w;
    }
}
