/*
 * Callbacks for a splash screen: move on after a delay, and expose its Activity.
 */
package com.valtavo.euvpn.Interface;

import android.app.Activity;

public interface SplashService {
    void goToNextScreen(long delay);
    Activity Context();
}
