// Stand-in for the old V2Ray library API (com.valtavo.lib.v2ray): a thin adapter over the dev.dev7.lib.v2ray stand-in.
package com.valtavo.lib.v2ray;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.valtavo.lib.v2ray.interfaces.V2rayStatsListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import dev.dev7.lib.v2ray.utils.V2rayConstants;

public class V2rayController {

    private static final int STATE_CONNECTED = 3813;
    private static final int STATE_CONNECTING = 4309;
    private static final int STATE_IDLE = 4329;

    private static final List<V2rayStatsListener> listeners = new CopyOnWriteArrayList<>();
    private static String remark = "";
    private static Context receiverContext;
    private static int lastState = STATE_IDLE;

    private static final BroadcastReceiver statesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Object extra = intent.getSerializableExtra("CONNECTION_STATE_EXTRA");
            if (!(extra instanceof V2rayConstants.CONNECTION_STATES)) return;
            int state = toOldState((V2rayConstants.CONNECTION_STATES) extra);
            if (state == lastState) return;
            lastState = state;
            String duration = intent.getStringExtra("SERVICE_DURATION_EXTRA");
            for (V2rayStatsListener listener : listeners) {
                // Upload, download and both speeds are always passed as 0, and a missing duration
                // becomes 00:00:00, so listeners here get only a state and a duration.
                listener.onStatsChanged(state, duration != null ? duration : "00:00:00", 0, 0, 0, 0);
            }
        }
    };

    public static void init(Context context, int iconRes, String remark) {
        V2rayController.remark = remark;
        dev.dev7.lib.v2ray.V2rayController.init(context, iconRes, remark);
        listenForStates(context);
    }

    public static void StartV2ray(Context context, String config, ArrayList<String> blockedApps) {
        listenForStates(context);
        dev.dev7.lib.v2ray.V2rayController.startV2ray(context, remark, config, blockedApps);
    }

    public static void StopV2ray(Context context) {
        listenForStates(context);
        dev.dev7.lib.v2ray.V2rayController.stopV2ray(context);
    }

    public static int getV2rayState() {
        return toOldState(dev.dev7.lib.v2ray.V2rayController.getConnectionState());
    }

    public static void registerV2rayStatsListener(V2rayStatsListener listener) {
        listeners.add(listener);
    }

    public static void unRegisterV2rayStatsListeners() {
        listeners.clear();
    }

    private static int toOldState(V2rayConstants.CONNECTION_STATES state) {
        switch (state) {
            case CONNECTED:
                return STATE_CONNECTED;
            case CONNECTING:
                return STATE_CONNECTING;
            default:
                return STATE_IDLE;
        }
    }

    // Listens to the core's state broadcasts on the application context (again if the application changed).
    private static synchronized void listenForStates(Context context) {
        Context appContext = context.getApplicationContext();
        if (appContext == null) appContext = context;
        if (appContext == receiverContext) return;
        if (receiverContext != null) {
            try {
                receiverContext.unregisterReceiver(statesReceiver);
            } catch (IllegalArgumentException ignored) {
                // it was not registered there anymore
            }
        }
        receiverContext = appContext;
        lastState = getV2rayState();
        IntentFilter filter = new IntentFilter("V2RAY_SERVICE_STATICS_INTENT");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            appContext.registerReceiver(statesReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            appContext.registerReceiver(statesReceiver, filter);
        }
    }
}
