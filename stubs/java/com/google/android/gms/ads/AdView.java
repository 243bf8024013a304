// Stand-in for Google Mobile Ads' AdView (banner): a plain, empty FrameLayout usable in XML layouts.
// loadAd reports "no fill" to the log; nothing is shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private static final String TAG = "AdView";

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        Log.d(TAG, "Ad failed to load: " + new LoadAdError(3, "No fill.", "com.google.android.gms.ads"));
    }
}
