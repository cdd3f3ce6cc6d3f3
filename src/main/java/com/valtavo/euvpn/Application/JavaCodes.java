/*
 * Static UI and process helpers: one shows a blocking progress dialog, the other checks whether
 * another app's activity is on top.
 */
package com.valtavo.euvpn.Application;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

public class JavaCodes {

    public static ProgressDialog showProgressDialog(Activity activity, String msg) {
        // A finishing or null activity yields null instead of a dialog, so callers must check the
        // result before dismissing it.
        if (activity != null && !activity.isFinishing()) {
            ProgressDialog d = new ProgressDialog(activity);
            d.setCancelable(false);
            d.setMessage(msg);
            d.show();
            return d;
        }
        return null;
    }

    public static boolean isApplicationInBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
        if (!taskList.isEmpty()) {
            ComponentName topActivity = taskList.get(0).topActivity;
            return !topActivity.getPackageName().equals(context.getPackageName());
        }
        // No running task info counts as foreground.
        return false;
    }

}
