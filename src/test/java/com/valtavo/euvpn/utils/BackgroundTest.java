/*
 * Checks what the app does once all its screens are in the background, with the background timeout
 * set to 2000 ms before each test. The setup restarts androidx startup so that
 * ProcessLifecycleOwner reports this test's activities, and the teardown lets its delayed stop
 * events arrive and then detaches the Application from it. Each test reaches the main screen,
 * pushes it to the background and waits on the real-time main looper. The tests cover four
 * outcomes: the screen finishing or staying, lookups still reporting failure, an ad-server VPN
 * being dropped, and the last real server coming back.
 */
package com.valtavo.euvpn.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;

import com.valtavo.euvpn.AppTestCase;
import com.valtavo.euvpn.R;
import com.valtavo.euvpn.interfaces.OnFinishListener;
import com.valtavo.euvpn.start.AppLauncher;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import dev.dev7.lib.v2ray.V2rayController;
import dev.dev7.lib.v2ray.utils.V2rayConstants.CONNECTION_STATES;

public class BackgroundTest extends AppTestCase {

    @Before
    public void processLifecycle() throws Exception {
        // Robolectric creates the manifest's providers only after Application.onCreate: the startup provider
        // that sets up ProcessLifecycleOwner is created here, before the app's activities. AppInitializer
        // remembers what it started in an earlier test's process: it starts afresh, as in a new process.
        Field initializer = AppInitializer.class.getDeclaredField("sInstance");
        // sInstance is private, so it is reached by reflection; setting it to null makes the next
        // provider setup build a fresh initializer.
        initializer.setAccessible(true);
        initializer.set(null, null);
        Robolectric.setupContentProvider(InitializationProvider.class, "com.valtavo.euvpn.androidx-startup");
        // The tests wait 2500 ms to pass this timeout and 1000 ms to stay under it.
        config("appinbackgroundtimeout", 2000);
    }

    @After
    public void endOfProcessLifecycle() throws Exception {
        // ProcessLifecycleOwner tells ON_PAUSE and ON_STOP 700 ms after the last activity: they come now
        endProcess();
        // 800 ms covers the 700 ms delay with room to spare.
        AppLauncher.run(800);
        // ProcessLifecycleOwner.get() is process-wide, so without this the Application of this
        // test would go on receiving the next test's events.
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(MainApplication.instance);
    }

    private ActivityController<? extends Activity> mainScreenController() throws Exception {
        // Reaches the main screen through the activity that launch() starts, allowing up to 30 s.
        launch();
        return nextActivity(30000);
    }

    private static void background(ActivityController<? extends Activity> controller) {
        controller.pause().stop();
        // pause() and stop() alone don't prove that the app noticed, so the helper waits for
        // isMinimized.
        AppLauncher.idleUntil(() -> MainApplication.isMinimized, 3000);
    }

    private static long delay() {
        // -2 marks "no answer yet". The tests expect -1 or a non-negative delay, so the loop can't
        // stop early.
        long[] delay = {-2};
        V2rayController.getConnectedV2rayServerDelay(MainApplication.instance, result -> delay[0] = result);
        AppLauncher.idleUntil(() -> delay[0] != -2, 5000);
        return delay[0];
    }

    /** The ad server's config names a closed port: http verification passes it, a connect check doesn't. */
    private void adServer() throws Exception {
        String config = "{\"outbounds\":[{\"settings\":{\"vnext\":[{\"address\":\"127.0.0.1\",\"port\":1}]}}]}";
        edit("backend.json", data -> {
            JSONArray servers = data.getJSONArray("servers");
            // Only the fourth server entry gets this config.
            servers.getJSONObject(3).put("config", config);
        });
        config("isadvpnserverallowed", true);
        config("adcountries", "germany");
    }

    @Test
    public void longerThanTheTimeoutInTheBackgroundTheAppCloses() throws Exception {
        ActivityController<? extends Activity> main = mainScreenController();

        background(main);
        AppLauncher.run(2500);
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void backInTheForegroundBeforeTheTimeoutTheAppStays() throws Exception {
        ActivityController<? extends Activity> main = mainScreenController();

        background(main);
        AppLauncher.run(1000);
        main.restart().resume();
        AppLauncher.idleUntil(() -> !MainApplication.isMinimized, 3000);
        // After coming back, this runs 2500 ms, longer than the 2000 ms timeout, so the screen can
        // only survive if the timer was cancelled.
        AppLauncher.run(2500);
        assertFalse(main.get().isFinishing());
    }

    @Test
    public void locationLookupsThatAllFailInTheBackgroundStillEnd() throws Exception {
        background(mainScreenController());
        // Issued while minimized, so each loader must reach a failure callback rather than stall.
        refuse();
        List<String> ends = new ArrayList<>();
        IPLocationLoader.load(MainApplication.instance, ending("location", ends));
        NetworkChecker.load(MainApplication.instance, ending("check", ends));

        // Waits for both callbacks, however they end, so that the assertion reports which one
        // failed or finished.
        AppLauncher.idleUntil(() -> ends.size() == 2, 5000);
        assertTrue(ends.contains("location failed") && ends.contains("check failed"));
    }

    /**
     * Tags each callback with the loader's name and outcome, so that one shared list tells the two
     * loaders apart.
     */
    private static OnFinishListener ending(String name, List<String> ends) {
        return new OnFinishListener() {
            @Override
            public void onJobFinished() {
                ends.add(name + " finished");
            }

            @Override
            public void onJobFailed() {
                ends.add(name + " failed");
            }
        };
    }

    @Test
    public void anAdVpnIsStoppedInTheBackground() throws Exception {
        adServer();
        ActivityController<? extends Activity> main = mainScreenController();
        assertEquals(CONNECTION_STATES.CONNECTED, V2rayController.getConnectionState());

        background(main);
        // idleUntil throws AssertionError after 5 s, which makes this wait the assertion.
        AppLauncher.idleUntil(() -> V2rayController.getConnectionState() == CONNECTION_STATES.DISCONNECTED, 5000);
    }

    @Test
    public void aRealServerStaysConnectedInTheBackground() throws Exception {
        ActivityController<? extends Activity> main = mainScreenController();
        connected(main.get());

        background(main);
        AppLauncher.run(2500);
        // The screen closes after the timeout while the VPN stays up.
        assertTrue(main.get().isFinishing());
        assertEquals(CONNECTION_STATES.CONNECTED, V2rayController.getConnectionState());
    }

    @Test
    public void theLastRealServerComesBackWhenTheAdVpnReplacedIt() throws Exception {
        adServer();
        // the first screen's disconnection check would go on checking the ad server, whose port is closed
        config("isdisconnectcheckerenabled", false);
        ActivityController<? extends Activity> first = mainScreenController();
        connected(first.get());
        // Server "1" is the real server that must come back later.
        assertEquals("1", DataManager.Server_ID);
        destroy(first);

        // the app opened again while the VPN is up: the splash goes through the ad server
        ActivityController<? extends Activity> main = mainScreenController();
        AppLauncher.idleUntil(() -> MainApplication.isConnectedToAdServerForDisconnecting(), 10000);
        // -1 because the ad server's port is closed, so the delay check fails.
        assertEquals(-1, delay());
        assertEquals(main.get().getString(R.string.connected), state(main.get()));

        background(main);
        // Both must hold: the ad-server flag cleared and the VPN reconnected.
        AppLauncher.idleUntil(() -> !MainApplication.isConnectedToAdServerForDisconnecting()
                && V2rayController.getConnectionState() == CONNECTION_STATES.CONNECTED, 5000);
        // A non-negative delay shows that the VPN now goes through a reachable server again.
        assertTrue(delay() >= 0);
    }
}
