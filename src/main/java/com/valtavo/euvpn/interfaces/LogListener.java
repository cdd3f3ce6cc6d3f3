/*
 * Callbacks telling a caller whether a log send finished or threw an exception.
 */
package com.valtavo.euvpn.interfaces;

import javax.annotation.Nullable;

public interface LogListener {
    void onLogFinished();

    @Nullable
    void onLogError(Exception e);
}
