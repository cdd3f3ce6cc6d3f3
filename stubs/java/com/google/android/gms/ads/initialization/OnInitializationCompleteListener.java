// Stand-in for Google Mobile Ads (com.google.android.gms.ads.initialization): called once the SDK is initialized.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {

    void onInitializationComplete(InitializationStatus initializationStatus);
}
