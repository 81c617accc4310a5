// Stand-in for the StartApp class com.startapp.android.publish.adsCommon.adListeners.AdEventListener; loads always end in no fill.
package com.startapp.android.publish.adsCommon.adListeners;

import com.startapp.android.publish.adsCommon.Ad;

public interface AdEventListener {
    void onReceiveAd(Ad ad);

    void onFailedToReceiveAd(Ad ad);
}
