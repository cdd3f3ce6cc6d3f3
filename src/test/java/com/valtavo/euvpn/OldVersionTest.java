/*
 * Exercises the earlier screen and helper classes under Robolectric, on top of AppTestCase's fresh
 * process and test backend. It covers how the splash screen treats the backend list saved in the
 * app_data preferences, and how the ad helper falls back when the connected ad can't load.
 */
package com.valtavo.euvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.valtavo.euvpn.Activity.BaseActivity;
import com.valtavo.euvpn.Activity.SplashActivity;
import com.valtavo.euvpn.Helper.AdHelper;
import com.valtavo.euvpn.Helper.Configs;
import com.valtavo.euvpn.Interface.VpnService;
import com.valtavo.euvpn.start.AppLauncher;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The old version's classes, driven directly: nothing in the manifest starts them. */
public class OldVersionTest extends AppTestCase {

    /** A backend list saved by an earlier launch, at an address the backend stand-in answers. */
    private static final String SAVED = "http://eu13.backend-one.example/eu-8/all";

    private static SharedPreferences appData() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("app_data", Context.MODE_PRIVATE);
    }

    /**
     * Seeds the saved list before the splash starts, with commit so it is written synchronously,
     * as an earlier launch would have left it.
     */
    private void openSplash() throws Exception {
        appData().edit().putString("backend_urls", SAVED).commit();
        open(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
    }

    @Test
    public void splashKeepsTheBackendListSavedEarlier() throws Exception {
        openSplash();

        assertEquals(SAVED, appData().getString("backend_urls", ""));
    }

    @Test
    public void splashSavesTheBackendUrlsTheBackendSends() throws Exception {
        edit("backend.json", data -> data.put("back_urls", new JSONArray().put("https://a.example/eu.json").put("https://b.example/eu.json")));
        openSplash();

        // Waits up to 10 s for the splash's background load to overwrite the seeded value. The
        // saved form joins the backend's array with commas, in array order.
        AppLauncher.idleUntil(() -> !SAVED.equals(appData().getString("backend_urls", "")), 10000);
        assertEquals("https://a.example/eu.json,https://b.example/eu.json", appData().getString("backend_urls", ""));
    }

    @Test
    public void aConnectedAdThatFailsToLoadGoesOnToTheConnectedScreen() throws Exception {
        // A bare BaseActivity is enough to give the helper a live activity for its Context()
        // callback.
        Activity activity = open(new Intent(RuntimeEnvironment.getApplication(), BaseActivity.class)).get();
        List<String> calls = new ArrayList<>();
        // A malformed unit id makes the ad load fail, and the test expects that failure to come
        // back only as the connected-ad timeout callback, with no VPN start or stop.
        Configs.getInstance().setAcunit("malformed-unit");

        new AdHelper(new VpnService() {
            public void OnConnectedAdTimeout() { calls.add("OnConnectedAdTimeout"); }
            public void OnDisconnectedAdTimeout() { calls.add("OnDisconnectedAdTimeout"); }
            public void OnConnectedActivityDismissed() { calls.add("OnConnectedActivityDismissed"); }
            public void OnDisconnectedActivityDismissed() { calls.add("OnDisconnectedActivityDismissed"); }
            public Activity Context() { return activity; }
            public void StartVPN() { calls.add("StartVPN"); }
            public void StopVPN() { calls.add("StopVPN"); }
        }).loadConnectedAd("Connecting");
        // Runs the queued main-thread work so the failure callback and the dialog's closing happen
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Collections.singletonList("OnConnectedAdTimeout"), calls);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
