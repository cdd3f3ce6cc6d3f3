/*
 * Runs the app's launch sequence: it checks connectivity, deals with any VPN that is already up,
 * then loads URL and IP location data under a 15-second timeout and the app data through
 * DataService, whose callbacks pick the next path. From there it either connects V2Ray to the ad
 * servers in turn and verifies traffic by HTTP, ping or an ad load, or goes straight to consent
 * and ad setup. stepIndex drives the four-step indicator, and reaching step 4 schedules the move
 * to MainActivity. Most callbacks first check MainApplication.isMinimized and end the task when it
 * is set.
 */
package com.valtavo.euvpn.ui.splash;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.valtavo.euvpn.R;
import com.valtavo.euvpn.data.models.Server;
import com.valtavo.euvpn.databinding.ActivitySplashBinding;
import com.valtavo.euvpn.interfaces.DataServiceListener;
import com.valtavo.euvpn.interfaces.LogListener;
import com.valtavo.euvpn.interfaces.OnFinishListener;
import com.valtavo.euvpn.ui.custom_views.splash_loading.SplashLoadingState;
import com.valtavo.euvpn.ui.main.MainActivity;
import com.valtavo.euvpn.utils.AdManager;
import com.valtavo.euvpn.utils.Configs;
import com.valtavo.euvpn.utils.DataManager;
import com.valtavo.euvpn.utils.DataService;
import com.valtavo.euvpn.utils.IPLocationLoader;
import com.valtavo.euvpn.utils.InternetHelper;
import com.valtavo.euvpn.utils.MainApplication;
import com.valtavo.euvpn.utils.RemoteLogger;
import com.valtavo.euvpn.utils.UrlDataLoader;

import dev.dev7.lib.v2ray.V2rayController;
import dev.dev7.lib.v2ray.interfaces.LatencyDelayListener;
import dev.dev7.lib.v2ray.utils.V2rayConstants;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Reports back from DataService through onGetDataFromServerFinished and onGetDataFromServerFailed,
 * because loadAppData passes this activity as the listener. Flow state lives in fields that posted
 * runnables and SDK callbacks read and change; the background executors here only sleep and then
 * return to the UI thread before touching them.
 */
public class SplashActivity extends AppCompatActivity implements DataServiceListener {

    /**
     * Number of indicator steps. stepIndex counts from 1 to STEP_COUNT, and STEP_COUNT + 1 (5) is
     * the all-completed state; onConnectionVerified and onConnectionCompletelyFailed only start
     * their ad steps while stepIndex is below 5.
     */
    private static final int STEP_COUNT = 4;
    /**
     * Overwritten from the SERVICE_DURATION_EXTRA string of every state broadcast the V2Ray
     * receiver handles; being static, it outlives this activity.
     */
    public static String Duration;
    /**
     * Current indicator step, read by setStepIndex. Each stage increments it by one before calling
     * setStepIndex: 1 at start, 2 after app data, 3 after ad setup or connection verification, 4
     * once the splash ad is done, which triggers navigation.
     */
    private int stepIndex = 1;
    private ActivitySplashBinding binding;

    private ConsentInformation consentInformation;

    /**
     * Registered as a field initializer because the AndroidX result API requires registration
     * before the activity is started. It launches the system VPN consent screen from
     * grantPermission; a RESULT_OK result reaches onPermissionGranted as true, anything else,
     * including the user backing out, as false.
     */
    ActivityResultLauncher<Intent> activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> onPermissionGranted(result.getResultCode() == Activity.RESULT_OK));

    /**
     * Set only after the IP location load succeeds while the network is up. loadUrlData uses it to
     * decide whether to request IP data again, and the timeout dialog's retry reruns loadData only
     * while it is still false.
     */
    boolean ipDataLoaded = false;

    public static Activity lastLaunchedActivity = null;
    /**
     * Set by isAnotherVPNRunning when the VPN on the device is this app's own V2Ray tunnel. Later
     * it makes onConnectionVerified notify MainApplication, and lets onServerNotReachable
     * reconnect the last user server once the ad servers are used up.
     */
    public boolean isDisconnectedForAdVpn = false;
    private boolean shouldVerifyConnection = false;
    private static boolean isConnectedToAdServer = false;


    private static boolean isDisconnectedForDataLoading = false;
    /**
     * Verification attempts allowed per ad server, read from config in initVpn; getNextServer
     * copies it into checkTrafficRetriesLeft each time it hands out a server.
     */
    private int checkTrafficRetryCount = 1;
    /**
     * Per-request timeout in milliseconds for the HTTP verification; initVpn replaces it with the
     * configured value before any ad server is tried.
     */
    private int checkTrafficTimeout = 3000;
    /**
     * How many ad servers may fail before the ad VPN attempt ends; -1 until initVpn loads it from
     * config. onServerNotReachable decrements it and gives up when it reaches exactly 0, e.g. with
     * 3 the third unreachable server ends the attempt.
     */
    private int serverConnectTryCount = -1;
    /**
     * Verification attempts left for the current server. Each failed HTTP, ping or ad check
     * decrements it and retries while it stays above 0: starting from 2, the first failure leaves
     * 1 and retries, the second leaves 0 and calls onServerNotReachable.
     */
    private int checkTrafficRetriesLeft = 2;
    /**
     * Set once startV2ray has been requested or a broadcast has been handled. While it is false,
     * the receiver still handles a CONNECTED broadcast even when currentState is already
     * CONNECTED.
     */
    private boolean connectedCalled = false;
    private static boolean isConnectedToAdServerForDisconnecting = false;
    /**
     * Static so registerListener can skip registering again while a receiver is live; Destroy
     * unregisters it and sets it back to null, which lets the next registerListener call create a
     * new one.
     */
    private static BroadcastReceiver v2rayBroadCastReceiver;
    /**
     * Last connection state the receiver acted on. Starting at DISCONNECTED means an initial
     * DISCONNECTED broadcast causes no call, and any repeated state is ignored apart from the
     * CONNECTED case guarded by connectedCalled.
     */
    V2rayConstants.CONNECTION_STATES currentState = V2rayConstants.CONNECTION_STATES.DISCONNECTED;
    /**
     * 15 seconds for the URL and IP location loads; if neither loader reports back before then,
     * the service error dialog appears.
     */
    private static final int LOAD_DATA_TIMEOUT = 15000;
    /**
     * Kept in fields so cancelLoadDataTimeout can remove the pending runnable from either loader's
     * callback.
     */
    private Handler loadDataTimeoutHandler;
    private Runnable loadDataTimeoutRunnable;
    /**
     * Position in DataManager.getAdServers() of the ad server being tried; only
     * getNextServer(true) advances it, and nothing in this activity resets it.
     */
    int index = 0;
    public static boolean isMinimized = false;
    /**
     * The splash interstitial once loaded, else null. The timeout runnable treats null as not
     * loaded yet, ShowSplashAd returns early on null, and the impression and dismiss callbacks
     * clear it so the same ad is shown at most once.
     */
    InterstitialAd mAd = null;
    /**
     * Timeout handler, runnable and start time for the splash ad load, shared between
     * LoadSplashAd's timer and its load callbacks so a finished load can cancel the timer and
     * measure how long it took.
     */
    private Handler splashAdTimeoutHandler;
    private Runnable splashAdTimeoutRunnable;
    private long splashStartTime;
    private CountDownTimer adServerCountDownTimer;
    public static CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar for the splash; ShowSplashAd later changes the status bar flags and
        // colour around the ad.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // CheckConsent and the RemoteLogger calls use MainApplication.lastLaunchedActivity as
        // their host activity, so it has to point here before any of them run.
        MainApplication.lastLaunchedActivity = SplashActivity.this;
        binding = ActivitySplashBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Connectivity is read once up front; with no network none of the loads start and only the
        // dialog's two choices remain.
        boolean networkAccess = InternetHelper.isNetworkAvailable(this);
        // stepIndex is 1 here, so the first indicator is selected and the first splash text shown.
        setStepIndex();

        // V2rayController is set up with the app icon and name before any state query or stop call
        // below.
        V2rayController.init(this, R.drawable.appicon, getResources().getString(R.string.app_name));

        boolean isPersianLanguage = Locale.getDefault().getLanguage().equals("fa");
        // Three starting paths: no network shows the dialog, a VPN that is not this app's tunnel
        // goes through the permission and force-disconnect path, and otherwise any leftover V2Ray
        // tunnel is stopped and data loading begins.
        if (!networkAccess) {
            showInternetDialog(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The top button ends the whole process.
                    System.exit(0);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bottom button hands off to MainApplication.restartApp.
                    MainApplication.restartApp(SplashActivity.this);
                }
            });
        } else if (isAnotherVPNRunning()) {
            // check permission
            if (!hasPermission()) {
                // Without VPN consent the user first sees the dialog, whose top button requests
                // it; with consent the force-disconnect path starts directly.
                showOtherVpnDialog();
            } else {
                gotoForceDCState();

            }


        } else {
            // Reached when no foreign VPN is up; isAnotherVPNRunning may already have flagged this
            // app's own tunnel for disconnecting.
            Log.d("Issue", "No other vpn running. check v2ray state");
            //check v2ray state
            Executors.newSingleThreadExecutor().execute(() -> {
                // Runs on a background thread so the 500 ms wait after stopping the tunnel does
                // not block the UI thread; loadData is posted back to the UI thread in both
                // branches, since its callbacks show dialogs.
                if (V2rayController.getConnectionState() != V2rayConstants.CONNECTION_STATES.DISCONNECTED) {
                    V2rayController.stopV2ray(MainApplication.instance.getApplicationContext());
                    try {
                        // Half a second for the V2Ray service to stop before data loading starts.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    runOnUiThread(() -> {
                        loadData();
                    });
                } else {
                    runOnUiThread(() -> {
                        loadData();
                    });
                }
            });
        }
    }

    private void setStepIndex() {

        switch (stepIndex) {
            case 1:
                binding.slv1.setState(SplashLoadingState.SELECTED);
                binding.slv2.setState(SplashLoadingState.NORMAL);
                binding.slv3.setState(SplashLoadingState.NORMAL);
                binding.slv4.setState(SplashLoadingState.NORMAL);

                binding.viewLine1.setBackgroundColor(ContextCompat.getColor(this, R.color.color_main_1));
                binding.viewLine2.setBackgroundColor(ContextCompat.getColor(this, R.color.color_main_1));
                binding.viewLine3.setBackgroundColor(ContextCompat.getColor(this, R.color.color_main_1));
                binding.tsText.setText(getText(R.string.splash_text_1));
                break;
            case 2:
                binding.slv1.setState(SplashLoadingState.COMPLETED);
                binding.slv2.setState(SplashLoadingState.SELECTED);
                binding.slv3.setState(SplashLoadingState.NORMAL);
                binding.slv4.setState(SplashLoadingState.NORMAL);

                binding.viewLine1.setBackgroundColor(ContextCompat.getColor(this, R.color.color_main_2));
                binding.viewLine2.setBackgroundColor(ContextCompat.getColor(this, R.color.color_main_1));
                binding.viewLine3.setBackgroundColor(ContextCompat.getColor(this, R.color.color_main_1));
                binding.tsText.setText(getText(R.string.splash_text_2));
                break;
            case 3:
                binding.slv1.setState(SplashLoadingState.COMPLETED);
                binding.slv2.setState(SplashLoadingState.COMPLETED);
                binding.slv3.setState(SplashLoadingState.SELECTED);
                binding.slv4.setState(SplashLoadingState.NORMAL);

                binding.viewLine1.setBackgroundColor(ContextCompat.getColor(this, R.color.color_main_2));
                binding.viewLine2.setBackgroundColor(ContextCompat.getColor(this, R.color.color_main_2));
                binding.viewLine3.setBackgroundColor(ContextCompat.getColor(this, R.color.color_main_1));

                binding.tsText.setText(getText(R.string.splash_text_3));
                break;
            case 4:
                binding.slv1.setState(SplashLoadingState.COMPLETED);
                binding.slv2.setState(SplashLoadingState.COMPLETED);
                binding.slv3.setState(SplashLoadingState.COMPLETED);
                binding.slv4.setState(SplashLoadingState.SELECTED);

                binding.viewLine1.setBackgroundColor(ContextCompat.getColor(this, R.color.color_main_2));
                binding.viewLine2.setBackgroundColor(ContextCompat.getColor(this, R.color.color_main_2));
                binding.viewLine3.setBackgroundColor(ContextCompat.getColor(this, R.color.color_main_2));

                binding.tsText.setText(getText(R.string.splash_text_4));

                // Reaching step 4 is what moves on to MainActivity: half a second after the last
                // indicator is shown, GoToMainPage runs. The no-argument Handler posts to the
                // looper of the calling thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        GoToMainPage();
                    }
                }, 500);
                break;
            // STEP_COUNT + 1 (5) marks all four steps COMPLETED and, unlike step 4, schedules no
            // navigation.
            case STEP_COUNT + 1:
                binding.slv1.setState(SplashLoadingState.COMPLETED);
                binding.slv2.setState(SplashLoadingState.COMPLETED);
                binding.slv3.setState(SplashLoadingState.COMPLETED);
                binding.slv4.setState(SplashLoadingState.COMPLETED);
                binding.viewLine1.setBackgroundColor(ContextCompat.getColor(this, R.color.color_main_2));
                binding.viewLine2.setBackgroundColor(ContextCompat.getColor(this, R.color.color_main_2));
                binding.viewLine3.setBackgroundColor(ContextCompat.getColor(this, R.color.color_main_2));
                break;
        }
    }

    /**
     * Shown when a VPN that is not this app's V2Ray tunnel is up and VPN consent is missing. The
     * top button checks consent again when pressed and either starts the force-disconnect path or
     * asks for consent; the bottom button restarts the app.
     */
    private void showOtherVpnDialog() {
        new SplashDialog(SplashActivity.this) {
            @Override
            protected void onTopButtonClick(Dialog dialog) {
                dialog.dismiss();
                if (hasPermission()) {
                    gotoForceDCState();
                } else {
                    grantPermission();
                }
            }

            @Override
            protected void onBottomButtonClick(Dialog dialog) {
                dialog.dismiss();
                MainApplication.restartApp(SplashActivity.this);
            }
        }.show();
    }

    /**
     * Wraps NoInternetDialog so callers pass plain click listeners; either listener may be null,
     * and each is invoked with a null View after the dialog is dismissed, so listeners must not
     * use their View argument.
     */
    private void showInternetDialog(View.OnClickListener onClickListener, View.OnClickListener onBottomButtonClcik) {
        new NoInternetDialog(this) {
            @Override
            void onTopButtonClick(Dialog dialog) {
                dialog.dismiss();
                if (onClickListener != null) {
                    onClickListener.onClick(null);
                }
            }

            @Override
            void onBottomButtonClick(Dialog dialog) {
                dialog.dismiss();
                if (onBottomButtonClcik != null) {
                    onBottomButtonClcik.onClick(null);
                }
            }
        }.show();
    }

    /**
     * Same wrapping as showInternetDialog but for ServiceErrorDialog, used for load timeouts,
     * failed or empty server data and ad servers without a config.
     */
    private void showServiceDialog(View.OnClickListener onClickListener, View.OnClickListener onBottomButtonClcik) {
        new ServiceErrorDialog(this) {
            @Override
            void onTopButtonClick(Dialog dialog) {
                dialog.dismiss();
                if (onClickListener != null) {
                    onClickListener.onClick(null);
                }
            }

            @Override
            void onBottomButtonClick(Dialog dialog) {
                dialog.dismiss();
                if (onBottomButtonClcik != null) {
                    onBottomButtonClcik.onClick(null);
                }
            }
        }.show();
    }

    /**
     * Scans the networks for one of type VPN and decides from V2Ray's state whose it is, returning
     * at the first VPN network found. If V2Ray is not DISCONNECTED the VPN is taken to be this
     * app's tunnel: isDisconnectedForAdVpn is set, MainApplication is told, and false is returned
     * so startup goes on to stop it. If V2Ray is DISCONNECTED the VPN belongs to another app and
     * true is returned.
     */
    public boolean isAnotherVPNRunning() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            Network[] networks = connectivityManager.getAllNetworks();
            for (Network network : networks) {
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_VPN) {

                    if (V2rayController.getConnectionState() != V2rayConstants.CONNECTION_STATES.DISCONNECTED) {
                        isDisconnectedForAdVpn = true;
                        Log.d("Issue", "is v2ray connected : true - 1");
                        MainApplication.onDisconnectedForDataLoading();

                        Log.d("Issue", "is another vpn connected : false");

                        return false;
                    } else {

                        Log.d("Issue", "is v2ray connected : false");
                        Log.d("Issue", "is another vpn connected : true");


                        return true;
                    }
                }
            }
        }
        // No VPN network was found, yet V2Ray may still report CONNECTED; it is then flagged the
        // same way, and the else branch in onCreate stops it before data loading.
        if (V2rayController.getConnectionState() == V2rayConstants.CONNECTION_STATES.CONNECTED) {
            isDisconnectedForAdVpn = true;
            Log.d("Issue", "is v2ray connected : true - 2");
            MainApplication.onDisconnectedForDataLoading();
        }
        Log.d("Issue", "is v2ray connected : false");

        return false;
    }

    /**
     * Calls VpnService.prepare with its result ignored, then after 200 ms on a background thread
     * stops V2Ray from the UI thread, keeping the UI thread free during the wait.
     */
    public void forceDisconnectVpnConnection() {
        VpnService.prepare(getApplicationContext());

        Executors.newSingleThreadExecutor().execute(() -> {

            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            runOnUiThread(() -> {

                V2rayController.stopV2ray(getApplicationContext());

            });

        });

    }

    /**
     * VPN consent is present when VpnService.prepare returns null, meaning no consent screen is
     * needed. Below API 14 the intent stays null, so consent counts as given.
     */
    private boolean hasPermission() {
        Intent it = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            it = VpnService.prepare(getApplicationContext());
        }
        return it == null;
    }

    /**
     * Launches the system consent screen through activityResultLauncher when one is needed; the
     * answer arrives later in onPermissionGranted. Returns true when the screen was launched,
     * false when consent was already there and nothing was launched.
     */
    private boolean grantPermission() {
        Intent intent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            intent = VpnService.prepare(getApplicationContext());
        }
        if (intent != null) {
            activityResultLauncher.launch(intent);
        }
        return intent != null;
    }

    /**
     * On consent, the force-disconnect path is started and a restart through MainApplication is
     * scheduled 1000 ms later. Refusing consent ends the process.
     */
    private void onPermissionGranted(boolean granted) {
        Toast.makeText(this, granted ? "Permission granted" : "Permission not granted.", Toast.LENGTH_SHORT).show();
        if (granted) {
            gotoForceDCState();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MainApplication.restartApp(SplashActivity.this);
                }
            }, 1000);
        } else {
            System.exit(0);
        }
    }

    /**
     * Stops whatever tunnel is up, calling forceDisconnectVpnConnection once here and once more
     * from a background thread, then waits one second before checking connectivity on the UI
     * thread. With network it goes on to loadData; without it, the dialog's top button exits and
     * its bottom button calls loadData directly, without checking the network again.
     */
    private void gotoForceDCState() {

        forceDisconnectVpnConnection();
        Executors.newSingleThreadExecutor().execute(() -> {

            forceDisconnectVpnConnection();

            try {
                // The one-second pause lets the stop requests take effect before the network check
                // and data loading.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            runOnUiThread(() -> {

                if (InternetHelper.isNetworkAvailable(this)) {
                    loadData();
                } else {
                    showInternetDialog(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            System.exit(0);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadData();
                        }
                    });
                }

            });

        });
    }

    /**
     * Arms the 15-second timeout on the main looper, then starts the URL and IP location loads
     * side by side. Whichever loader reports first cancels the timeout; if neither does in time,
     * the service dialog offers exit or retry. Each call creates a fresh handler and runnable in
     * the fields.
     */
    private void loadData() {
        loadDataTimeoutHandler = new Handler(Looper.getMainLooper());

        loadDataTimeoutRunnable = new Runnable() {
            @Override
            public void run() {

                Log.e("SplashActivity", "Data loading timed out!");


                showDataLoadTimeoutDialog();
            }
        };


        loadDataTimeoutHandler.postDelayed(loadDataTimeoutRunnable, LOAD_DATA_TIMEOUT);

        loadIPLocationData();
        loadUrlData();
    }
    /**
     * Called from both loaders' success and failure callbacks; removing a runnable that already
     * ran or was already removed has no effect, so repeated calls change nothing.
     */
    private void cancelLoadDataTimeout() {
        if (loadDataTimeoutHandler != null && loadDataTimeoutRunnable != null) {
            loadDataTimeoutHandler.removeCallbacks(loadDataTimeoutRunnable);
            Log.d("SplashActivity", "Data loading completed, timeout cancelled.");
        }
    }

    /**
     * The top button exits. The bottom button retries loadData only while IP data is still
     * missing; once ipDataLoaded is true, loadAppData has already been called, so the button just
     * closes the dialog.
     */
    private void showDataLoadTimeoutDialog() {
        showServiceDialog(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.exit(0);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ipDataLoaded) {
                    loadData();
                }
            }
        });
    }


    /**
     * Loads URL data. When it finishes and IP location has not yet succeeded, the IP load is
     * started again, which covers an IP load that failed before the URL data arrived. A URL
     * failure only cancels the timeout and leaves the flow to the IP loader's callbacks.
     */
    private void loadUrlData() {
        UrlDataLoader.load(this, new OnFinishListener() {
            @Override
            public void onJobFinished() {
                cancelLoadDataTimeout();
                if (!ipDataLoaded) {
                    loadIPLocationData();
                }

            }

            @Override
            public void onJobFailed() {
                cancelLoadDataTimeout();
            }

        });
    }

    /**
     * Loads IP location data and, on success with the network still up, marks ipDataLoaded and
     * moves on to loadAppData. A lost network in either callback shows the internet dialog, whose
     * bottom button retries only this load.
     */
    private void loadIPLocationData() {

        IPLocationLoader.load(this, new OnFinishListener() {
            @Override
            public void onJobFinished() {
                cancelLoadDataTimeout();
                if (!InternetHelper.isNetworkAvailable(SplashActivity.this)) {
                    showInternetDialog(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            System.exit(0);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadIPLocationData();
                        }
                    });
                    return;
                }
                Log.d("Tester", "Splash : loadIPLocationData. IP Location Data Loaded");
                ipDataLoaded = true;

                loadAppData();
            }

            @Override
            public void onJobFailed() {
                // With the network up and UrlDataLoader.urlData still null, nothing is shown here,
                // because loadUrlData's finish handler starts this load again.
                cancelLoadDataTimeout();
                if (!InternetHelper.isNetworkAvailable(SplashActivity.this)) {
                    showInternetDialog(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            System.exit(0);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadIPLocationData();
                        }
                    });
                } else if (UrlDataLoader.urlData != null) {
                    // The URL list is in, so no later load comes: offer the retry
                    showDataLoadTimeoutDialog();
                }
            }
        });
    }

    /**
     * Starts DataService with this activity as listener; its result arrives in
     * onGetDataFromServerFinished or onGetDataFromServerFailed. Offline, the dialog's bottom
     * button calls this method again, which checks the network again.
     */
    private void loadAppData() {
        if (InternetHelper.isNetworkAvailable(this)) {
            new DataService(this, this).load(this);
        } else {
            showInternetDialog(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.exit(0);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadAppData();
                }
            });
        }
    }

    /**
     * Runs the User Messaging Platform flow: refresh consent info, then load and show the consent
     * form only if one is required. The listener's onJobFinished fires when the form step ends
     * without error, also when no form was needed; onJobFailed fires if either the info update or
     * the form step reports an error. A null listener is allowed.
     * MainApplication.lastLaunchedActivity, set to this activity in onCreate, hosts the form.
     */
    private void CheckConsent(OnFinishListener listener) {
        Log.e("Consent", "Check consent started");
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .build();

        consentInformation = UserMessagingPlatform.getConsentInformation(MainApplication.instance.getApplicationContext());

        consentInformation.requestConsentInfoUpdate(
                MainApplication.lastLaunchedActivity,
                params,
                () -> {
                    // The consent information state was updated.
                    // You are now ready to check if a form is available.
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                            MainApplication.lastLaunchedActivity,
                            e -> {
                                if (e != null) {
                                    // Consent gathering failed.
                                    Log.e("Consent", String.format("%s: %s",
                                            e.getErrorCode(),
                                            e.getMessage()));
                                    if (listener != null)
                                        listener.onJobFailed();
                                } else {
                                    if (listener != null)
                                        listener.onJobFinished();
                                }

                            }
                    );
                },
                e -> {
                    Log.e("Consent", String.format("%s: %s",
                            e.getErrorCode(),
                            e.getMessage()));

                    if (listener != null)
                        listener.onJobFailed();
                    //called on consent info update failed
                });

    }


    /**
     * Continues after DataService succeeds. The task is ended if the app went to the background;
     * otherwise the indicator moves to step 2. A non-null but empty server list shows the service
     * dialog, with restart or a retry of loadAppData. Then one of four paths follows: ad VPN after
     * a tunnel was dropped for loading, reconnecting the last server when the ad VPN is not
     * allowed, ad VPN on a fresh start, or straight to consent and ads.
     */
    @Override
    public void onGetDataFromServerFinished() {
        if (MainApplication.isMinimized) {
            finishAffinity();
            return;
        }
        stepIndex++;
        setStepIndex();

        if (DataManager.Servers != null && DataManager.Servers.size() == 0) {

            showServiceDialog(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainApplication.restartApp(SplashActivity.this);

                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadAppData();
                }
            });
            return;
        }
        // Asks MainApplication whether the tunnel was dropped for data loading;
        // isAnotherVPNRunning calls MainApplication.onDisconnectedForDataLoading when it finds
        // V2Ray active.
        if (MainApplication.isDisconnectedForDataLoading()) {
            //connect to ad vpn
            if (MainApplication.isAdVpnAllowed()) {


                // Ad VPN path: initVpn loads the retry settings and registers the state receiver
                // before the first ad server is started, so its CONNECTED broadcast reaches
                // onConnected. With no ad servers, getNextServer returns null and no connection is
                // started.
                initVpn();
                Server serverToConnect = getNextServer(false);
                if (serverToConnect != null) {
                    connectedCalled = true;
                    // A tunnel still up is stopped first and the new config started 400 ms later,
                    // leaving the service time to shut down.
                    if (V2rayController.getConnectionState() == V2rayConstants.CONNECTION_STATES.CONNECTED) {

                        V2rayController.stopV2ray(MainApplication.instance.getApplicationContext());
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                V2rayController.startV2ray(MainApplication.instance.getApplicationContext(), getResources().getString(R.string.app_name), serverToConnect.getConfig(), Configs.getInstance().getBlockedApps());

                            }
                        }, 400);


                    } else {
                        V2rayController.startV2ray(MainApplication.instance.getApplicationContext(), getResources().getString(R.string.app_name), serverToConnect.getConfig(), Configs.getInstance().getBlockedApps());

                    }

                }
            } else {
                // Ad VPN not allowed: MainApplication reconnects the last used server, and both
                // outcomes continue into the same consent and ad chain.
                MainApplication.connectToLastServerForData(new OnFinishListener() {
                    @Override
                    public void onJobFinished() {
                        // Consent runs before ads only when enabled and a splash ad unit is
                        // configured. Every branch below then runs the same chain: initAds, after
                        // 1 s step 3, after another 1.5 s either the splash ad (plus the
                        // connecting ad when the Bcuni flag is on) or, with splash off, the
                        // optional connecting ad, step 4 and GoToMainPage.
                        if (Configs.getInstance().isBeforeConnectConsentEnabled() && Configs.getInstance().getSplash() != null && !Configs.getInstance().getSplash().isEmpty()) {
                            CheckConsent(new OnFinishListener() {
                                @Override
                                public void onJobFinished() {
                                    initAds();

                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {

                                            // Step 3: ads are initialised and the indicator
                                            // advances before any ad loads.
                                            stepIndex++;
                                            setStepIndex();
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // With the splash ad on, the step advances from
                                                    // LoadSplashAd's callbacks instead. With it off,
                                                    // step 4 is set here, which also posts GoToMainPage
                                                    // 500 ms later; the direct GoToMainPage call runs
                                                    // first, and the later one then finds the activity
                                                    // finishing and only calls finish again.
                                                    if (Configs.getInstance().isBeforeConnectSplashEnabled()) {
                                                        LoadSplashAd();
                                                        if (Configs.getInstance().isBeforeConnectBcuniEnabled())
                                                            LoadConnectingAd();
                                                    } else {
                                                        if (Configs.getInstance().isBeforeConnectBcuniEnabled())
                                                            LoadConnectingAd();
                                                        stepIndex++;
                                                        setStepIndex();
                                                        GoToMainPage();
                                                    }
                                                }
                                            }, 1500);
                                        }
                                    }, 1000);
                                }

                                // A consent failure does not block startup; ads are still
                                // initialised and the same timed chain runs.
                                @Override
                                public void onJobFailed() {
                                    initAds();
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {

                                            stepIndex++;
                                            setStepIndex();
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (Configs.getInstance().isBeforeConnectSplashEnabled()) {
                                                        LoadSplashAd();
                                                        if (Configs.getInstance().isBeforeConnectBcuniEnabled())
                                                            LoadConnectingAd();
                                                    } else {
                                                        if (Configs.getInstance().isBeforeConnectBcuniEnabled())
                                                            LoadConnectingAd();
                                                        stepIndex++;
                                                        setStepIndex();
                                                        GoToMainPage();
                                                    }
                                                }
                                            }, 1500);
                                        }
                                    }, 1000);                               }
                            });
                        } else {

                            // Without a consent step, the chain waits an extra 500 ms before
                            // initAds.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    initAds();

                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {

                                            stepIndex++;
                                            setStepIndex();
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (Configs.getInstance().isBeforeConnectSplashEnabled()) {
                                                        LoadSplashAd();
                                                        if (Configs.getInstance().isBeforeConnectBcuniEnabled())
                                                            LoadConnectingAd();
                                                    } else {
                                                        if (Configs.getInstance().isBeforeConnectBcuniEnabled())
                                                            LoadConnectingAd();
                                                        stepIndex++;
                                                        setStepIndex();
                                                        GoToMainPage();
                                                    }
                                                }
                                            }, 1500);
                                        }
                                    }, 1000);
                                }
                            }, 500);
                        }
                    }

                    @Override
                    public void onJobFailed() {
                        // If reconnecting the last server fails, startup still continues through
                        // the same consent and ad chain as on success.
                        if (Configs.getInstance().isBeforeConnectConsentEnabled() && Configs.getInstance().getSplash() != null && !Configs.getInstance().getSplash().isEmpty()) {

                            CheckConsent(new OnFinishListener() {
                                @Override
                                public void onJobFinished() {

                                    initAds();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    stepIndex++;
                                    setStepIndex();
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (Configs.getInstance().isBeforeConnectSplashEnabled()) {
                                                LoadSplashAd();
                                                if (Configs.getInstance().isBeforeConnectBcuniEnabled())
                                                    LoadConnectingAd();
                                            } else {
                                                if (Configs.getInstance().isBeforeConnectBcuniEnabled())
                                                    LoadConnectingAd();
                                                stepIndex++;
                                                setStepIndex();
                                                GoToMainPage();
                                            }
                                        }
                                    }, 1500);
                                }
                            }, 1000);                               }

                                // A consent failure here leads to the same chain as consent
                                // success.
                                @Override
                                public void onJobFailed() {
                                    initAds();

                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {

                                            stepIndex++;
                                            setStepIndex();
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (Configs.getInstance().isBeforeConnectSplashEnabled()) {
                                                        LoadSplashAd();
                                                        if (Configs.getInstance().isBeforeConnectBcuniEnabled())
                                                            LoadConnectingAd();
                                                    } else {
                                                        if (Configs.getInstance().isBeforeConnectBcuniEnabled())
                                                            LoadConnectingAd();
                                                        stepIndex++;
                                                        setStepIndex();
                                                        GoToMainPage();
                                                    }
                                                }
                                            }, 1500);
                                        }
                                    }, 1000);
                                }
                            });
                        } else {

                            // As in the success case, an extra 500 ms precedes initAds when no
                            // consent step runs.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    initAds();

                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {

                                            stepIndex++;
                                            setStepIndex();
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (Configs.getInstance().isBeforeConnectSplashEnabled()) {
                                                        LoadSplashAd();
                                                        if (Configs.getInstance().isBeforeConnectBcuniEnabled())
                                                            LoadConnectingAd();
                                                    } else {
                                                        if (Configs.getInstance().isBeforeConnectBcuniEnabled())
                                                            LoadConnectingAd();
                                                        stepIndex++;
                                                        setStepIndex();
                                                        GoToMainPage();
                                                    }
                                                }
                                            }, 1500);
                                        }
                                    }, 1000);
                                }
                            }, 500);
                        }                    }
                });
            }

        } else if (MainApplication.isAdVpnAllowed()) {

            // Fresh start with the ad VPN allowed: the same connection steps as the branch above,
            // and the flow continues from the receiver's CONNECTED broadcast through onConnected
            // and verification.
            initVpn();
            Server serverToConnect = getNextServer(false);
            if (serverToConnect != null) {
                connectedCalled = true;
                if (V2rayController.getConnectionState() == V2rayConstants.CONNECTION_STATES.CONNECTED) {

                    V2rayController.stopV2ray(MainApplication.instance.getApplicationContext());
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            V2rayController.startV2ray(MainApplication.instance.getApplicationContext(), getResources().getString(R.string.app_name), serverToConnect.getConfig(), Configs.getInstance().getBlockedApps());

                        }
                    }, 400);


                } else {
                    V2rayController.startV2ray(MainApplication.instance.getApplicationContext(), getResources().getString(R.string.app_name), serverToConnect.getConfig(), Configs.getInstance().getBlockedApps());

                }

            }
        } else {

            // Neither ad VPN branch applies: no tunnel is started, so the flow goes straight to
            // consent (if enabled with a splash unit) and the ad chain.
            if (Configs.getInstance().isBeforeConnectConsentEnabled() && Configs.getInstance().getSplash() != null && !Configs.getInstance().getSplash().isEmpty()) {

                CheckConsent(new OnFinishListener() {
                    @Override
                    public void onJobFinished() {

                        initAds();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                stepIndex++;
                                setStepIndex();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (Configs.getInstance().isBeforeConnectSplashEnabled()) {
                                            LoadSplashAd();
                                            if (Configs.getInstance().isBeforeConnectBcuniEnabled())
                                                LoadConnectingAd();
                                        } else {
                                            if (Configs.getInstance().isBeforeConnectBcuniEnabled())
                                                LoadConnectingAd();
                                            stepIndex++;
                                            setStepIndex();
                                            GoToMainPage();
                                        }
                                    }
                                }, 1500);
                            }
                        }, 1000);
                    }

                    // A failed consent step is not retried; ads are initialised and the chain
                    // continues.
                    @Override
                    public void onJobFailed() {
                        initAds();

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                stepIndex++;
                                setStepIndex();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (Configs.getInstance().isBeforeConnectSplashEnabled()) {
                                            LoadSplashAd();
                                            if (Configs.getInstance().isBeforeConnectBcuniEnabled())
                                                LoadConnectingAd();
                                        } else {
                                            if (Configs.getInstance().isBeforeConnectBcuniEnabled())
                                                LoadConnectingAd();
                                            stepIndex++;
                                            setStepIndex();
                                            GoToMainPage();
                                        }
                                    }
                                }, 1500);
                            }
                        }, 1000);
                    }
                });
            } else {

                // Here initAds runs at once, without the 500 ms wait used in the reconnect
                // branches.
                initAds();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        stepIndex++;
                        setStepIndex();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (Configs.getInstance().isBeforeConnectSplashEnabled()) {
                                    LoadSplashAd();
                                    if (Configs.getInstance().isBeforeConnectBcuniEnabled())
                                        LoadConnectingAd();
                                } else {
                                    if (Configs.getInstance().isBeforeConnectBcuniEnabled())
                                        LoadConnectingAd();
                                    stepIndex++;
                                    setStepIndex();
                                    GoToMainPage();
                                }
                            }
                        }, 1500);
                    }
                }, 1000);

            }
        }
    }


    /**
     * DataService failed. The dialog is the same for every errorCode and offers exit or a full
     * retry through loadData, which also reloads URL and IP location data.
     */
    @Override
    public void onGetDataFromServerFailed(int errorCode) {
        if (MainApplication.isMinimized) {

            finishAffinity();
            return;
        }
        showServiceDialog(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.exit(0);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
    }


    /**
     * Initialises the Mobile Ads SDK only when AdMob is enabled in config; the completion callback
     * only logs, and the ad loads elsewhere in this activity do not wait for it.
     */
    private void initAds() {
        if (Configs.getInstance().getAdmobEnabled()) {
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    Log.d("Admob", "Admob initiated successfully");
                }
            });
        }
    }

    /**
     * Copies the ad VPN retry, verification and timeout settings from config, then registers the
     * state receiver. On Android 13 and later it asks for the notification permission with request
     * code 101 if it is missing. Any exception is printed and swallowed, so a failed registration
     * does not stop the connection attempt that follows.
     */
    public void initVpn() {
        serverConnectTryCount = Configs.getInstance().getAdVpnServerRetryCount();
        checkTrafficRetryCount = Configs.getInstance().getCheckAdVpnTrafficRetryCount();
        shouldVerifyConnection = Configs.getInstance().getShouldVerifyAdVpnConnection();
        checkTrafficTimeout = Configs.getInstance().getCheckTrafficAdVpnTimeout();


        try {
            registerListener();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (ContextCompat.checkSelfPermission(MainApplication.instance,
                        Manifest.permission.POST_NOTIFICATIONS) !=
                        PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 101);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Creates and registers the receiver for V2Ray state broadcasts, at most once while the static
     * field is set. Registration uses RECEIVER_NOT_EXPORTED, so the broadcast is not accepted from
     * other apps.
     */
    public void registerListener() {
        if (v2rayBroadCastReceiver != null)
            return;
        v2rayBroadCastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // If the app went to the background and no ad is on screen, the tunnel is stopped
                // and the task ended before the broadcast is read.
                if (MainApplication.isMinimized) {
                    if (!MainApplication.isAdsShowing) {
                        if (V2rayController.getConnectionState() != V2rayConstants.CONNECTION_STATES.DISCONNECTED)
                            V2rayController.stopV2ray(getApplicationContext());
                        finishAffinity();
                        return;
                    }
                }
                try {
                    // Missing extras throw inside this try, and the catch drops the broadcast.
                    SplashActivity.Duration = intent.getExtras().getString("SERVICE_DURATION_EXTRA");
                    V2rayConstants.CONNECTION_STATES connection_state = (V2rayConstants.CONNECTION_STATES) intent.getExtras().getSerializable("CONNECTION_STATE_EXTRA");

                    // A state is handled when it differs from currentState, or when it is a
                    // repeated CONNECTED while connectedCalled is still false. Example:
                    // currentState CONNECTING and CONNECTED arrives, so onConnected runs; a second
                    // CONNECTED is then ignored. A null state also gets in, and the switch on it
                    // throws into the catch after connectedCalled is set.
                    if (connection_state != currentState || (connection_state == currentState && !connectedCalled && connection_state == V2rayConstants.CONNECTION_STATES.CONNECTED)) {
                        connectedCalled = true;
                        switch (connection_state) {
                            case CONNECTED:
                                currentState = V2rayConstants.CONNECTION_STATES.CONNECTED;

                                onConnected();
                                break;
                            case DISCONNECTED:
                                currentState = V2rayConstants.CONNECTION_STATES.DISCONNECTED;

                                onDisconnected();
                                break;

                            case CONNECTING:
                                currentState = V2rayConstants.CONNECTION_STATES.CONNECTING;

                                onConnecting();
                                break;
                            default:
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        ContextCompat.registerReceiver(this, v2rayBroadCastReceiver, new IntentFilter("V2RAY_SERVICE_STATICS_INTENT"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }


    /**
     * Verifies the tunnel with an HTTP GET on a background thread: the ad VPN verify URL when
     * MainApplication reports an ad server connection, otherwise the general one. Success goes on
     * to consent and onConnectionVerified; failure spends one attempt and retries while attempts
     * remain, otherwise it declares the server unreachable.
     */
    public void doHttpVerify() {
        new Thread(() -> {
            // The empty map becomes an empty JSON object sent with the request.
            Map<String, String> params = new HashMap();
            String url = Configs.getInstance().getVerfiyConnectionUrl();
            if (MainApplication.isConnectedToAdServer())
                url = Configs.getInstance().getVerifyAdVpnConnectionUrl();
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(com.android.volley.Request.Method.GET, url, new JSONObject(params), new com.android.volley.Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    runOnUiThread(() -> {
                        checkConsentAndConnectionVerified();
                    });
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    checkTrafficRetriesLeft--;
                    if (checkTrafficRetriesLeft > 0) {
                        // A retry goes back through verifyVpnConnection, which reads the verify
                        // method and the minimised state again.
                        new Handler(Looper.getMainLooper()).post(() -> verifyVpnConnection());
                    } else {
                        // Out of attempts for this server, so the failover in onServerNotReachable
                        // takes over.
                        runOnUiThread(() -> onServerNotReachable());
                    }
                }
            });
            // A separate queue per request is stopped as soon as its request finishes, so no queue
            // threads stay running.
            RequestQueue queue = Volley.newRequestQueue(this);
            queue.addRequestFinishedListener(request -> queue.stop());
            // Zero Volley retries with the configured timeout, so each attempt is exactly one
            // request and retries are counted only by checkTrafficRetriesLeft. Example: a 3000 ms
            // timeout and two attempts give at most about 6 seconds before the server is given up.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(checkTrafficTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(jsonObjectRequest);

        }).start();

    }

    /**
     * Called when the current ad server fails verification. It spends one of
     * serverConnectTryCount; at 0 it gives up, first reconnecting the user's last server when
     * startup had dropped one, then calling onConnectionCompletelyFailed after 1 s. Otherwise it
     * stops the tunnel, waits 500 ms and, once V2Ray reports DISCONNECTED, logs the failure and
     * starts the next ad server.
     */
    private void onServerNotReachable() {
        if (MainApplication.isMinimized) {
            finishAffinity();
            return;
        }
        serverConnectTryCount--;
        if (serverConnectTryCount == 0) {
            if (isDisconnectedForAdVpn && MainApplication.lastConnectedServer != null) {
                MainApplication.connectToLastServer();

                Executors.newSingleThreadExecutor().execute(() -> {

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    runOnUiThread(() -> {

                        onConnectionCompletelyFailed();

                    });

                });
            } else
                onConnectionCompletelyFailed();
        } else {

            // The stop is issued only when V2Ray is up, so the DISCONNECTED check 500 ms later can
            // move straight on to the next server.
            if (V2rayController.getConnectionState() != V2rayConstants.CONNECTION_STATES.DISCONNECTED)
                V2rayController.stopV2ray(getApplicationContext());

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (V2rayController.getConnectionState() == V2rayConstants.CONNECTION_STATES.DISCONNECTED) {
                        // The failed-connection log and the switch to the next server are chained,
                        // but both log outcomes continue the same way, so failover does not depend
                        // on the log being delivered. Example: 3 ad servers with a try count of 3
                        // go through servers 0, 1 and 2, and the third failure reaches 0 instead.
                        RemoteLogger.getInstance(SplashActivity.this).logFailedConnection(DataManager.GetSelectedCServer(), new LogListener() {
                            @Override
                            public void onLogFinished() {
                                Log.d("Logger", "failed connection log sent successfully");
                                // getNextServer(true) returns null past the last ad server; with 2
                                // servers and a try count of 3, the second failure already runs
                                // out of servers and ends the attempt.
                                Server server = getNextServer(true);
                                if (server != null) {
                                    // A server without a config stops the failover with the
                                    // service dialog, offering exit or restart.
                                    final String config = server.getConfig();
                                    if (config != null) {

                                        V2rayController.startV2ray(MainApplication.instance.getApplicationContext(), getResources().getString(R.string.app_name), config, Configs.getInstance().getBlockedApps());
                                    } else {
                                        Log.e("Config", "SplashActivity->onServerNotReachable config is null");

                                        showServiceDialog(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                System.exit(0);
                                            }
                                        }, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                MainApplication.restartApp(SplashActivity.this);
                                            }
                                        });
                                    }
                                } else
                                    onConnectionCompletelyFailed();


                            }

                            @Override
                            public void onLogError(Exception exception) {
                                Log.d("Logger", "Error sending failed connection log" + exception.getMessage());

                                Server server = getNextServer(true);
                                if (server != null) {
                                    final String config = server.getConfig();
                                    if (config != null) {

                                        V2rayController.startV2ray(MainApplication.instance.getApplicationContext(), getResources().getString(R.string.app_name), config, Configs.getInstance().getBlockedApps());
                                    } else {
                                        Log.e("Config", "SplashActivity->onServerNotReachable config is null");

                                        showServiceDialog(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                System.exit(0);
                                            }
                                        }, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                MainApplication.restartApp(SplashActivity.this);
                                            }
                                        });
                                    }
                                } else
                                    onConnectionCompletelyFailed();
                            }
                        });
                    }
                }
            }, 500);
        }
    }


    /**
     * Returns the ad server at index, advancing index first when goNext is true; past the end it
     * sets Server.allow to true and returns null. A returned server becomes DataManager.Server_ID
     * and resets checkTrafficRetriesLeft to the per-server budget. Example with two servers from
     * index 0: false gives server 0, true gives server 1, and true again makes index 2 and returns
     * null.
     */
    public Server getNextServer(boolean goNext) {
        if (DataManager.getAdServers().size() > 0) {
            if (goNext)
                index++;
            if (index > DataManager.getAdServers().size() - 1) {
                Server.allow = true;
                return null;
            }
            Server server = DataManager.getAdServers().get(index);
            // A null entry in the list returns null without changing Server_ID or the retry
            // budget.
            if (server == null)
                return null;
            DataManager.Server_ID = server.getId();

            Log.e("Tester", "getNextServer(" + goNext + ") + ip : " + server.getIp() + " - port : " + server.getPort());
            checkTrafficRetriesLeft = checkTrafficRetryCount;
            return server;
        } else if (DataManager.getAdServers().size() == 0)
            return null;
        else
            return DataManager.getAdServers().get(0);
    }

    /**
     * Picks the check from config, using the ad server setting while connected to an ad server and
     * the VPN server setting otherwise: 2 is a V2Ray delay ping, 1 an interstitial load, and any
     * other value the HTTP request. Each check reports success to
     * checkConsentAndConnectionVerified and failure through the shared retry counter.
     */
    private void verifyVpnConnection() {
        if (MainApplication.isMinimized) {

            // A backgrounded app stops the tunnel and ends the task instead of verifying;
            // doAdmobVerify and doPingVerify open with the same guard since retries enter them
            // again.
            V2rayController.stopV2ray(getApplicationContext());
            finishAffinity();
            return;
        }
        int verifyingMethod;
        if (MainApplication.isConnectedToAdServer())
            verifyingMethod = Configs.getInstance().getAdServerVerifyMethod();
        else
            verifyingMethod = Configs.getInstance().getVPNServerVerifyMethod();

        switch (verifyingMethod) {
//            Ping
            case 2:
                doPingVerify();
                break;
            case 1:
               doAdmobVerify();
                break;
            default:
//                default is http request
                doHttpVerify();
        }
    }

    /**
     * Treats a successful interstitial load for the splash unit as proof that ad traffic passes
     * through the tunnel. A failed load spends one attempt, as in the other checks.
     */
    public void doAdmobVerify() {
        if (MainApplication.isMinimized) {

            V2rayController.stopV2ray(getApplicationContext());
            finishAffinity();
            return;
        }
        InterstitialAd.load(this, Configs.getInstance().getSplash(), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                checkConsentAndConnectionVerified();
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                checkTrafficRetriesLeft--;
                if (checkTrafficRetriesLeft > 0) {
                    verifyVpnConnection();
                } else {
                    onServerNotReachable();
                }
            }
        });
    }

    /**
     * Asks V2Ray for the connected server's delay after a 50 ms pause; a result of -1 counts as a
     * failed attempt and any other value as success.
     */
    public void doPingVerify() {
        if (MainApplication.isMinimized) {

            V2rayController.stopV2ray(getApplicationContext());
            finishAffinity();
            return;
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                V2rayController.getConnectedV2rayServerDelay(SplashActivity.this, new LatencyDelayListener() {
                    @Override
                    public void OnResultReady(long result) {
                        if (result == -1) {

                            checkTrafficRetriesLeft--;
                            if (checkTrafficRetriesLeft > 0) {
                                verifyVpnConnection();
                            } else {
                                onServerNotReachable();
                            }

                        } else {
                            checkConsentAndConnectionVerified();
                        }
                    }
                });
            }
        },50);
    }

    /**
     * Handles the CONNECTED broadcast: MainApplication is told an ad server is up, then after 200
     * ms off the UI thread the connection is verified if config asks for it, or taken as verified.
     * A backgrounded app stops the tunnel and ends the task instead.
     */
    private void onConnected() {
        MainApplication.onConnectedToAdServer();
        Executors.newSingleThreadExecutor().execute(() -> {

            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            runOnUiThread(() -> {
                if (!MainApplication.isMinimized) {
                    if (Configs.getInstance().getShouldVerifyAdVpnConnection()) {
                        verifyVpnConnection();
                    } else {
                        checkConsentAndConnectionVerified();
                    }
                } else {
                    V2rayController.stopV2ray(getApplicationContext());
                    finishAffinity();
                }
            });

        });
    }

    /**
     * Runs the consent flow first when enabled, but both outcomes continue to
     * onConnectionVerified, so consent errors never block startup.
     */
    private void checkConsentAndConnectionVerified() {
        if (Configs.getInstance().isBeforeConnectConsentEnabled()) {
            CheckConsent(new OnFinishListener() {
                @Override
                public void onJobFinished() {
                    onConnectionVerified();
                }

                @Override
                public void onJobFailed() {
                    onConnectionVerified();
                }
            });

        } else {
            onConnectionVerified();
        }
    }

    //    When server vpn connection is verified
    private void onConnectionVerified() {
        if (MainApplication.isMinimized) {

            V2rayController.stopV2ray(getApplicationContext());
            finishAffinity();
            return;
        }

        // Only the path where isAnotherVPNRunning found this app's own tunnel up reports to
        // MainApplication here.
        if (isDisconnectedForAdVpn) {
            MainApplication.onConnectedToAdServerForDisconnecting();
        }

        // The guard keeps a later verification from repeating the ad steps once stepIndex has
        // reached 5. Example: verifying at step 2 moves to 3 and loads both ads; the splash ad's
        // dismiss, failure or timeout then moves to 4 and on to MainActivity. Unlike the chain
        // used without the ad VPN, these loads are not gated by the before-connect flags.
        if (stepIndex < STEP_COUNT + 1) {
            initAds();
            stepIndex++;
            setStepIndex();
            LoadSplashAd();
            LoadConnectingAd();
        }

        // The success log is sent 100 ms later, and its outcome is only written to the log.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                RemoteLogger.getInstance(SplashActivity.this).logSuccessfulConnection(DataManager.GetSelectedCServer(), new LogListener() {
                    @Override
                    public void onLogFinished() {
                        Log.d("Logger", "Successful connection log sent");
                    }

                    @Override
                    public void onLogError(Exception exception) {
                        Log.d("Logger", "Error sending connection log : " + exception);
                    }
                });
            }
        }, 100);
    }


    /**
     * Preloads the interstitial for the Bcunit ad unit into AdManager.bcAd, or sets AdManager.bcAd
     * to null on failure, reporting either event to RemoteLogger. A null or empty unit skips the
     * request and leaves AdManager.bcAd as it was.
     */
    private void LoadConnectingAd() {
        String bcunit = Configs.getInstance().getBcunit();
        if (bcunit != null && !bcunit.isEmpty()) {
            InterstitialAd.load(SplashActivity.this, bcunit, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd mInterstitialAd) {
                    AdManager.bcAd = mInterstitialAd;
                    RemoteLogger.getInstance(MainApplication.lastLaunchedActivity).logAdLoaded(DataManager.GetSelectedCServer(), bcunit, new LogListener() {
                        @Override
                        public void onLogFinished() {
                            Log.d("Logger", "Successful Connecting Ad loaded event sent");
                        }

                        @Override
                        public void onLogError(Exception exception) {
                            Log.d("Logger", "Error sending Connecting Ad loaded event");
                        }
                    });
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    AdManager.bcAd = null;
                    RemoteLogger.getInstance(MainApplication.lastLaunchedActivity).logAdFailed(DataManager.GetSelectedCServer(), bcunit, loadAdError, new LogListener() {
                        @Override
                        public void onLogFinished() {
                            Log.d("Logger", "Successful Ad Connecting ad failed event sent");
                        }

                        @Override
                        public void onLogError(Exception exception) {
                            Log.d("Logger", "Error sending Connecting Ad failed event");

                        }
                    });
                }
            });

        }
    }

    /**
     * Loads the splash interstitial against the configured timeout and advances the indicator in
     * each outcome: at once with no unit, on a timeout, on a failed load, or after the shown ad is
     * dismissed. A timer posted for adTimeOut ms logs a timeout and advances if no ad has arrived;
     * an ad that arrives cancels the timer and is shown only if it came within the timeout.
     * Example: adTimeOut 5000 and a load after 3200 ms shows the ad.
     */
    private void LoadSplashAd() {
        if (MainApplication.isMinimized) {
            if (V2rayController.getConnectionState() != V2rayConstants.CONNECTION_STATES.DISCONNECTED)
                V2rayController.stopV2ray(getApplicationContext());
            finishAffinity();
            return;
        }
        String splashAdUnit = Configs.getInstance().getSplash();
        // With no splash unit configured the flow moves straight to the next step, which from step
        // 3 means navigation.
        if (splashAdUnit == null || splashAdUnit.isEmpty()) {
            stepIndex++;
            setStepIndex();
        } else {
            AdRequest adRequest = new AdRequest.Builder().build();

            splashStartTime = new Date().getTime();
            int adTimeOut = Configs.getInstance().getAdTimeOut();
            Log.e("Tester", "Ad timeout : " + adTimeOut);
            splashAdTimeoutHandler = new Handler(Looper.getMainLooper());
            splashAdTimeoutRunnable = () -> {
                long loadingDuration = new Date().getTime() - splashStartTime;
                // Both conditions must hold: no ad stored yet, and at least adTimeOut ms since the
                // request.
                if (mAd == null && loadingDuration >= adTimeOut) {

                    // Handle the ad load timeout
                    Log.d("SplashAd", "Splash Ad timed out.");
                    RemoteLogger.getInstance(MainApplication.lastLaunchedActivity).logAdTimeout(DataManager.GetSelectedCServer(), splashAdUnit, new LogListener() {
                        @Override
                        public void onLogFinished() {
                            Log.d("Logger", "Successful Splash Ad timeout event sent");
                        }

                        @Override
                        public void onLogError(Exception exception) {
                            Log.d("Logger", "Error sending Splash Ad timeout event");
                        }
                    });
                    stepIndex++;
                    setStepIndex();

                }
            };
            splashAdTimeoutHandler.postDelayed(splashAdTimeoutRunnable, adTimeOut);
            InterstitialAd.load(this, splashAdUnit, adRequest,
                    new InterstitialAdLoadCallback() {

                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                            // Ad loaded successfully

                            if (MainApplication.isMinimized) {
                                if (V2rayController.getConnectionState() != V2rayConstants.CONNECTION_STATES.DISCONNECTED)
                                    V2rayController.stopV2ray(getApplicationContext());
                                finishAffinity();
                                return;
                            }
                            mAd = interstitialAd;
                            long loadingDuration = new Date().getTime() - splashStartTime;

                            // An ad that arrives cancels the pending timer; loadingDuration
                            // decides whether it is still in time, measured against the config
                            // value read again here.
                            splashAdTimeoutHandler.removeCallbacks(splashAdTimeoutRunnable);

                            // Loaded within the limit: the load is logged and the ad shown at
                            // once.
                            if (loadingDuration <= Configs.getInstance().getAdTimeOut()) {


                                RemoteLogger.getInstance(MainApplication.lastLaunchedActivity).logAdLoaded(DataManager.GetSelectedCServer(), splashAdUnit, new LogListener() {
                                    @Override
                                    public void onLogFinished() {
                                        Log.d("Logger", "Successful Splash Ad loaded event sent");
                                    }

                                    @Override
                                    public void onLogError(Exception exception) {
                                        Log.d("Logger", "Error sending Splash Ad loaded event");
                                    }
                                });
                                ShowSplashAd();
                            } else {
                                // Handle the ad load timeout
                                RemoteLogger.getInstance(MainApplication.lastLaunchedActivity).logAdTimeout(DataManager.GetSelectedCServer(), splashAdUnit, new LogListener() {
                                    @Override
                                    public void onLogFinished() {
                                        Log.d("Logger", "Successful Splash Ad timeout event sent");
                                    }

                                    @Override
                                    public void onLogError(Exception exception) {
                                        Log.d("Logger", "Error sending Splash Ad timeout event");
                                    }
                                });
                                stepIndex++;
                                setStepIndex();

                            }

                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            if (MainApplication.isMinimized) {
                                if (V2rayController.getConnectionState() != V2rayConstants.CONNECTION_STATES.DISCONNECTED)
                                    V2rayController.stopV2ray(getApplicationContext());
                                finishAffinity();
                                return;
                            }


                            // A failed load also cancels the timer and advances one step after
                            // logging, so the flow does not wait for the timeout.
                            splashAdTimeoutHandler.removeCallbacks(splashAdTimeoutRunnable);
                            // Handle ad load failure

                            RemoteLogger.getInstance(MainApplication.lastLaunchedActivity).logAdFailed(DataManager.GetSelectedCServer(), splashAdUnit, loadAdError, new LogListener() {
                                @Override
                                public void onLogFinished() {
                                    Log.d("Logger", "Successful Splash Ad failed event sent");
                                }

                                @Override
                                public void onLogError(Exception exception) {

                                    Log.d("Logger", "Error sending Splash Ad failed event : " + exception);
                                }
                            });
                            stepIndex++;
                            setStepIndex();

                        }
                    });

            // Log ad request event
            RemoteLogger.getInstance(MainApplication.lastLaunchedActivity).logAdRequested(DataManager.GetSelectedCServer(), splashAdUnit, new LogListener() {
                @Override
                public void onLogFinished() {
                    Log.d("Logger", "Successful Splash Ad requested event sent");
                }

                @Override
                public void onLogError(Exception exception) {
                    Log.d("Logger", "Error sending Splash Ad requested event");

                }
            });        }

    }

    /**
     * Shows the stored splash ad full screen. Before showing, the status bar turns black and
     * MainApplication.onBeforeShowingAd is called; the dismiss callback restores color_main_2 and
     * advances the step, which from step 3 reaches 4 and leaves for MainActivity. The impression
     * callback logs the shown event with the splash unit from config.
     */
    public void ShowSplashAd() {
        if (MainApplication.isMinimized) {
            if (V2rayController.getConnectionState() != V2rayConstants.CONNECTION_STATES.DISCONNECTED)
                V2rayController.stopV2ray(getApplicationContext());
            finishAffinity();
            return;
        }

        // Nothing to show when no ad was stored or it has already been cleared.
        if (mAd == null) return;

        mAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {

                runOnUiThread(()->{

                // Called when fullscreen content is dismissed.
                // Make sure to set your reference to null so you don't
                // show it a second time.
                mAd = null;
                Window window = SplashActivity.this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(getResources().getColor(R.color.color_main_2));

                stepIndex++;
                setStepIndex();

                });
            }

            @Override
            public void onAdImpression() {
                // mAd is cleared on impression as well as on dismiss, so a later ShowSplashAd call
                // returns early instead of showing the same ad again.
                mAd = null;
                RemoteLogger.getInstance(MainApplication.lastLaunchedActivity).logAdShowed(DataManager.GetSelectedCServer(), Configs.getInstance().getSplash(), new LogListener() {
                    @Override
                    public void onLogFinished() {
                        Log.d("Logger", "Successful Splash Ad shown event sent");
                    }

                    @Override
                    public void onLogError(Exception exception) {
                        Log.d("Logger", "Error sending Splash Ad shown event");

                    }
                });
            }

            @Override
            public void onAdShowedFullScreenContent() {
            }

            @Override
            public void onAdClicked() {

            }
        });

        // The window changes and the show are posted together through runOnUiThread, so the status
        // bar is black when the ad appears.
        runOnUiThread(() -> {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(this.getResources().getColor(R.color.black));

            MainApplication.onBeforeShowingAd();
            mAd.show(this);
        });


    }

    /**
     * CONNECTING broadcasts only update currentState in the receiver; nothing else happens here.
     */
    private void onConnecting() {
    }

    //    When server vpn connection is completely failed
    private void onConnectionCompletelyFailed() {

        // Ends the ad VPN attempt: a backgrounded app just ends the task; otherwise the tunnel is
        // stopped and, while stepIndex is below 5, the same timed ad chain used without the ad VPN
        // runs. Example from step 2: after 1 s step 3, then after 1.5 s more the splash ad or,
        // with it off, step 4 and MainActivity.
        if (MainApplication.isMinimized) {
            finishAffinity();
            return;
        }

        V2rayController.stopV2ray(MainApplication.instance.getApplicationContext());
        if (stepIndex < STEP_COUNT + 1) {
            initAds();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    stepIndex++;
                    setStepIndex();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (Configs.getInstance().isBeforeConnectSplashEnabled()) {
                                LoadSplashAd();
                                if (Configs.getInstance().isBeforeConnectBcuniEnabled())
                                    LoadConnectingAd();
                            } else {
                                if (Configs.getInstance().isBeforeConnectBcuniEnabled())
                                    LoadConnectingAd();
                                stepIndex++;
                                setStepIndex();
                                GoToMainPage();
                            }
                        }
                    }, 1500);
                }
            }, 1000);
        }

    }

    /**
     * DISCONNECTED broadcasts only update currentState in the receiver.
     */
    private void onDisconnected() {
    }

    /**
     * Unregisters the state receiver and clears the static field so a later registerListener
     * starts fresh. Errors from unregistering are ignored, such as the exception thrown when the
     * receiver is no longer registered.
     */
    private void Destroy() {
        if (v2rayBroadCastReceiver != null) {
            try {
                this.unregisterReceiver(v2rayBroadCastReceiver);
                v2rayBroadCastReceiver = null;
            } catch (Exception e) {
            }

        }
    }

    /**
     * Waits 100 ms off the UI thread, then on it unregisters the receiver, opens MainActivity and
     * finishes this activity. When the app is in the background or this activity is already
     * finishing, it only finishes, so repeated calls open MainActivity once.
     */
    private void GoToMainPage() {
        Executors.newSingleThreadExecutor().execute(() -> {

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            runOnUiThread(() -> {


                if (!MainApplication.isMinimized && !isFinishing()) {
                    Destroy();
                    startActivity(new Intent(getApplicationContext(), MainActivity.class));
                    finish();
                } else {
                    finish();
                }
            });

        });
    }

    /**
     * Unregisters the receiver on every destroy, including exits that never reach GoToMainPage.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Destroy();
    }

}
