/*
 * Callbacks UIHelper makes to the screen when the connection state changes.
 */
package com.valtavo.euvpn.Interface;

public interface VpnUiListener {
    void onConnecting();
    void onConnected();
    void onDisconnected();
}
