/*
 * Shows a dialog the user cannot cancel, with a two-part title and a body text, built from a view
 * binding. When the second title part is null it is hidden. Otherwise its color shows whether the
 * dialog reports a verification step.
 */
package com.valtavo.euvpn.ui.base;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.valtavo.euvpn.R;
import com.valtavo.euvpn.databinding.DialogProgressBinding;

public class ProgressDialog extends Dialog {

    private final DialogProgressBinding binding;

    public ProgressDialog(Context context, String titleStart, String titleEnd, String text, Boolean isVerifying) {
        super(context);
        // Back presses and outside touches cannot cancel it, so the caller must call dismiss.
        setCancelable(false);

        binding = DialogProgressBinding.inflate(LayoutInflater.from(context), null, false);
        setContentView(binding.getRoot());

        listeners();
        binding.txtTitleStart.setText(titleStart);
        binding.txtTitleEnd.setText(titleEnd);
        if (titleEnd==null) {
            binding.txtTitleEnd.setVisibility(View.GONE);
        }else {
            binding.txtTitleEnd.setVisibility(View.VISIBLE);
            // Boolean.TRUE.equals treats a null flag as false, so a null flag gets the
            // not-connected color.
            if(Boolean.TRUE.equals(isVerifying)){
                binding.txtTitleEnd.setTextColor(ContextCompat.getColor(context,R.color.color_verifing));
            }else {
                binding.txtTitleEnd.setTextColor(ContextCompat.getColor(context,R.color.color_not_connected_title));

            }
        }
        binding.txtText.setText(text);
    }

    private void listeners() {
    }
}
