/*
 * Counts requests to ask the user for a rating in SharedPreferences and shows a two-step rating
 * dialog only when the count hits certain values. showDialog opens the preferences, adds one to
 * the stored count, then checks it against a fixed list. Confirming both dialogs opens the store
 * listing for this app's package. showRate shows the same dialogs without touching the count.
 */
package com.valtavo.euvpn.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.valtavo.euvpn.R;

import java.util.ArrayList;

public class RateDialogHelper {

    private static final String KEY_SHOW_REQUEST_COUNT = "KEY_SHOW_REQUEST_COUNT";
    /**
     * Set by initializeSharedP; the count helpers read it, so it must be set before they run.
     */
    private static SharedPreferences shared;

    /**
     * Returns true only when the dialog was shown. Calls 2, 3, 5, 10, 30 and 50 show it; calls 1,
     * 4, 6 and every call after 50 do not.
     */
    public static boolean showDialog(Activity activity)
    {
        initializeSharedP(activity);
        // The count is increased before the check, so the first call ever checks 1.
        increaseShowRequestCount();

        if(!canShowRateDialog(activity))
            return false;
        show(activity);
        return true;
    }

    /**
     * Does not read or change the count, so it always shows the dialogs.
     */
    public static void showRate(Activity activity)  {

        // Not cancelable, so only a button closes it; the negative button closes without any
        // action.
        new AlertDialog.Builder(activity,R.style.disconnectdialog)
                .setMessage(R.string.rd_message)
                .setCancelable(false)
                .setPositiveButton(R.string.rd_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // A second confirmation; only its positive button opens the store.
                        new AlertDialog.Builder(activity,R.style.disconnectdialog)
                                .setMessage(R.string.rd_s_message)
                                .setCancelable(false)
                                .setPositiveButton(R.string.rd_positive, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        openPlayStore(activity);
                                    }
                                })
                                .setNegativeButton(R.string.rd_negative, null)
                                .show();
                    }
                })
                .setNegativeButton(R.string.rd_negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                })
                .show();

    }

    /**
     * Same two-step dialog as showRate, reached through showDialog when the count allows it.
     */
    private static void show(Activity activity) {

        new AlertDialog.Builder(activity,R.style.disconnectdialog)
                .setMessage(R.string.rd_message)
                .setCancelable(false)
                .setPositiveButton(R.string.rd_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        new AlertDialog.Builder(activity,R.style.disconnectdialog)
                                .setMessage(R.string.rd_s_message)
                                .setCancelable(false)
                                .setPositiveButton(R.string.rd_positive, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        openPlayStore(activity);
                                    }
                                })
                                .setNegativeButton(R.string.rd_negative, null)
                                .show();
                    }
                })
                .setNegativeButton(R.string.rd_negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                })
                .show();

    }


    /**
     * Tries the store app first; if no activity handles that intent, falls back to the store's web
     * page for the same package.
     */
    private static void openPlayStore(Context context) {

        String appPackageName = context.getPackageName();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
            // Restricting the intent to the store package makes startActivity throw
            // ActivityNotFoundException when that app is absent, which triggers the fallback.
            intent.setPackage("com.android.vending");
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    private static void initializeSharedP(Context context) {
        // Re-fetched on every showDialog call; MODE_PRIVATE keeps the count readable only by this
        // app.
        shared = context.getSharedPreferences("RateDialogHelper", Context.MODE_PRIVATE);
    }

    private static void increaseShowRequestCount()
    {
        int lastCount = getShowRequestCount();
        SharedPreferences.Editor editor = shared.edit();
        editor.putInt(KEY_SHOW_REQUEST_COUNT,lastCount + 1);
        // apply writes to disk asynchronously but updates the in-memory value at once, so the next
        // getShowRequestCount already sees the new count.
        editor.apply();
    }

    private static int getShowRequestCount()
    {
        // Defaults to 0 when never stored, so the first increment stores 1.
        return shared.getInt(KEY_SHOW_REQUEST_COUNT,0);
    }

    private static boolean canShowRateDialog(Context context)  {
        int currentShowRequestCount = getShowRequestCount();

        // Counts on which the dialog is shown; a count matching none of them gives false.
        ArrayList<Integer> list = new ArrayList<>();

        list.add(2);
        list.add(3);
        list.add(5);
        list.add(10);
        list.add(30);
        list.add(50);

        for(int i = 0 ; i < list.size() ; i++){
            if(currentShowRequestCount == list.get(i)){
                return true;
            }
        }

        return false;
    }

}
