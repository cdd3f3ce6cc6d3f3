/*
 * Callbacks for a server data fetch: failure with an integer code, or completion.
 */
package com.valtavo.euvpn.interfaces;

public interface DataServiceListener {
    void onGetDataFromServerFailed(int code);

    void onGetDataFromServerFinished();
}
