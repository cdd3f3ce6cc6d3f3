/*
 * Gives typed access to the views of the activity_splash layout: its root frame, four splash
 * loading views, a text switcher and three plain line views. Each inflate overload builds the
 * layout and passes the new root to bind. bind looks up every child by id and throws on the first
 * one it cannot find, so it builds an instance only when all of them exist. The fields are final
 * and set once, so an instance always holds every view it declares.
 */
package com.valtavo.euvpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valtavo.euvpn.R;
import com.valtavo.euvpn.ui.custom_views.splash_loading.SplashLoadingView;

public final class ActivitySplashBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * bind does not search for this view; it assigns the root FrameLayout itself, so main and
   * getRoot() return the same object.
   */
  @NonNull
  public final FrameLayout main;

  @NonNull
  public final SplashLoadingView slv1;

  @NonNull
  public final SplashLoadingView slv2;

  @NonNull
  public final SplashLoadingView slv3;

  @NonNull
  public final SplashLoadingView slv4;

  @NonNull
  public final TextSwitcher tsText;

  @NonNull
  public final View viewLine1;

  @NonNull
  public final View viewLine2;

  @NonNull
  public final View viewLine3;

  private ActivitySplashBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout main,
      @NonNull SplashLoadingView slv1, @NonNull SplashLoadingView slv2,
      @NonNull SplashLoadingView slv3, @NonNull SplashLoadingView slv4,
      @NonNull TextSwitcher tsText, @NonNull View viewLine1, @NonNull View viewLine2,
      @NonNull View viewLine3) {
    this.rootView = rootView;
    this.main = main;
    this.slv1 = slv1;
    this.slv2 = slv2;
    this.slv3 = slv3;
    this.slv4 = slv4;
    this.tsText = tsText;
    this.viewLine1 = viewLine1;
    this.viewLine2 = viewLine2;
    this.viewLine3 = viewLine3;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is used only to resolve the root's layout params. The inflater is told not to
   * attach, so it returns the layout's own root and not the parent. bind needs that root.
   */
  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_splash, parent, false);
    // When attachToParent is true the parent must not be null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySplashBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id and report it below.
    int id;
    missingId: {
      // The root of the layout must be a FrameLayout. Any other root type throws
      // ClassCastException here, before any child is checked.
      FrameLayout main = (FrameLayout) rootView;

      // Children are checked in this fixed order. For example, with slv1 present and slv2 absent,
      // the error names slv2, and slv3 onward are never looked up.
      id = R.id.slv1;
      SplashLoadingView slv1 = ViewBindings.findChildViewById(rootView, id);
      if (slv1 == null) {
        break missingId;
      }

      id = R.id.slv2;
      SplashLoadingView slv2 = ViewBindings.findChildViewById(rootView, id);
      if (slv2 == null) {
        break missingId;
      }

      id = R.id.slv3;
      SplashLoadingView slv3 = ViewBindings.findChildViewById(rootView, id);
      if (slv3 == null) {
        break missingId;
      }

      id = R.id.slv4;
      SplashLoadingView slv4 = ViewBindings.findChildViewById(rootView, id);
      if (slv4 == null) {
        break missingId;
      }

      id = R.id.tsText;
      TextSwitcher tsText = ViewBindings.findChildViewById(rootView, id);
      if (tsText == null) {
        break missingId;
      }

      id = R.id.viewLine1;
      View viewLine1 = ViewBindings.findChildViewById(rootView, id);
      if (viewLine1 == null) {
        break missingId;
      }

      id = R.id.viewLine2;
      View viewLine2 = ViewBindings.findChildViewById(rootView, id);
      if (viewLine2 == null) {
        break missingId;
      }

      id = R.id.viewLine3;
      View viewLine3 = ViewBindings.findChildViewById(rootView, id);
      if (viewLine3 == null) {
        break missingId;
      }

      return new ActivitySplashBinding((FrameLayout) rootView, main, slv1, slv2, slv3, slv4, tsText,
          viewLine1, viewLine2, viewLine3);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message. A
    // missing view is always reported by throwing, never by returning null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
