// Stand-in for the User Messaging Platform (com.google.android.ump): the consent form's dismissed listener.
package com.google.android.ump;

import androidx.annotation.Nullable;

/**
 * This stub has no show method, unlike the UMP interface.
 */
public interface ConsentForm {

    interface OnConsentFormDismissedListener {

        // formError is null when consent was gathered (or no form was needed)
        void onConsentFormDismissed(@Nullable FormError formError);
    }
}
