/*
 * Application subclass that keeps process-wide state in static fields and ties the V2ray tunnel to
 * whether the app is in the foreground. onCreate fills the device fields (ANDROID_ID, version
 * code, carrier, installer) and registers this instance as a ProcessLifecycleOwner observer, and
 * getDefAttrs later packs those fields and the location fields into one map. When the whole app
 * goes to the background, two countdown timers start. One closes the task, and the other runs only
 * while V2ray reports CONNECTED and then leaves or stops an ad server. Coming back to the
 * foreground cancels both, and connectToLastServer* restarts the tunnel with lastConnectedServer.
 */
package com.valtavo.euvpn.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.VpnService;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.valtavo.euvpn.BuildConfig;
import com.valtavo.euvpn.R;
import com.valtavo.euvpn.data.models.Server;
import com.valtavo.euvpn.interfaces.OnFinishListener;

import dev.dev7.lib.v2ray.V2rayController;
import dev.dev7.lib.v2ray.utils.V2rayConstants;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MainApplication extends Application implements LifecycleObserver {
    /**
     * Set in onCreate; the static helpers below dereference it for an application Context, so they
     * assume onCreate has already run.
     */
    public static MainApplication instance;

    /**
     * Used both for a resource lookup when reconnecting and as the target of finishAffinity when
     * the background timer closes the app, so it must be non-null for a reconnect to start.
     */
    public static Activity lastLaunchedActivity;
    /**
     * Connection-kind flags changed only through the on*AdServer* setters and, lazily, through the
     * isConnectedTo* getters, which clear a flag once the tunnel is no longer CONNECTED.
     */
    private static boolean isConnectedToAdServer, isConnectedToAdServerForDisconnecting, isDisconnectedForDataLoading;
    public static Server lastConnectedAdServer, lastConnectedServer;

    public static String Country = "unknown", region = "unknown", city = "unknown", lat = "", lon = "";
    public static String remoteIp, localIp = "";
    public static String isp = "unknown", operator = "unknown";
    public static boolean isAdsShowing;
    public static boolean isMinimized = false;
    public static String deviceId = "";
    public static int versionCode;
    public static String locale = Locale.getDefault().getLanguage();
    public static String carrierName;
    public static String installerInfo = "";
    public static CountDownTimer timer;
    private static String packageName;
    public static long item;

    public static boolean isShowingProgress;

    private CountDownTimer adServerCountDownTimer;

    /**
     * Reuses the intent that launched the activity; NEW_TASK is needed because the start goes
     * through the Application context, not an activity, and finishAffinity then closes the old
     * task's activities.
     */
    public static void restartApp(Activity activity) {
        Intent intent = activity.getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.getApplication().startActivity(intent);
        activity.finishAffinity();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;


        // Set a custom uncaught exception handler, which hands on to the system's
        Thread.UncaughtExceptionHandler systemHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                handleUncaughtException(throwable);
                if (systemHandler != null)
                    systemHandler.uncaughtException(thread, throwable);
            }
        });
        packageName = getPackageName();

        // Registers for process-level ON_START/ON_STOP, which fire when the first activity starts
        // and after the last one stops, not on each activity change.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        PackageManager manager = getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(
                    getPackageName(), 0);
            // Stores the legacy int versionCode; if the lookup fails, the field keeps its default
            // of 0.
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        TelephonyManager telephonyManager =
                ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
        carrierName = telephonyManager.getNetworkOperatorName();

        try {
            // API 30 and later use InstallSourceInfo, older releases use the older installer
            // query; either may give null when no installer is recorded, and any exception leaves
            // "--" instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                installerInfo = manager.getInstallSourceInfo(getPackageName()).getInstallingPackageName();
            } else
                installerInfo = manager.getInstallerPackageName(getPackageName());

        } catch (Exception e) {
            installerInfo = "--";
            e.printStackTrace();
        }


    }

    private void handleUncaughtException(Throwable throwable) {

    }

    /**
     * Uppercases the first letter after the start or after each whitespace character and leaves
     * every other character as it is, e.g. "samsung galaxy s9" becomes "Samsung Galaxy S9". Null
     * or empty input is returned unchanged.
     */
    public static String capitalize(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        char[] arr = str.toCharArray();
        boolean capitalizeNext = true;
        StringBuilder phrase = new StringBuilder();
        for (char c : arr) {
            // A non-letter after whitespace keeps the flag set, so "a 9b" becomes "A 9B".
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c));
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase.append(c);
        }
        return phrase.toString();
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The prefix test is case-sensitive. With manufacturer "samsung" and model "SM-G960F" the
        // else branch gives "Samsung SM-G960F"; the model itself is capitalized only when it
        // already starts with the manufacturer name.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Builds an untyped map of device, install, version and location attributes; values such as
     * remoteIp or installerInfo may be null, and "debug" is always false.
     */
    public static Map getDefAttrs() {
        Map map = new HashMap();
        map.put("operator", carrierName);
        map.put("userId", deviceId);
        map.put("device_info", getDeviceName());
        map.put("locale", locale);
        map.put("debug", false);
        map.put("installationSource", installerInfo);
        map.put("country", Country);
        map.put("isp", isp);
        map.put("i_operator", operator);
        map.put("package", packageName);
        map.put("region", region);
        map.put("city", city);
        map.put("lat", lat);
        map.put("lon", lon);
        map.put("localIp", localIp);
        map.put("remoteIp", remoteIp);
        map.put("versionCode", BuildConfig.VERSION_CODE);
        map.put("versionName", BuildConfig.VERSION_NAME);
        // The signature entry is added only once onCreate has set instance.
        if (instance != null)
            map.put("signature", launcherSig(instance.getApplicationContext()));
        return map;
    }

    /**
     * Returns the Base64 (no line wrapping) SHA-1 digest of the first signing certificate, or null
     * when there are no signatures or the lookup throws.
     */
    public static String launcherSig(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            if (signatures.length > 0) {
                Signature cert = signatures[0];
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(cert.toByteArray());
                return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        return null;
    }

    /**
     * The checks run in order and stop at the first failure: network available, ad VPN enabled in
     * Configs, VPN permission already granted, then the current country found in the configured
     * ad-country list.
     */
    public static boolean isAdVpnAllowed() {
        if (!InternetHelper.isNetworkAvailable(instance.getApplicationContext()))
            return false;
        if (!Configs.getInstance().isAdVpnServiceEnabled())
            return false;

        // VpnService.prepare returns an intent only when the user has not yet given VPN consent;
        // this method never launches it and simply answers false.
        Intent intent = VpnService.prepare(instance.getApplicationContext());
        if (intent != null) {
            return false;
        }

        String country = Country.toLowerCase();
        Log.e("Country", country);
        if (!match(country))
            return false;

        return true;
    }

    public static boolean isLocal() {
        String country = Country;
        Log.e("Country", country);
        match(country);
        return false;
    }

    /**
     * Compares without regard to case against each entry of Configs' ad-country list; the list is
     * fetched again on each loop pass, and an empty list gives false.
     */
    public static boolean match(String country) {

        for (int i = 0; i < Configs.getInstance().getAdCountries().length; i++) {
            if (Configs.getInstance().getAdCountries()[i].toLowerCase().equals(country.toLowerCase()))
                return true;
        }
        return false;
    }

    /**
     * On background the app-close timer always starts; the ad-server timer starts only if the
     * tunnel is connected at that moment.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void onAppBackgrounded() {
        isMinimized = true;
        Log.e("Tester", "onAppBackgrounded");
        startTimer();
        if (V2rayController.getConnectionState() == V2rayConstants.CONNECTION_STATES.CONNECTED) {
            startTimerAdServer();
        }

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private void onAppForegrounded() {
        isMinimized = false;
        Log.e("Tester", "onAppForegrounded");
        dismissTimer();
        dismissTimerAdServer();

    }

    /**
     * The timer is built once, so its duration is the timeout read when it was first created;
     * later calls call start() again, which restarts the full countdown.
     */
    private void startTimer() {
        Log.e("Tester", "startTimer");
        if (timer == null) {
            long millis = Configs.getInstance().getAppInBackgroundTimeout();
            timer = new CountDownTimer(millis, 1000) {

                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    Log.e("Tester", "onFinish");
                    // onFinish acts only if the app is still in the background, so a foreground
                    // return that did not cancel the timer in time still keeps the task open.
                    if (MainApplication.isMinimized) {
                        closeApplication();
                    }
                }
            };
        }


        timer.start();
    }

    /**
     * Stops the tunnel and clears the ad-server-for-disconnecting flag right away, then starts
     * lastConnectedServer's config 400 ms later on a Handler bound to the calling thread's Looper,
     * so the caller must be on a Looper thread.
     */
    public static void connectToLastServer() {
        Log.e("Tester", "connectToLastServer");
        V2rayController.stopV2ray(MainApplication.instance.getApplicationContext());
        MainApplication.onDisconnectedFromAdServerForDisconnecting();


        Log.e("Tester", "Connecting to last server.");

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (lastConnectedServer != null)
                    V2rayController.startV2ray(MainApplication.instance.getApplicationContext(),
                            MainApplication.lastLaunchedActivity.getResources().getString(R.string.app_name),
                            lastConnectedServer.getConfig(),
                            null);
                else
                    Log.e("Tester", "lastConnectedServer == null");

            }
        }, 400);
    }

    /**
     * Only cancels the timer, leaving it in place so startTimer can reuse it.
     */
    private void dismissTimer() {
        Log.e("Tester", "dismissTimer");

        if (timer != null) {
            timer.cancel();
        }
    }

    private void dismissTimerAdServer() {
        Log.e("Tester", "dismissTimerAdServer");
        if (adServerCountDownTimer != null) {
            adServerCountDownTimer.cancel();
        }
    }

    /**
     * Like startTimer, built once from the timeout read at first creation and restarted on each
     * background event.
     */
    private void startTimerAdServer() {
        Log.e("Tester", "startTimerAdServer");
        if (adServerCountDownTimer == null) {
            long millis = Configs.getInstance().getAppInBackgroundTimeout();
            adServerCountDownTimer = new CountDownTimer(millis, 1000) {

                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    Log.e("Tester", "startTimerAdServer - OnFinished");

                    // At expiry there are three cases: an ad server marked for disconnecting
                    // reconnects to the last normal server, any other ad server just stops the
                    // tunnel, and a normal server stays connected.
                    if (!MainApplication.isMinimized)
                        return;

                    if (isConnectedToAdServerForDisconnecting()) {
                        Log.e("Tester", "startTimerAdServer - isConnectedToAdServerForDisconnecting");

                        MainApplication.connectToLastServer();
                    } else if (isAdServer()) {
                        Log.e("Tester", "startTimerAdServer - isAdServer");

                        V2rayController.stopV2ray(MainApplication.instance.getApplicationContext());
                    } else {
                        Log.e("Tester", "startTimerAdServer - is normal server");
                    }
                }
            };
        }


        adServerCountDownTimer.start();
    }


    /**
     * False whenever the ad VPN feature is off. Otherwise the stored flag wins (it is read
     * directly, without the lazy reset), and with no flag a CONNECTED tunnel counts as an ad
     * server only if DataManager says the current Server_ID is one.
     */
    public static boolean isAdServer() {
        if(!Configs.getInstance().isAdVpnServiceEnabled())
            return false;

        if (isConnectedToAdServer) {
            Log.e("Tester", "isAdServer - isConnectedToAdServer");

            return true;
        }

        if (V2rayController.getConnectionState() == V2rayConstants.CONNECTION_STATES.CONNECTED) {
            if (DataManager.isAdServer(DataManager.Server_ID)) {
                return true;
            } else {
                return false;
            }

        } else
            return false;
    }

    /**
     * Closes every activity of the last launched activity's task unless that activity is already
     * finishing; the process itself is not killed here.
     */
    private void closeApplication() {
        Log.e("Tester", "closeApplication");

        if (lastLaunchedActivity != null && !lastLaunchedActivity.isFinishing())
            lastLaunchedActivity.finishAffinity();
    }

    /**
     * Remembers the server behind the current Server_ID so connectToLastServerForData can bring it
     * back after the tunnel is dropped for loading data.
     */
    public static void onDisconnectedForDataLoading() {
        isDisconnectedForDataLoading = true;
        lastConnectedServer = DataManager.findVPNServerById(DataManager.Server_ID);
    }

    /**
     * This getter has side effects: if the flag is set but the tunnel is not CONNECTED, it clears
     * the flag and calls stopV2ray before returning false.
     */
    public static boolean isConnectedToAdServer() {
        if (V2rayController.getConnectionState() != V2rayConstants.CONNECTION_STATES.CONNECTED && isConnectedToAdServer) {
            onDisconnectedFromAdServer();
            V2rayController.stopV2ray(MainApplication.instance.getApplicationContext());
        }
        return isConnectedToAdServer;
    }

    /**
     * Same lazy reset as isConnectedToAdServer, applied to the disconnecting flag.
     */
    public static boolean isConnectedToAdServerForDisconnecting() {
        if (V2rayController.getConnectionState() != V2rayConstants.CONNECTION_STATES.CONNECTED && isConnectedToAdServerForDisconnecting) {
            onDisconnectedFromAdServerForDisconnecting();
            V2rayController.stopV2ray(MainApplication.instance.getApplicationContext());
        }
        return isConnectedToAdServerForDisconnecting;
    }


    public static void onConnectedToAdServer() {
        isConnectedToAdServer = true;
    }

    public static void onConnectedToAdServerForDisconnecting() {
        isConnectedToAdServerForDisconnecting = true;
    }

    public static void onDisconnectedFromAdServer() {
        isConnectedToAdServer = false;
    }

    public static void onDisconnectedFromAdServerForDisconnecting() {
        isConnectedToAdServerForDisconnecting = false;
    }

    /**
     * Same stop-then-delayed-start sequence as connectToLastServer, but the listener is told
     * onJobFinished after the start call whether or not a server was stored, and only after the
     * 400 ms delay.
     */
    public static void connectToLastServerForData(OnFinishListener onFinishListener) {
        Log.e("Tester", "connectToLastServer");
        V2rayController.stopV2ray(MainApplication.instance.getApplicationContext());
        MainApplication.onDisconnectedFromAdServerForDisconnecting();


        Log.e("Tester", "Connecting to last server.");

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (lastConnectedServer != null)
                    V2rayController.startV2ray(MainApplication.instance.getApplicationContext(),
                            MainApplication.lastLaunchedActivity.getResources().getString(R.string.app_name),
                            lastConnectedServer.getConfig(),
                            null);
                else
                    Log.e("Tester", "lastConnectedServer == null");

                if (onFinishListener != null)
                    onFinishListener.onJobFinished();

            }
        }, 400);
    }

    public static boolean isDisconnectedForDataLoading() {
        return isDisconnectedForDataLoading;
    }

    /**
     * Marks that an ad is being shown; nothing in this class reads or clears the flag.
     */
    public static void onBeforeShowingAd() {
        isAdsShowing = true;
    }
}
