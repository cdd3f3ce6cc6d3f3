/*
 * Builds its content from one layout binding and passes each of two button clicks, with the dialog
 * itself, to an abstract handler.
 */
package com.valtavo.euvpn.ui.splash;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;

import com.valtavo.euvpn.databinding.DialogServiceerrorBinding;

public abstract class ServiceErrorDialog extends Dialog {

    private final DialogServiceerrorBinding binding;

    protected ServiceErrorDialog(@NonNull Context context) {
        super(context);

        // Inflated with no parent view; the dialog window becomes the container once
        // setContentView runs.
        binding = DialogServiceerrorBinding.inflate(LayoutInflater.from(context), null, false);

        setContentView(binding.getRoot());

        listeners();
    }

    private void listeners() {
        binding.btnTop.setOnClickListener(v -> {
            onTopButtonClick(this);
        });

        binding.btnBottom.setOnClickListener(v -> {
            onBottomButtonClick(this);
        });
    }

    /**
     * Package-private, so only subclasses in this package can implement it.
     */
    abstract void onBottomButtonClick(Dialog dialog);

    abstract void onTopButtonClick(Dialog dialog);

}
