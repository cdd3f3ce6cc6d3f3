package com.valtavo.euvpn.ui.custom_views.splash_loading;

// In the order of the slv_state attribute's values
public enum SplashLoadingState {
    NORMAL,
    SELECTED,
    COMPLETED
}
