// Stand-in for the AdMob class com.google.android.gms.ads.MobileAds; loads always end in no fill.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationId) {
    }
}
