package cn.renrimex.fisheye.logging;

import android.content.Context;

/**
 * Converts density-independent and scale-independent sizes to pixels with the context's display
 * metrics, rounding to the nearest pixel.
 */
public class DisplayUtil {

    public static int dp2px(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5f);
    }

    /**
     * Uses scaledDensity, so the result follows the user's font size setting.
     */
    public static int sp2px(Context context, float spValue) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scaledDensity + 0.5f);
    }
}
