/*
 * Runs the main VPN screen. Taps on the connect button start or stop a V2Ray tunnel through
 * V2rayController, and the activity walks the server list until one server passes verification.
 * Progress arrives as broadcasts from the VPN service: the receiver maps them to onConnected and
 * onDisconnected, and onConnected runs a verification method chosen by config, then consent, then
 * an after-connect interstitial before the screen shows connected. Disconnecting and picking a pro
 * server each go through their own interstitial, raced against a timeout handler so the flow
 * continues if the ad is slow or fails. Shared state includes connectionState for the screen,
 * currentState for the last library state seen, and index/globalindex as the server cursor. When
 * the app is minimized, many callbacks finish the task, often stopping the tunnel first, instead
 * of updating the UI.
 */
package com.valtavo.euvpn.ui.main;

import static com.valtavo.euvpn.utils.ConnectionState.CONNECTING;
import static com.valtavo.euvpn.utils.ConnectionState.NOT_CONNECTED;
import static dev.dev7.lib.v2ray.utils.V2rayConstants.CONNECTION_STATES.DISCONNECTED;

import android.Manifest;
import android.annotation.SuppressLint;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.valtavo.euvpn.R;
import com.valtavo.euvpn.data.models.Server;
import com.valtavo.euvpn.databinding.ActivityMainBinding;
import com.valtavo.euvpn.interfaces.LogListener;
import com.valtavo.euvpn.interfaces.OnFinishListener;
import com.valtavo.euvpn.ui.base.ProgressDialog;
import com.valtavo.euvpn.ui.base.QuestionDialog;
import com.valtavo.euvpn.ui.contact_us.ContactUsActivity;
import com.valtavo.euvpn.ui.servers.ServersSheet;
import com.valtavo.euvpn.ui.splash.SplashDialog;
import com.valtavo.euvpn.utils.AdManager;
import com.valtavo.euvpn.utils.AnimationsHelper;
import com.valtavo.euvpn.utils.Configs;
import com.valtavo.euvpn.utils.ConnectionState;
import com.valtavo.euvpn.utils.DataManager;
import com.valtavo.euvpn.utils.DataService;
import com.valtavo.euvpn.utils.IPLocationHelper;
import com.valtavo.euvpn.utils.MainApplication;
import com.valtavo.euvpn.utils.NetworkVerifier;
import com.valtavo.euvpn.utils.RateDialogHelper;
import com.valtavo.euvpn.utils.RemoteLogger;
import com.valtavo.euvpn.utils.ShareDialogHelper;
import com.valtavo.euvpn.utils.UpdateHelper;

import dev.dev7.lib.v2ray.V2rayController;
import dev.dev7.lib.v2ray.interfaces.LatencyDelayListener;
import dev.dev7.lib.v2ray.utils.V2rayConstants;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most methods touch binding views, so they must run on the main thread; that is why work started
 * on background threads or in library callbacks is posted back with runOnUiThread before updating
 * the screen.
 */
public class MainActivity extends AppCompatActivity {
    private ActivityMainBinding binding;
    private ConsentInformation consentInformation;
    /**
     * The screen's own state, kept apart from currentState, which mirrors the library. The connect
     * button branches on this value. It becomes CONNECTED only after verification, and after the
     * after-connect ad when one is configured, not when the tunnel first reports CONNECTED.
     */
    private ConnectionState connectionState = ConnectionState.NOT_CONNECTED;
    /**
     * imgConnectRA spins the connect button only while connecting. smallWheelRA runs for the whole
     * life of the activity, and each state changes only its duration.
     */
    private ObjectAnimator imgConnectRA , bigWheelRA , smallWheelRA;
    /**
     * Holds the one-shot force-disconnect timer posted by startForceDisconnect;
     * stopDisconnectionCheck clears every callback on it, which ends that timer.
     */
    private final Handler timerHandler = new Handler(Looper.getMainLooper());
    private Runnable disconnectionCheckRunnable;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread. The self-rescheduling disconnection check therefore always runs its
     * scheduling on the main thread.
     */
    private final Handler disconnectionCheckHandler = new Handler();
    /**
     * verifyingDialog is replaced by a new ProgressDialog in several flows (pro server, disconnect
     * ad, after-connect ad). Every dismiss call targets whichever instance was assigned last.
     */
    private ProgressDialog verifyingDialog , disconnectingDialog;
    private ServersSheet serversSheet;
    private final AnimationsHelper animationsHelper = new AnimationsHelper();
    private TranslateAnimation lightEffectAnimation;
    /**
     * Last server picked in the servers sheet; the rewarded-ad callbacks read this field when the
     * ad finishes, times out or fails, to apply the selection.
     */
    private Server server;
    /**
     * Created when an after-connect or disconnect ad load begins and set back to null once shown;
     * the null checks in timeout and load callbacks use this to tell whether the outcome was
     * already handled.
     */
    ConnectionResultDialog dialogConnect , dialogDisconnect;
    /**
     * Set when the user cancels a connection in progress; verification, reachability and verified
     * callbacks check it and stop, so a late result cannot revive a cancelled attempt.
     */
    boolean canceled = false;
    private int currentRetryCount = 0;

    /**
     * Offers to request VPN consent: the top button closes the dialog and launches the system
     * consent screen, the bottom button only closes it. Connecting resumes in onPermissionGranted.
     */
    private void showOtherVpnDialog(){
        new SplashDialog(MainActivity.this)
        {
            @Override
            protected void onTopButtonClick(Dialog dialog) {
                dialog.dismiss();
                grantPermission();
            }

            @Override
            protected void onBottomButtonClick(Dialog dialog) {
                dialog.dismiss();
            }
        }.show();
    }
    private boolean hasPermission() {
        // VpnService.prepare returns null once the user has already granted this app VPN consent,
        // so a null result means no dialog is needed.
        return VpnService.prepare(getApplicationContext()) == null;
    }
    /**
     * Registered as a field initializer so registration happens before the activity starts, as the
     * Activity Result API requires. RESULT_OK from the system consent screen means the user
     * approved.
     */
    ActivityResultLauncher<Intent> activityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> onPermissionGranted(result.getResultCode() == RESULT_OK));


    /**
     * Returns true when a consent screen was launched and false when consent already exists, in
     * which case nothing is shown.
     */
    private boolean grantPermission() {
        Intent intent = VpnService.prepare(getApplicationContext());
        if (intent != null) {
            activityResultLauncher.launch(intent);
        }
        return intent != null;
    }

    /**
     * Connects straight away after consent, but only if the screen is still NOT_CONNECTED and the
     * server list is non-empty. getNextServer(false) uses the current index, so the attempt starts
     * from the server chosen at tap time.
     */
    private void onPermissionGranted(boolean granted) {
        Toast.makeText(this, getResources().getString(granted ? R.string.permission_granted
                : R.string.permission_not_granted), Toast.LENGTH_SHORT).show();
        if (granted && connectionState == NOT_CONNECTED && DataManager.getVPNServers().size() > 0) {
            // Connect to Server
            initVpn();
            // initVpn runs first so the library is initialised and the state receiver is
            // registered before startV2ray begins sending broadcasts.
            V2rayController.startV2ray(MainApplication.instance.getApplicationContext(), getResources().getString(R.string.app_name), getNextServer(false).getConfig(), null);
        }
    }
    private void LoadConnectingAd(){
        String bcunit = Configs.getInstance().getBcunit();
        if(bcunit == null || bcunit.isEmpty())
            return;
        AdRequest adRequest = new AdRequest.Builder().build();
        new Thread((() -> {
            InterstitialAd.load(MainActivity.this , bcunit , adRequest , new InterstitialAdLoadCallback(){
                @Override
                public void onAdLoaded(@NonNull InterstitialAd ad){
                    runOnUiThread(() -> {
                        AdManager.bcAd = ad ;
                        ShowConnectingAd();
                    });
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError adError){
                    runOnUiThread(() -> {
                        AdManager.bcAd = null ;
                        connectingState(false);
                        connectionState = CONNECTING;
                    });
                }
            });
        })).start();
    }
    /**
     * Shows a before-connect interstitial that was already loaded into AdManager.bcAd. Dismissing
     * it starts connectingState(false) from the current index. When minimized or with no ad
     * loaded, nothing happens.
     */
    public void ShowConnectingAd(){
        if(MainApplication.isMinimized)
            return ;
        if(AdManager.bcAd != null){
            AdManager.bcAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    runOnUiThread(() -> {
                        AdManager.bcAd = null ;
                        connectingState(false);
                        connectionState = CONNECTING ;
                    });
                }

                @Override
                public void onAdImpression() {
                    // Cleared on impression so the same ad object is never shown twice; the shown
                    // event is logged against the selected server and the configured ad unit.
                    AdManager.bcAd = null ;
                    RemoteLogger.getInstance(MainActivity.this).logAdShowed(DataManager.GetSelectedCServer(), Configs.getInstance().getBcunit(), new LogListener() {
                        @Override
                        public void onLogFinished() {
                            Log.d("Logger", "Successful Connecting Ad shown event sent");
                        }

                        @Override
                        public void onLogError(Exception error) {
                            Log.d("Logger", "Error sending Connecting Ad shown event");
                        }
                    });
                }

                @Override
                public void onAdClicked() {
                }

                @Override
                public void onAdShowedFullScreenContent() {
                }
            });
            // Showing is posted to the UI thread; MainApplication.onBeforeShowingAd is called
            // immediately before show.
            runOnUiThread(() -> {
                MainApplication.onBeforeShowingAd();
                AdManager.bcAd.show(MainActivity.this);
            });
        }
    }
    /**
     * acUnitStartTime marks when the after-connect load began; the handler and runnable implement
     * its timeout. A new handler and runnable are created on every load.
     */
    private long acUnitStartTime;
    private Handler acUnitAdTimeoutHandler;
    private Runnable acUnitAdTimeoutRunnable;
    /**
     * Races an after-connect interstitial load against adTimeOut milliseconds; whichever side wins
     * calls OnAcUnitDismissed. Example with adTimeOut 5000: a load finishing at 3000 ms cancels
     * the timeout and shows the ad; a load finishing at 6000 ms finds that the timeout already ran
     * at 5000 ms, and nothing more happens.
     */
    private void LoadAcUnitAd(){
        // In the background the tunnel is stopped and the task finished instead of loading an ad.
        // If the activity is already finishing, the method falls through and keeps going.
        if(MainApplication.isMinimized){
            if(!isFinishing()){
                if(V2rayController.getConnectionState() != DISCONNECTED){
                    V2rayController.stopV2ray(getApplicationContext());
                }
                finishAffinity();
                return;
            }
        }
        String acunit = Configs.getInstance().getAcunit();
        // With no unit configured the method just returns. onConnectionVerified only calls it when
        // the unit is non-empty, so this path is not reached from there.
        if(acunit == null || acunit.isEmpty())
            return;
        AdRequest adRequest = new AdRequest.Builder().build();
        // Start the timer when loading the ad
        acUnitStartTime = new Date().getTime();
        int adTimeOut = Configs.getInstance().getAdTimeOut();
        // Use the Looper from the MainThread to ensure Handler is on the main thread
        acUnitAdTimeoutHandler = new Handler(Looper.getMainLooper());
        // The runnable recomputes the elapsed time when it fires. A non-null dialogConnect means
        // the load callback has not handled the outcome yet; OnAcUnitDismissed then nulls it, so a
        // later load result is ignored.
        acUnitAdTimeoutRunnable = ()->{
            long elapsedTime = new Date().getTime() - acUnitStartTime;

            // If the ad loading takes more than the timeout value and the dialog exists, continue without the ad
            if (dialogConnect != null && elapsedTime >= adTimeOut) {
                Log.d("AcUnitAd" , "Ac Unit Ad timed out.");
                RemoteLogger.getInstance(MainApplication.lastLaunchedActivity).logAdTimeout(DataManager.GetSelectedCServer(), acunit, new LogListener() {
                    @Override
                    public void onLogFinished() {
                        Log.d("Logger", "Successful After Connect Ad timeout event sent");
                    }

                    @Override
                    public void onLogError(Exception error) {
                        Log.d("Logger", "Error sending After Connect Ad timeout event");
                    }
                });
                if (dialogConnect != null) {
                    OnAcUnitDismissed();
                }
            }
        };
        // Posted before the load starts so that a load that never calls back still cannot hold the
        // connect flow past adTimeOut.
        acUnitAdTimeoutHandler.postDelayed(acUnitAdTimeoutRunnable , adTimeOut);
        // Created here and shown (then nulled) by OnAcUnitDismissed, which ties the result dialog
        // to this particular ad attempt.
        dialogConnect = new ConnectionResultDialog(this, true);

        InterstitialAd.load(this, acunit, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd ad) {
                if(MainApplication.isMinimized){
                    if(!isFinishing()){
                        if(V2rayController.getConnectionState() != DISCONNECTED){
                            V2rayController.stopV2ray(getApplicationContext());
                        }
                        finishAffinity();
                        return;
                    }
                }
                AdManager.acAd = ad ;
                long elapsedTime = new Date().getTime() - acUnitStartTime;
                // The timeout is cancelled before the elapsed check so it cannot fire a second
                // time after the load result has been handled here.
                acUnitAdTimeoutHandler.removeCallbacks(acUnitAdTimeoutRunnable);
                // Re-reads the timeout from config. If the load finished late, the timeout
                // runnable has normally already completed the flow and nulled dialogConnect, so
                // the ad is dropped without calling OnAcUnitDismissed again.
                if (elapsedTime > Configs.getInstance().getAdTimeOut()) {
                    // Ad loading took longer than the timeout value, continue without the ad
                    if (dialogConnect != null) {
                        OnAcUnitDismissed();
                    }
                    return;
                }
                RemoteLogger.getInstance(MainApplication.lastLaunchedActivity).logAdLoaded(DataManager.GetSelectedCServer(), acunit, new LogListener() {
                    @Override
                    public void onLogFinished() {
                        Log.d("Logger", "Successful After Connect Ad loaded event sent");
                    }

                    @Override
                    public void onLogError(Exception error) {
                        Log.d("Logger", "Error sending After Connect Ad loaded event");
                    }
                });
                // Only loads that beat the timeout reach this point; the ad is logged as loaded
                // and shown at once.
                ShowAcUnitAd();
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                // A failed load clears any stale ad, cancels the timeout and completes the connect
                // flow without an ad, provided the dialog shows that nothing handled it yet.
                AdManager.acAd = null;
                if(MainApplication.isMinimized){
                    if(!isFinishing()){
                        if(V2rayController.getConnectionState() != DISCONNECTED){
                            V2rayController.stopV2ray(getApplicationContext());
                        }
                        finishAffinity();
                        return;
                    }
                }
                acUnitAdTimeoutHandler.removeCallbacks(acUnitAdTimeoutRunnable);
                RemoteLogger.getInstance(MainApplication.lastLaunchedActivity).logAdFailed(DataManager.GetSelectedCServer(), acunit, adError, new LogListener() {
                    @Override
                    public void onLogFinished() {
                        Log.d("Logger", "Successful After Connect Ad failed event sent");
                    }

                    @Override
                    public void onLogError(Exception error) {
                        Log.d("Logger", "Error sending After Connect Ad failed event: " + error);
                    }
                });
                if (dialogConnect != null) {
                    OnAcUnitDismissed();
                }
            }
        });
        // The request event is logged after the load call is issued; the load result arrives later
        // through the callback above.
        RemoteLogger.getInstance(this).logAdRequested(DataManager.GetSelectedCServer(), acunit, new LogListener() {
            @Override
            public void onLogFinished() {
                Log.d("Logger", "Successful After Connect Ad requested event sent");
            }

            @Override
            public void onLogError(Exception error) {
                Log.d("Logger", "Error sending After Connect Ad requested event");
            }
        });
    }
    /**
     * Completion point of the after-connect flow. It marks the screen CONNECTED, closes the
     * verifying dialog, then shows either the update prompt or the connection result dialog. When
     * an update is offered, the result dialog is skipped and dialogConnect is left as it is.
     */
    private void OnAcUnitDismissed(){
        if (!isFinishing()) {
            connectedState();
            connectionState = ConnectionState.CONNECTED;
            if (verifyingDialog != null && verifyingDialog.isShowing())
                verifyingDialog.dismiss();
            if (UpdateHelper.isUpdateAvailable()) {
                UpdateHelper.checkForUpdate(this);
            } else {
                if (dialogConnect != null && !dialogConnect.isShowing())
                    dialogConnect.show();
                dialogConnect = null;
            }
        }
    }
    /**
     * Shows the after-connect ad only when this activity is MainApplication.lastLaunchedActivity.
     * Dismissing the ad calls OnAcUnitDismissed on the UI thread.
     */
    public void ShowAcUnitAd(){
        if(MainApplication.isMinimized){
            if(!isFinishing()){
                if(V2rayController.getConnectionState() != DISCONNECTED){
                    V2rayController.stopV2ray(getApplicationContext());
                }
                finishAffinity();
                return;
            }
        }
        if(AdManager.acAd != null && MainApplication.lastLaunchedActivity == MainActivity.this) {
            AdManager.acAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                        runOnUiThread(() -> {
                            AdManager.acAd = null ;
                            OnAcUnitDismissed();
                    });
                }

                @Override
                public void onAdImpression() {
                    // Cleared on impression so a second dismiss or show cannot reuse the ad; only
                    // the shown event is logged here, and completion waits for dismissal.
                    AdManager.acAd = null ;
                    RemoteLogger.getInstance(MainActivity.this).logAdShowed(DataManager.GetSelectedCServer(), Configs.getInstance().getAcunit(), new LogListener() {
                        @Override
                        public void onLogFinished() {
                            Log.d("Logger", "Successful After Connect Ad shown event sent");
                        }

                        @Override
                        public void onLogError(Exception error) {
                            Log.d("Logger", "Error sending After Connect Ad shown event");
                        }
                    });
                }

                @Override
                public void onAdClicked() {

                }

                @Override
                public void onAdShowedFullScreenContent() {

                }
            });
            runOnUiThread(() -> {
                MainApplication.onBeforeShowingAd();
                AdManager.acAd.show(MainActivity.this);
            });
        }
    }
    private long rwUnitStartTime;
    private Handler rwUnitAdTimeoutHandler;
    private Runnable rwUnitAdTimeoutRunnable;
    /**
     * Gate before switching to a pro server: the switch happens in onRewardedAdDismissed after the
     * ad is dismissed, or after a timeout or a failed load. If no unit is configured, the server
     * is switched immediately. Uses the same adTimeOut race as the other ad flows.
     */
    private void LoadRewardedAd(){
        if(MainApplication.isMinimized){
            if(!isFinishing()){
                finishAffinity();
                return;
            }
        }
        String rewarded = Configs.getInstance().getRewarded();
        if(rewarded == null || rewarded.isEmpty()) {
            onRewardedAdDismissed(server);
            return;
        }
        AdRequest adRequest = new AdRequest.Builder().build();
        // Start the timer when loading the ad
        rwUnitStartTime = new Date().getTime();
        int adTimeOut = Configs.getInstance().getAdTimeOut();
        // Use the Looper from the MainThread to ensure Handler is on the main thread
        rwUnitAdTimeoutHandler = new Handler(Looper.getMainLooper());
        // Unlike the after-connect and disconnect runnables, this one has no dialog guard; elapsed
        // time alone decides whether to apply the server without the ad.
        rwUnitAdTimeoutRunnable = ()->{
            long elapsedTime = new Date().getTime() - rwUnitStartTime;

            // If the ad loading takes more than the timeout value, continue without the ad
            if (elapsedTime >= adTimeOut) {
                Log.d("Tester" , "Rewarded Ad timed out.");
                RemoteLogger.getInstance(MainApplication.lastLaunchedActivity).logAdTimeout(DataManager.GetSelectedCServer(), rewarded, new LogListener() {
                    @Override
                    public void onLogFinished() {
                        Log.d("Logger", "Successful Rewarded Ad timeout event sent");
                    }

                    @Override
                    public void onLogError(Exception error) {
                        Log.d("Logger", "Error sending Rewarded Ad timeout event");
                    }
                });
                onRewardedAdDismissed(server);
            }
        };
        // Arms the timeout in milliseconds before the load begins, so a load that never calls back
        // still lets the switch happen.
        rwUnitAdTimeoutHandler.postDelayed(rwUnitAdTimeoutRunnable , adTimeOut);
        InterstitialAd.load(this, rewarded, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd ad) {
                if(MainApplication.isMinimized){
                    if(!isFinishing()){
                        finishAffinity();
                        return;
                    }
                }
                // Stored globally for ShowRewardedAd. The timeout is then cancelled, and a load
                // that finished late switches the server straight away instead of showing the ad.
                AdManager.rwAd = ad ;
                long elapsedTime = new Date().getTime() - rwUnitStartTime;
                rwUnitAdTimeoutHandler.removeCallbacks(rwUnitAdTimeoutRunnable);
                if (elapsedTime > Configs.getInstance().getAdTimeOut()) {
                    onRewardedAdDismissed(server);
                    return;
                }
                RemoteLogger.getInstance(MainApplication.lastLaunchedActivity).logAdLoaded(DataManager.GetSelectedCServer(), rewarded, new LogListener() {
                    @Override
                    public void onLogFinished() {
                        Log.d("Logger", "Successful Rewarded Ad loaded event sent");
                    }

                    @Override
                    public void onLogError(Exception error) {
                        Log.d("Logger", "Error sending Rewarded Ad loaded event");
                    }
                });
                // Loaded within the timeout: the event is logged and the ad is shown;
                // onRewardedAdDismissed runs when the user closes it.
                ShowRewardedAd();
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                if(MainApplication.isMinimized){
                    if(!isFinishing()){
                        finishAffinity();
                        return;
                    }
                }
                // On failure the timeout is cancelled and the server switch still happens, so a
                // failed ad never blocks picking a pro server.
                rwUnitAdTimeoutHandler.removeCallbacks(rwUnitAdTimeoutRunnable);
                AdManager.rwAd = null ;
                RemoteLogger.getInstance(MainApplication.lastLaunchedActivity).logAdFailed(DataManager.GetSelectedCServer(), rewarded, adError, new LogListener() {
                    @Override
                    public void onLogFinished() {
                        Log.d("Logger", "Successful Disconnect Ad failed event sent");
                    }

                    @Override
                    public void onLogError(Exception error) {
                        Log.d("Logger", "Error sending Disconnect Ad failed event: " + error);
                    }
                });
                onRewardedAdDismissed(server);
            }
        });
        RemoteLogger.getInstance(this).logAdRequested(DataManager.GetSelectedCServer(), rewarded, new LogListener() {
            @Override
            public void onLogFinished() {
                Log.d("Logger", "Successful Disconnect Ad requested event sent");
            }

            @Override
            public void onLogError(Exception error) {
                Log.d("Logger", "Error sending Disconnect Ad requested event");
            }
        });
    }
    /**
     * Shows the rewarded interstitial only when this activity is the last launched one; the
     * dismissal callback applies the server stored in the server field.
     */
    private void ShowRewardedAd(){
        if(MainApplication.isMinimized){
            if(!isFinishing()){
                if(V2rayController.getConnectionState() != DISCONNECTED){
                    V2rayController.stopV2ray(getApplicationContext());
                }
                finishAffinity();
                return;
            }
        }
        if (AdManager.rwAd != null && MainApplication.lastLaunchedActivity == MainActivity.this) {
            AdManager.rwAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    runOnUiThread(() -> {
                        AdManager.rwAd = null;
                        onRewardedAdDismissed(server);
                    });
                }

                @Override
                public void onAdImpression() {
                    AdManager.rwAd = null;
                    RemoteLogger.getInstance(MainActivity.this).logAdShowed(DataManager.GetSelectedCServer(), Configs.getInstance().getRewarded(), new LogListener() {
                        @Override
                        public void onLogFinished() {
                            Log.d("Logger", "Successful Rewarded Ad shown event sent");
                        }

                        @Override
                        public void onLogError(Exception error) {
                            Log.d("Logger", "Error sending Rewarded Ad shown event");
                        }
                    });
                }

                @Override
                public void onAdClicked() {

                }

                @Override
                public void onAdShowedFullScreenContent() {

                }
            });
            runOnUiThread(() -> {
                MainApplication.onBeforeShowingAd();
                AdManager.rwAd.show(MainActivity.this);
            });
        }
    }

    /**
     * Applies a server chosen in the sheet. It records Server_ID and globalindex so the next
     * connect starts there, relabels the location as "name #id" (Farsi names when the locale
     * language is "fa"), loads the flag, then stops any running tunnel and resets the screen to
     * not connected. Example: hostname "Germany", id "12" gives "Germany #12". A null server only
     * closes the verifying dialog.
     */
    private void onRewardedAdDismissed(Server server_) {
        if (verifyingDialog != null && verifyingDialog.isShowing())
            verifyingDialog.dismiss();
        if (server_ != null) {
            DataManager.Server_ID = server_.getId();
            // The click handler copies globalindex into index only when it is above 0, so any
            // value of 0 or less makes the next attempt start from the first server.
            globalindex = DataManager.getVPNServerIndex(server_.getId());
            int img_flag = server_.getFlag();
            if (Locale.getDefault().getLanguage().equals("fa")) {
                binding.txtYourLocation.setText(IPLocationHelper.getFarsiCountryName(server_.getHostname()) + " #" + server_.getId());
                binding.txtServerName.setText(IPLocationHelper.getFarsiCountryName(server_.getHostname()) + " #" + server_.getId());
            } else {
                binding.txtYourLocation.setText(server_.getHostname() + " #" + server_.getId());
                binding.txtServerName.setText(server_.getHostname() + " #" + server_.getId());
            }

            // getFlag holds a drawable resource id, decoded to a bitmap so Glide can crop it into
            // a circle.
            @SuppressLint("UseCompatLoadingForDrawables")
            Bitmap bm = BitmapFactory.decodeResource(getResources(),
                    img_flag);
            Glide.with(this).load(bm).circleCrop().into(binding.imgLocationIcon);
            // stopV2ray runs on a worker thread and the UI reset is posted back afterwards, so the
            // screen reads not connected only after the stop call has returned.
            new Thread(() -> {
                // Stop the VPN
                MainApplication.lastConnectedServer = null;
                MainApplication.onDisconnectedFromAdServerForDisconnecting();
                V2rayController.stopV2ray(MainApplication.instance.getApplicationContext());

                // Update UI on the main thread after VPN disconnection
                runOnUiThread(() -> {
                    connectionState = NOT_CONNECTED;
                    notConnectedState();
                    currentState = V2rayConstants.CONNECTION_STATES.DISCONNECTED;
                    stopDisconnectionCheck();
                });
            }).start();
        }
    }

    private long dcUnitStartTime;
    private Handler dcUnitAdTimeoutHandler;
    private Runnable dcUnitAdTimeoutRunnable;
    /**
     * Disconnect flow with an interstitial raced against adTimeOut; ad dismissal, timeout and load
     * failure all end in onDisconnectionConfirmed. With no unit configured it disconnects
     * immediately. In the background it only finishes the task.
     */
    private void LoadDcUnitAd(){
        if(MainApplication.isMinimized) {
            if (!isFinishing()) {
                finishAffinity();
                return;
            }
        }
        String dcunit = Configs.getInstance().getDcunit();
        if(dcunit == null || dcunit.isEmpty()) {
            AdManager.dcAd = null ;
            onDisconnectionConfirmed();
            return;
        }
        AdRequest adRequest = new AdRequest.Builder().build();
        // Start the timer when loading the ad
        dcUnitStartTime = new Date().getTime();
        int adTimeOut = Configs.getInstance().getAdTimeOut();
        // Use the Looper from the MainThread to ensure Handler is on the main thread
        dcUnitAdTimeoutHandler = new Handler(Looper.getMainLooper());
        // A non-null dialogDisconnect means nothing has disconnected yet; onDisconnectionConfirmed
        // nulls it only inside its posted UI update.
        dcUnitAdTimeoutRunnable = ()->{
            long elapsedTime = new Date().getTime() - dcUnitStartTime;

            // If the ad loading takes more than the timeout value and the dialog exists, disconnect without the ad
            if (dialogDisconnect != null && elapsedTime >= adTimeOut) {
                Log.d("DcUnitAd" , "Disconnect Ad timed out.");
                RemoteLogger.getInstance(MainApplication.lastLaunchedActivity).logAdTimeout(DataManager.GetSelectedCServer(), dcunit, new LogListener() {
                    @Override
                    public void onLogFinished() {
                        Log.d("Logger", "Successful Disconnect Ad timeout event sent");
                    }

                    @Override
                    public void onLogError(Exception error) {
                        Log.d("Logger", "Error sending Disconnect Ad timeout event");
                    }
                });
                onDisconnectionConfirmed();
            }
        };
        dcUnitAdTimeoutHandler.postDelayed(dcUnitAdTimeoutRunnable , adTimeOut);
        // The result dialog belongs to this attempt; onDisconnectionConfirmed shows it once after
        // the tunnel stops.
        dialogDisconnect = new ConnectionResultDialog(this, false);

        InterstitialAd.load(this, dcunit, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd ad) {
                if(MainApplication.isMinimized) {
                    if (!isFinishing()) {
                        finishAffinity();
                        return;
                    }
                }
                // A load that arrives after the timeout clears the ad and disconnects without
                // showing it. Otherwise the ad is logged and shown, and disconnecting waits for
                // its dismissal.
                AdManager.dcAd = ad ;
                long elapsedTime = new Date().getTime() - dcUnitStartTime;
                dcUnitAdTimeoutHandler.removeCallbacks(dcUnitAdTimeoutRunnable);
                if (elapsedTime > Configs.getInstance().getAdTimeOut()) {
                    AdManager.dcAd = null ;
                    // Ad loading took longer than the timeout value, disconnect without the ad
                    onDisconnectionConfirmed();
                    return;
                }
                RemoteLogger.getInstance(MainApplication.lastLaunchedActivity).logAdLoaded(DataManager.GetSelectedCServer(), dcunit, new LogListener() {
                    @Override
                    public void onLogFinished() {
                        Log.d("Logger", "Successful Disconnect Ad loaded event sent");
                    }

                    @Override
                    public void onLogError(Exception error) {
                        Log.d("Logger", "Error sending Disconnect Ad loaded event");
                    }
                });
                ShowDcUnitAd();
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                if(MainApplication.isMinimized) {
                    if (!isFinishing()) {
                        finishAffinity();
                        return;
                    }
                }
                // On failure the timeout is cancelled and the user is disconnected anyway, so an
                // ad error never leaves the tunnel running after the user confirmed.
                dcUnitAdTimeoutHandler.removeCallbacks(dcUnitAdTimeoutRunnable);
                AdManager.dcAd = null ;
                RemoteLogger.getInstance(MainApplication.lastLaunchedActivity).logAdFailed(DataManager.GetSelectedCServer(), dcunit, adError, new LogListener() {
                    @Override
                    public void onLogFinished() {
                        Log.d("Logger", "Successful Disconnect Ad failed event sent");
                    }

                    @Override
                    public void onLogError(Exception error) {
                        Log.d("Logger", "Error sending Disconnect Ad failed event: " + error);
                    }
                });
                onDisconnectionConfirmed();
            }
        });
        RemoteLogger.getInstance(this).logAdRequested(DataManager.GetSelectedCServer(), dcunit, new LogListener() {
            @Override
            public void onLogFinished() {
                Log.d("Logger", "Successful Disconnect Ad requested event sent");
            }

            @Override
            public void onLogError(Exception error) {
                Log.d("Logger", "Error sending Disconnect Ad requested event");
            }
        });
    }
    /**
     * Shows the disconnect ad only for the last launched activity; dismissing it runs
     * onDisconnectionConfirmed on the UI thread.
     */
    public void ShowDcUnitAd(){
        if(MainApplication.isMinimized) {
            if (!isFinishing()) {
                if(V2rayController.getConnectionState() != DISCONNECTED){
                    V2rayController.stopV2ray(getApplicationContext());
                }
                finishAffinity();
                return;
            }
        }
        if(AdManager.dcAd != null && MainApplication.lastLaunchedActivity == MainActivity.this) {
            AdManager.dcAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    runOnUiThread(() -> {
                        AdManager.dcAd = null ;
                        onDisconnectionConfirmed();
                    });
                }

                @Override
                public void onAdImpression() {
                    AdManager.dcAd = null ;
                    RemoteLogger.getInstance(MainActivity.this).logAdShowed(DataManager.GetSelectedCServer(), Configs.getInstance().getDcunit(), new LogListener() {
                        @Override
                        public void onLogFinished() {
                            Log.d("Logger", "Successful Disconnect Ad shown event sent");
                        }

                        @Override
                        public void onLogError(Exception error) {
                            Log.d("Logger", "Error sending Disconnect Ad shown event");
                        }
                    });
                }

                @Override
                public void onAdClicked() {
                }

                @Override
                public void onAdShowedFullScreenContent() {
                }
            });
            runOnUiThread(() -> {
                MainApplication.onBeforeShowingAd();
                AdManager.dcAd.show(MainActivity.this);
            });
        }
    }
    /**
     * Static, so at most one registration exists across MainActivity instances. registerListener
     * skips when it is set, Destroy unregisters it and sets it back to null, and the receiver
     * calls methods on the instance that created it.
     */
    private static BroadcastReceiver v2rayBroadCastReceiver;

    /**
     * Order matters: the binding is inflated before the animation setup reads its views,
     * lastLaunchedActivity is set before any ad code compares against it, and listeners and
     * dialogs exist before the initial state is drawn.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("Issue", "MainActivity created");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        initBigWheelAnimation();
        initSmallWheelAnimation();
        initLightEffectAnimation();
        initConnectButtonAnimation();
        MainApplication.lastLaunchedActivity = this ;
        // When connected through the ad server for disconnecting, the last saved location is read
        // from the "VpnData" preferences off the main thread. If any of country, ip or serverId is
        // empty, initLocationUiFromIPData is used instead.
        if (MainApplication.isConnectedToAdServerForDisconnecting()) {
            new Thread(() -> {
                SharedPreferences prefs = getSharedPreferences("VpnData", MODE_PRIVATE);
                String savedCountry = prefs.getString("country", "");
                String savedIp = prefs.getString("ip", "");
                String savedServerId = prefs.getString("serverId", "");

                runOnUiThread(() -> {
                    if (!TextUtils.isEmpty(savedCountry) && !TextUtils.isEmpty(savedIp) && !TextUtils.isEmpty(savedServerId)) {
                        String displayName = savedCountry;
                        String language = Locale.getDefault().getLanguage();
                        if (language.equals("fa")) displayName = IPLocationHelper.getFarsiCountryName(savedCountry);

                        binding.txtYourLocation.setText(displayName + " #" + savedServerId);
                        binding.txtServerName.setText(displayName + " #" + savedServerId);

                        new Thread(() -> {
                            // Flag drawables are looked up by the country name lowercased with
                            // spaces turned into underscores, e.g. "United States" becomes
                            // "united_states".
                            String countryWithDash = savedCountry.toLowerCase().replace(" ", "_");
                            int resId = getResources().getIdentifier(countryWithDash, "drawable", getPackageName());
                            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
                            runOnUiThread(() -> {
                                if (!isFinishing()) {
                                    Glide.with(this).load(bitmap).circleCrop().into(binding.imgLocationIcon);
                                }
                            });
                        }).start();
                    } else {
                        initLocationUiFromIPData();
                    }
                });
            }).start();
        }
        listeners();
        initDrawer();
        initDialogs();
        // Without an ad server, the initial screen follows the library's live state: CONNECTED and
        // DISCONNECTED are drawn, and any other state leaves the field defaults. With an ad
        // server, the disconnecting case shows connected and the plain case shows not connected.
        if (!MainApplication.isAdServer()) {
            switch (V2rayController.getConnectionState()) {
                case CONNECTED:
                    currentState = V2rayConstants.CONNECTION_STATES.CONNECTED ;
                    connectionState = ConnectionState.CONNECTED;
                    connectedState();
                    GetServerPing();
                    break;
                case DISCONNECTED:
                    currentState = V2rayConstants.CONNECTION_STATES.DISCONNECTED ;
                    connectionState = ConnectionState.NOT_CONNECTED;
                    notConnectedState();
                    break;
                default:
                    break;
            }
        } else if(MainApplication.isConnectedToAdServerForDisconnecting()){
            currentState = V2rayConstants.CONNECTION_STATES.CONNECTED ;
            connectionState = ConnectionState.CONNECTED;
            connectedState();
        } else if(MainApplication.isAdServer()) {
            currentState = V2rayConstants.CONNECTION_STATES.DISCONNECTED ;
            connectionState = ConnectionState.NOT_CONNECTED;
            notConnectedState();
        } else {
            currentState = V2rayConstants.CONNECTION_STATES.CONNECTED ;
            connectionState = ConnectionState.CONNECTED;
            connectedState();
        }

        // Only one prompt per creation: the update check wins, otherwise the rate dialog, and the
        // share dialog only when RateDialogHelper.showDialog returns false.
        if (!isFinishing() && !MainApplication.isMinimized) {
            // Show update or rate/share dialog
            if (UpdateHelper.isUpdateAvailable()) {
                UpdateHelper.checkForUpdate(this);
            } else {
                if (!RateDialogHelper.showDialog(this)) {
                    ShareDialogHelper.showDialog(this);
                }
            }
        }
    }

    /**
     * Builds the progress dialogs and the servers sheet. Picking a pro server while a rewarded
     * unit is set (even an empty one, which LoadRewardedAd then treats as none) shows a verifying
     * dialog and loads the ad first. Any other pick is applied immediately through
     * onRewardedAdDismissed.
     */
    private void initDialogs() {
        verifyingDialog = new ProgressDialog(this, getString(R.string.verifying_dialog_title_start), getString(R.string.verifying_dialog_title_end), getString(R.string.verifying_dialog_text), true);
        disconnectingDialog = new ProgressDialog(this, getString(R.string.disconnecting_dialog_title_start), getString(R.string.disconnecting_dialog_title_end), getString(R.string.disconnecting_dialog_text), false);
        serversSheet = new ServersSheet(((model, server_) -> {
            server = server_ ;
            if (server_ != null) {
                String rewarded = Configs.getInstance().getRewarded() ;
                if(server_.isPro() && rewarded != null) {
                    verifyingDialog = new ProgressDialog(this, getString(R.string.pro_server_connecting_start), getString(R.string.pro_server_connecting_end), getString(R.string.verifying_dialog_text), true);
                    verifyingDialog.show();
                    LoadRewardedAd();
                    return;
                }
                onRewardedAdDismissed(server_);

                return;
            }
        }));
    }

    private void listeners() {
        binding.cardChangeServer.setOnClickListener(v -> {
            // Showing a sheet that is already added would throw, so repeated taps while it is open
            // are ignored.
            if (!serversSheet.isAdded() && !serversSheet.isVisible()) {
                serversSheet.show(getSupportFragmentManager(), null);
            }
        });

        // isConnectButtonClicked debounces taps. The connected and not-connected branches clear it
        // at once; the cancel branch clears it after 1000 ms so a fast second tap cannot
        // immediately reconnect.
        binding.imgConnect.setOnClickListener(view -> {
            if (isConnectButtonClicked) return;
            isConnectButtonClicked = true;
            // A connected tap asks for confirmation. Yes either loads the disconnect ad, when a
            // unit is configured, or disconnects directly.
            if (connectionState == ConnectionState.CONNECTED) {
                isConnectButtonClicked = false;
                new QuestionDialog(this, R.drawable.ic_disconnect_question, getString(R.string.disconnect_question_start), getString(R.string.disconnect_question_end), false) {
                    @Override
                    public void onPositiveButtonClick(Dialog dialog) {
                        dialog.dismiss();
                        String dcunit = Configs.getInstance().getDcunit();
                        if (dcunit != null && !dcunit.isEmpty()) {
                            verifyingDialog = new ProgressDialog(MainActivity.this, getString(R.string.verifying_dialog_title_start), getString(R.string.disconnecting_dialog_title_end), getString(R.string.verifying_dialog_text), false);
                            verifyingDialog.show();
                            LoadDcUnitAd();
                        } else {
                            // Ensures a result dialog exists for onDisconnectionConfirmed to show
                            // after the tunnel stops.
                            if (dialogDisconnect == null) dialogDisconnect = new ConnectionResultDialog(MainActivity.this, false);
                            onDisconnectionConfirmed();
                        }
                    }

                    @Override
                    public void onNegativeButtonClick(Dialog dialog) {
                        dialog.dismiss();
                    }
                }.show();
            } else if (connectionState == ConnectionState.NOT_CONNECTED) {
                canceled = false;
                // Start from the selected server, or from the first one
                if(globalindex > 0)
                    index = globalindex ;
                else
                    index = 0 ;
                isConnectButtonClicked = false;
                // Without VPN consent, nothing connects here; the dialog can request consent, and
                // onPermissionGranted then starts the tunnel.
                if(!hasPermission())
                {
                    showOtherVpnDialog();
                } else {
                    // A preloaded before-connect ad is shown first, and connecting starts when it
                    // is dismissed; otherwise connectingState(false) starts from the index chosen
                    // above.
                    if(AdManager.bcAd != null){
                        // Show Before-Connect Ad Unit
                        ShowConnectingAd();
                    } else {
                        connectingState(false);
                        connectionState = ConnectionState.CONNECTING;
                    }
                }
            } else if (connectionState == ConnectionState.CONNECTING) {
                // Cancel Connecting
                if(V2rayController.getConnectionState() != DISCONNECTED){
                    // Cancelling stops the tunnel and sets canceled so verification callbacks
                    // already in flight return without acting. canceled is set only when the
                    // library was not already disconnected.
                    V2rayController.stopV2ray(getApplicationContext());
                    canceled = true;
                }
                notConnectedState();
                connectionState = ConnectionState.NOT_CONNECTED;
                new Handler().postDelayed(() -> isConnectButtonClicked = false, 1000);
            }
        });

        // Taps on the progress area are forwarded to the connect button so both share the same
        // debounce and state logic.
        binding.linearConnectProgress.setOnClickListener(view -> {
            binding.imgConnect.performClick();
        });

        binding.imgMenu.setOnClickListener(v -> {
            binding.drawer.openDrawer(GravityCompat.START);
        });

        binding.imgShare.setOnClickListener(view -> {
            new ShareDialog(this).show();
        });
    }

    /**
     * Does nothing when the activity is finishing or the library already reports DISCONNECTED.
     * Otherwise it stops the tunnel off the main thread, then resets the screen, cancels the
     * disconnection check and force timer, and shows the update prompt or the disconnect result
     * dialog once.
     */
    private void onDisconnectionConfirmed() {
        if (!isFinishing() && V2rayController.getConnectionState() != DISCONNECTED) {
            if (verifyingDialog != null && verifyingDialog.isShowing())
                verifyingDialog.dismiss();
            new Thread(() -> {
                    // Stop the VPN
                    MainApplication.lastConnectedServer = null;
                    MainApplication.onDisconnectedFromAdServerForDisconnecting();
                    V2rayController.stopV2ray(MainApplication.instance.getApplicationContext());

                    // Update UI on the main thread after VPN disconnection
                    runOnUiThread(() -> {
                        connectionState = ConnectionState.NOT_CONNECTED;
                        currentState = V2rayConstants.CONNECTION_STATES.DISCONNECTED ;
                        notConnectedState();
                        stopDisconnectionCheck();
                        if (UpdateHelper.isUpdateAvailable()) {
                            UpdateHelper.checkForUpdate(this);
                        } else {
                            if (dialogDisconnect != null && !dialogDisconnect.isShowing())
                                dialogDisconnect.show();
                            dialogDisconnect = null;
                        }
                    });
            }).start();
        }
    }

    /**
     * Every drawer item closes the drawer before acting. Share reuses the share icon's click
     * handler, and privacy opens the configured URL with ACTION_VIEW.
     */
    private void initDrawer() {
        binding.layoutDrawer.imgClose.setOnClickListener(view -> {
            binding.drawer.closeDrawer(GravityCompat.START);
        });

        binding.layoutDrawer.divContactUs.setOnClickListener(view -> {
            binding.drawer.closeDrawer(GravityCompat.START);
            Intent intent = new Intent(this, ContactUsActivity.class);
            startActivity(intent);
        });

        binding.layoutDrawer.divShare.setOnClickListener(view -> {
            binding.drawer.closeDrawer(GravityCompat.START);
            binding.imgShare.performClick();
        });

        binding.layoutDrawer.divPrivacy.setOnClickListener(view -> {
            binding.drawer.closeDrawer(GravityCompat.START);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(Configs.getInstance().getPrivacyUrl()));
            startActivity(intent);
        });

        binding.layoutDrawer.divRate.setOnClickListener(view -> {
            binding.drawer.closeDrawer(GravityCompat.START);
            RateDialogHelper.showRate(this);
        });
    }

    private void initConnectButtonAnimation() {
        // One full turn every 1500 ms, linear and endless. connectingState starts it;
        // notConnectedState and connectedState cancel it and reset the rotation to 0.
        imgConnectRA = ObjectAnimator.ofFloat(binding.imgConnect, "rotation", 0f, 360f);
        imgConnectRA.setDuration(1500);
        imgConnectRA.setInterpolator(new LinearInterpolator());
        imgConnectRA.setRepeatCount(ObjectAnimator.INFINITE);
    }

    private void initLightEffectAnimation() {
        // The start offset needs the view's measured height, so the animation is built on the
        // first global layout. It slides from screenHeight + viewHeight below its place up to rest
        // in 2000 ms; e.g. a 2000 px screen and a 300 px view start it 2300 px down.
        ViewTreeObserver viewTreeObserver = binding.imgLightEffect.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int screenHeight = getResources().getDisplayMetrics().heightPixels;
                lightEffectAnimation = new TranslateAnimation(0, 0, screenHeight + binding.imgLightEffect.getHeight(), 0);
                lightEffectAnimation.setDuration(2000);
                lightEffectAnimation.setFillAfter(true);

                // Remove the listener to avoid multiple calls
                binding.imgLightEffect.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    private void initBigWheelAnimation() {
    }

    private void initSmallWheelAnimation() {
        // Counter-clockwise, one turn per 30000 ms by default, started at creation. States change
        // only the duration: 30000 when idle or connected, 5000 when connecting, 3000 when a
        // server is unreachable.
        smallWheelRA = ObjectAnimator.ofFloat(binding.imgConnectionWheelSmall, "rotation", 0, -360);
        smallWheelRA.setDuration(30000);
        smallWheelRA.setInterpolator(new LinearInterpolator());
        smallWheelRA.setRepeatCount(ObjectAnimator.INFINITE);
        smallWheelRA.start();
    }

    private void changeSmallWheelSpeed(long duration) {
        smallWheelRA.setDuration(duration);
    }

    private void changeBigWheelSpeed(long duration) {
        bigWheelRA.setDuration(duration);
    }



    /**
     * Refreshes the location card from DataManager.Server_ID off the main thread. An unknown id
     * falls back to the first server. The card gets the flag from the hostname, "name #id" text
     * and the pro badge. It returns without change when minimized, finishing, or when no id is
     * set.
     */
    private void initLocationUiFromServer_ID() {
        if(MainApplication.isMinimized)
            return ;
        if(isFinishing())
            return ;
        if(TextUtils.isEmpty(DataManager.Server_ID))
            return ;
        new Thread(() -> {
            Server found = DataManager.findVPNServerById(DataManager.Server_ID);
            if(found == null)
                found = DataManager.getVPNServers().get(0);
            final Server server_ = found;

            // The hostname is used as the country name both for the label and for the flag
            // drawable lookup, e.g. "Germany" becomes "germany".
            String country = server_.getHostname();
            String countryWithDash = country.toLowerCase().replace(" ", "_");

            // خواندن تصویر پرچم
            int resId = getResources().getIdentifier(countryWithDash, "drawable", getPackageName());
            Bitmap bm = BitmapFactory.decodeResource(getResources(), resId);

            runOnUiThread(() -> {
                if(isFinishing())
                    return ;
                Glide.with(this).load(bm).circleCrop().into(binding.imgLocationIcon);

                String lang = Locale.getDefault().getLanguage();
                String displayName = server_.getHostname();
                if (lang.equals("fa")) displayName = IPLocationHelper.getFarsiCountryName(server_.getHostname());

                binding.txtYourLocation.setText(String.format("%s #%s", displayName, server_.getId()));
                binding.txtServerName.setText(String.format("%s #%s", displayName, server_.getId()));

                if (server_.isPro()){
                    binding.txtBadgePro.setVisibility(View.VISIBLE);
                } else {
                    binding.txtBadgePro.setVisibility(View.GONE);
                }
            });
        }).start();
    }

    /**
     * Fallback location display. The visible effect is that the Pro badge is hidden, and when no
     * server is selected (globalindex 0 or less) the card shows the "auto" text and the world
     * icon.
     */
    private void initLocationUiFromIPData() {
        if (MainApplication.isMinimized)
            return;
        if (isFinishing())
            return;

        new Thread(() -> {
            int resId = getResources().getIdentifier(MainApplication.Country.toLowerCase().replace(" ", "_"), "drawable", getPackageName());
            Bitmap bm = BitmapFactory.decodeResource(getResources(), resId);

            runOnUiThread(() -> {
                if (isFinishing())
                    return;

                String lang = Locale.getDefault().getLanguage();
                String displayName = MainApplication.Country != null && !MainApplication.Country.isEmpty() ? MainApplication.Country : DataManager.GetSelectedCountry();
                if (lang.equals("fa")) {
                    // If Farsi, translate or adjust display name if needed

                    displayName = IPLocationHelper.getFarsiCountryName(MainApplication.Country);
                }

                // A server picked at index 0 also gives globalindex 0, so it is shown as auto as
                // well.
                if(globalindex <= 0){
                    binding.txtYourLocation.setText(getResources().getString(R.string.auto));
                    binding.txtServerName.setText(getResources().getString(R.string.auto));
                    // Set the world icon
                    binding.imgLocationIcon.setImageResource(R.drawable.world);
                }

                binding.txtBadgePro.setVisibility(View.GONE); // Hide Pro badge by default for fallback
            });
        }).start();
    }

    /**
     * Full reset of the visuals to not connected: not-connected wheels and colours, progress back
     * to 0, light effect hidden, button spin cancelled, slow wheel, then the location refresh.
     * Skipped when minimized. It does not change connectionState; callers set that themselves.
     */
    private void notConnectedState() {
        if(MainApplication.isMinimized)
            return ;
        binding.txtYourLocationTitle.setText(R.string.your_location);
        binding.txtBadgePro.setVisibility(View.GONE);
        String lang = Locale.getDefault().getLanguage();
        String displayName = MainApplication.Country != null && !MainApplication.Country.isEmpty() ? MainApplication.Country : DataManager.GetSelectedCountry();
        if(lang.equals("fa"))
            displayName = IPLocationHelper.getFarsiCountryName(MainApplication.Country);
        // change big wheel image
        binding.imgConnectionWheelBig.setImageResource(R.drawable.image_connection_wheel_big_not_connected);

        // change small wheel image
        binding.imgConnectionWheelSmall.setImageResource(R.drawable.image_connection_wheel_small_not_connected);

        // change state title color
        getUnVisibleStateTextView().setTextColor(ContextCompat.getColor(this,R.color.color_not_connected_title));
        // change state title text
        binding.tsState.setText(getString(R.string.not_connected));

        binding.progressConnect.setIndeterminate(false);
        // reset progress
        changeProgress(0);
        binding.imgLightEffect.clearAnimation();
        binding.imgLightEffect.setVisibility(View.INVISIBLE);

        // change connect text
        animationsHelper.fadeVisible(binding.txtTapToConnect,500);
        binding.txtTapToConnect.setText(getString(R.string.tap_to_connect_not_connected));

        // change img connect rotate
        imgConnectRA.cancel();
        binding.imgConnect.setRotation(0);

        // change image connect
        binding.imgConnect.setBackgroundResource(R.drawable.image_connect_not_connected);
        binding.imgConnect.setImageResource(R.drawable.ic_connect_logo);

        // change image bnv
        binding.linearBnv.setBackgroundResource(R.drawable.back_bnv_not_connected);

        changeSmallWheelSpeed(30000);

        // Get The Server Location
        initLocationUiFromIPData();

    }

    /**
     * Starts an attempt on the server from getNextServer(isnext), where true moves to the next
     * index. If the library is not disconnected, it stops the library and retries after 500 ms. If
     * the library is still CONNECTED at start time, it stops and starts again after 400 ms. The
     * visuals below are applied right away except when the immediate path found no server.
     */
    private void connectingState(boolean isnext) {
        if (V2rayController.getConnectionState() != DISCONNECTED) {
            V2rayController.stopV2ray(MainApplication.instance.getApplicationContext());
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    initVpn();
                    final Server server_ = getNextServer(isnext);
                    if (server_ != null) {
                        // Marks that a connect was issued; the receiver uses this flag to decide
                        // whether a CONNECTED broadcast matching currentState still needs
                        // handling.
                        connectedCalled = true;
                        if (V2rayController.getConnectionState() == V2rayConstants.CONNECTION_STATES.CONNECTED) {
                            V2rayController.stopV2ray(MainApplication.instance.getApplicationContext());
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    V2rayController.startV2ray(MainApplication.instance.getApplicationContext(), getResources().getString(R.string.app_name), server_.getConfig(), null);
                                }
                            }, 400);
                        } else {
                            V2rayController.startV2ray(MainApplication.instance.getApplicationContext(), getResources().getString(R.string.app_name), server_.getConfig(), null);
                        }
                    }
                }
            }, 500);
        } else {
            initVpn();
            final Server server_ = getNextServer(isnext);
            if (server_ != null) {
                connectedCalled = true;
                if (V2rayController.getConnectionState() == V2rayConstants.CONNECTION_STATES.CONNECTED) {
                    V2rayController.stopV2ray(MainApplication.instance.getApplicationContext());
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            V2rayController.startV2ray(MainApplication.instance.getApplicationContext(), getResources().getString(R.string.app_name), server_.getConfig(), null);
                        }
                    }, 400);
                } else {
                    V2rayController.startV2ray(MainApplication.instance.getApplicationContext(), getResources().getString(R.string.app_name), server_.getConfig(), null);
                }
            } else {
                // every server failed: the screen stays not connected
                return;
            }
        }
        // Connecting visuals: the pro badge follows the selected server, the wheel images and
        // title colour switch to connecting, and the progress ring goes indeterminate.
        binding.txtYourLocationTitle.setText(R.string.your_location);
        if (DataManager.GetSelectedCServer() != null) {
            if (DataManager.GetSelectedCServer().isPro() == true) {
                binding.txtBadgePro.setVisibility(View.VISIBLE);
            } else {
                binding.txtBadgePro.setVisibility(View.GONE);
            }
        }

        // change big wheel image
        binding.imgConnectionWheelBig.setImageResource(R.drawable.image_connection_wheel_big_connecting);

        // change small wheel image
        binding.imgConnectionWheelSmall.setImageResource(R.drawable.image_connection_wheel_small_connecting);

        // change state title color
        getUnVisibleStateTextView().setTextColor(ContextCompat.getColor(this,R.color.color_connecting_title));
        // change state title text
        binding.tsState.setText(getString(R.string.connecting));

        binding.imgLightEffect.clearAnimation();
        binding.imgLightEffect.setVisibility(View.INVISIBLE);
        // change progress color
        binding.progressConnect.setIndicatorColor(ContextCompat.getColor(this,R.color.color_connecting_title));

        binding.progressConnect.setIndeterminate(true);


        // change connect text
        animationsHelper.fadeVisible(binding.txtTapToConnect,500);
        binding.txtTapToConnect.setText(getString(R.string.tap_to_connect_connecting));

        // change img connect rotate
        imgConnectRA.start();

        // change image connect
        binding.imgConnect.setBackgroundResource(R.drawable.image_connect_connecting);
        binding.imgConnect.setImageResource(R.drawable.ic_connecting);

        // change image bnv
        binding.linearBnv.setBackgroundResource(R.drawable.back_bnv_not_connected);

        // The faster wheel (one turn per 5 s) marks an active attempt; notConnectedState and
        // connectedState restore 30 s.
        changeSmallWheelSpeed(5000);

    }

    private void startProgressAnimation(int timeoutMillis) {
        ValueAnimator progressAnimator = ValueAnimator.ofInt(0, 100);
        progressAnimator.setDuration(timeoutMillis);
        progressAnimator.addUpdateListener(animation -> {
            int progress = (int) progressAnimator.getAnimatedValue();
            if (connectionState == ConnectionState.CONNECTING) {
                changeProgress(progress);
            }
        });
        progressAnimator.start();
    }

    /**
     * Transient visuals while a failed server is dropped: "not reachable" text, a change-server
     * hint and the fastest wheel speed, until the next attempt's connectingState replaces them.
     */
    private void changeServerState() {

        // change connect text
        animationsHelper.fadeVisible(binding.txtTapToConnect,500);
        binding.txtTapToConnect.setText(getString(R.string.change_server));
        binding.tsState.setText(getString(R.string.not_reachable));
        changeSmallWheelSpeed(3000);
    }

    /**
     * Connected visuals: full progress, light effect visible, button spin stopped. It does not set
     * connectionState; callers assign CONNECTED next to this call.
     */
    private void connectedState() {
        // change big wheel image
        binding.imgConnectionWheelBig.setImageResource(R.drawable.image_connection_wheel_big_connected);

        // change small wheel image
        binding.imgConnectionWheelSmall.setImageResource(R.drawable.image_connection_wheel_small_connected);

        // change state title color
        getUnVisibleStateTextView().setTextColor(ContextCompat.getColor(this,R.color.color_connected_title));
        // change state title text
        binding.tsState.setText(getString(R.string.connected));

        // change progress color
        binding.progressConnect.setIndicatorColor(ContextCompat.getColor(this,R.color.color_connected_title));
        binding.progressConnect.setIndeterminate(false);
        changeProgress(100);
        binding.imgLightEffect.setVisibility(View.VISIBLE);

        // change connect text
        animationsHelper.fadeVisible(binding.txtTapToConnect,500);
        binding.txtTapToConnect.setText(getString(R.string.tap_to_connect_connected));

        // change img connect rotate
        imgConnectRA.cancel();
        binding.imgConnect.setRotation(0);

        // change image connect
        binding.imgConnect.setBackgroundResource(R.drawable.image_connect_connected);
        binding.imgConnect.setImageResource(R.drawable.ic_connect_logo);

        // change image bnv
        binding.linearBnv.setBackgroundResource(R.drawable.back_bnv_connected);

        changeSmallWheelSpeed(30000);

    }

    private void onConnecting() {
    }

    /**
     * Acts only when the screen was CONNECTED, so DISCONNECTED broadcasts caused by stop/start
     * during server retries (while CONNECTING) do not reset the screen. It also cancels the
     * disconnection check and force timer.
     */
    private void onDisconnected() {
        if (connectionState != ConnectionState.CONNECTED)
            return;
        connectionState = NOT_CONNECTED;
        notConnectedState();
        stopDisconnectionCheck();
    }

    /**
     * tsState holds two TextViews and shows one at a time. The colour is set on the hidden one so
     * that the following setText, which brings that child in, appears in the new colour.
     */
    private TextView getUnVisibleStateTextView() {
        TextView firstTextView = (TextView) binding.tsState.getChildAt(0);
        TextView secondTextView = (TextView) binding.tsState.getChildAt(1);
        if (firstTextView.getVisibility() == View.VISIBLE) {
            return secondTextView;
        } else {
            return firstTextView;
        }
    }

    private void changeProgress(int i) {
        // Animated setProgress exists from API 24 (N); older devices jump straight to the value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            binding.progressConnect.setProgress(i, true);
            return;
        }
        binding.progressConnect.setProgress(i);
    }

    /**
     * Last library state processed by the receiver; broadcasts repeating it are ignored, apart
     * from the one CONNECTED case governed by connectedCalled.
     */
    V2rayConstants.CONNECTION_STATES currentState = V2rayConstants.CONNECTION_STATES.DISCONNECTED ;

    /**
     * Updated from SERVICE_DURATION_EXTRA on every broadcast received while not minimized.
     */
    public static String Duration;
    /**
     * Called before each connect. It reloads the verification retry count, switch and timeout from
     * config, initialises the library with the app icon and name, and registers the state
     * receiver. On Android 13 (TIRAMISU) and later it requests POST_NOTIFICATIONS with request
     * code 101 when not granted. Exceptions are printed and swallowed.
     */
    public void initVpn() {
        checkTrafficRetryCount = Configs.getInstance().getCheckTrafficRetryCount();
        shouldVerifyConnection = Configs.getInstance().getShouldVerifyConnection();
        checkTrafficTimeout = Configs.getInstance().getCheckTrafficTimeout();
        try {
            V2rayController.init(this, R.drawable.appicon, getResources().getString(R.string.app_name));
            registerListener();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(MainApplication.instance,
                    Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.POST_NOTIFICATIONS},
                        101);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers at most one receiver for "V2RAY_SERVICE_STATICS_INTENT". RECEIVER_NOT_EXPORTED
     * limits delivery to broadcasts from this app. Skipped when minimized or when a receiver
     * already exists.
     */
    public void registerListener() {
        if (MainApplication.isMinimized)
            return ;
        if (v2rayBroadCastReceiver != null)
            return ;
        v2rayBroadCastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(MainApplication.isMinimized)
                    return ;
                try {
                    // An intent without extras throws here; the catch below swallows it and the
                    // broadcast is ignored.
                    Duration = intent.getExtras().getString("SERVICE_DURATION_EXTRA");
                    V2rayConstants.CONNECTION_STATES state = (V2rayConstants.CONNECTION_STATES) intent.getExtras().getSerializable("CONNECTION_STATE_EXTRA");

                    // Handles a state change, or a repeated CONNECTED while connectedCalled is
                    // false. Example: currentState CONNECTED and connectedCalled false, so the
                    // next CONNECTED broadcast runs onConnected once and sets the flag; identical
                    // broadcasts after that are skipped.
                    if (state != currentState || (state == currentState && !connectedCalled && state == V2rayConstants.CONNECTION_STATES.CONNECTED)) {
                        connectedCalled = true;
                        switch (state) {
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
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        Log.d("Issue", "RegisterReceiver MainActivity Called");
        ContextCompat.registerReceiver(this, v2rayBroadCastReceiver, new IntentFilter("V2RAY_SERVICE_STATICS_INTENT"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private boolean isConnectButtonClicked = false;
    private boolean shouldVerifyConnection = false;
    private Handler verifyTimeoutHandler;
    private Runnable verifyTimeoutRunnable;
    /**
     * Overwritten from config by initVpn; getNextServer copies it into checkTrafficRetriesLeft
     * each time a server is picked, so every server gets the full budget.
     */
    private int checkTrafficRetryCount = 1;
    /**
     * Used as the per-request socket timeout for HTTP verification, in milliseconds.
     */
    private int checkTrafficTimeout = 3000; // In milliseconds
    /**
     * Each failed verification decrements this value, and the attempt is retried while it stays
     * above 0. Example: a count of 2 gives two tries, the first failure leaving 1 and the second
     * 0, which moves on to the next server; a count of 1 gives no retry.
     */
    private int checkTrafficRetriesLeft = 2;
    private boolean connectedCalled = false ;
    /**
     * Verifies the tunnel with one GET, sent to the ad-server verify URL when connected to the ad
     * server and to the normal verify URL otherwise. Any response goes on to consent and
     * verification; an error spends a retry, then re-runs verifyVpnConnection on the main looper
     * or gives up on this server.
     */
    public void doHttpVerify(){
        new Thread(() -> {
            Map<String, String> params = new HashMap<String, String>();
            String url = MainApplication.isConnectedToAdServer() ? Configs.getInstance().getVerifyAdVpnConnectionUrl() : Configs.getInstance().getVerfiyConnectionUrl() ;
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, new JSONObject(params), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    runOnUiThread(() -> checkConsentAndSetConnectionVerified());
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    checkTrafficRetriesLeft--;
                    if (checkTrafficRetriesLeft > 0) {
                        new Handler(Looper.getMainLooper()).post(() -> verifyVpnConnection());
                    } else {
                        runOnUiThread(() -> onServerNotReachable());
                    }
                }
            });
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            // Each call creates its own queue; stopping it once the request finishes ends that
            // queue's dispatcher threads.
            requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
            // Volley's own retries are set to 0, so checkTrafficRetriesLeft is the only retry
            // mechanism and each try lasts at most checkTrafficTimeout.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(checkTrafficTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsonObjectRequest);
        }).start();
    }
    /**
     * Verifies by asking the library for the delay of the connected server. It returns immediately
     * when the user cancelled. Success goes to consent and verification on the UI thread; failures
     * spend retries the same way as the HTTP method.
     */
    public void doPingVerify(){
        if (canceled)
            return;
        new Thread(() -> {
            V2rayController.getConnectedV2rayServerDelay(MainActivity.this, delay -> {
                // A delay of -1 means the server could not be reached
                if (delay == -1) {
                    checkTrafficRetriesLeft--;
                    if(checkTrafficRetriesLeft > 0) {
                        verifyVpnConnection();
                    } else {
                        runOnUiThread(() -> onServerNotReachable());
                    }
                } else {
                    runOnUiThread(() -> checkConsentAndSetConnectionVerified());
                }
            });
        }).start();
    }
    /**
     * Drops the current server. When minimized it stops and finishes; when cancelled it does
     * nothing. Otherwise it shows not-reachable visuals and stops the tunnel, then after 1 s
     * advances with connectingState(true) if the library reports DISCONNECTED, or declares
     * complete failure if it does not.
     */
    private void onServerNotReachable(){
        if(MainApplication.isMinimized){
            if(V2rayController.getConnectionState() != DISCONNECTED){
                V2rayController.stopV2ray(getApplicationContext());
            }
            finishAffinity();
            return;
        }
        if (canceled)
            return;
        // Change States Here
        changeServerState();
        if (V2rayController.getConnectionState() != DISCONNECTED) {
            V2rayController.stopV2ray(MainApplication.instance.getApplicationContext());
        }

        // Try Next Server
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (V2rayController.getConnectionState() == DISCONNECTED) {
                    // Record Log Failed End Connection

                    RemoteLogger.getInstance(MainActivity.this).logFailedConnection(DataManager.GetSelectedCServer(), new LogListener() {
                        @Override
                        public void onLogFinished() {
                            Log.d("Logger", "Successfull failed connection log sent");
                            connectingState(true);
                        }

                        @Override
                        public void onLogError(Exception error) {
                            Log.d("Logger", "Error sending failed connection log : " + error);
                            // getNextServer(false) re-selects the current index here, which also
                            // resets Server_ID, the location card and the retry budget before
                            // connectingState(true) advances past it.
                            Server server_ = getNextServer(false);
                            if (server_ != null) {
                                connectingState(true);
                            } else {
                                // Full Failed
                                onConnectionCompletelyFailed();
                            }
                        }
                    });
                } else {
                    // Full Failed
                    onConnectionCompletelyFailed();
                }
            }
        }, 1000);
    }

    /**
     * Moves the server cursor. Example with 3 servers at index 2 and isIncrement true: index
     * becomes 3, which is past the last position 2, so Server.allow is set, complete failure runs
     * and null is returned. A valid pick updates Server_ID, refreshes the location card and resets
     * the retry budget. With no VPN servers it returns the first ad server, or null when there are
     * none.
     */
    public Server getNextServer(boolean isIncrement) {
        if (DataManager.getVPNServers().size() > 0) {
            Server server_ = null;
            if (isIncrement)
                ++index;
            if (index > DataManager.getVPNServers().size() - 1) {
                Server.allow = true;
                onConnectionCompletelyFailed();
                return null;
            }
            server_ = DataManager.getVPNServers().get(index);
            if (server_ == null)
                return null;
            // Reload Location UI
            DataManager.Server_ID = server_.getId();
            initLocationUiFromServer_ID();
            Log.e("Tester", "getNextServer(" +isIncrement + ") + ip : " + server_.getIp() + " - port : " + server_.getPort());
            checkTrafficRetriesLeft = checkTrafficRetryCount;
            return server_;
        } else if (DataManager.getAdServers().size() == 0)
            return null;
        return DataManager.getAdServers().get(0);
    }

    /**
     * Starts a new DataService load with this activity as context.
     */
    private void reloadBackendData() {
        new DataService(this, null).load(this);
    }

    /**
     * Ends a connect run where no server worked. When minimized it only finishes the task;
     * otherwise it reloads backend data and resets the screen to NOT_CONNECTED.
     */
    private void onConnectionCompletelyFailed() {
        if(MainApplication.isMinimized){
            finishAffinity();
            return ;
        }
        reloadBackendData();
        // Change States Here
        connectionState = NOT_CONNECTED;
        notConnectedState();
    }

    /**
     * Runs one verification try with the method from config: 0 uses NetworkVerifier, 2 uses the
     * ping check, and the default branch uses HTTP. Every path reports success through
     * checkConsentAndSetConnectionVerified and failure through the shared retry counter. It
     * returns immediately when cancelled and stops and finishes when minimized.
     */
    private void verifyVpnConnection() {
        if(MainApplication.isMinimized){
            if(V2rayController.getConnectionState() != DISCONNECTED){
                V2rayController.stopV2ray(getApplicationContext());
            }
            finishAffinity();
            return;
        }
        if (canceled)
            return;
        int method = Configs.getInstance().getVPNServerVerifyMethod() ;
        Log.e("Verify", "Verifing method : " + method);
        new Thread(() -> {
            switch (method){
                case 0 :
                    NetworkVerifier.load(MainActivity.this, new OnFinishListener() {
                        @Override
                        public void onJobFinished() {
                            runOnUiThread(() -> checkConsentAndSetConnectionVerified());
                        }

                        @Override
                        public void onJobFailed() {
                            checkTrafficRetriesLeft--;
                            if (checkTrafficRetriesLeft > 0) {
                                new Handler(Looper.getMainLooper()).post(() -> verifyVpnConnection());
                            } else {
                                runOnUiThread(() -> onServerNotReachable());
                            }
                        }
                    });
                    break ;
                case 1 :
                    break ;
                case 2 :
                    doPingVerify();
                    break ;
                default:
                    doHttpVerify();
            }
        }).start();
    }

    /**
     * Reacts to the library's CONNECTED broadcast. Verification is read fresh from config: when
     * enabled it starts after 200 ms, otherwise the connection counts as verified after 1000 ms.
     * When minimized it stops the tunnel and finishes instead.
     */
    private void onConnected() {
        if(MainApplication.isMinimized){
            if(V2rayController.getConnectionState() != DISCONNECTED){
                V2rayController.stopV2ray(getApplicationContext());
            }
            finishAffinity();
            return;
        }
        if (Configs.getInstance().getShouldVerifyConnection()) {
            new Thread(() -> {
                try {
                    Thread.sleep(200);
                    verifyVpnConnection();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }).start();
        } else {
            new Thread(() -> {
                try {
                    Thread.sleep(1000);
                    runOnUiThread(() -> checkConsentAndSetConnectionVerified());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }).start();
        }
    }
    /**
     * Consent is requested only when after-connect consent is enabled and an after-connect unit is
     * set. Success and failure both lead to onConnectionVerified, so the consent outcome never
     * blocks the connection.
     */
    private void checkConsentAndSetConnectionVerified(){
        if(Configs.getInstance().isAfterConnectConsentEnabled() && Configs.getInstance().getAcunit() != null && !Configs.getInstance().getAcunit().isEmpty()){
            Log.e("Consent" , "AfterConnectConsentEnabled");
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
            return ;
        }
        onConnectionVerified();
    }



    // For detecting Disconnections
    private void startDisconnectionCheck() {
        // Every interval ms it asks the library for the server delay on a worker thread and counts
        // consecutive results of 0 or less. Reaching the configured retry count stops the tunnel
        // and removes the pending check; a positive delay resets the count. Example with a limit
        // of 3: results -1, -1, 120, -1, -1, -1 stop the tunnel at the sixth check.
        final boolean detectionEnabled = Configs.getInstance().isDisconnectCheckerEnabled();
        final int interval = Configs.getInstance().getDisconnectInterval();
        // Shares its limit with the verification retry count from config.
        final int maxRetryCount = Configs.getInstance().getCheckTrafficRetryCount(); // Maximum retry count

        final int[] retryCount = {0}; // Counter for the retries, wrapped in an array to allow modification in inner class

        if (detectionEnabled) {
            disconnectionCheckRunnable = new Runnable() {
                @Override
                public void run() {
                    // Run the latency check in a background thread
                    new Thread(() -> {
                            V2rayController.getConnectedV2rayServerDelay(getApplicationContext(), new LatencyDelayListener() {
                                @Override
                                public void OnResultReady(long delay) {
                                    if (delay <= 0) {
                                        // If delay <= 0, increment the retry counter
                                        retryCount[0]++;

                                        // If retries reach the max retry count, stop the VPN and the disconnect check
                                        if (retryCount[0] >= maxRetryCount) {
                                            V2rayController.stopV2ray(getApplicationContext());
                                            disconnectionCheckHandler.removeCallbacks(disconnectionCheckRunnable);
                                        }
                                    } else {
                                        // Reset retry counter if delay is valid
                                        retryCount[0] = 0;
                                    }
                                }
                            });
                    }).start();

                    // Schedule the next run
                    disconnectionCheckHandler.postDelayed(this, interval);
                }
            };

            // Start the check for the first time
            disconnectionCheckHandler.postDelayed(disconnectionCheckRunnable, interval);
        }
    }
    /**
     * Cancels both session timers: the pending disconnection check and every callback on
     * timerHandler, including the force-disconnect timer.
     */
    private void stopDisconnectionCheck() {
        disconnectionCheckHandler.removeCallbacks(disconnectionCheckRunnable);
        // The session's force-disconnect timer ends with it
        timerHandler.removeCallbacksAndMessages(null);
    }

    // For Detecting Force Disconnect Time Out
    private void startForceDisconnect() {
        // One shot per successful connection: after forceDisconnectInterval ms it stops the tunnel
        // if the library does not report DISCONNECTED. stopDisconnectionCheck cancels it when the
        // session ends first.
        final boolean isForceDisconnectEnabled = Configs.getInstance().isForceDisconnectEnabled();
        final long forceDisconnectInterval = Configs.getInstance().getForceDisconnectInterval();

        if (isForceDisconnectEnabled) {
            // Use a Handler to delay the force disconnect action
            timerHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (V2rayController.getConnectionState() != DISCONNECTED) {
                        // Force disconnect if the VPN is still connected
                        V2rayController.stopV2ray(getApplicationContext());
                        Log.d("ForceDisconnect", "VPN disconnected due to force disconnect timer.");
                    }
                }
            }, forceDisconnectInterval);
        }
    }

    /**
     * Proceeds only while the activity is alive, the library still reports CONNECTED and the user
     * has not cancelled. With ads enabled and an after-connect unit, it shows a verifying dialog
     * and the screen becomes CONNECTED later in OnAcUnitDismissed; otherwise it becomes CONNECTED
     * at once and shows the result dialog or the update prompt. Both branches start the
     * disconnection check and force timer immediately.
     */
    private void onConnectionVerified() {
        if (!isFinishing() && V2rayController.getConnectionState() == V2rayConstants.CONNECTION_STATES.CONNECTED) {
            if(MainApplication.isMinimized){
                if(V2rayController.getConnectionState() != DISCONNECTED){
                    V2rayController.stopV2ray(getApplicationContext());
                }
                finishAffinity();
                return;
            }
            if (canceled)
                return;
            runOnUiThread(() -> {
                // Records the selected server as the last connected one before any ad or dialog,
                // for code elsewhere that reads MainApplication.lastConnectedServer.
                MainApplication.lastConnectedServer = DataManager.GetSelectedCServer();
                if (Configs.getInstance().getAdmobEnabled() && Configs.getInstance().getAcunit() != null && !Configs.getInstance().getAcunit().isEmpty()) {
                    verifyingDialog = new ProgressDialog(this, getString(R.string.verifying_dialog_title_start), getString(R.string.verifying_dialog_title_end), getString(R.string.verifying_dialog_text), true);
                    verifyingDialog.show();
                    LoadAcUnitAd();
                    startDisconnectionCheck();
                    startForceDisconnect();
                } else {
                    connectedState();
                    connectionState = ConnectionState.CONNECTED;
                    startDisconnectionCheck();
                    startForceDisconnect();
                    if(UpdateHelper.isUpdateAvailable()){
                        UpdateHelper.checkForUpdate(this);
                    } else {
                        new ConnectionResultDialog(this, true).show();
                    }
                }
            });
        }
        // Record Successfull Connection Log
        new Handler().postDelayed(() -> {
            RemoteLogger.getInstance(this).logSuccessfulConnection(DataManager.GetSelectedCServer(), new LogListener() {
                @Override
                public void onLogFinished() {
                    Log.d("Logger", "Successful connection log sent");
                }

                @Override
                public void onLogError(Exception error) {
                    Log.d("Logger", "Error sending connection log: " + error);
                }
            });
        }, 1000);
    }

    /**
     * Releases what the activity holds: the static receiver (unregister errors are ignored),
     * running rotations, and any showing progress dialogs, since a dialog left showing after
     * destruction leaks its window.
     */
    private void Destroy() {
        try {
            if (v2rayBroadCastReceiver != null) {
                Log.d("Issue", "unregisterReceiver MainActivity Called");
                unregisterReceiver(v2rayBroadCastReceiver);
                v2rayBroadCastReceiver = null;
            }
        } catch (Exception ignored) { }
        if (imgConnectRA != null && imgConnectRA.isRunning()) {
            imgConnectRA.cancel();
        }
        if (bigWheelRA != null && bigWheelRA.isRunning()) {
            bigWheelRA.cancel();
        }
        if (verifyingDialog != null && verifyingDialog.isShowing()) {
            verifyingDialog.dismiss();
        }
        if (disconnectingDialog != null && disconnectingDialog.isShowing()) {
            disconnectingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleanup runs after super.onDestroy, and the static receiver field is cleared so a later
        // instance can register its own.
        Destroy();
    }

    /**
     * index is the cursor into DataManager.getVPNServers() that each attempt moves through;
     * globalindex is the position of the server picked in the sheet, copied into index when a
     * connect starts.
     */
    int index = 0;
    int globalindex = 0;
    private void GetPublicIP() {
        if(isFinishing())
            return ;

        if(MainApplication.isMinimized)
            return ;
        Map<String, String> params = new HashMap<String, String>();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, Configs.getInstance().getCheckNetworkUrl(), new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (isFinishing())
                    return;
                final long end = System.currentTimeMillis();
                new Thread(() -> {
                    try {
                        String ip = response.getString("query");
                        String country = response.getString("country");
                        String countryCode = response.getString("countryCode").toLowerCase(Locale.ROOT);

                        SharedPreferences prefs = getSharedPreferences("VpnData", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("country", country);
                        editor.putString("ip", ip);
                        editor.putString("serverId", DataManager.Server_ID);
                        editor.apply();

                        runOnUiThread(() -> {
                            MainApplication.remoteIp = ip ;
                            String displayName = country ;
                            // Retrieve the server corresponding to the current server ID
                            Server server_ = DataManager.findVPNServerById(DataManager.Server_ID);

                            // Check if the language is Farsi
                            String lang = Locale.getDefault().getLanguage();

                            // If no country data is loaded, default to DataManager value
                            if (country == null || country.isEmpty()) {
                                displayName = DataManager.GetSelectedCountry();
                            }

                            // Translate to Farsi if needed
                            if (lang.equals("fa")) {
                                displayName = IPLocationHelper.getFarsiCountryName(country);
                            }

                            if (server_ != null) {
                                // Set the badge visibility based on whether the server is a Pro server
                                if (server_.isPro()) {
                                    binding.txtBadgePro.setVisibility(View.VISIBLE);
                                } else {
                                    binding.txtBadgePro.setVisibility(View.GONE);
                                }

                                // Set the location text with country and server id
                                binding.txtYourLocation.setText(displayName + " #" + server_.getId());
                                binding.txtServerName.setText(displayName + " #" + server_.getId());
                            } else {
                                // If no server_ data is available, just set the country without ID
                                binding.txtYourLocation.setText(displayName);
                                binding.txtServerName.setText(displayName);

                                // Hide the Pro badge by default in case there's no valid server_
                                binding.txtBadgePro.setVisibility(View.GONE);
                            }

                            // Set the country flag
                            @SuppressLint("UseCompatLoadingForDrawables")
                            Bitmap bm = BitmapFactory.decodeResource(
                                    getResources(),
                                    getResources().getIdentifier(
                                            country.toLowerCase().replace(" ", "_"),
                                            "drawable",
                                            getPackageName()
                                    )
                            );

                            // Check if the activity is still in a valid state to update UI components
                            if (!isFinishing()) {
                                // Load the country flag into the UI component
                                Glide.with(MainActivity.this).load(bm).circleCrop().into(binding.imgLocationIcon);
                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }).start();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if (isFinishing())
                    return;
                String country = DataManager.GetSelectedCountry();
                runOnUiThread(()->{
                    String displayName = country;
                    String lang = Locale.getDefault().getLanguage() ;
                    if(lang.equals("fa"))
                    {
                        displayName = IPLocationHelper.getFarsiCountryName(country);
                    }
                    binding.txtYourLocation.setText(displayName);
                    binding.txtServerName.setText(displayName);
                    @SuppressLint("UseCompatLoadingForDrawables")
                    Bitmap bm = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(country.toLowerCase().replace(" ", "_") , "drawable", getPackageName()));
                    if(isFinishing())
                        return ;
                    Glide.with(MainActivity.this).load(bm).circleCrop().into(binding.imgLocationIcon);
                });
            }
        });
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }
    /**
     * Runs the consent flow: it refreshes consent information with empty parameters, then loads
     * and shows the form only if required, both anchored to MainApplication.lastLaunchedActivity.
     * The listener gets onJobFinished when the form step ends without error and onJobFailed for a
     * form or request error; a null listener is allowed.
     */
    private void CheckConsent(OnFinishListener onFinishListener){
        Log.e("Consent" , "Check consent started");
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .build();
        consentInformation =
                UserMessagingPlatform.getConsentInformation(MainApplication.instance.getApplicationContext());
        consentInformation.requestConsentInfoUpdate(
                MainApplication.lastLaunchedActivity,
                params,
                () -> {
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                            MainApplication.lastLaunchedActivity,
                            formError -> {
                                if (formError != null) {
                                    // Consent gathering failed.
                                    Log.e("Consent" , String.format("%s: %s",
                                            formError.getErrorCode(),
                                            formError.getMessage()));
                                    if(onFinishListener != null)
                                        onFinishListener.onJobFailed();
                                } else {
                                    // Consent has been gathered.
                                    if(onFinishListener != null)
                                        onFinishListener.onJobFinished();
                                }
                            }
                    );
                },
                requestConsentError -> {
                    // Consent gathering failed.
                    Log.e("Consent" , String.format("%s: %s",
                            requestConsentError.getErrorCode(),
                            requestConsentError.getMessage()));
                    if(onFinishListener != null)
                        onFinishListener.onJobFailed();
                });
    }
    private void GetServerPing() {
    }
}
