/*
 * Starts actions that leave the app's screens: opening the store, update or download link from the
 * Configs singleton in a viewer, sharing one of those links through the system chooser, opening
 * the contact form and restarting the app. Links are read from Configs at the moment of the call,
 * and every opening goes through openUrl and every share through share.
 */
package com.valtavo.euvpn.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.valtavo.euvpn.R;
import com.valtavo.euvpn.ui.contact_us.ContactUsActivity;

public class IntentHelper {

    public static void openApplicationPageOnGooglePlay(String link, Context context) {
        openUrl(context, link);
    }

    public static void openApplicationPageOnGooglePlay(Activity activity) {
        openApplicationPageOnGooglePlay(Configs.getInstance().getGplaylink(), activity);
    }

    public static void onUpdateClick(Activity activity) {
        openUrl(activity, Configs.getInstance().getUpdateLink());
    }

    public static void onDownloadClick(Activity activity) {
        openUrl(activity, Configs.getInstance().getDownLink());
    }

    public static void GooglePlayShare(Activity activity) {
        share(activity, Configs.getInstance().getGplaylink());
    }

    public static void DirectShare(Activity activity) {
        share(activity, Configs.getInstance().getDownLink());
    }

    public static void contactUs(Activity activity) {
        activity.startActivity(new Intent(activity, ContactUsActivity.class));
    }

    public static void restartApplication(Activity activity) {
        MainApplication.restartApp(activity);
    }

    private static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets openUrl start the viewer from a plain Context that is not an activity,
        // which the first store overload accepts.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static void share(Activity activity, String link) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The link goes on its own line below the localized share text.
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_text) + "\n" + link);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
    }
}
