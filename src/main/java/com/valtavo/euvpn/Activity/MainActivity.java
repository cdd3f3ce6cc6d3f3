/*
 * Runs the main VPN screen: a play button that starts or stops a V2Ray tunnel, a drawer menu,
 * share and download actions, and a check that traffic really flows once the tunnel reports
 * connected. A click goes through a VPN permission check, then StartVPN with the current server
 * config. When UIHelper reports connected, onBeforeConnected sends test requests through the
 * tunnel with a progress bar. Success marks the session connected and loads the connected ad.
 * Repeated failure stops the tunnel and starts it again with the next config, cycling through
 * DataManager's parallel server arrays by configIndex. The canceled flag, set when the user stops
 * during connecting, keeps in-flight checks from reviving the session.
 */
package com.valtavo.euvpn.Activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.navigation.NavigationView;
import com.valtavo.euvpn.Application.DataManager;
import com.valtavo.euvpn.Application.MainApplication;
import com.valtavo.euvpn.Dialog.ShareDialog;
import com.valtavo.euvpn.Helper.AdHelper;
import com.valtavo.euvpn.Helper.AssetsHelper;
import com.valtavo.euvpn.Helper.Configs;
import com.valtavo.euvpn.utils.IntentHelper;
import com.valtavo.euvpn.utils.InternetHelper;
import com.valtavo.euvpn.utils.RateDialogHelper;
import com.valtavo.euvpn.Helper.UIHelper;
import com.valtavo.euvpn.Helper.UpdateHelper;
import com.valtavo.euvpn.Interface.VpnService;
import com.valtavo.euvpn.Interface.VpnUiListener;
import com.valtavo.euvpn.data.models.Server;
import com.valtavo.euvpn.R;
import com.valtavo.lib.v2ray.V2rayController;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, VpnService {
    private final String TAG = "Main_Activity";

    private RelativeLayout PlayButton;
    private TextView TimeInfo;
    private NavigationView navigationView;
    /**
     * Public and static so that other classes can read the id of the server currently in use;
     * getConfigContent and onCreate keep it in step with configIndex.
     */
    public static String Server_ID = "";
    private int LAST_V2RAY_STATE = 2313;
    private AdHelper adHelper = null;
    private boolean doubleBackToExitPressedOnce = false;
    /**
     * True only after verification succeeded or the tunnel was already up when the activity
     * started; the stats listener clears it on any other state, and onPlayButtonClick uses it to
     * choose between the disconnect dialog and a plain stop.
     */
    private boolean connected;
    /**
     * Set when the user presses the button while a connection is still in progress, and cleared on
     * every fresh start from the disconnected state.
     */
    private boolean canceled;
    private boolean isAdServer;
    /**
     * When true, a reported connection must pass verifyVpnConnection before the UI shows
     * connected; when false, onBeforeConnected goes straight to onConnectedSuccessfully.
     */
    private boolean shouldVerifyConnection = true;
    /**
     * Index into DataManager's parallel config, id, flag and name arrays; it only moves forward,
     * wrapping to 0 in getConfigContent.
     */
    private int configIndex = 0;
    /**
     * Drives the verification progress bar; it is kept so that hideProgressBar can cancel it
     * early.
     */
    private CountDownTimer timer;
    private TextView txtVerify;
    /**
     * Both defaults are overwritten from Configs before each verification, and the retry count is
     * used up by failed attempts, which is why it is reloaded every time.
     */
    private int checkTrafficTimeout = 3000;
    private int checkTrafficRetryCount = 2;
    private ProgressBar prgVerify;
    private LinearLayout layout_verify;
    private boolean shouldStartVpnService;
    private ImageView imgFlag;
    private TextView txtCountry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.main_activity);

        MainApplication.currentActivity = "MainActivity";
        // Only onConnected does work here; it routes into the traffic verification, while
        // connecting and disconnected updates are left to UIHelper itself.
        UIHelper.initialize(this, new VpnUiListener() {

            @Override
            public void onConnected() {
               onBeforeConnected();
            }

            @Override
            public void onConnecting() {

            }

            @Override
            public void onDisconnected() {

            }
        });

        initAds();
        initViews();
        initVpn();

        // On each launch the user sees either the update flow or the rate dialog, never both.
        if (UpdateHelper.isUpdateAvailable()) {
            UpdateHelper.checkForUpdate(this);
        } else {
            RateDialogHelper.showDialog(this);
        }

        // Shows the first server's id, flag and name before any connect, provided the server list
        // is non-empty.
        if (DataManager.Server_IDS != null && DataManager.Server_IDS.length > 0) {
            Server_ID = DataManager.Server_IDS[configIndex];
            setCountryDetails();
        }
    }

    /**
     * Subscribes to the V2Ray stats stream so that every state change updates the UI, and the
     * duration text is refreshed on each report. It then syncs the UI when the tunnel was already
     * running before this activity was created.
     */
    public void initVpn() {
        if (isAdServer) return;

        V2rayController.registerV2rayStatsListener((state, durationText, upload, download, uploadSpeed, downloadSpeed) -> {

            UIHelper.updateState(state);

            // Any state other than connected drops the connected flag, so a tunnel that falls over
            // is treated as not connected at the next button press.
            if (state != UIHelper.STATE_CONNECTED) {
                connected = false;
            }

            TimeInfo.setText(getString(R.string.mainpageduration) + " " + durationText);
            if (state != LAST_V2RAY_STATE) {
                LAST_V2RAY_STATE = state;
            }
        });

        // Restores the connected flag for a tunnel that outlived an earlier instance of this
        // activity, so the play button offers to disconnect rather than just stopping.
        if (V2rayController.getV2rayState() == UIHelper.STATE_CONNECTED) connected = true;
        if (connected) UIHelper.firstInit(V2rayController.getV2rayState());
    }

    /**
     * Reloads the timeout and retry budget from Configs before each verification, because
     * verifyVpnConnection decrements the retry count.
     */
    private void onBeforeConnected() {
        if (shouldVerifyConnection) {
            checkTrafficTimeout = Configs.getInstance().getCheckTrafficTimeout();
            checkTrafficRetryCount = Configs.getInstance().getCheckTrafficRetryCount();
            showProgressBar();
            verifyVpnConnection();
        } else onConnectedSuccessfully();
    }

    /**
     * Picks the Persian server name when the device language is "fa" and the default name
     * otherwise, appending " #" and the id. All arrays are read at configIndex, so they must be at
     * least that long.
     */
    private void setCountryDetails() {
        String language = Locale.getDefault().getLanguage();
        imgFlag.setImageResource(AssetsHelper.GetImageIdByName(this, DataManager.Server_FLAGS[configIndex]));
        if ("fa".equals(language)) {
            txtCountry.setText(DataManager.Server_FA_NameS[configIndex] + " #" + Server_ID);
        } else {
            txtCountry.setText(DataManager.Server_NameS[configIndex] + " #" + Server_ID);
        }
    }

    /**
     * Safe to call when no timer has been started yet, thanks to the null check; it resets the bar
     * so the next verification starts from zero.
     */
    private void hideProgressBar() {
        if (timer != null) timer.cancel();
        prgVerify.setProgress(0);
        layout_verify.setVisibility(View.GONE);
    }

    /**
     * The countdown lasts retryCount × timeout ms, the worst case in which every attempt times
     * out, and ticks once a second.
     */
    private void showProgressBar() {
        layout_verify.setVisibility(View.VISIBLE);
        int retryCount = Configs.getInstance().getCheckTrafficRetryCount();
        int timeout = Configs.getInstance().getCheckTrafficTimeout();
        timer = new CountDownTimer(retryCount * timeout, 1000) {
            public void onTick(long millisUntilFinished) {
                // Progress is the elapsed share of the total, in percent. With 2 retries of 3000
                // ms the total is 6000 ms; at 4000 ms remaining, 4000·100/6000 truncates to 66, so
                // the bar shows 34.
                int progress = 100 - (int) (millisUntilFinished * 100 / (retryCount * timeout));
                prgVerify.setProgress(progress);
            }

            public void onFinish() {

            }
        }.start();
    }

    /**
     * Sends a GET through the freshly reported tunnel, and any reply counts as proof that traffic
     * flows. Each failure spends one unit of checkTrafficRetryCount and retries recursively. With
     * a count of 2, the first error leaves 1 and retries, and the second leaves 0 and gives up, so
     * a count of N allows N attempts in all.
     */
    private void verifyVpnConnection() {

        Map<String, String> params = new HashMap();
        JSONObject parameters = new JSONObject(params);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                "http://ip-api.com/json/", parameters,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        onConnectedSuccessfully();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                checkTrafficRetryCount = checkTrafficRetryCount - 1;
                if (checkTrafficRetryCount > 0) {
                    verifyVpnConnection();
                } else {
                    onServerNotReachable();
                }
            }
        });

        RequestQueue queue = Volley.newRequestQueue(this);
        queue.addRequestFinishedListener(request -> queue.stop());
        // Volley's own retries are set to 0 because the error handler does the retrying and
        // counting; each attempt waits checkTrafficTimeout ms.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                checkTrafficTimeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsonObjReq);
    }

    /**
     * If the user canceled while the check was running, a late success stops the tunnel instead of
     * showing it as connected.
     */
    private void onConnectedSuccessfully() {
        if (!canceled) {
            connected = true;
            hideProgressBar();
            UIHelper.changeUiModeToConnected();
            adHelper.loadConnectedAd(getResources().getString(R.string.vpnconnecting));
        } else StopVPN();

    }

    /**
     * The tunnel is stopped whether or not the user canceled; a new start with the next config
     * only follows when not canceled.
     */
    private void onServerNotReachable() {
        hideProgressBar();
        V2rayController.StopV2ray(getApplicationContext());
        if (!canceled){
            // retry with the next server config
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    V2rayController.StartV2ray(MainActivity.this, getConfigContent(true), null);
                }
            }, 200);

        }
    }

    /**
     * Reuses the shared AdHelper instance if one exists and rebinds it to this activity as its
     * VpnService, so ad callbacks reach the current screen; it then preloads the connecting ad.
     */
    public void initAds() {
        if (AdHelper.instance == null) {
            adHelper = new AdHelper(this);
        } else {
            adHelper = AdHelper.instance;
            adHelper.setVpnService(this);
        }

        adHelper.loadConnectingAd();
    }

    public void initViews() {
        ImageView imgDownload = findViewById(R.id.imgDownload);
        ImageView imgShare = findViewById(R.id.imgShare);
        ImageView shareusBtn = findViewById(R.id.share_us_tv);
        PlayButton = findViewById(R.id.frameButton);
        TimeInfo = findViewById(R.id.time_info_tv);
        navigationView = findViewById(R.id.nav_view);
        layout_verify = findViewById(R.id.layout_verify);
        txtVerify = findViewById(R.id.txtVerify);
        prgVerify = findViewById(R.id.prgVerify);
        imgFlag = findViewById(R.id.imgFlag);
        txtCountry = findViewById(R.id.txtCountry);

        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(this);

        // One click listener dispatches on the view id for the drawer, play, download and share
        // controls.
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.share_us_tv:
                        onDrawerClick();
                        break;
                    case R.id.frameButton:
                        onPlayButtonClick();
                        break;
                    case R.id.imgDownload:
                        IntentHelper.onDownloadClick(MainActivity.this);
                        break;
                    case R.id.imgShare:
                        showShareAppDialog();
                        break;
                    default:
                        break;
                }
            }
        };
        imgShare.setOnClickListener(listener);
        imgDownload.setOnClickListener(listener);
        shareusBtn.setOnClickListener(listener);
        PlayButton.setOnClickListener(listener);
    }

    /**
     * Toggles the start-side navigation drawer.
     */
    public void onDrawerClick() {

        DrawerLayout drawer = findViewById(R.id.main_activity);
        boolean is_drawer_ltr = true;
        if (!drawer.isDrawerOpen(is_drawer_ltr ? GravityCompat.START : GravityCompat.END)) {
            drawer.openDrawer(is_drawer_ltr ? GravityCompat.START : GravityCompat.END);
        } else {
            drawer.closeDrawer(is_drawer_ltr ? GravityCompat.START : GravityCompat.END);
        }
    }

    /**
     * If the system VPN consent dialog is needed, this click does nothing further, and the click
     * is replayed from onPermissionApplyChanged once consent is given.
     */
    public void onPlayButtonClick() {
        boolean permission_has_not_granted = grantPermission();
        if (permission_has_not_granted) {
            return;
        }

        // From disconnected, a loaded connecting ad is shown first; otherwise the UI switches to
        // connecting and the tunnel starts at once.
        if (V2rayController.getV2rayState() == UIHelper.STATE_DISCONNECTED) {
            canceled = false;
            if (adHelper.isConnectingAdLoaded()) {
                adHelper.showConnectingAd();
            } else {
                UIHelper.changeUiModeToConnecting();
                StartVPN();
            }

        } else if (connected) {
            showConfirmDisconnectDialog();
        } else {
            canceled = true;
            StopVPN();
        }
    }

    private void showShareAppDialog() {
        new ShareDialog(MainActivity.this, null, null, false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IntentHelper.GooglePlayShare(MainActivity.this);
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IntentHelper.DirectShare(MainActivity.this);
                    }
                }).show();
    }

    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the activity reaches STARTED.
     */
    ActivityResultLauncher<Intent> activityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> onPermissionApplyChanged(result.getResultCode() == RESULT_OK)
    );

    /**
     * Returns true when consent is still needed, after launching the system dialog;
     * VpnService.prepare returns null once this app already holds VPN consent.
     */
    private boolean grantPermission() {
        Intent intent = android.net.VpnService.prepare(getApplicationContext());
        if (intent != null) {
            activityResultLauncher.launch(intent);
        }
        return intent != null;
    }

    /**
     * On approval, clicking the play button again resumes the connect that grantPermission
     * interrupted.
     */
    private void onPermissionApplyChanged(boolean permissionGranted) {
        Toast.makeText(this, permissionGranted ? "Permission granted" : "Permission not granted.", Toast.LENGTH_SHORT).show();

        if (permissionGranted) {
            PlayButton.callOnClick();
        }
    }

    /**
     * Starts with the current config without advancing it; only a failed verification moves to the
     * next one.
     */
    @Override
    public void StartVPN() {
        if (!InternetHelper.isNetworkAvailable(this)) {
            UIHelper.changeUiModeToDisconnected();
            Toast.makeText(this, "No Internet Connection. Please try later.", Toast.LENGTH_SHORT).show();
            return;
        }

        V2rayController.StartV2ray(this, getConfigContent(false), null);
    }

    /**
     * Stopping also ends any running verification countdown, and it preloads a connecting ad for
     * the next attempt.
     */
    @Override
    public void StopVPN() {
        hideProgressBar();
        V2rayController.StopV2ray(getApplicationContext());
        adHelper.loadConnectingAd();
    }

    /**
     * Callback through the VpnService interface, used by the ad helper, which opens the connected
     * summary screen once the connected ad is closed.
     */
    @Override
    public void OnConnectedActivityDismissed() {
        Intent intent = new Intent(getApplicationContext(), ConnectedActivity.class);
        startActivity(intent);
    }

    /**
     * The tunnel is stopped here, after the disconnect ad is closed, before the disconnected
     * summary screen opens.
     */
    @Override
    public void OnDisconnectedActivityDismissed() {
        StopVPN();
        Intent intent = new Intent(getApplicationContext(), DisconnectActivity.class);
        startActivity(intent);
    }

    /**
     * If the app is in the background or this activity is finishing, no new screen is launched and
     * the activity finishes instead.
     */
    @Override
    public void OnDisconnectedAdTimeout() {
        if (!MainApplication.isMinimized && !isFinishing()) {
            Intent intent = new Intent(getApplicationContext(), DisconnectActivity.class);
            startActivity(intent);
        } else {
            finish();
        }
    }

    @Override
    public void OnConnectedAdTimeout() {
        if (!MainApplication.isMinimized && !isFinishing()) {
            Intent intent = new Intent(getApplicationContext(), ConnectedActivity.class);
            startActivity(intent);
        } else {
            finish();
        }
    }

    /**
     * The privacy item opens a document in a viewer app. Unknown items return true without closing
     * the drawer; handled items fall through to close it.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_contact_us:
                IntentHelper.contactUs(this);
                break;
            case R.id.nav_privacy:
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.google.com/document/d/1HHNzQMpOAOadY6Nnn7ZR4ZlfOIfYRC2E_avhcDyjZ90/edit?usp=sharing"));
                startActivity(intent);
                break;
            case R.id.nav_rate:
                RateDialogHelper.showRate(this);
                break;
            case R.id.nav_share:
                showShareAppDialog();
                break;
            default:
                return true;
        }

        DrawerLayout drawer = findViewById(R.id.main_activity);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * A first back press only arms the flag and shows a hint; a second press within 1000 ms exits.
     */
    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, getString(R.string.ea_double_back_btn), Toast.LENGTH_SHORT).show();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 1000);
    }

    /**
     * Unregisters the stats listeners so that callbacks no longer reach this activity's views
     * after it is destroyed.
     */
    @Override
    protected void onDestroy() {
        V2rayController.unRegisterV2rayStatsListeners();
        super.onDestroy();
    }

    /**
     * Not cancelable, so the user must choose; the negative button just dismisses and leaves the
     * tunnel running.
     */
    public void showConfirmDisconnectDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.disconnectdialog);
        builder.setCancelable(false);
        builder.setTitle(getResources().getString(R.string.disconnectmessage));
        builder.setPositiveButton(getResources().getString(R.string.rd_positive), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        onDisconnectConfirmed();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.rd_negative), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        builder.show();
    }

    /**
     * When a disconnect ad exists, the tunnel is not stopped here. In this class, StopVPN is then
     * reached through OnDisconnectedActivityDismissed; otherwise the tunnel is stopped and the UI
     * reset at once.
     */
    private void onDisconnectConfirmed() {
        UIHelper.changeUiModeToDisconnecting();
        if (adHelper.isDisconnectAdExists()) {
            adHelper.loadDisconnectedAd(getResources().getString(R.string.vpndisconnecting));
        } else {
            V2rayController.StopV2ray(getApplicationContext());
            UIHelper.changeUiModeToDisconnected();
        }
    }

    /**
     * Returns the config at configIndex, first advancing it when next is true, and updates
     * Server_ID and the flag and name views to match. If DataManager has no configs, it falls back
     * to the bundled server2.json asset and leaves Server_ID and the views untouched.
     */
    public String getConfigContent(boolean next) {
        if (DataManager.Server_Configs != null && DataManager.Server_Configs.length > 0) {
            if (next) configIndex++;

            // Wraps the index. For example, with 3 configs and configIndex at 2, next makes it 3,
            // which exceeds 2, so it resets to 0. This also catches an index left too high after
            // the list shrank.
            if (configIndex > DataManager.Server_Configs.length - 1) configIndex = 0;
            Server_ID = DataManager.Server_IDS[configIndex];
            setCountryDetails();
            return DataManager.Server_Configs[configIndex];
        } else {
            return AssetsHelper.loadJSONFromAsset(this, "server2.json");
        }
    }

    public Server getAdConfigServer() {
        Random rand = new Random(DataManager.getAdServers().size());
        int index = rand.nextInt();
        return DataManager.Servers.get(0);
    }

    /**
     * Exposes this activity to VpnService users that need an Activity, for example to start
     * screens or show ads.
     */
    @Override
    public Activity Context() {
        return this;
    }
}
