// Stand-in for the Facebook Audience Network class com.facebook.ads.Ad; loads always end in no fill.
package com.facebook.ads;

public interface Ad {
}
