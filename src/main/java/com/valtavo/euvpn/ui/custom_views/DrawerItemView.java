/*
 * Inflates its row layout into itself at construction, then fills the icon and title from XML
 * attributes once; nothing here changes them later.
 */
package com.valtavo.euvpn.ui.custom_views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.valtavo.euvpn.R;
import com.valtavo.euvpn.databinding.ViewDrawerItemBinding;

// A drawer menu item: its icon and title come from div_icon and div_title
public class DrawerItemView extends FrameLayout {

    public DrawerItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToParent true adds the inflated row as this frame's child, so the binding's root
        // is not added a second time.
        ViewDrawerItemBinding binding = ViewDrawerItemBinding.inflate(LayoutInflater.from(context), this, true);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DrawerItemView);
        // The icon id defaults to 0 when div_icon is absent, and the title to null when div_title
        // is absent.
        binding.imgIcon.setImageResource(a.getResourceId(R.styleable.DrawerItemView_div_icon, 0));
        binding.txtTitle.setText(a.getString(R.styleable.DrawerItemView_div_title));
        a.recycle();
    }
}
