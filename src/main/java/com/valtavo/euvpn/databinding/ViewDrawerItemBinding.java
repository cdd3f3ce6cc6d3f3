/*
 * Binds view_drawer_item, the layout behind one drawer entry. bind requires imgIcon and txtTitle,
 * and the root ClickableLinearLayout doubles as linearParent, so rootView and linearParent hold
 * the same view. inflate only creates the tree and delegates to bind.
 */
package com.valtavo.euvpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valtavo.euvpn.R;
import com.valtavo.euvpn.ui.custom_views.ClickableLinearLayout;

public final class ViewDrawerItemBinding implements ViewBinding {
  @NonNull
  private final ClickableLinearLayout rootView;

  @NonNull
  public final ImageView imgIcon;

  @NonNull
  public final ClickableLinearLayout linearParent;

  @NonNull
  public final TextView txtTitle;

  private ViewDrawerItemBinding(@NonNull ClickableLinearLayout rootView,
      @NonNull ImageView imgIcon, @NonNull ClickableLinearLayout linearParent,
      @NonNull TextView txtTitle) {
    this.rootView = rootView;
    this.imgIcon = imgIcon;
    this.linearParent = linearParent;
    this.txtTitle = txtTitle;
  }

  @Override
  @NonNull
  public ClickableLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewDrawerItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewDrawerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the inflater returns the item root that bind expects, with the parent
    // used for layout params. A true attachToParent requires a non-null parent for the addView
    // below.
    View root = inflater.inflate(R.layout.view_drawer_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewDrawerItemBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is reported below.
    int id;
    // imgIcon is looked up before the root cast and txtTitle after it. A missing icon is therefore
    // reported even when the root type is also wrong, while a missing title is only reached once
    // the cast passes.
    missingId: {
      id = R.id.imgIcon;
      ImageView imgIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgIcon == null) {
        break missingId;
      }

      ClickableLinearLayout linearParent = (ClickableLinearLayout) rootView;

      id = R.id.txtTitle;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      return new ViewDrawerItemBinding((ClickableLinearLayout) rootView, imgIcon, linearParent,
          txtTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
