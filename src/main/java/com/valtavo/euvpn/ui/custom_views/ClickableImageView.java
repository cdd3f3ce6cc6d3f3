/*
 * Reads one boolean attribute at construction, then reacts to two framework callbacks: pressed
 * state drives alpha, and layout direction drives horizontal scale when mirroring was enabled.
 */
package com.valtavo.euvpn.ui.custom_views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.valtavo.euvpn.R;

// An image button that dims while pressed; with civ_auto_mirror it is mirrored in right-to-left layouts
public class ClickableImageView extends AppCompatImageView {

    private final boolean autoMirror;

    public ClickableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ClickableImageView);
        // Defaults to false, so views without the attribute are never flipped.
        autoMirror = a.getBoolean(R.styleable.ClickableImageView_civ_auto_mirror, false);
        // The TypedArray must be recycled after reading, as the platform requires.
        a.recycle();
    }

    @Override
    public void onRtlPropertiesChanged(int layoutDirection) {
        super.onRtlPropertiesChanged(layoutDirection);
        if (autoMirror)
            setScaleX(layoutDirection == LAYOUT_DIRECTION_RTL ? -1f : 1f);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // 0.6 while pressed and back to 1 on release or cancel, since the framework calls
        // setPressed for both.
        setAlpha(pressed ? 0.6f : 1f);
    }
}
