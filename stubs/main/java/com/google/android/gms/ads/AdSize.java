/* Stand-in for the Google Mobile Ads SDK (an ad service no registry here serves): banner sizes in dp. */
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);
    public static final AdSize FULL_BANNER = new AdSize(468, 60);
    public static final AdSize LEADERBOARD = new AdSize(728, 90);
    /** A width of -1 is the screen's width. */
    public static final AdSize SMART_BANNER = new AdSize(-1, 50);

    private final int m_width;
    private final int m_height;

    public AdSize(int width, int height) {
        m_width = width;
        m_height = height;
    }

    public int getWidthInPixels(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return m_width < 0 ? context.getResources().getDisplayMetrics().widthPixels : Math.round(m_width * density);
    }

    public int getHeightInPixels(Context context) {
        return Math.round(m_height * context.getResources().getDisplayMetrics().density);
    }
}
