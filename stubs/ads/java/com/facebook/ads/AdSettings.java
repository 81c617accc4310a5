// Stand-in for the Facebook Audience Network class com.facebook.ads.AdSettings; loads always end in no fill.
package com.facebook.ads;

public class AdSettings {
    public static void addTestDevice(String deviceHash) {
    }
}
