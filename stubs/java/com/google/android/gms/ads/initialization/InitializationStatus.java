// Stand-in for Google Mobile Ads (com.google.android.gms.ads.initialization): the status initialization reports.
package com.google.android.gms.ads.initialization;

/**
 * This is empty here; the library's interface gives getAdapterStatusMap().
 */
public interface InitializationStatus {
}
