/*
 * Names four connection phases, declared in order from not connected to connected.
 */
package com.valtavo.euvpn.utils;

public enum ConnectionState {
    NOT_CONNECTED,
    CONNECTING,
    VERIFYING,
    CONNECTED
}
