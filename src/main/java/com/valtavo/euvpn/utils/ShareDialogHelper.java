/*
 * Counts how often the share dialog is requested, keeping the count in private shared preferences
 * so it survives restarts. The dialog shows only on the 4th, 7th, 15th, 25th and 40th request, and
 * later requests show nothing while the count keeps rising.
 */
package com.valtavo.euvpn.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.valtavo.euvpn.ui.main.ShareDialog;

import java.util.Arrays;
import java.util.List;

public class ShareDialogHelper {

    private static final String KEY_SHOW_REQUEST_COUNT = "KEY_SHOW_REQUEST_COUNT";
    private static final List<Integer> SHOW_COUNTS = Arrays.asList(4, 7, 15, 25, 40);

    // Counts the requests and shows the share dialog on some of them
    public static void showDialog(Activity activity) {
        SharedPreferences shared = activity.getSharedPreferences("ShareDialogHelper", Context.MODE_PRIVATE);
        int count = shared.getInt(KEY_SHOW_REQUEST_COUNT, 0) + 1;
        shared.edit().putInt(KEY_SHOW_REQUEST_COUNT, count).apply();

        // The count is saved before this check. Example: a stored 3 becomes 4, which is in the
        // list, so this call shows the dialog.
        if (SHOW_COUNTS.contains(count))
            new ShareDialog(activity).show();
    }
}
