// Stand-in for Google Mobile Ads (com.google.android.gms.ads): the error an ad load fails with.
package com.google.android.gms.ads;

import androidx.annotation.NonNull;

public class LoadAdError extends AdError {

    /**
     * This takes only code and message; the library's constructor also takes domain, cause and
     * response info.
     */
    public LoadAdError(int code, @NonNull String message) {
        super(code, message);
    }
}
