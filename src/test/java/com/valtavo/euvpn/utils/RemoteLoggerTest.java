/*
 * Checks what the app posts to its log endpoints: a connection carries the server id and device
 * details, and each log or ad event is posted only while its own config flag is on.
 */
package com.valtavo.euvpn.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valtavo.euvpn.AppTestCase;
import com.valtavo.euvpn.R;
import com.valtavo.euvpn.ui.main.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class RemoteLoggerTest extends AppTestCase {

    @Test
    public void aConnectionIsLoggedWithTheDeviceAttributes() throws Exception {
        MainActivity main = mainScreen();
        connected(main);

        assertTrue(posted("connected", "\"server_id\":\"1\"", "\"versionCode\":402823559", "\"country\":\"Germany\"", "\"city\":\"Frankfurt am Main\"", "\"package\":\"com.valtavo.euvpn\""));
        // Each record is the URL, a space and the body, so the body after the first space parses
        // as JSON.
        String post = backend().recorded().stream().filter(p -> p.contains("\"event\":\"connected\"")).findFirst().get();
        assertTrue(post.startsWith("http://logs.vpnhost.example/connection "));
        assertEquals(MainApplication.getDeviceName(), new JSONObject(post.substring(post.indexOf(' ') + 1)).getString("device_info"));
    }

    @Test
    public void aLogWhoseFlagIsOffIsNotSentAndTheAppGoesOn() throws Exception {
        config("connectionfaliedlogenabled", false);
        config("connectedlogenabled", false);
        config("vpnserververifymethod", 2);
        edit("backend.json", data -> {
            JSONArray servers = data.getJSONArray("servers");
            // Server 1's port becomes 1, so with verify method 2 it fails and the app falls
            // through to server "2".
            servers.getJSONObject(0).put("config", servers.getJSONObject(0).getString("config").replace(":" + port(), ":1"));
        });
        MainActivity main = mainScreen();

        connected(main);
        assertEquals(main.getString(R.string.connected), state(main));
        assertEquals("2", DataManager.Server_ID);
        // A failure and then a connection both happened, yet neither was posted while its flag was
        // off.
        assertFalse(posted("connection_failed"));
        assertFalse(backend().recorded().stream().anyMatch(post -> post.contains("\"event\":\"connected\"")));
    }

    @Test
    public void adEventsGoToTheAdLogEachByItsFlag() throws Exception {
        // Only ad_loaded is switched off: ad_showed and ad_requested must still be posted, while
        // ad_loaded must not.
        config("adloadedlogenabled", false);
        config("acunit", UNIT);
        MainActivity main = mainScreen();
        connected(main);

        assertTrue(posted("ad_showed"));
        // ad_requested must go to the admob path and not to the connection log.
        assertTrue(backend().recorded().stream().anyMatch(post -> post.startsWith("http://logs.vpnhost.example/admob ") && post.contains("\"event\":\"ad_requested\"")));
        assertFalse(posted("ad_loaded"));
    }
}
