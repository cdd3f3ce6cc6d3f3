// Stand-in for the V2Ray VPN core (dev.dev7.lib.v2ray): callback for the measured server delay.
package dev.dev7.lib.v2ray.interfaces;

public interface LatencyDelayListener {

    // delay in milliseconds, or -1 when not connected or the server can't be reached
    void OnResultReady(long delay);
}
