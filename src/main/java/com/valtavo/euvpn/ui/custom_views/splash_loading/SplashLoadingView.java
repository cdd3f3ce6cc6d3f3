/*
 * Reads a default icon and a starting state from XML, then setState switches the icon, its
 * background circle, a shadow and a progress indicator together. NORMAL and SELECTED both show the
 * default icon but differ in background and in showing the shadow and progress; COMPLETED swaps in
 * a completed icon and hides both. Callers advance a step by calling setState again.
 */
package com.valtavo.euvpn.ui.custom_views.splash_loading;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.valtavo.euvpn.R;
import com.valtavo.euvpn.databinding.ViewSplashLoadingBinding;

// One step of the splash loading: its icon, then a progress while selected, then a check mark
public class SplashLoadingView extends FrameLayout {

    private final ViewSplashLoadingBinding binding;
    private final int defaultIcon;

    public SplashLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        binding = ViewSplashLoadingBinding.inflate(LayoutInflater.from(context), this, true);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SplashLoadingView);
        // Defaults to 0 when the attribute is absent.
        defaultIcon = a.getResourceId(R.styleable.SplashLoadingView_slv_default_icon, 0);
        // An index into SplashLoadingState's values: 0 is NORMAL, 1 SELECTED, 2 COMPLETED; 0 when
        // absent, and any other value throws ArrayIndexOutOfBoundsException below.
        int state = a.getInt(R.styleable.SplashLoadingView_slv_state, 0);
        a.recycle();

        setState(SplashLoadingState.values()[state]);
    }

    public void setState(SplashLoadingState state) {
        switch (state) {
            case SELECTED:
                // Sets the default icon again, since an earlier COMPLETED state replaced it.
                binding.slvImgIcon.setImageResource(defaultIcon);
                binding.slvImgIcon.setBackgroundResource(R.drawable.ic_splash_circle_selected);
                binding.slvImgShadow.setVisibility(VISIBLE);
                binding.slvProgress.setVisibility(VISIBLE);
                break;
            case COMPLETED:
                binding.slvImgIcon.setImageResource(R.drawable.ic_splash_completed);
                binding.slvImgIcon.setBackgroundResource(R.drawable.ic_splash_circle_completed);
                binding.slvImgShadow.setVisibility(INVISIBLE);
                binding.slvProgress.setVisibility(INVISIBLE);
                break;
            // NORMAL lands here; INVISIBLE rather than GONE keeps the shadow and progress
            // occupying their space, so the layout does not shift between states.
            default:
                binding.slvImgIcon.setImageResource(defaultIcon);
                binding.slvImgIcon.setBackgroundResource(R.drawable.ic_splash_circle_normal);
                binding.slvImgShadow.setVisibility(INVISIBLE);
                binding.slvProgress.setVisibility(INVISIBLE);
        }
    }
}
