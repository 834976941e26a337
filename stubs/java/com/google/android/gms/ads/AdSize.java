package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads (an ad service, not had here): the banner size.
 */
public class AdSize {
    /**
     * Holds no size, unlike the SDK's BANNER, which is 320x50.
     */
    public static final AdSize BANNER = new AdSize();
}
