// Stand-in for the ad service's listener (an outside SDK that can't be had here), with the members
// the app overrides.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    /** Called when an ad has loaded; the stand-in never loads one. */
    public void a() {
    }

    /** Called when an ad closes; the stand-in never shows one. */
    public void b() {
    }
}
