/*
 * Shows a two-button dialog and forwards each click, with the dialog itself, to an abstract
 * callback that a subclass in this package implements.
 */
package com.valtavo.euvpn.ui.splash;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;

import com.valtavo.euvpn.databinding.DialogNointernetBinding;

public abstract class NoInternetDialog extends Dialog {

    private final DialogNointernetBinding binding;

    protected NoInternetDialog(@NonNull Context context) {
        super(context);

        binding = DialogNointernetBinding.inflate(LayoutInflater.from(context), null, false);

        setContentView(binding.getRoot());

        // Runs after binding is assigned, since the handlers read its buttons; the callbacks fire
        // only on click, after subclass construction ends.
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

    abstract void onBottomButtonClick(Dialog dialog);

    abstract void onTopButtonClick(Dialog dialog);

}
