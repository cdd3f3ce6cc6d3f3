/*
 * Sends app events as JSON POSTs through one Volley queue held by a lazily created singleton. Each
 * public method builds an attribute map with attrs from the default attributes plus the event
 * name, the server and the ad unit. It then picks the connection or AdMob log URL and an on/off
 * flag from Configs and hands them to post. The listener hears onLogFinished on success or when
 * the log is skipped, and onLogError on a Volley error.
 */
package com.valtavo.euvpn.utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.LoadAdError;
import com.valtavo.euvpn.data.models.Server;
import com.valtavo.euvpn.interfaces.LogListener;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;

// Posts connection logs, ad events and contact-us messages to the log URLs of the config
public class RemoteLogger {

    /**
     * Created on the first getInstance call, and later calls ignore their context; the queue is
     * built from the application context so it does not keep the first caller's activity.
     */
    private static RemoteLogger instance;
    private final RequestQueue requestQueue;

    private RemoteLogger(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static RemoteLogger getInstance(Context context) {
        if (instance == null)
            instance = new RemoteLogger(context);
        return instance;
    }

    public void logSuccessfulConnection(Server server, LogListener listener) {
        post(Configs.getInstance().isConnectedlogenabled(), Configs.getInstance().getConnectionLogUrl(), attrs("connected", server, null), listener);
    }

    public void logFailedConnection(Server server, LogListener listener) {
        post(Configs.getInstance().isConnectionfaliedlogenabled(), Configs.getInstance().getConnectionLogUrl(), attrs("connection_failed", server, null), listener);
    }

    public void logAdRequested(Server server, String unit, LogListener listener) {
        // The flag is fixed to true, so ad requests are logged whatever Configs says.
        post(true, Configs.getInstance().getAdmobLogUrl(), attrs("ad_requested", server, unit), listener);
    }

    public void logAdLoaded(Server server, String unit, LogListener listener) {
        post(Configs.getInstance().isAdLoadedlogenabled(), Configs.getInstance().getAdmobLogUrl(), attrs("ad_loaded", server, unit), listener);
    }

    public void logAdFailed(Server server, String unit, LoadAdError error, LogListener listener) {
        // The error code and message go into the same attribute map, so they travel in the one
        // JSON object beside the event fields.
        Map map = attrs("ad_failed", server, unit);
        map.put("error_code", error.getCode());
        map.put("error_message", error.getMessage());
        post(Configs.getInstance().isAdFailedlogenabled(), Configs.getInstance().getAdmobLogUrl(), map, listener);
    }

    public void logAdShowed(Server server, String unit, LogListener listener) {
        post(Configs.getInstance().isAdShowedlogenabled(), Configs.getInstance().getAdmobLogUrl(), attrs("ad_showed", server, unit), listener);
    }

    public void logAdTimeout(Server server, String unit, LogListener listener) {
        post(Configs.getInstance().isAdTimeoutlogenabled(), Configs.getInstance().getAdmobLogUrl(), attrs("ad_timeout", server, unit), listener);
    }

    /**
     * A contact message is a contact_us event sent to the connection log URL with its flag fixed
     * to true, carrying item and message beside the usual attributes.
     */
    public void sendContactUsMessage(Server server, long item, String message, LogListener listener) {
        Map map = attrs("contact_us", server, null);
        map.put("item", item);
        map.put("message", message);
        post(true, Configs.getInstance().getConnectionLogUrl(), map, listener);
    }

    private Map attrs(String event, Server server, String unit) {
        // Event fields are added to the map that MainApplication.getDefAttrs returns; for example
        // attrs("ad_loaded", server, unit) adds event, server_id, server_ip, hostname and unit,
        // while a null server and a null unit add only event.
        Map map = MainApplication.getDefAttrs();
        map.put("event", event);
        if (server != null) {
            map.put("server_id", server.getId());
            map.put("server_ip", server.getIp());
            map.put("hostname", server.getHostname());
        }
        if (unit != null)
            map.put("unit", unit);
        return map;
    }

    // A log whose flag is off is not sent; the listener is called back either way
    private void post(boolean enabled, String url, Map map, LogListener listener) {
        if (!enabled) {
            if (listener != null)
                listener.onLogFinished();
            return;
        }
        // The body is serialized once, when the request is built, and getBody returns it
        // unchanged; UTF-8 matches the charset named in getBodyContentType.
        byte[] body = new JSONObject(map).toString().getBytes(StandardCharsets.UTF_8);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (listener != null)
                    listener.onLogFinished();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null)
                    listener.onLogError(error);
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                return body;
            }
        };
        // Volley delivers onResponse and onErrorResponse on the main thread, so listeners may
        // touch views.
        requestQueue.add(request);
    }
}
