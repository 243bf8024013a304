// Stand-in for Google Mobile Ads' AdSize (anchored adaptive banner size).
// Rule chosen here: height dp = max(50, min(90, round(screenHeightDp * 0.15))), where screenHeightDp is
// the display height in the current orientation; pixels = round(height dp * display density).
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public class AdSize {

    private final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }

    /** widthDp does not enter the stand-in's rule: the banner spans the width it is given. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int widthDp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int screenHeightDp = Math.round(metrics.heightPixels / metrics.density);
        return new AdSize(Math.max(50, Math.min(90, Math.round(screenHeightDp * 0.15f))));
    }

    public int getHeightInPixels(Context context) {
        return Math.round(heightDp * context.getResources().getDisplayMetrics().density);
    }
}
