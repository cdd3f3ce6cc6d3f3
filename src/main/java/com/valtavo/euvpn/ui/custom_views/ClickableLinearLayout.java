/*
 * Overrides only setPressed, so the whole row, children included, fades to 0.6 alpha while held
 * and returns to full opacity on release.
 */
package com.valtavo.euvpn.ui.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

// A clickable row that dims while pressed
public class ClickableLinearLayout extends LinearLayout {

    public ClickableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        setAlpha(pressed ? 0.6f : 1f);
    }
}
