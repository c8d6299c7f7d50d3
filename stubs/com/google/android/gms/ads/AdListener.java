// Stand-in for AdMob's AdListener (the ad service is not rebuilt here): only the callback the app overrides.
package com.google.android.gms.ads;

public abstract class AdListener {

    /** Called when an ad request fails, with one of AdRequest's error codes. */
    public void onAdFailedToLoad(int errorCode) {
    }
}
