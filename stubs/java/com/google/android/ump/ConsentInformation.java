// Stand-in for the User Messaging Platform (com.google.android.ump): consent info; every update succeeds.
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

public class ConsentInformation {

    ConsentInformation() {
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         final OnConsentInfoUpdateSuccessListener onSuccess,
                                         OnConsentInfoUpdateFailureListener onFailure) {
        // Always posts success, ignoring onFailure; the real call queries a server and can fail.
        new Handler(Looper.getMainLooper()).post(() -> onSuccess.onConsentInfoUpdateSuccess());
    }

    public interface OnConsentInfoUpdateSuccessListener {

        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {

        void onConsentInfoUpdateFailure(@NonNull FormError formError);
    }
}
