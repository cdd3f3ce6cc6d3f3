/*
 * Offers two share actions and a close button; each share card dismisses the dialog first and then
 * calls its IntentHelper method with the stored activity.
 */
package com.valtavo.euvpn.ui.main;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;

import com.valtavo.euvpn.databinding.DialogShareBinding;
import com.valtavo.euvpn.utils.IntentHelper;

public class ShareDialog extends Dialog {

    private final DialogShareBinding binding;
    private final Activity activity;

    public ShareDialog(Activity activity) {
        super(activity);
        // Kept because the IntentHelper calls take the Activity, not the dialog's context.
        this.activity = activity;

        binding = DialogShareBinding.inflate(LayoutInflater.from(activity), null, false);
        setContentView(binding.getRoot());

        listeners();
    }

    private void listeners() {
        binding.cardDirect.setOnClickListener(v -> {
            dismiss();
            IntentHelper.DirectShare(activity);
        });

        binding.cardGooglePlay.setOnClickListener(v -> {
            dismiss();
            IntentHelper.GooglePlayShare(activity);
        });

        binding.imgClose.setOnClickListener(v -> dismiss());
    }
}
