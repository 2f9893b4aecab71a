/*
 * Stand-in for Google's ad library, which no registry here serves: an empty ad request, built
 * the way MainActivity builds it.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
