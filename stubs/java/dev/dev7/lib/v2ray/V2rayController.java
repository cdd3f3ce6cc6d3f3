// Stand-in for the V2Ray VPN core (dev.dev7.lib.v2ray): builds no tunnel; reads the server from the config and reports states by broadcast.
package dev.dev7.lib.v2ray;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;

import dev.dev7.lib.v2ray.interfaces.LatencyDelayListener;
import dev.dev7.lib.v2ray.utils.V2rayConstants;

public class V2rayController {

    private static final String STATICS_ACTION = "V2RAY_SERVICE_STATICS_INTENT";
    private static final String STATE_EXTRA = "CONNECTION_STATE_EXTRA";
    private static final String DURATION_EXTRA = "SERVICE_DURATION_EXTRA";
    private static final int CONNECT_TIMEOUT_MS = 3000;

    private static volatile V2rayConstants.CONNECTION_STATES connectionState = V2rayConstants.CONNECTION_STATES.DISCONNECTED;
    private static volatile String connectedHost;
    private static volatile int connectedPort;
    // Bumped by every start and stop, so a start that was overtaken doesn't report anymore.
    private static volatile int attempt;

    public static void init(Context context, int iconRes, String remark) {
        // No service and no notification here, so there is nothing to prepare.
    }

    public static V2rayConstants.CONNECTION_STATES getConnectionState() {
        return connectionState;
    }

    /**
     * Unlike the real core, no VPN service starts, and remark and blockedApps go unused. After two
     * main-looper posts the state goes to CONNECTING, then to CONNECTED if the first outbound
     * names an address and a port from 1 to 65535, and to DISCONNECTED otherwise.
     */
    public static void startV2ray(Context context, String remark, String config, ArrayList<String> blockedApps) {
        final Context appContext = applicationContext(context);
        final int thisAttempt = ++attempt;
        final Object[] server = readServer(config);
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            if (thisAttempt != attempt) return;
            setState(appContext, V2rayConstants.CONNECTION_STATES.CONNECTING);
            handler.post(() -> {
                if (thisAttempt != attempt) return;
                if (server == null) {
                    setState(appContext, V2rayConstants.CONNECTION_STATES.DISCONNECTED);
                } else {
                    connectedHost = (String) server[0];
                    connectedPort = (Integer) server[1];
                    setState(appContext, V2rayConstants.CONNECTION_STATES.CONNECTED);
                }
            });
        });
    }

    public static void stopV2ray(Context context) {
        final Context appContext = applicationContext(context);
        attempt++;
        connectionState = V2rayConstants.CONNECTION_STATES.DISCONNECTED;
        connectedHost = null;
        connectedPort = 0;
        new Handler(Looper.getMainLooper()).post(() -> broadcast(appContext, V2rayConstants.CONNECTION_STATES.DISCONNECTED));
    }

    /**
     * The delay here is the time of a direct TCP connect to the config's server, capped at 3 s,
     * and -1 when not connected or unreachable.
     */
    public static void getConnectedV2rayServerDelay(Context context, final LatencyDelayListener listener) {
        final boolean connected = connectionState == V2rayConstants.CONNECTION_STATES.CONNECTED;
        final String host = connectedHost;
        final int port = connectedPort;
        Thread thread = new Thread(() -> {
            Handler main = new Handler(Looper.getMainLooper());
            if (!connected || host == null) {
                main.post(() -> listener.OnResultReady(-1));
                return;
            }
            long delay;
            long start = System.nanoTime();
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
                delay = (System.nanoTime() - start) / 1000000L;
            } catch (IOException | IllegalArgumentException e) {
                delay = -1;
            }
            final long result = delay;
            main.post(() -> listener.OnResultReady(result));
        }, "V2rayServerDelay");
        thread.setDaemon(true);
        thread.start();
    }

    private static void setState(Context context, V2rayConstants.CONNECTION_STATES state) {
        connectionState = state;
        if (state != V2rayConstants.CONNECTION_STATES.CONNECTED) {
            connectedHost = null;
            connectedPort = 0;
        }
        broadcast(context, state);
    }

    private static void broadcast(Context context, V2rayConstants.CONNECTION_STATES state) {
        Intent intent = new Intent(STATICS_ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra(STATE_EXTRA, state);
        // The duration extra is always 00:00:00 here, while the real core reports the time
        // connected.
        intent.putExtra(DURATION_EXTRA, "00:00:00");
        context.sendBroadcast(intent);
    }

    private static Context applicationContext(Context context) {
        Context appContext = context.getApplicationContext();
        return appContext != null ? appContext : context;
    }

    // {address, port} of the first outbound (vnext for vmess/vless, servers for trojan/shadowsocks), or null.
    private static Object[] readServer(String config) {
        if (config == null) return null;
        try {
            JSONObject settings = new JSONObject(config)
                    .getJSONArray("outbounds")
                    .getJSONObject(0)
                    .getJSONObject("settings");
            JSONArray servers = settings.optJSONArray("vnext");
            if (servers == null) servers = settings.optJSONArray("servers");
            if (servers == null || servers.length() == 0) return null;
            JSONObject server = servers.getJSONObject(0);
            if (server.isNull("address")) return null;
            String address = server.getString("address").trim();
            int port = server.optInt("port", -1);
            if (address.isEmpty() || port <= 0 || port > 65535) return null;
            return new Object[]{address, port};
        } catch (JSONException e) {
            return null;
        }
    }
}
