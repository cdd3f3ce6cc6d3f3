/*
 * Offers an update dialog when the config reports a newer version than the running app. Each of
 * its two buttons opens a way to get the update and then ends the process.
 */
package com.valtavo.euvpn.Helper;

import android.app.Activity;
import android.view.View;

import com.valtavo.euvpn.Application.MainApplication;
import com.valtavo.euvpn.Dialog.DownloadDialog;
import com.valtavo.euvpn.utils.IntentHelper;

public class UpdateHelper
{
    public static void  checkForUpdate(Activity activity)
    {

        if (isUpdateAvailable()) {
            // The boolean passed is true when getIsForceUpdate() returns 0. The first listener
            // opens the store page and the second calls onDownloadClick, and each then calls
            // System.exit(0).
            DownloadDialog dialog = new DownloadDialog(activity, null, null,
                    Configs.getInstance().getIsForceUpdate() == 0,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            IntentHelper.openApplicationPageOnGooglePlay(activity);
                            System.exit(0);
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            IntentHelper.onDownloadClick(activity);
                            System.exit(0);
                        }
                    });
            dialog.show();
        }


    }

    public static boolean isUpdateAvailable()
    {
        // The comparison is strictly greater, so an equal version never shows the dialog.
        return Configs.getInstance().getVersion() > MainApplication.version;
    }
}
