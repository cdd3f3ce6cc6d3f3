/*
 * Shows a splash screen that fetches remote settings and a server list, animates a progress bar,
 * and then moves on to MainActivity. onCreate stores the built-in backend list in preferences the
 * first time, initializes V2rayController and starts a countdown timer. It then sends one Volley
 * GET to each stored backend URL. The first response to arrive fills the Configs singleton and the
 * static DataManager server data, and can replace the stored backend list; any later response is
 * ignored. When the timer finishes it calls goToNextScreen, unless the ad helper cancelled the
 * timeout or an ad is showing, and with no network a dialog offers a restart or an exit instead.
 */
package com.valtavo.euvpn.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.valtavo.euvpn.Application.DataManager;
import com.valtavo.euvpn.Application.MainApplication;
import com.valtavo.euvpn.Application.PrefManager;
import com.valtavo.euvpn.Helper.AdHelper;
import com.valtavo.euvpn.Helper.Configs;
import com.valtavo.euvpn.utils.IntentHelper;
import com.valtavo.euvpn.utils.InternetHelper;
import com.valtavo.euvpn.Interface.SplashService;
import com.valtavo.euvpn.data.models.Server;
import com.valtavo.euvpn.R;
import com.valtavo.lib.v2ray.V2rayController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements SplashService, so other code can call goToNextScreen on this screen and get the
 * activity through Context().
 */
public class SplashActivity extends BaseActivity implements SplashService {

    private String TAG = "SPLASH_ACTIVITY";
    /**
     * These fields take the required values from the "config" object of the first response, and
     * are then copied into Configs.
     */
    public String ad_type = "";
    public String admob_app_id = "";
    private String acunit = "";
    private String bcunit = "";
    private String nativead = "";
    private String rewarded = "";
    private String splash = "";
    private String dcunit = "";
    private long version = 402823558;
    private String updatetext = "";
    private String buttontext = "";
    private int isforceupdate = 0;
    private String downloadlink = "";
    /**
     * Defaults for the optional config keys, kept whenever the response lacks the matching key;
     * like the fields above, they reach Configs only once a response is parsed.
     */
    private boolean shouldVerifyConnection = true;
    private int checkTrafficTimeout = 3000;
    private int checkTrafficRetryCount = 3;
    private int splashTimeOut = 10000;
    private long afterShowTimeout = 300000;
    private long appInBackgroundTimeout = 60000;
    PrefManager prefManager;
    private ProgressBar progressBar;
    private TextView txtProgress;
    CountDownTimer countDownTimer;
    /**
     * Gate shared by every pending request: once true, any further response is dropped, so only
     * one backend's data is applied per launch.
     */
    boolean isDataLoaded = false;
    AdHelper adHelper = null;
    int startIndex = 1;
    /**
     * Built-in backend list, used only to seed the "backend_urls" preference when it is empty; on
     * later launches the stored list, which a response may have replaced, is used instead.
     */
    private String[] serverUrls = {
            "https://github.com/example-user/api/blob/master/eu.json?raw=true",
            "https://backend1.example/eu.json",
            "https://drive.google.com/uc?export=download&id=FILE_ID_PLACEHOLDER",
            "https://backend2.example/v1/servers/all",
            "https://backend3.example/v1/servers/all"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        prefManager = new PrefManager(this, "app_data", "edit");
        // First run, or an empty stored list: join the built-in URLs with commas so they can be
        // split back apart below.
        if (prefManager.ReadString("backend_urls").isEmpty()) {
            prefManager.SaveStringData("backend_urls", String.join(",", serverUrls));
        }


        try {
            // Passes the app's own icon resource id and a display name to the V2ray library; if
            // the package lookup fails, the error is only logged and startup goes on.
            V2rayController.init(this, this.getApplicationContext().getPackageManager().getApplicationInfo(getPackageName(), 0).icon, "EU VPN");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        adHelper = new AdHelper(this);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash_screen);

        MainApplication.currentActivity = "SplashActivity";

        progressBar = findViewById(R.id.progressBar);
        txtProgress = findViewById(R.id.txtProgress);


        // The length is read from Configs now, before any response for this launch has been
        // parsed, so a "splashtimeout" value received later does not change this timer; it ticks
        // once a second.
        countDownTimer = new CountDownTimer(Configs.getInstance().getSplashTimeOut(), 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

                // The percentage rises as the remaining time falls; for example, 7000 ms left
                // gives 99 - 70 = 29%, and about 99% is reached near the end.
                txtProgress.setText((99 - millisUntilFinished / 100) + "%");
                progressBar.setProgress((99 - (int) (millisUntilFinished / 100)));
            }

            @Override
            public void onFinish() {
                // Lets the ad helper know the splash time has passed, so it can decide for itself
                // whether to navigate once an ad closes.
                adHelper.isSplashTimeoutReached = true;

                if (!adHelper.isSplashTimeoutCanceled) {
                    // Navigates with no delay only when no other screen has taken over and no ad
                    // is on screen.
                    if (MainApplication.currentActivity == "SplashActivity") {
                        if (!MainApplication.isAdsShowing) {
                            goToNextScreen(0);
                        }
                    }
                }
            }
        };

        countDownTimer.start();

        // A new PrefManager in "read" mode; the response handler below also saves the
        // "backend_urls" preference through this instance.
        prefManager = new PrefManager(this, "app_data", "read");
        if (InternetHelper.isNetworkAvailable(this)) {


            // Every stored URL is requested at once; the isDataLoaded gate makes whichever answers
            // first win.
            String[] urls = prefManager.ReadString("backend_urls").split(",");

            for (String s : urls) {
                try {
                    // Each request is built inside its own try, so a malformed entry does not stop
                    // the remaining URLs from being requested.
                    getData(s);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // With no network no request is sent; the dialog stops the timer, so the app stays on
            // this screen until the user makes a choice.
            showInternetAlertDialog();
        }
    }

    /**
     * Sends a GET to one backend with a JSON body made of the SIM network's country ISO code and
     * operator name, and parses the answer in three independent blocks: config, servers and
     * back_urls.
     */
    private void getData(String backend_api) {
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        String country = telephonyManager.getNetworkCountryIso();
        String networkOperatorName = telephonyManager.getNetworkOperatorName();
        Log.e(TAG, networkOperatorName);
        Map<String, String> jsonParam = new HashMap<>();
        jsonParam.put("country", country);
        jsonParam.put("operator", networkOperatorName);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Request.Method.GET,
                backend_api,
                new JSONObject(jsonParam),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // Only the first backend that answers is used
                        if (isDataLoaded) {
                            return;
                        }
                        // Set before parsing, so even a response that fails to parse still blocks
                        // the responses that come after it.
                        isDataLoaded = true;
                        try {
                            // Each required key uses getString, getLong or getInt, which throw
                            // when the key is missing; the catch then skips the Configs updates
                            // below. Fields already assigned keep their new values, and the
                            // servers block still runs.
                            if (response != null && !response.isNull("config")) {

                                isDataLoaded = true;
                                JSONObject jsonConfigObject = response.getJSONObject("config");
                                Configs configs = Configs.getInstance();

                                ad_type = jsonConfigObject.getString("type");
                                admob_app_id = jsonConfigObject.getString("App_Id");
                                acunit = jsonConfigObject.getString("acunit");
                                bcunit = jsonConfigObject.getString("bcunit");
                                nativead = jsonConfigObject.getString("native");
                                splash = jsonConfigObject.getString("splash");
                                rewarded = jsonConfigObject.getString("rewarded");
                                dcunit = jsonConfigObject.getString("dcunit");
                                version = jsonConfigObject.getLong("versioncode");
                                updatetext = jsonConfigObject.getString("updatetext");
                                buttontext = jsonConfigObject.getString("buttontext");
                                isforceupdate = jsonConfigObject.getInt("isforceupdate");
                                downloadlink = jsonConfigObject.getString("downloadlink");

                                // Optional keys are read only when present, so older backend
                                // responses leave the defaults in place.
                                if (jsonConfigObject.has("shouldverifyconnection")) {
                                    shouldVerifyConnection = jsonConfigObject.getBoolean("shouldverifyconnection");
                                }
                                if (jsonConfigObject.has("checktraffictimeout")) {
                                    checkTrafficTimeout = jsonConfigObject.getInt("checktraffictimeout");
                                }
                                if (jsonConfigObject.has("checktrafficretrycount")) {
                                    checkTrafficRetryCount = jsonConfigObject.getInt("checktrafficretrycount");
                                }
                                if (jsonConfigObject.has("splashtimeout")) {
                                    splashTimeOut = jsonConfigObject.getInt("splashtimeout");
                                }
                                if (jsonConfigObject.has("aftershowtimeout")) {
                                    // The value is read as an int and widened into the long field,
                                    // so it must fit within an int range of milliseconds.
                                    afterShowTimeout = jsonConfigObject.getInt("aftershowtimeout");
                                }
                                if (jsonConfigObject.has("appinbackgroundtimeout")) {
                                    appInBackgroundTimeout = jsonConfigObject.getInt("appinbackgroundtimeout");
                                }

                                // Starts the Mobile Ads SDK, and loads a splash ad only if the
                                // user is still on this screen when initialization completes.
                                MobileAds.initialize(SplashActivity.this,
                                        new OnInitializationCompleteListener() {
                                            @Override
                                            public void onInitializationComplete(InitializationStatus initializationStatus) {
                                                if (MainApplication.currentActivity == "SplashActivity") {
                                                    adHelper.loadSplashAd();
                                                }
                                            }
                                        });

                                Log.e(TAG, "isforceupdate : " + isforceupdate);

                                // Copies everything into the shared Configs singleton, where other
                                // screens and the ad helper read it.
                                configs.setAppId(admob_app_id);
                                configs.setSplash(splash);
                                configs.setAcunit(acunit);
                                configs.setDcunit(dcunit);
                                configs.setBcunit(bcunit);
                                configs.setRewarded(rewarded);
                                configs.setNativeAd(nativead);
                                configs.setDownLink(downloadlink);
                                configs.setVersion(version);
                                configs.setButtonText(buttontext);
                                configs.setUpdateText(updatetext);
                                configs.setIsForceUpdate(isforceupdate);
                                configs.setShouldVerifyConnection(shouldVerifyConnection);
                                configs.setCheckTrafficRetryCount(checkTrafficRetryCount);
                                configs.setCheckTrafficTimeout(checkTrafficTimeout);
                                configs.setSplashTimeOut(splashTimeOut);
                                configs.setAfterShowTimeout(afterShowTimeout);
                                configs.setAppInBackgroundTimeout(appInBackgroundTimeout);

                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        try {

                            // Replaces the whole DataManager server set. Its parallel arrays are
                            // sized to the server count and filled by index, alongside a list of
                            // Server objects.
                            if (response != null && !response.isNull("servers")) {
                                Log.e(TAG, backend_api);
                                isDataLoaded = true;
                                JSONArray servers = response.getJSONArray("servers");

                                DataManager.Servers = new ArrayList<>();
                                DataManager.Server_FLAGS = new String[servers.length()];
                                DataManager.Server_NameS = new String[servers.length()];
                                DataManager.Server_FA_NameS = new String[servers.length()];
                                DataManager.Server_IPS = new String[servers.length()];
                                DataManager.Server_IDS = new String[servers.length()];
                                DataManager.FlagIds = new int[servers.length()];
                                DataManager.Server_Types = new int[servers.length()];
                                DataManager.Server_Configs = new String[servers.length()];
                                for (int i = 0; i < servers.length(); i++) {
                                    JSONObject serverJsonObject = servers.getJSONObject(i);
                                    String server_hostName = serverJsonObject.getString("hostname");
                                    String server_ip = serverJsonObject.getString("ip");
                                    String server_id = serverJsonObject.getString("server_id");
                                    String server_flag = serverJsonObject.getString("flag");
                                    // "hostname_fa" is optional and falls back to the plain
                                    // hostname.
                                    String ServerFa = server_hostName;
                                    String serverConfig;
                                    if (serverJsonObject.has("hostname_fa")) {
                                        ServerFa = serverJsonObject.getString("hostname_fa");
                                    }
                                    // The config stays null when the key is absent or holds JSON
                                    // null, since isNull is true in both cases.
                                    serverConfig = null;
                                    if (!serverJsonObject.isNull("config")) {
                                        serverConfig = serverJsonObject.getString("config");
                                    }
                                    // "type" is required; if it is missing, the exception ends the
                                    // loop and leaves the later array slots unfilled.
                                    int serverType = serverJsonObject.getInt("type");

                                    DataManager.Server_NameS[i] = server_hostName;
                                    DataManager.Server_FLAGS[i] = server_flag;
                                    DataManager.Server_FA_NameS[i] = ServerFa;
                                    DataManager.Server_IPS[i] = server_ip;
                                    DataManager.Server_IDS[i] = server_id;
                                    // Looks up a drawable with the same name as the flag string;
                                    // this gives 0 when there is no such resource.
                                    DataManager.FlagIds[i] = getResources().getIdentifier(server_flag, "drawable", getPackageName());
                                    DataManager.Server_Types[i] = serverType;
                                    // Servers without a config leave a null slot in Server_Configs
                                    // and an unset config on the Server object.
                                    if (serverConfig != null) {
                                        DataManager.Server_Configs[i] = serverConfig;
                                    }

                                    Server server = new Server();
                                    server.setFlag(server_flag);
                                    server.setId(server_id);
                                    server.setIp(server_ip);
                                    server.setHostname(server_hostName);
                                    server.setHostname_fa(ServerFa);
                                    server.setType(serverType);
                                    if (serverConfig != null) {
                                        server.setConfig(serverConfig);
                                    }
                                    DataManager.Servers.add(server);
                                }

                            }

                            // Shuffles only the configs array, writing back into the same array,
                            // which has the same length. After this, Server_Configs[i] need not
                            // belong to the server at index i of the other arrays or of Servers.
                            List<String> asList = new ArrayList<>(Arrays.asList(DataManager.Server_Configs));
                            Collections.shuffle(asList);
                            asList.toArray(DataManager.Server_Configs);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            // A "back_urls" array replaces the stored backend list for later
                            // launches; for example, ["a","b"] is saved as "a,b", which matches
                            // the comma split in onCreate.
                            if (response != null && !response.isNull("back_urls")) {
                                isDataLoaded = true;
                                String backend_url = "";
                                try {
                                    JSONArray array = response.getJSONArray("back_urls");
                                    for (int i = 0; i < array.length(); i++) {
                                        String url = array.getString(i);
                                        if (i < array.length() - 1) {
                                            backend_url += url + ",";
                                        } else {
                                            backend_url += url;
                                        }
                                    }
                                    prefManager.SaveStringData("backend_urls", backend_url);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failures are only logged; navigation still depends on the countdown
                        // timer, so with every backend down the app moves on using the data it
                        // already had.
                        Log.d("Exception", error.toString());
                    }
                }
        );


        // Each call creates its own queue, and the queue stops itself once its single request
        // finishes, whether it succeeded or failed.
        RequestQueue queue = Volley.newRequestQueue(this);
        queue.addRequestFinishedListener(request -> queue.stop());

        // A 3000 ms socket timeout per attempt, with Volley's default retry count and backoff
        // multiplier.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(3000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(jsObjRequest);
    }


    @Override
    public void goToNextScreen(long splashTimeOut) {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (!MainApplication.isMinimized && !isFinishing()) {
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    finish();
                }
            }
        }, splashTimeOut);
    }

    private void showInternetAlertDialog() {
        // Stops the timer so that it cannot open MainActivity behind the dialog.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // The dialog cannot be cancelled, so the user must choose: the positive button restarts
        // the app through IntentHelper, and the negative one ends the process.
        AlertDialog alertDialog =
                new AlertDialog.Builder(this, R.style.disconnectdialog)
                        .setTitle(R.string.nointernt_title)
                        .setMessage(R.string.nointernt_content)
                        .setCancelable(false)
                        .setPositiveButton(
                                R.string.nointernt_positive_text,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        IntentHelper.restartApplication(SplashActivity.this);
                                    }
                                })
                        .setNegativeButton(
                                R.string.nointernt_negetive_text,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        System.exit(0);
                                    }
                                })
                        .create();

        // Showing a dialog on a finishing activity is avoided; in that case the activity is simply
        // closed.
        if (!isFinishing()) {
            alertDialog.show();
        } else {
            finish();
        }
    }


    @Override
    public Activity Context() {
        return SplashActivity.this;
    }
}
