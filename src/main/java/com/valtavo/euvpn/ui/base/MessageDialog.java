/*
 * Shows a dialog whose icon, title and text are set once in the constructor; nothing here changes
 * them afterward or adds buttons.
 */
package com.valtavo.euvpn.ui.base;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;

import com.valtavo.euvpn.databinding.DialogMessageBinding;

public class MessageDialog extends Dialog {

    public MessageDialog(Context context, int icon, String title, String text) {
        super(context);

        // Inflated without a parent and then set as the content view, which places it in the
        // dialog's window.
        DialogMessageBinding binding = DialogMessageBinding.inflate(LayoutInflater.from(context), null, false);
        setContentView(binding.getRoot());

        binding.imgIcon.setImageResource(icon);
        binding.txtTitle.setText(title);
        binding.txtText.setText(text);
    }
}
