// Stand-in for the ad SDK's listener: the app overrides the callbacks it needs.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
