// Stand-in for Google Mobile Ads' MobileAds (play-services-ads is not served here): no ad service is reached.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private MobileAds() {
    }

    /** Nothing to set up: every load of the stand-in answers "no fill". */
    public static void initialize(Context context) {
    }
}
