// Stand-in for the StartApp class com.startapp.android.publish.adsCommon.Ad; loads always end in no fill.
package com.startapp.android.publish.adsCommon;

public abstract class Ad {
}
