// Stand-in for the V2Ray VPN core (dev.dev7.lib.v2ray): the connection states it reports.
package dev.dev7.lib.v2ray.utils;

public class V2rayConstants {

    public enum CONNECTION_STATES {
        CONNECTED,
        CONNECTING,
        DISCONNECTED
    }
}
