/*
 * Wraps the activity_server_list layout and exposes only its ConstraintLayout root, since no child
 * views are bound. inflate builds the layout and hands it to bind, which wraps the root.
 */
package com.valtavo.euvpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.valtavo.euvpn.R;

public final class ActivityServerListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private ActivityServerListBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityServerListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityServerListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_server_list, parent, false);
    // parent must be non-null here; when attachToParent is false, it only supplies layout params.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityServerListBinding bind(@NonNull View rootView) {
    // The explicit check gives a NullPointerException naming rootView, and the cast below throws
    // ClassCastException if the root has another type.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ActivityServerListBinding((ConstraintLayout) rootView);
  }
}
