/*
 * An abstract yes/no dialog: the constructor shows an icon and a two-part question, and each
 * button forwards to a subclass method with this dialog passed in. Neither button dismisses the
 * dialog here, so each subclass decides whether its callbacks close it.
 */
package com.valtavo.euvpn.ui.base;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;

import androidx.core.content.ContextCompat;

import com.valtavo.euvpn.R;
import com.valtavo.euvpn.databinding.DialogQuestionBinding;

public abstract class QuestionDialog extends Dialog {

    private final DialogQuestionBinding binding;

    public QuestionDialog(Context context, int icon, String questionStart, String questionEnd, boolean isConnectQuestion) {
        super(context);

        binding = DialogQuestionBinding.inflate(LayoutInflater.from(context), null, false);
        setContentView(binding.getRoot());

        // Listeners can be set before the texts because they only run on later clicks.
        listeners();
        binding.imgIcon.setImageResource(icon);
        binding.txtQuestionStart.setText(questionStart);
        binding.txtQuestionEnd.setText(questionEnd);
        // The second part's color marks the question type: the connected-title color when
        // isConnectQuestion is true, the not-connected-title color otherwise.
        binding.txtQuestionEnd.setTextColor(ContextCompat.getColor(context,
                isConnectQuestion ? R.color.color_connected_title : R.color.color_not_connected_title));
    }

    private void listeners() {
        binding.btnPositive.setOnClickListener(v -> onPositiveButtonClick(this));
        binding.btnNegative.setOnClickListener(v -> onNegativeButtonClick(this));
    }

    public abstract void onPositiveButtonClick(Dialog dialog);

    public abstract void onNegativeButtonClick(Dialog dialog);
}
