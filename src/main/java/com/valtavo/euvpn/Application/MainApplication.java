/*
 * Tracks whether the whole app process is in the foreground and closes the app once it has stayed
 * in the background for a configured time. Process-wide start and stop events set isMinimized and
 * start or cancel one shared countdown. No countdown is started while an ad is marked as showing.
 * Two static ad hooks record when an ad began and report whether it ended within the after-show
 * timeout.
 */
package com.valtavo.euvpn.Application;

import android.app.Activity;
import android.app.Application;
import android.os.CountDownTimer;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.valtavo.euvpn.Helper.Configs;
import com.valtavo.euvpn.Helper.UIHelper;

public class MainApplication extends Application implements LifecycleObserver {
    public static boolean isMinimized = false;
    public static boolean isAdsShowing = false;

    public static Activity lastLaunchedActivity;
    public static String currentActivity;

    public static PrefManager prefManager;
    public static MainApplication instance;
    public static long version = 402823553;
    public static int vpnState = UIHelper.STATE_DISCONNECTED;

    public static CountDownTimer timer;
    private static long showAdTimeInMillis = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Observes process-wide start and stop events rather than each activity's own, so moving
        // between the app's activities does not start the background timer.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        Log.e("MainApplication", "onCreate");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void onAppBackgrounded() {
        isMinimized = true;
        Log.e("MainApplication", "onAppBackgrounded");
        // While isAdsShowing is set, going to the background arms no timer.
        if (!isAdsShowing)
            startTimer();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private void onAppForegrounded() {
        isMinimized = false;
        Log.e("MainApplication", "onAppForegrounded");
        dismissTimer();
    }

    private void startTimer() {
        Log.e("MainApplication", "startTimer");
        // The timer is built once and reused, so the timeout is read from Configs only the first
        // time; later calls restart it from its full duration.
        if (timer == null) {
            long millis = Configs.getInstance().getAppInBackgroundTimeout();
            timer = new CountDownTimer(millis, 1000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    Log.e("MainApplication", "onFinish");
                    // Guards against closing if the app is back in the foreground when the
                    // countdown ends.
                    if (isMinimized)
                        closeApplication();
                }
            };
        }
        timer.start();
    }

    private void dismissTimer() {
        Log.e("MainApplication", "dismissTimer");
        if (timer != null) {
            timer.cancel();
        }
    }

    private void closeApplication() {
        Log.e("MainApplication", "closeApplication");
        if (lastLaunchedActivity != null) {
            // finishAffinity finishes this activity and those below it in its task that share its
            // affinity; when no activity is stored, nothing happens.
            lastLaunchedActivity.finishAffinity();
        }
    }

    public static void onBeforeShowingAd() {
        Log.e("MainApplication", "onBeforeShowingAd");
        isAdsShowing = true;
        showAdTimeInMillis = System.currentTimeMillis();
    }

    public static boolean onAfterShowingAd() {
        Log.e("MainApplication", "onAfterShowingAd");
        isAdsShowing = false;
        // With a 3000 ms timeout, an ad started at t=10000 and ended at t=12000 gives 2000 < 3000,
        // so true. If onBeforeShowingAd was never called, the start time is 0 and the whole clock
        // value is compared instead.
        if (System.currentTimeMillis() - showAdTimeInMillis < Configs.getInstance().getAfterShowTimeout()) {
            return true;
        } else {
            return false;
        }
    }

}
