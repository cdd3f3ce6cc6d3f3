/*
 * Presents an app-update prompt that lists new features and offers a store update or a direct
 * update. The constructor inflates the layout, wires the two card click handlers and adds one
 * inflated row per feature string. The direct-update card shows only when the application's
 * country check matches. Either choice launches the update and then finishes the owning activity.
 */
package com.valtavo.euvpn.ui.base;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;

import com.valtavo.euvpn.databinding.DialogUpdateAppBinding;
import com.valtavo.euvpn.databinding.ItemUpdateAppFutureBinding;
import com.valtavo.euvpn.utils.Configs;
import com.valtavo.euvpn.utils.IntentHelper;
import com.valtavo.euvpn.utils.MainApplication;

import java.util.List;

public class UpdateAppDialog extends Dialog {

    private final DialogUpdateAppBinding binding;
    private Activity activity;

    public UpdateAppDialog(Activity activity, List<String> futures, boolean isForce) {
        super(activity);
        this.activity = activity;

        LayoutInflater inflater = LayoutInflater.from(activity);
        binding = DialogUpdateAppBinding.inflate(inflater, null, false);
        setContentView(binding.getRoot());
        // A forced update makes the dialog non-cancelable, so the update cards are the only way
        // out.
        setCancelable(!isForce);

        listeners();
        // Rows appear in list order; an empty list leaves the feature area blank.
        for (String future : futures) {
            ItemUpdateAppFutureBinding itemBinding = ItemUpdateAppFutureBinding.inflate(inflater, null, false);
            itemBinding.txtText.setText(future);
            binding.linearFutures.addView(itemBinding.getRoot());
        }
        if(!MainApplication.match(MainApplication.Country)) {
            binding.cardDirect.setVisibility(View.GONE);
        } else {
            binding.cardDirect.setVisibility(View.VISIBLE);
        }
    }

    private void listeners() {
        binding.cardGooglePlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentHelper.openApplicationPageOnGooglePlay(Configs.getInstance().getGplaylink(), getContext());
                // Finishing closes the screen this dialog belongs to once the store page has been
                // opened.
                activity.finish();
            }
        });
        binding.cardDirect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentHelper.onUpdateClick(activity);
                activity.finish();
            }
        });
    }
}
