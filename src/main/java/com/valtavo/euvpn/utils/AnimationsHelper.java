/*
 * Shows views with animation: a fade from transparent to opaque, and growing or shrinking a view's
 * height over 300 ms. Expand and collapse both go through animateHeight, which sets the layout
 * height on each frame and at the end applies the final visibility and hands the height back to
 * WRAP_CONTENT.
 */
package com.valtavo.euvpn.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

public class AnimationsHelper {

    private static final int EXPAND_DURATION = 300;

    public void fadeVisible(View view, int duration) {
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(duration).start();
    }

    public void expandView(View view) {
        // Measures at the parent's current width with unbounded height to learn the full height to
        // grow to; a parent not yet laid out gives a width of 0.
        int width = View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY);
        view.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);
        animateHeight(view, 0, view.getMeasuredHeight(), View.VISIBLE);
    }

    public void collapseView(View view) {
        animateHeight(view, view.getMeasuredHeight(), 0, View.GONE);
    }

    private void animateHeight(View view, int from, int to, int endVisibility) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(EXPAND_DURATION);
        animator.addUpdateListener(animation -> {
            view.getLayoutParams().height = (int) animation.getAnimatedValue();
            view.requestLayout();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(endVisibility);
                // With WRAP_CONTENT back, the expanded view follows later content changes instead
                // of keeping the last animated pixel height.
                view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                view.requestLayout();
            }
        });
        animator.start();
    }
}
