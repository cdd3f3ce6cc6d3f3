/*
 * Shows the update dialog when the config's version is above the installed versionCode, passing
 * the update items and whether the force flag equals 1.
 */
package com.valtavo.euvpn.utils;

import android.app.Activity;

import com.valtavo.euvpn.ui.base.UpdateAppDialog;

public class UpdateHelper {

    public static boolean isUpdateAvailable() {
        return Configs.getInstance().getVersion() > MainApplication.versionCode;
    }

    public static void checkForUpdate(Activity activity) {
        if (isUpdateAvailable())
            new UpdateAppDialog(activity, Configs.getInstance().getUpdateItems(), Configs.getInstance().getIsForceUpdate() == 1).show();
    }
}
