// Stand-in for Google Mobile Ads, which no registry here serves: only the members the app calls.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private MobileAds() {
    }

    /** Sets up nothing: this stand-in serves no ads. */
    public static void initialize(Context context, String applicationId) {
    }
}
