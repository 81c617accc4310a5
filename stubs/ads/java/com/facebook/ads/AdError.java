// Stand-in for the Facebook Audience Network class com.facebook.ads.AdError; loads always end in no fill.
package com.facebook.ads;

public class AdError {
    public static final AdError NO_FILL = new AdError();
}
