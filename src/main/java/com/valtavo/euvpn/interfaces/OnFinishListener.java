/*
 * Callbacks reporting whether a job finished or failed, carrying no further details.
 */
package com.valtavo.euvpn.interfaces;

public interface OnFinishListener {
    void onJobFinished();

    void onJobFailed();
}
