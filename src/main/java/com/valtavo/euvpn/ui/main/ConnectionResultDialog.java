/*
 * The constructor sets the connected or not-connected look and fills every field with the
 * not-available text. Each time the dialog starts, a network lookup and, when connected, a ping
 * query run and overwrite those fields as their callbacks arrive. Both share cards call the same
 * IntentHelper actions as the share dialog but leave this dialog open.
 */
package com.valtavo.euvpn.ui.main;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;

import com.valtavo.euvpn.R;
import com.valtavo.euvpn.data.models.IPLocationData;
import com.valtavo.euvpn.databinding.DialogConnectionResultBinding;
import com.valtavo.euvpn.interfaces.OnFinishListener;
import com.valtavo.euvpn.utils.IPLocationHelper;
import com.valtavo.euvpn.utils.IntentHelper;
import com.valtavo.euvpn.utils.NetworkChecker;

import dev.dev7.lib.v2ray.V2rayController;

import java.util.Locale;

// Shows the state of the connection with the IP, country, city and ping of a fresh lookup
public class ConnectionResultDialog extends Dialog {

    private final DialogConnectionResultBinding binding;
    private final Activity activity;
    private final boolean connected;

    public ConnectionResultDialog(Activity activity, boolean connected) {
        super(activity);
        this.activity = activity;
        this.connected = connected;

        binding = DialogConnectionResultBinding.inflate(LayoutInflater.from(activity), null, false);
        setContentView(binding.getRoot());

        listeners();
        binding.imgState.setImageResource(connected ? R.drawable.ic_connection_result_connected : R.drawable.ic_connection_result_not_connected);
        binding.txtState.setText(connected ? R.string.connection_result_connected_state_title : R.string.connection_result_not_connected_state_title);
        // The ping row exists only for a connected result; GONE also removes its space.
        binding.linearPing.setVisibility(connected ? View.VISIBLE : View.GONE);
        // The ping starts as not available so it shows something until the delay callback arrives,
        // or if it never does.
        binding.txtPing.setText(R.string.not_available);
        // Shows placeholders and the world icon until onStart's lookup answers.
        showLocation(null);
    }

    private void listeners() {
        binding.imgClose.setOnClickListener(v -> dismiss());
        binding.cardDirect.setOnClickListener(v -> IntentHelper.DirectShare(activity));
        binding.cardGooglePlay.setOnClickListener(v -> IntentHelper.GooglePlayShare(activity));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs in onStart, not the constructor, so reopening the dialog fetches a fresh result; on
        // success the location comes from NetworkChecker's static ipData rather than from a
        // callback argument.
        NetworkChecker.load(activity, new OnFinishListener() {
            @Override
            public void onJobFinished() {
                showLocation(NetworkChecker.ipData);
            }

            @Override
            public void onJobFailed() {
                showLocation(null);
            }
        });
        if (connected) {
            // The delay callback is wrapped in runOnUiThread because it updates a view; -1 shows
            // not available, and any other value, for example 120, shows "120 ms".
            V2rayController.getConnectedV2rayServerDelay(activity, delay -> activity.runOnUiThread(() ->
                    binding.txtPing.setText(delay == -1 ? activity.getString(R.string.not_available) : delay + " ms")));
        }
    }

    private void showLocation(IPLocationData data) {
        String notAvailable = activity.getString(R.string.not_available);
        // A result without a country counts as no result and keeps the placeholders.
        if (data == null || data.getCountry() == null) {
            binding.txtIp.setText(notAvailable);
            binding.txtCountry.setText(notAvailable);
            binding.txtCity.setText(notAvailable);
            binding.imgLocationIcon.setImageResource(R.drawable.world);
            return;
        }
        String country = data.getCountry();
        binding.txtIp.setText(data.getIp());
        // Under a default locale whose language is fa, the country is shown through
        // IPLocationHelper's Farsi name lookup; otherwise it is shown as received.
        binding.txtCountry.setText("fa".equals(Locale.getDefault().getLanguage()) ? IPLocationHelper.getFarsiCountryName(country) : country);
        binding.txtCity.setText(data.getCity());
        // Builds a drawable name from the country, so "United Kingdom" becomes "united_kingdom";
        // Locale.ROOT keeps the lowercasing free of locale-specific rules. getIdentifier returns 0
        // when no such drawable exists, which falls back to the world icon.
        int flag = activity.getResources().getIdentifier(country.toLowerCase(Locale.ROOT).replace(" ", "_"), "drawable", activity.getPackageName());
        binding.imgLocationIcon.setImageResource(flag != 0 ? flag : R.drawable.world);
    }
}
