/*
 * Inflates its layout, shows it as the dialog content, and routes the top and bottom button clicks
 * to two abstract handlers that receive the dialog.
 */
package com.valtavo.euvpn.ui.splash;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;

import com.valtavo.euvpn.databinding.DialogSplashBinding;

public abstract class SplashDialog extends Dialog {

    private final DialogSplashBinding binding;

    protected SplashDialog(@NonNull Context context) {
        super(context);

        binding = DialogSplashBinding.inflate(LayoutInflater.from(context), null, false);

        setContentView(binding.getRoot());

        // Called last, because the click handlers read the buttons through binding.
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
     * Protected rather than package-private, so subclasses in other packages can implement these
     * handlers too.
     */
    protected abstract void onTopButtonClick(Dialog dialog);
    protected abstract void onBottomButtonClick(Dialog dialog);

}
