// Stand-in for the Facebook Audience Network class com.facebook.ads.AdSize; loads always end in no fill.
package com.facebook.ads;

public class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();
}
