/*
 * Robolectric tests for what the splash does before the main screen: the no-internet, other-VPN
 * and service-error dialogs, the order of its loading steps, its consent and ad flows, and
 * connecting through ad servers in ad countries. The helpers shape the device and data first:
 * otherVpnUp adds a connected VPN network, vpnPermission sets what VpnService.prepare returns, and
 * adServers rewrites backend.json to the ordinary servers plus one local ad server per port.
 * Failures are made by rewriting routes.properties or backend.json and undone with sample before
 * the retry button is tapped.
 */
package com.valtavo.euvpn.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.valtavo.euvpn.AppTestCase;
import com.valtavo.euvpn.R;
import com.valtavo.euvpn.start.AppLauncher;
import com.valtavo.euvpn.ui.main.MainActivity;
import com.valtavo.euvpn.interfaces.DataServiceListener;
import com.valtavo.euvpn.interfaces.OnFinishListener;
import com.valtavo.euvpn.utils.AdManager;
import com.valtavo.euvpn.utils.DataManager;
import com.valtavo.euvpn.utils.DataService;
import com.valtavo.euvpn.utils.MainApplication;
import com.valtavo.euvpn.utils.UrlDataLoader;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import dev.dev7.lib.v2ray.V2rayController;
import dev.dev7.lib.v2ray.utils.V2rayConstants;

public class SplashJobsTest extends AppTestCase {

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private static void otherVpnUp() {
        // A connected TYPE_VPN network is registered under network id 7, next to whatever the
        // shadow already holds.
        NetworkInfo vpn = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_VPN, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity()).addNetwork(ShadowNetwork.newInstance(7), vpn);
    }

    private static void vpnPermission(boolean granted) {
        // VpnService.prepare returns null once permission is held, and otherwise an intent to ask
        // for it; the shadow is set to match.
        ShadowVpnService.setPrepareResult(granted ? null : new Intent("android.net.vpn.PREPARE"));
    }

    private void adServers(int... ports) throws Exception {
        edit("backend.json", data -> {
            JSONArray servers = data.getJSONArray("servers");
            JSONArray kept = new JSONArray();
            for (int i = 0; i < servers.length(); i++) {
                if (servers.getJSONObject(i).getInt("type") == 0)
                    kept.put(servers.getJSONObject(i));
            }
            for (int i = 0; i < ports.length; i++) {
                String config = "{\"outbounds\":[{\"settings\":{\"vnext\":[{\"address\":\"127.0.0.1\",\"port\":" + ports[i] + "}]}}]}";
                kept.put(new org.json.JSONObject().put("server_id", String.valueOf(10 + i)).put("hostname", "Finland").put("flag", "finland")
                        .put("ip", "127.0.0.1").put("port", ports[i]).put("type", 1).put("status", 1).put("config", config));
            }
            data.put("servers", kept);
        });
        config("isadvpnserverallowed", true);
        config("adcountries", "iran,germany");
    }

    @Test
    public void withoutNetworkTheNoInternetDialogRestartsOrExits() throws Exception {
        // With no active network, the bottom button restarts SplashActivity and finishes this one.
        // On a second launch, the top button ends the process.
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        Activity splash = launch().get();

        NoInternetDialog dialog = dialog(splash, NoInternetDialog.class, 1000);
        dialog.findViewById(R.id.btnBottom).performClick();
        Intent restart = shadowOf(splash).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        NoInternetDialog again = dialog(launch().get(), NoInternetDialog.class, 1000);
        assertTrue(exits(() -> again.findViewById(R.id.btnTop).performClick()));
    }

    @Test
    public void anotherVpnIsForceDisconnectedWithThePermission() throws Exception {
        otherVpnUp();
        // With permission already granted, a connected other VPN still ends in the main screen,
        // and no SplashDialog is ever shown.
        launch();

        assertTrue(nextActivity(30000).get() instanceof MainActivity);
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof SplashDialog));
    }

    @Test
    public void anotherVpnWithoutThePermissionAsksForItAndGoesOnWhenGranted() throws Exception {
        otherVpnUp();
        vpnPermission(false);
        Activity splash = launch().get();

        // The dialog's top button asks for permission through the prepare intent. Granting it
        // shows a toast and lets the splash finish within 5000.
        dialog(splash, SplashDialog.class, 1000).findViewById(R.id.btnTop).performClick();
        Intent request = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals("android.net.vpn.PREPARE", request.getAction());

        vpnPermission(true);
        shadowOf(splash).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals("Permission granted", ShadowToast.getTextOfLatestToast());
        AppLauncher.idleUntil(splash::isFinishing, 5000);
    }

    @Test
    public void aRefusedVpnPermissionExits() throws Exception {
        otherVpnUp();
        vpnPermission(false);
        Activity splash = launch().get();

        dialog(splash, SplashDialog.class, 1000).findViewById(R.id.btnTop).performClick();
        Intent request = shadowOf(splash).getNextStartedActivityForResult().intent;
        // A cancelled permission result ends the process.
        assertTrue(exits(() -> shadowOf(splash).receiveResult(request, Activity.RESULT_CANCELED, null)));
    }

    @Test
    public void whenEveryBackendFailsTheServiceErrorDialogRetries() throws Exception {
        String routes = new String(Files.readAllBytes(dataFile("routes.properties")), StandardCharsets.UTF_8);
        // Renaming the /eu-8/all route makes the backend request fail. sample restores the routes
        // before the retry, which must then reach the main screen.
        Files.write(dataFile("routes.properties"), routes.replace("/eu-8/all=", "/gone=").getBytes(StandardCharsets.UTF_8));
        Activity splash = launch().get();

        ServiceErrorDialog dialog = dialog(splash, ServiceErrorDialog.class, 15000);
        sample("routes.properties");
        dialog.findViewById(R.id.btnBottom).performClick();
        assertTrue(nextActivity(30000).get() instanceof MainActivity);
    }

    @Test
    public void whenTheLocationCantBeLoadedTheServiceErrorDialogRetries() throws Exception {
        String routes = new String(Files.readAllBytes(dataFile("routes.properties")), StandardCharsets.UTF_8);
        // Both location routes are renamed, so neither location request can be answered.
        Files.write(dataFile("routes.properties"), routes.replace("/json/=", "/gone/=").replace("/home/GetInfo=", "/gone/info=").getBytes(StandardCharsets.UTF_8));
        Activity splash = launch().get();

        ServiceErrorDialog dialog = dialog(splash, ServiceErrorDialog.class, 10000);
        sample("routes.properties");
        dialog.findViewById(R.id.btnBottom).performClick();
        assertTrue(nextActivity(30000).get() instanceof MainActivity);
    }

    @Test
    public void aDataLoadPastItsTimeoutShowsTheServiceErrorDialog() throws Exception {
        // silence is called before launch, and the main looper is idled for 15 seconds; a
        // ServiceErrorDialog must then be showing.
        silence();
        Activity splash = launch().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));

        assertNotNull(dialog(splash, ServiceErrorDialog.class, 1000));
    }

    // The URL list, then the backends it names, as the splash loads them
    @Test
    public void aBackendAnsweringWithoutJsonIsPassedForTheNext() throws Exception {
        // The first backend URL answers at a generate_204 path and the second serves the data.
        // Loading the URL list and then DataService must still end with the 4 servers.
        edit("urls.json", data -> data.put("backendUrls", new JSONArray().put("http://eu13.backend-one.example/generate_204").put("http://eu13.backend-two.example/eu-8/all")));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the anonymous listener set the flag.
        boolean[] loaded = {false};
        UrlDataLoader.load(activity, new OnFinishListener() {
            @Override
            public void onJobFinished() {
                new DataService(activity, new DataServiceListener() {
                    @Override
                    public void onGetDataFromServerFailed(int code) {
                    }

                    @Override
                    public void onGetDataFromServerFinished() {
                        loaded[0] = true;
                    }
                }).load(activity);
            }

            @Override
            public void onJobFailed() {
            }
        });

        AppLauncher.idleUntil(() -> loaded[0], 10000);
        assertEquals(4, DataManager.Servers.size());
    }

    @Test
    public void anEmptyServerListKeepsTheSplashBehindTheServiceErrorDialog() throws Exception {
        // An empty server list is treated as a failure: the dialog shows, and 4000 later still no
        // activity has been started.
        edit("backend.json", data -> data.put("servers", new JSONArray()));
        Activity splash = launch().get();

        ServiceErrorDialog dialog = dialog(splash, ServiceErrorDialog.class, 15000);
        AppLauncher.run(4000);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        sample("backend.json");
        dialog.findViewById(R.id.btnBottom).performClick();
        assertTrue(nextActivity(30000).get() instanceof MainActivity);
    }

    @Test
    public void theLoadingStepsAdvanceAsTheDataArrives() throws Exception {
        Activity splash = launch().get();

        // Waits for step 2. At that point Servers is set, slv1's progress is hidden and slv2's
        // shown; by the main screen the text is step 4, with slv4's progress visible.
        AppLauncher.idleUntil(() -> splash.getString(R.string.splash_text_2).contentEquals(AppLauncher.text(splash.findViewById(R.id.tsText))), 15000);
        assertNotNull(com.valtavo.euvpn.utils.DataManager.Servers);
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.slv1).findViewById(R.id.slvProgress).getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.slv2).findViewById(R.id.slvProgress).getVisibility());

        assertTrue(nextActivity(30000).get() instanceof MainActivity);
        assertEquals(splash.getString(R.string.splash_text_4), AppLauncher.text(splash.findViewById(R.id.tsText)).toString());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.slv4).findViewById(R.id.slvProgress).getVisibility());
    }

    @Test
    public void consentIsAskedFirstWithASplashUnit() throws Exception {
        // With consent before ads enabled and a splash unit set, the Consent log tag must record
        // that the check started.
        config("beforeConsentEnabled", true);
        config("splash", UNIT);
        mainScreen();

        assertTrue(ShadowLog.getLogsForTag("Consent").stream().anyMatch(log -> log.msg.equals("Check consent started")));
    }

    @Test
    public void theSplashAdIsShownBeforeTheMainScreen() throws Exception {
        config("beforeConnectSplashEnabled", true);
        config("splash", UNIT);
        mainScreen();

        // Slashes are escaped as the posted JSON writes them; the requested, loaded and showed
        // events must all be posted for the unit.
        String unit = "\"unit\":\"" + UNIT.replace("/", "\\/") + "\"";
        assertTrue(posted("ad_requested", unit));
        assertTrue(posted("ad_loaded", unit));
        assertTrue(posted("ad_showed", unit));
    }

    @Test
    public void aFailedOrTimedOutSplashAdStillReachesTheMainScreen() throws Exception {
        config("beforeConnectSplashEnabled", true);
        // An invalid unit posts ad_failed. In a new process, a valid unit with adtimeout 0 posts
        // ad_timeout, and both runs still reach the main screen.
        config("splash", "not-a-unit");
        mainScreen();
        assertTrue(posted("ad_failed", "\"unit\":\"not-a-unit\""));

        endProcess();
        freshProcess();
        config("beforeConnectSplashEnabled", true);
        config("splash", UNIT);
        config("adtimeout", 0);
        mainScreen();
        assertTrue(posted("ad_timeout"));
    }

    @Test
    public void theBeforeConnectAdIsPreloaded() throws Exception {
        config("beforeConnectBcuniEnabled", true);
        config("bcunit", UNIT);
        mainScreen();

        // Preloading is checked only by AdManager.bcAd being set once the main screen is up.
        assertNotNull(AdManager.bcAd);
    }

    @Test
    public void inAnAdCountryTheSplashConnectsThroughAnAdServer() throws Exception {
        // The splash leaves V2ray connected through ad server 10, and isAdServer reports it, while
        // the main screen's state still reads not_connected.
        adServers(port());
        MainActivity main = mainScreen();

        assertEquals(V2rayConstants.CONNECTION_STATES.CONNECTED, V2rayController.getConnectionState());
        assertTrue(MainApplication.isAdServer());
        assertTrue(posted("connected", "\"server_id\":\"10\""));
        assertEquals(main.getString(R.string.not_connected), AppLauncher.text(main.findViewById(R.id.tsState)).toString());
    }

    @Test
    public void anAdServerThatFailsThePingIsLoggedAndTheNextOneTried() throws Exception {
        // Server 10 at port 1 fails the method 2 check and is posted as connection_failed; server
        // 11 is then tried and connects.
        adServers(1, port());
        config("adserververifymethod", 2);
        mainScreen();

        assertTrue(posted("connection_failed", "\"server_id\":\"10\""));
        assertTrue(posted("connected", "\"server_id\":\"11\""));
        assertEquals(V2rayConstants.CONNECTION_STATES.CONNECTED, V2rayController.getConnectionState());
    }

    @Test
    public void aFailedAdServerVerificationIsTriedAgain() throws Exception {
        adServers(port());
        launch();
        // Waits up to 20000 for the ad server connection, then runs 1000 under silence before
        // answering resumes.
        AppLauncher.idleUntil(() -> V2rayController.getConnectionState() == V2rayConstants.CONNECTION_STATES.CONNECTED, 20000);
        silence();
        AppLauncher.run(1000);
        // the verification held meanwhile fails; the next one is answered
        answerAgain();

        assertTrue(nextActivity(30000).get() instanceof MainActivity);
        assertTrue(posted("connected", "\"server_id\":\"10\""));
        assertEquals(V2rayConstants.CONNECTION_STATES.CONNECTED, V2rayController.getConnectionState());
    }

    @Test
    public void theAdMobVerificationLoadsTheSplashUnitThroughTheAdServer() throws Exception {
        adServers(port());
        // Method 1 checks the ad server by loading the splash unit: a valid unit connects server
        // 10.
        config("adserververifymethod", 1);
        config("splash", UNIT);
        mainScreen();
        assertTrue(posted("connected", "\"server_id\":\"10\""));
        assertEquals(V2rayConstants.CONNECTION_STATES.CONNECTED, V2rayController.getConnectionState());

        endProcess();
        freshProcess();
        // In a new process with two ad servers and an invalid unit, both are posted as failed, and
        // V2ray stays disconnected.
        adServers(port(), port());
        config("adserververifymethod", 1);
        config("splash", "not-a-unit");
        mainScreen();
        assertTrue(posted("connection_failed", "\"server_id\":\"10\""));
        assertTrue(posted("connection_failed", "\"server_id\":\"11\""));
        assertEquals(V2rayConstants.CONNECTION_STATES.DISCONNECTED, V2rayController.getConnectionState());
    }

    @Test
    public void withNoAdServerReachableTheMainScreenOpensDisconnectedAfterTheSplashAd() throws Exception {
        // Only server 10 at port 1 is offered, so verification fails. The splash ad is still
        // shown, and MainApplication.isAdsShowing must be true by the time the main screen's start
        // is queued.
        adServers(1);
        config("adserververifymethod", 2);
        config("beforeConnectSplashEnabled", true);
        config("splash", UNIT);
        launch();
        // when the splash opens the main screen, its ad has been shown
        AppLauncher.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 30000);
        assertTrue(MainApplication.isAdsShowing);
        assertTrue(nextActivity(1000).get() instanceof MainActivity);

        assertTrue(posted("connection_failed", "\"server_id\":\"10\""));
        assertEquals(V2rayConstants.CONNECTION_STATES.DISCONNECTED, V2rayController.getConnectionState());
    }
}
