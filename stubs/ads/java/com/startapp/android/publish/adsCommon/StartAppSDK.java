// Stand-in for the StartApp class com.startapp.android.publish.adsCommon.StartAppSDK; loads always end in no fill.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppSDK {
    public static void init(Context context, String appId, boolean returnAds) {
    }
}
