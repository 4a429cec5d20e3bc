/*
 * Stand-in for the mobile ads SDK's listener: only the close callback the app uses.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
