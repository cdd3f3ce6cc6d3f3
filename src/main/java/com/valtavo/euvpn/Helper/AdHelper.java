/*
 * Loads and shows four interstitial ads tied to points in the app flow: splash start, before a VPN
 * connect, after connect, and on disconnect. Each one reads its ad unit from the Configs singleton
 * and skips the request when that unit is null or empty. Each constructor stores itself in the
 * static instance and keeps either a splash or a VPN service callback; the ad callbacks use it to
 * go to the next screen, start or stop the VPN, or report a timeout or dismissal. Every show path
 * calls MainApplication.onBeforeShowingAd, and on dismissal onAfterShowingAd decides between
 * continuing and restarting the app. The connected and disconnect ads race a 10-second timer
 * against the load, and paired canceled/reached flags let whichever finishes first drive the next
 * step.
 */
package com.valtavo.euvpn.Helper;

import android.app.ProgressDialog;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.valtavo.euvpn.Application.JavaCodes;
import com.valtavo.euvpn.Application.MainApplication;
import com.valtavo.euvpn.Interface.SplashService;
import com.valtavo.euvpn.Interface.VpnService;
import com.valtavo.euvpn.utils.IntentHelper;

public class AdHelper {
    private final String TAG = "AdHelper";
    /**
     * Assigned by whichever constructor ran last, so it refers to the most recently created
     * helper.
     */
    public static AdHelper instance;

    /**
     * Each constructor sets only one of these two. Splash methods use splashService and the
     * connect/disconnect methods use vpnService, so a helper built for one flow needs
     * setVpnService before the VPN methods are called.
     */
    private SplashService splashService;
    private VpnService vpnService;

    /**
     * Set when a connecting-ad request starts and reset only in that ad's dismiss callback; until
     * then further loadConnectingAd calls return early.
     */
    private boolean isloadingAd = false;
    /**
     * Blocks a second connected-ad request; cleared by whichever of the timeout, load success or
     * load failure runs.
     */
    private boolean isLoadingConnectedAd = false;

    /**
     * isSplashTimeoutReached is only read in this class, never set, and isSplashTimeoutCanceled is
     * only set here, never read.
     */
    public boolean isSplashTimeoutCanceled = false;
    public boolean isSplashTimeoutReached = false;

    /**
     * Race flags for the connected-ad load: canceled means the load callback has reported, reached
     * means the 10-second timer has fired. Both are reset at the start of each load.
     */
    private boolean isACTimeoutCanceled = false;
    private boolean isACTimeoutReached = false;

    /**
     * Same race flags for the disconnect-ad load, reset at the start of each loadDisconnectedAd
     * call.
     */
    private boolean isDCTimeoutCanceled = false;
    private boolean isDCTimeoutReached = false;

    private boolean isRewardTimeoutCanceled = false;
    private boolean isRewardTimeoutReached = false;

    private InterstitialAd mRewardedAd;

    /**
     * Builds a helper for the splash flow; vpnService stays null until setVpnService is called.
     */
    public  AdHelper(SplashService s) {
        instance = this;
        splashService = s;
    }

    /**
     * Builds a helper for the VPN flow; splashService stays null, so the splash methods need a
     * splash-built helper.
     */
    public  AdHelper(VpnService s) {
        instance = this;
        vpnService = s;
    }

    public void setVpnService(VpnService vpnService) {
        this.vpnService = vpnService;
    }

    /**
     * Holds the loaded splash ad until it is shown; cleared on impression, dismissal or a failed
     * load.
     */
    InterstitialAd mSplashAd;

   // SplashLoad//
    public void loadSplashAd(){
     // With no splash unit configured no request is made, so nothing in this method moves the
     // splash screen on.
     if(Configs.getInstance().getSplash() != null && Configs.getInstance().getSplash() != ""){
         Log.d(TAG, "loadSplashAd called");
         Log.i(TAG, "Splash Ad : "+ Configs.getInstance().getSplash());
         AdRequest adRequest = new AdRequest.Builder().build();
         InterstitialAd.load(splashService.Context(), Configs.getInstance().getSplash(), adRequest,
                 new InterstitialAdLoadCallback() {
                     @Override
                     public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                         mSplashAd = interstitialAd;
                         Log.i(TAG, "On Splash Ad Loaded");
                         // If the splash timer has not fired, show the ad at once. If it has, the
                         // ad is kept but not shown, and the splash screen moves on after 500.
                         if(!isSplashTimeoutReached) {
                             showSplashAd();
                         }
                         else{
                             // Only navigate while the splash activity is still current, so a late
                             // callback does not move another screen.
                             if(MainApplication.currentActivity == "SplashActivity")
                                 splashService.goToNextScreen(500);
                         }
                     }

                     @Override
                     public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                         Log.i(TAG, "On Splash Ad Load Error");
                         Log.d(TAG, loadAdError.toString());
                         mSplashAd = null;
                         // A failure before the timeout leaves the splash screen immediately;
                         // after the timeout nothing is done here.
                         if(!isSplashTimeoutReached) {
                             if(MainApplication.currentActivity == "SplashActivity")
                                 splashService.goToNextScreen(0);
                         }
                     }
                 });
     }
    }

    //SplashShow//
    public void showSplashAd(){
        // Returns without showing while minimized, with no ad loaded, or after the splash timeout;
        // none of these cases advances the screen here.
        if(MainApplication.isMinimized)
            return;

        if(mSplashAd == null)
            return;
        if(isSplashTimeoutReached)
            return;
        Log.d(TAG, "showSplashAd called");


        mSplashAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                // Called when a click is recorded for an ad.
                Log.d(TAG, "Ad was clicked.");
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when ad is dismissed.
                Log.d(TAG, "Ad dismissed fullscreen content.");
                mSplashAd = null;
                isSplashTimeoutCanceled = true;
                // When onAfterShowingAd returns false, the app restarts at the last launched
                // activity instead of going to the next screen.
                if(MainApplication.onAfterShowingAd())
                    splashService.goToNextScreen(0);
                else
                    IntentHelper.restartApplication(MainApplication.lastLaunchedActivity);
            }

            @Override
            public void onAdImpression() {
                // Called when an impression is recorded for an ad.
                Log.d(TAG, "Ad recorded an impression.");
                // Dropping the reference at impression makes a repeat showSplashAd call return
                // early while the ad is on screen.
                mSplashAd = null;
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Called when ad is shown.
                isSplashTimeoutCanceled = true;
                Log.d(TAG, "Ad showed fullscreen content.");


            }
        });

        // Paired with onAfterShowingAd in the dismiss callback, so the application is told about
        // both ends of the full-screen ad.
        MainApplication.onBeforeShowingAd();
        mSplashAd.show(splashService.Context());
    }

    /**
     * Preloaded before connecting; isConnectingAdLoaded lets callers check for it before calling
     * showConnectingAd.
     */
    private InterstitialAd mConnectingAd;
    public boolean isConnectingAdLoaded(){
        return mConnectingAd != null;
    }
    /**
     * Loads only: unlike the connected and disconnect ads, a successful load does not show the ad.
     * A failed load starts the VPN directly, so the connect still happens without the ad.
     */
    public void loadConnectingAd(){
        if(Configs.getInstance().getBcunit() != null && Configs.getInstance().getBcunit() != ""){
            if(isloadingAd)
                return;
            Log.d("AD_ACTIVITY", "loadConnectingAd called");
            isloadingAd = true;

            Log.i(TAG, "Before Connect Ad : "+ Configs.getInstance().getBcunit());

            AdRequest adRequest = new AdRequest.Builder().build();

            InterstitialAd.load(vpnService.Context(), Configs.getInstance().getBcunit(), adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    mConnectingAd = interstitialAd;
                    Log.i(TAG, "On Connecting Ad Loaded");
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    Log.i(TAG, "On Connecting Ad Load Error");
                    Log.d(TAG, loadAdError.toString());
                    mConnectingAd = null;
                    if(vpnService != null)
                        vpnService.StartVPN();
                }
            });

        }
    }

    public void showConnectingAd(){
        if(mConnectingAd == null)
            return;
        // Once connected the ad is not shown and stays loaded.
        if(MainApplication.vpnState == UIHelper.STATE_CONNECTED)
            return;

        // While minimized the ad is not shown. The UI switches back to disconnected, the ad stays
        // loaded and the VPN is not started.
        if(MainApplication.isMinimized){
            UIHelper.changeUiModeToDisconnected();
            return;
        }

        Log.d("AD_ACTIVITY", "showConnectingAd called");


        mConnectingAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                // Called when a click is recorded for an ad.
                Log.d(TAG, "Ad was clicked.");
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when ad is dismissed.
                Log.d(TAG, "Ad dismissed fullscreen content.");
                mConnectingAd = null;
                // The VPN starts only after the user closes the ad, so the connect waits on the
                // dismissal.
                if(vpnService != null){
                    if(MainApplication.onAfterShowingAd())
                        vpnService.StartVPN();
                    else
                        IntentHelper.restartApplication(MainApplication.lastLaunchedActivity);
                }

                // The only place the loading guard is reset, which allows the next
                // loadConnectingAd request.
                isloadingAd = false;
            }



            @Override
            public void onAdImpression() {
                // Called when an impression is recorded for an ad.
                Log.d(TAG, "Ad recorded an impression.");
                mConnectingAd = null;
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Called when ad is shown.
                Log.d(TAG, "Ad showed fullscreen content.");

            }
        });
        MainApplication.onBeforeShowingAd();
        mConnectingAd.show(vpnService.Context());
    }

    private InterstitialAd mConnectedAd;

    /**
     * Loads the post-connect ad while a progress dialog with msg is shown, and shows the ad as
     * soon as it loads, provided the 10-second timer has not fired first.
     */
    public void loadConnectedAd(String msg){
        if(Configs.getInstance().getAcunit() != null && Configs.getInstance().getAcunit() != "") {
            if (mConnectedAd != null) {
                Log.e(TAG, "mConnectedAd is not null");
            }
            if (isLoadingConnectedAd) {
                Log.e(TAG, "isLoadingConnectedAd is true");
            }
            // A loaded but unshown ad or a request already in flight blocks a new request; the
            // logs above record which one.
            if(mConnectedAd != null || isLoadingConnectedAd)
                return;
            Log.d("AD_ACTIVITY", "loadConnectedAd called");

            isLoadingConnectedAd = true;
            isACTimeoutCanceled = false;
            isACTimeoutReached = false;

            // The dialog is closed by whichever callback, load or timer, runs first; the other
            // sees it not showing.
            ProgressDialog progressDialog = JavaCodes.showProgressDialog(vpnService.Context(), msg);
            // Give up waiting for the ad after a timeout
            android.os.Handler handler = new android.os.Handler();
            // After 10000 ms this marks the timeout reached and frees the loading guard. If the
            // load has not reported yet, the VPN is stopped when minimized and
            // OnConnectedAdTimeout is called.
            handler.postDelayed((new Runnable() {
                @Override
                public void run() {
                    isACTimeoutReached = true;
                    isLoadingConnectedAd = false;
                    if(!isACTimeoutCanceled) {
                        if(MainApplication.isMinimized) {
                            Log.d("AD_ACTIVITY", "App minimized. Stop VPN");
                            vpnService.StopVPN();
                        }
                        mConnectedAd = null;
                        vpnService.OnConnectedAdTimeout();
                    }
                    else{
                        // The load already reported, but the reference is still cleared so a later
                        // loadConnectedAd is not blocked by this ad.
                        mConnectedAd = null;
                    }
                    if(progressDialog != null && progressDialog.isShowing()) {
                        Log.e(TAG, "Load Connected timeout");
                        progressDialog.dismiss();
                    }
                }
            }), 10000);

            AdRequest adRequest = new AdRequest.Builder().build();


                    InterstitialAd.load(vpnService.Context(), Configs.getInstance().getAcunit(),adRequest , new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    Log.i(TAG, "onAdLoaded");
                    // Set first so the timer, when it fires later, takes the branch without
                    // OnConnectedAdTimeout.
                    isACTimeoutCanceled = true;
                    // Example: a load finishing at 4 s shows the ad; one finishing at 12 s finds
                    // the reached flag set and the ad is dropped unshown.
                    if(!isACTimeoutReached) {
                        mConnectedAd = interstitialAd;
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                        showConnectedAd();
                    }
                    isLoadingConnectedAd = false;
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    isACTimeoutCanceled = true;
                    Log.d(TAG, loadAdError.toString());
                    mConnectedAd = null;
                    isLoadingConnectedAd = false;
                    // After the timeout the timer has already called OnConnectedAdTimeout, so it
                    // is not repeated here.
                    if(!isACTimeoutReached) {
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                        vpnService.OnConnectedAdTimeout();
                    }
                }
            });
        }
        else{
            Log.e(TAG, "acunit is null");
        }

    }

    /**
     * Shows the ad stored by loadConnectedAd. If the app is minimized, the VPN is stopped and the
     * ad is dropped instead.
     */
    public void showConnectedAd(){
        if(mConnectedAd == null)
            return;

        Log.d("AD_ACTIVITY", "showConnectedAd called");
        if(MainApplication.isMinimized) {
            Log.d("AD_ACTIVITY", "App minimized. Stop VPN");
            vpnService.StopVPN();
            mConnectedAd = null;
            return;
        }

        mConnectedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                // Called when a click is recorded for an ad.
                Log.d(TAG, "Ad was clicked.");
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when ad is dismissed.
                Log.d(TAG, "Ad dismissed fullscreen content.");
                mConnectedAd = null;
                // The VPN service is told when the user closes the ad, unless onAfterShowingAd
                // calls for a restart.
                if(MainApplication.onAfterShowingAd())
                    vpnService.OnConnectedActivityDismissed();
                else
                    IntentHelper.restartApplication(MainApplication.lastLaunchedActivity);
            }


            @Override
            public void onAdImpression() {
                // Called when an impression is recorded for an ad.
                Log.d(TAG, "Ad recorded an impression.");
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Called when ad is shown.
                Log.d(TAG, "Ad showed fullscreen content.");
            }
        });
        MainApplication.onBeforeShowingAd();
        mConnectedAd.show(vpnService.Context());
    }

    private InterstitialAd mDisconnectAd;
    /**
     * Reports only whether a disconnect unit is configured, not whether an ad is loaded;
     * loadDisconnectedAd does nothing in the false case.
     */
    public boolean isDisconnectAdExists(){
        return Configs.getInstance().getDcunit() != null && Configs.getInstance().getDcunit() != "";
    }
    /**
     * There is no in-flight guard here, so each call starts its own request, timer and progress
     * dialog.
     */
    public void loadDisconnectedAd(String msg){
        Log.d("AD_ACTIVITY", "loadDisconnectedAd called");
        if(Configs.getInstance().getDcunit() != null && Configs.getInstance().getDcunit() != "") {
            isDCTimeoutCanceled = false;
            isDCTimeoutReached = false;

            ProgressDialog progressDialog = JavaCodes.showProgressDialog(vpnService.Context(), msg);
            // Give up waiting for the ad after a timeout
            android.os.Handler handler = new android.os.Handler();
            // After 10000 ms, if the load has not reported, the VPN is stopped and
            // OnDisconnectedAdTimeout is called; otherwise only the ad reference is cleared.
            handler.postDelayed((new Runnable() {
                @Override
                public void run() {
                    isDCTimeoutReached = true;
                    if(!isDCTimeoutCanceled) {
                        vpnService.StopVPN();
                        mDisconnectAd = null;
                        vpnService.OnDisconnectedAdTimeout();
                    }
                    else{
                        mDisconnectAd = null;
                    }
                    if(progressDialog != null && progressDialog.isShowing()) {
                        Log.e(TAG, "Load Disconnected timeout");
                        progressDialog.dismiss();
                    }
                }
            }), 10000);

            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(vpnService.Context(), Configs.getInstance().getDcunit(),adRequest , new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    // The ad is stored even after the timeout, but it is shown only if the timer
                    // has not fired.
                    mDisconnectAd = interstitialAd;
                    Log.i(TAG, "On Disconnect Ad load");
                    isDCTimeoutCanceled = true;
                    if(!isDCTimeoutReached) {
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                        showDisconnectedAd();
                    }
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    Log.d(TAG, loadAdError.toString());
                    // A failed load stops the VPN right away, whether or not the timeout has
                    // already fired.
                    vpnService.StopVPN();
                    isDCTimeoutCanceled = true;
                    mDisconnectAd = null;
                    if(!isDCTimeoutReached) {
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                        vpnService.OnDisconnectedAdTimeout();
                    }
                }
            });
        }
    }

    /**
     * Shows the ad stored by loadDisconnectedAd. If the app is minimized, the UI switches back to
     * connected and nothing here stops the VPN.
     */
    public void showDisconnectedAd(){
        Log.d("AD_ACTIVITY", "showDisconnectedAd called");

        if(mDisconnectAd == null)
            return;

        if(MainApplication.isMinimized){
            UIHelper.changeUiModeToConnected();
            return;
        }

        mDisconnectAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                // Called when a click is recorded for an ad.
                Log.d(TAG, "Ad was clicked.");
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when ad is dismissed.
                Log.d(TAG, "Ad dismissed fullscreen content.");
                mDisconnectAd = null;
                // Dismissal hands control back to the VPN service, unless onAfterShowingAd calls
                // for a restart.
                if(MainApplication.onAfterShowingAd())
                    vpnService.OnDisconnectedActivityDismissed();
                else
                    IntentHelper.restartApplication(MainApplication.lastLaunchedActivity);
            }


            @Override
            public void onAdImpression() {
                // Called when an impression is recorded for an ad.
                Log.d(TAG, "Ad recorded an impression.");
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Called when ad is shown.
                Log.d(TAG, "Ad showed fullscreen content.");
            }
        });
        MainApplication.onBeforeShowingAd();
        mDisconnectAd.show(vpnService.Context());
    }
}
