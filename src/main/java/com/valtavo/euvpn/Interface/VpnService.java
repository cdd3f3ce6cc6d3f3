/*
 * Contract for a screen that starts and stops the VPN and reacts to ad timeouts and dismissed
 * activities.
 */
package com.valtavo.euvpn.Interface;

import android.app.Activity;

public interface VpnService {
    void OnConnectedAdTimeout();
    void OnDisconnectedAdTimeout();
    void OnConnectedActivityDismissed();
    void OnDisconnectedActivityDismissed();
    Activity Context();
    void StartVPN();
    void StopVPN();
}
