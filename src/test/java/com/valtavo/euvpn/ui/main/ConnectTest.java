/*
 * Drives connecting and disconnecting on the main screen end to end against the test backend, and
 * checks V2rayController's connection state alongside the screen. Before launch, each test edits
 * the backend's JSON data to choose a verification method, point server configs at closed ports,
 * or turn on ads and timers. It then taps connect and waits on the state text, the result dialog
 * and the events posted to the backend. Waits run the looper through AppLauncher, so timers and
 * network answers arrive within the test.
 */
package com.valtavo.euvpn.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.valtavo.euvpn.AppTestCase;
import com.valtavo.euvpn.interfaces.OnFinishListener;
import com.valtavo.euvpn.R;
import com.valtavo.euvpn.start.AppLauncher;
import com.valtavo.euvpn.ui.base.QuestionDialog;
import com.valtavo.euvpn.ui.base.UpdateAppDialog;
import com.valtavo.euvpn.ui.splash.SplashDialog;
import com.valtavo.euvpn.utils.AdManager;
import com.valtavo.euvpn.utils.DataManager;
import com.valtavo.euvpn.utils.MainApplication;
import com.valtavo.euvpn.utils.NetworkVerifier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVpnService;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import dev.dev7.lib.v2ray.V2rayController;
import dev.dev7.lib.v2ray.utils.V2rayConstants.CONNECTION_STATES;

public class ConnectTest extends AppTestCase {

    /** Points the VPN servers' configs at these ports of this machine (1 is closed). */
    private static void serverPorts(int... ports) throws Exception {
        edit("backend.json", data -> {
            JSONArray servers = data.getJSONArray("servers");
            for (int i = 0; i < ports.length; i++) {
                // The server's config is a JSON string inside its entry, so it is parsed, changed
                // and written back as text. Servers beyond the given ports keep their sample
                // config.
                JSONObject config = new JSONObject(servers.getJSONObject(i).getString("config"));
                // Example: serverPorts(1, port(), port()) makes server 1 unreachable, while
                // servers 2 and 3 reach the local backend port.
                config.getJSONArray("outbounds").getJSONObject(0).getJSONObject("settings").getJSONArray("vnext").getJSONObject(0).put("port", ports[i]);
                servers.getJSONObject(i).put("config", config.toString());
            }
        });
    }

    @Test
    public void aTapConnectsToTheFirstServerAndShowsTheResult() throws Exception {
        MainActivity main = mainScreen();

        tapConnect(main);
        // The state shows connecting right after the tap, before any network work finishes.
        assertEquals(main.getString(R.string.connecting), state(main));
        ConnectionResultDialog result = resultDialog(main);

        assertEquals(main.getString(R.string.connected), state(main));
        assertEquals(CONNECTION_STATES.CONNECTED, V2rayController.getConnectionState());
        // Server ids are strings, and the first server in the list has id 1.
        assertEquals("1", DataManager.Server_ID);
        // City and ping are filled in after the dialog appears, so they are polled for up to 10 s
        // instead of being read once.
        AppLauncher.idleUntil(() -> ((TextView) result.findViewById(R.id.txtCity)).getText().toString().equals("Frankfurt am Main")
                && ((TextView) result.findViewById(R.id.txtPing)).getText().toString().endsWith(" ms"), 10000);
        assertEquals("127.0.0.1", ((TextView) result.findViewById(R.id.txtIp)).getText().toString());
        assertEquals("Germany", ((TextView) result.findViewById(R.id.txtCountry)).getText().toString());
        // posted() itself waits up to 3 s, and the outer wait allows up to 5 s.
        AppLauncher.idleUntil(() -> posted("connected", "\"server_id\":\"1\""), 5000);
    }

    @Test
    public void withoutVerificationTheConnectionIsTakenAsItComes() throws Exception {
        // Verification is off, and both the verify list and the config's verify URL point at
        // unanswered paths, so reaching connected shows neither is used.
        config("shouldverifyconnection", false);
        edit("urls.json", data -> data.put("verifyUrls", new JSONArray().put("http://verify.vpnhost.example/gone")));
        config("verifyconnectionurl", "http://ip-api.example/gone");
        MainActivity main = mainScreen();

        tapConnect(main);
        resultDialog(main);
        assertEquals(main.getString(R.string.connected), state(main));
        assertTrue(posted("connected", "\"server_id\":\"1\""));
    }

    @Test
    public void anotherVerifyMethodUsesTheVerifyUrlOfTheConfig() throws Exception {
        // Value 3 is the method that uses the config's verify URL. Breaking the urls.json list
        // shows that this method doesn't need that list.
        config("vpnserververifymethod", 3);
        edit("urls.json", data -> data.put("verifyUrls", new JSONArray().put("http://verify.vpnhost.example/gone")));
        MainActivity main = mainScreen();

        tapConnect(main);
        resultDialog(main);
        assertEquals(main.getString(R.string.connected), state(main));
    }

    @Test
    public void aVerifyAnswerAfterTheWaitLeavesTheVerificationFailed() throws Exception {
        // A loopback server that accepts the verify request and answers only after 6 s. With
        // checknetworktimeout at 8 s, the test still expects the verifier to have reported
        // failure.
        try (ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket request = slow.accept(); OutputStream out = request.getOutputStream()) {
                    Thread.sleep(6000);
                    out.write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\nok".getBytes(StandardCharsets.ISO_8859_1));
                } catch (Exception e) {
                    // the test has ended
                }
            }).start();
            edit("urls.json", data -> data.put("verifyUrls", new JSONArray().put("http://localhost:" + slow.getLocalPort() + "/generate_204")));
            config("checknetworktimeout", 8000);
            mainScreen();
            // the failure comes from the verifier's own thread
            List<String> ends = Collections.synchronizedList(new ArrayList<>());
            NetworkVerifier.load(MainApplication.instance, new OnFinishListener() {
                @Override
                public void onJobFinished() {
                    ends.add("finished");
                }

                @Override
                public void onJobFailed() {
                    ends.add("failed");
                }
            });

            // 7 s covers the delayed answer, so a late success would show up as a second entry,
            // and the list must hold only failed.
            AppLauncher.run(7000);
            assertEquals(Collections.singletonList("failed"), ends);
        }
    }

    @Test
    public void aBrokenLocationAnswerIsTakenAsNoLocation() throws Exception {
        // Serves a truncated JSON body in place of the location answer by rewriting its route. The
        // app must leave Country at unknown and still connect.
        Files.write(dataFile("broken.json"), "{\"country\":".getBytes(StandardCharsets.UTF_8));
        String routes = new String(Files.readAllBytes(dataFile("routes.properties")), StandardCharsets.UTF_8);
        Files.write(dataFile("routes.properties"), routes.replace("=@iplocation.json", "=broken.json").getBytes(StandardCharsets.UTF_8));
        MainActivity main = mainScreen();
        assertEquals("unknown", MainApplication.Country);

        tapConnect(main);
        resultDialog(main);
        // An extra second lets any late location handling run before the state is checked.
        AppLauncher.run(1000);
        assertEquals(main.getString(R.string.connected), state(main));
    }

    @Test
    public void aServerThatFailsThePingIsLoggedAndTheNextOneTried() throws Exception {
        // Value 2 selects the ping check. Port 1 is closed, so server 1 fails while servers 2 and
        // 3 reach the local backend.
        config("vpnserververifymethod", 2);
        serverPorts(1, port(), port());
        MainActivity main = mainScreen();

        tapConnect(main);
        // Not reachable shows while the app moves on, before the second server connects and the
        // result dialog appears.
        AppLauncher.idleUntil(() -> main.getString(R.string.not_reachable).equals(state(main)), 10000);
        resultDialog(main);

        assertTrue(posted("connection_failed", "\"server_id\":\"1\""));
        assertEquals("2", DataManager.Server_ID);
        assertEquals(main.getString(R.string.connected), state(main));
    }

    @Test
    public void aFailedConnectionLogThatCantBeSentStillTriesTheNextServer() throws Exception {
        config("vpnserververifymethod", 2);
        // An unreachable log URL; failing to send the log must not stop the app from trying server
        // 2.
        config("connection_log_url", "https://logs.vpnhost.example/connection");
        serverPorts(1, port(), port());
        MainActivity main = mainScreen();

        tapConnect(main);
        resultDialog(main);
        assertEquals("2", DataManager.Server_ID);
    }

    @Test
    public void whenEveryServerFailsTheScreenIsNotConnectedAndTheDataReloaded() throws Exception {
        config("vpnserververifymethod", 2);
        // All three servers are closed. The reload shows up as DataManager.Servers becoming a
        // different list, and 30 s allows for the three failed attempts.
        serverPorts(1, 1, 1);
        MainActivity main = mainScreen();
        List<?> servers = DataManager.Servers;

        tapConnect(main);
        AppLauncher.idleUntil(() -> DataManager.Servers != servers, 30000);

        // Server 3 is the last one tried, so its failure post shows that every server was
        // attempted.
        assertTrue(posted("connection_failed", "\"server_id\":\"3\""));
        assertEquals(main.getString(R.string.not_connected), state(main));
        assertEquals(CONNECTION_STATES.DISCONNECTED, V2rayController.getConnectionState());
    }

    @Test
    public void aTapWhileConnectingCancels() throws Exception {
        MainActivity main = mainScreen();

        tapConnect(main);
        // Waits until the VPN leaves disconnected, so the second tap lands mid-connect rather than
        // before it starts.
        AppLauncher.idleUntil(() -> V2rayController.getConnectionState() != CONNECTION_STATES.DISCONNECTED, 5000);
        tapConnect(main);
        // 3 s lets any pending connect steps run; none of them may bring up the result dialog.
        AppLauncher.run(3000);

        assertEquals(CONNECTION_STATES.DISCONNECTED, V2rayController.getConnectionState());
        assertEquals(main.getString(R.string.not_connected), state(main));
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof ConnectionResultDialog));
    }

    @Test
    public void withoutThePermissionAGrantConnects() throws Exception {
        MainActivity main = mainScreen();
        // A non-null prepare intent means VpnService.prepare asks for permission, so the tap first
        // goes through the app's SplashDialog.
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.PREPARE"));

        tapConnect(main);
        dialog(main, SplashDialog.class, 1000).findViewById(R.id.btnTop).performClick();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        // Cleared before the result comes back, so the next prepare check passes as it would after
        // a real grant.
        ShadowVpnService.setPrepareResult(null);
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);

        resultDialog(main);
        assertEquals(main.getString(R.string.connected), state(main));
    }

    @Test
    public void aLoadedBeforeConnectAdIsShownBeforeConnecting() throws Exception {
        config("beforeConnectBcuniEnabled", true);
        config("bcunit", UNIT);
        MainActivity main = mainScreen();
        // The before-connect ad loads in the background after the main screen opens, and the tap
        // must wait until it is ready.
        AppLauncher.idleUntil(() -> AdManager.bcAd != null, 5000);

        tapConnect(main);
        resultDialog(main);
        // Showing the ad consumes it and leaves the slot empty.
        assertNull(AdManager.bcAd);
        assertTrue(posted("ad_showed"));
    }

    @Test
    public void theAfterConnectAdIsShownBeforeTheResult() throws Exception {
        config("acunit", UNIT);
        MainActivity main = mainScreen();

        tapConnect(main);
        resultDialog(main);
        // The recorded post has its slashes escaped, so the unit is matched in that form.
        assertTrue(posted("ad_showed", "\"unit\":\"" + UNIT.replace("/", "\\/") + "\""));
        assertEquals(main.getString(R.string.connected), state(main));
    }

    @Test
    public void aFailedOrTimedOutAfterConnectAdStillEndsConnected() throws Exception {
        config("acunit", "not-a-unit");
        MainActivity main = mainScreen();
        tapConnect(main);
        resultDialog(main);
        assertTrue(posted("ad_failed"));
        assertEquals(main.getString(R.string.connected), state(main));

        // Runs teardown and setup by hand to start a second fresh process within one test, with a
        // new copy of the backend data.
        endProcess();
        freshProcess();
        config("acunit", UNIT);
        // A zero ad timeout makes even the well-formed unit time out before its ad can show.
        config("adtimeout", 0);
        MainActivity again = mainScreen();
        tapConnect(again);
        resultDialog(again);
        assertTrue(posted("ad_timeout"));
        assertEquals(again.getString(R.string.connected), state(again));
    }

    @Test
    public void disconnectingAsksAndOnYesStopsTheVpn() throws Exception {
        MainActivity main = mainScreen();
        connected(main);

        tapConnect(main);
        // The negative button cancels, and the VPN stays connected.
        dialog(main, QuestionDialog.class, 1000).findViewById(R.id.btnNegative).performClick();
        assertEquals(CONNECTION_STATES.CONNECTED, V2rayController.getConnectionState());

        tapConnect(main);
        QuestionDialog question = dialog(main, QuestionDialog.class, 1000);
        question.findViewById(R.id.btnPositive).performClick();
        ConnectionResultDialog result = resultDialog(main);

        // After disconnecting, the same result dialog is reused with the not-connected title.
        assertEquals(main.getString(R.string.connection_result_not_connected_state_title), ((TextView) result.findViewById(R.id.txtState)).getText().toString());
        assertEquals(CONNECTION_STATES.DISCONNECTED, V2rayController.getConnectionState());
        assertEquals(main.getString(R.string.not_connected), state(main));
    }

    @Test
    public void theDisconnectAdIsShownOrGivenUpBeforeDisconnecting() throws Exception {
        config("dcunit", UNIT);
        MainActivity main = mainScreen();
        connected(main);
        tapConnect(main);
        dialog(main, QuestionDialog.class, 1000).findViewById(R.id.btnPositive).performClick();
        resultDialog(main);
        assertTrue(posted("ad_showed", "\"unit\":\"" + UNIT.replace("/", "\\/") + "\""));
        assertEquals(CONNECTION_STATES.DISCONNECTED, V2rayController.getConnectionState());

        // Second run: after a fresh process, a malformed disconnect unit whose failure must still
        // end disconnected.
        endProcess();
        freshProcess();
        config("dcunit", "not-a-unit");
        MainActivity again = mainScreen();
        connected(again);
        tapConnect(again);
        dialog(again, QuestionDialog.class, 1000).findViewById(R.id.btnPositive).performClick();
        resultDialog(again);
        assertEquals(CONNECTION_STATES.DISCONNECTED, V2rayController.getConnectionState());
    }

    @Test
    public void theDisconnectionCheckerStopsAVpnThatNoLongerAnswers() throws Exception {
        config("shouldverifyconnection", false);
        // With verification off, connecting to the closed port still succeeds. The checker, on a
        // 500 ms interval, then finds the VPN dead.
        config("disconnectinterval", 500);
        serverPorts(1);
        MainActivity main = mainScreen();
        connected(main);

        AppLauncher.idleUntil(() -> main.getString(R.string.not_connected).equals(state(main)), 10000);
        assertEquals(CONNECTION_STATES.DISCONNECTED, V2rayController.getConnectionState());
    }

    @Test
    public void theForceDisconnectTimerStopsTheVpn() throws Exception {
        // The disconnect checker is off, so only the 2 s force timer can end the session.
        config("isdisconnectcheckerenabled", false);
        config("forcedisconnectenabled", true);
        config("forcedisconnectinterval", 2000);
        MainActivity main = mainScreen();
        connected(main);
        assertEquals(main.getString(R.string.connected), state(main));

        AppLauncher.idleUntil(() -> main.getString(R.string.not_connected).equals(state(main)), 10000);
        assertEquals(CONNECTION_STATES.DISCONNECTED, V2rayController.getConnectionState());
    }

    @Test
    public void theForceDisconnectTimerOfAnEndedSessionLeavesTheNextOne() throws Exception {
        config("isdisconnectcheckerenabled", false);
        config("forcedisconnectenabled", true);
        config("forcedisconnectinterval", 20000);
        MainActivity main = mainScreen();
        connected(main);
        // Marks the start of the first session's 20 s interval, on the uptime clock the looper's
        // timers use.
        long first = SystemClock.uptimeMillis();
        tapConnect(main);
        dialog(main, QuestionDialog.class, 1000).findViewById(R.id.btnPositive).performClick();
        resultDialog(main).dismiss();
        connected(main);

        // just past the first session's interval, short of the second one's
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(first + 20500 - SystemClock.uptimeMillis()));
        // A timer left over from the first session would fire in this window and end the second
        // session, so staying connected shows it did not act.
        AppLauncher.run(500);
        assertEquals(main.getString(R.string.connected), state(main));
    }

    @Test
    public void anUpdateIsOfferedInsteadOfTheResult() throws Exception {
        // With this versioncode, an update dialog appears at start and again after connecting, in
        // place of the result dialog.
        config("versioncode", 402823560L);
        MainActivity main = mainScreen();
        UpdateAppDialog atStart = dialog(main, UpdateAppDialog.class, 1000);
        atStart.dismiss();

        tapConnect(main);
        AppLauncher.idleUntil(() -> main.getString(R.string.connected).equals(state(main)), 20000);
        UpdateAppDialog offered = dialog(main, UpdateAppDialog.class, 5000);
        // The second offer must be a new dialog, not the one left over from start.
        assertNotSame(atStart, offered);
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof ConnectionResultDialog));
    }
}
