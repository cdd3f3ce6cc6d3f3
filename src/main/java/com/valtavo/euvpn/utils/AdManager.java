/*
 * Holds four interstitial ad slots as static fields shared across the whole process, each null
 * until other code stores an ad there.
 */
package com.valtavo.euvpn.utils;

import com.google.android.gms.ads.interstitial.InterstitialAd;

public class AdManager {
    public static InterstitialAd rwAd = null;
    public static InterstitialAd dcAd = null;
    public static InterstitialAd bcAd = null;
    public static InterstitialAd acAd = null;
}
