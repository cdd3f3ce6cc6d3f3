/*
 * Binds view_splash_loading, a FrameLayout root holding two ImageViews and a Material
 * CircularProgressIndicator. inflate builds the tree, and bind finds the three children by id,
 * throwing with the resource name of the first one missing.
 */
package com.valtavo.euvpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.valtavo.euvpn.R;

public final class ViewSplashLoadingBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView slvImgIcon;

  @NonNull
  public final ImageView slvImgShadow;

  @NonNull
  public final CircularProgressIndicator slvProgress;

  private ViewSplashLoadingBinding(@NonNull FrameLayout rootView, @NonNull ImageView slvImgIcon,
      @NonNull ImageView slvImgShadow, @NonNull CircularProgressIndicator slvProgress) {
    this.rootView = rootView;
    this.slvImgIcon = slvImgIcon;
    this.slvImgShadow = slvImgShadow;
    this.slvProgress = slvProgress;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSplashLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewSplashLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so the inflated root, not the parent, is returned and bound.
    // attachToParent true then needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.view_splash_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewSplashLoadingBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is reported below.
    int id;
    // Lookups run slvImgIcon, slvImgShadow, then slvProgress. If slvImgShadow is missing, the
    // message names it and slvProgress is never looked up.
    missingId: {
      id = R.id.slvImgIcon;
      ImageView slvImgIcon = ViewBindings.findChildViewById(rootView, id);
      if (slvImgIcon == null) {
        break missingId;
      }

      id = R.id.slvImgShadow;
      ImageView slvImgShadow = ViewBindings.findChildViewById(rootView, id);
      if (slvImgShadow == null) {
        break missingId;
      }

      id = R.id.slvProgress;
      // The generic result is cast to CircularProgressIndicator on assignment. A view with this id
      // but of another class throws ClassCastException instead of the missing-view error.
      CircularProgressIndicator slvProgress = ViewBindings.findChildViewById(rootView, id);
      if (slvProgress == null) {
        break missingId;
      }

      // The root cast follows all three lookups, so missing children are reported before a wrong
      // root type.
      return new ViewSplashLoadingBinding((FrameLayout) rootView, slvImgIcon, slvImgShadow, slvProgress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
