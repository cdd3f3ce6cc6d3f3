/*
 * Binds sheet_servers, a FrameLayout root holding a back button and a RecyclerView. inflate builds
 * the tree and passes it to bind, which requires both children and throws with the resource name
 * of the first absent one.
 */
package com.valtavo.euvpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valtavo.euvpn.R;
import com.valtavo.euvpn.ui.custom_views.ClickableImageView;

public final class SheetServersBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ClickableImageView imgBack;

  @NonNull
  public final RecyclerView recycler;

  private SheetServersBinding(@NonNull FrameLayout rootView, @NonNull ClickableImageView imgBack,
      @NonNull RecyclerView recycler) {
    this.rootView = rootView;
    this.imgBack = imgBack;
    this.recycler = recycler;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SheetServersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SheetServersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the returned view is the sheet root; the parent, if any, only supplies
    // layout params. attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.sheet_servers, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SheetServersBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is reported below.
    int id;
    // imgBack is checked before recycler, so a layout missing both reports imgBack.
    missingId: {
      id = R.id.imgBack;
      ClickableImageView imgBack = ViewBindings.findChildViewById(rootView, id);
      if (imgBack == null) {
        break missingId;
      }

      id = R.id.recycler;
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      // The root is cast only after both lookups succeed, so a missing child is reported before a
      // wrong root type.
      return new SheetServersBinding((FrameLayout) rootView, imgBack, recycler);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
