/*
 * The view re-applies its horizontal scale whenever its resolved layout direction is reported, so
 * switching directions at runtime flips or restores it.
 */
package com.valtavo.euvpn.ui.custom_views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

// An image that is mirrored in right-to-left layouts
public class AutoMirrorImageView extends AppCompatImageView {

    public AutoMirrorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onRtlPropertiesChanged(int layoutDirection) {
        super.onRtlPropertiesChanged(layoutDirection);
        // Setting 1 in the other case undoes an earlier flip; scaling by -1 mirrors around the
        // pivot, which by default is the view's center.
        setScaleX(layoutDirection == LAYOUT_DIRECTION_RTL ? -1f : 1f);
    }
}
