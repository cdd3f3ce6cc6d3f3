// Stand-in for the old V2Ray library API (com.valtavo.lib.v2ray): listener for state and traffic stats.
package com.valtavo.lib.v2ray.interfaces;

public interface V2rayStatsListener {

    // state: 3813 connected, 4309 connecting, 4329 idle/disconnected
    void onStatsChanged(int state, String durationText, long upload, long download, long uploadSpeed, long downloadSpeed);
}
