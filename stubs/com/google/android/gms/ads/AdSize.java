/*
 * Stand-in for Google's ad library, which no registry here serves: the banner size that
 * MainActivity asks for, and nothing more.
 */
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
