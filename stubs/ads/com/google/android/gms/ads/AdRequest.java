// Stand-in for the ad SDK's request: it carries nothing, since no ad is ever served.
package com.google.android.gms.ads;

public class AdRequest {
    /** The error code given to listeners when no ad is served. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
