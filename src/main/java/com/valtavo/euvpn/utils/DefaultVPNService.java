/*
 * Keeps one VPN tunnel: start asks prepare whether VPN consent exists, then builds and stores the
 * tunnel descriptor, or else opens MainActivity to get consent; stop closes that descriptor.
 */
package com.valtavo.euvpn.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import com.valtavo.euvpn.R;
import com.valtavo.euvpn.ui.main.MainActivity;

public class DefaultVPNService extends VpnService {


    /**
     * Null whenever no tunnel is open, which stop relies on.
     */
    private ParcelFileDescriptor mInterface;

    public void start(Activity activity) {
        try {
            Intent intent = prepare(MainApplication.instance.getApplicationContext());
            if (intent == null) {
                mInterface = establishVPNConnection();
            } else {
                // Start MainActivity to handle VPN preparation
                Intent mainIntent = new Intent(this, MainActivity.class);
                mainIntent.setAction("android.net.VpnService.START");
                // Required because this starts an activity from a service context.
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mainIntent);
            }
        } catch (Exception e) {
            // Failures are only logged, so mInterface keeps its previous value.
            e.printStackTrace();
        }
    }

    public void stop() {
        try {

            if (mInterface != null) {
                mInterface.close();
                // Clearing the field makes a repeated stop a no-op.
                mInterface = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ParcelFileDescriptor establishVPNConnection() {
        Builder builder = new Builder();
        builder.setSession(getString(R.string.app_name));
        builder.addAddress("10.0.0.2", 32);
        builder.addRoute("0.0.0.0", 0);
        builder.setMtu(1500);
        return builder.establish();
    }


}
