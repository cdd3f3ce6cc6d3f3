/*
 * Binds layout_drawer, a FrameLayout root holding four DrawerItemView entries, a close button, a
 * logo and a version label. inflate creates the tree, and bind looks up all seven children by id
 * before constructing the object, so a binding exists only when every field is non-null. Callers
 * then use the fields directly instead of repeated id lookups.
 */
package com.valtavo.euvpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valtavo.euvpn.R;
import com.valtavo.euvpn.ui.custom_views.ClickableImageView;
import com.valtavo.euvpn.ui.custom_views.DrawerItemView;

public final class LayoutDrawerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final DrawerItemView divContactUs;

  @NonNull
  public final DrawerItemView divPrivacy;

  @NonNull
  public final DrawerItemView divRate;

  @NonNull
  public final DrawerItemView divShare;

  @NonNull
  public final ClickableImageView imgClose;

  @NonNull
  public final ImageView imgLogo;

  @NonNull
  public final TextView txtVersion;

  private LayoutDrawerBinding(@NonNull FrameLayout rootView, @NonNull DrawerItemView divContactUs,
      @NonNull DrawerItemView divPrivacy, @NonNull DrawerItemView divRate,
      @NonNull DrawerItemView divShare, @NonNull ClickableImageView imgClose,
      @NonNull ImageView imgLogo, @NonNull TextView txtVersion) {
    this.rootView = rootView;
    this.divContactUs = divContactUs;
    this.divPrivacy = divPrivacy;
    this.divRate = divRate;
    this.divShare = divShare;
    this.imgClose = imgClose;
    this.imgLogo = imgLogo;
    this.txtVersion = txtVersion;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDrawerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDrawerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach false the inflater returns the drawer root rather than the parent. Attaching is
    // done manually below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_drawer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDrawerBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is reported below.
    int id;
    // The seven ids are checked in field order, and the first miss ends the scan. A layout lacking
    // both divRate and imgLogo reports only divRate.
    missingId: {
      id = R.id.divContactUs;
      DrawerItemView divContactUs = ViewBindings.findChildViewById(rootView, id);
      if (divContactUs == null) {
        break missingId;
      }

      id = R.id.divPrivacy;
      DrawerItemView divPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (divPrivacy == null) {
        break missingId;
      }

      id = R.id.divRate;
      DrawerItemView divRate = ViewBindings.findChildViewById(rootView, id);
      if (divRate == null) {
        break missingId;
      }

      id = R.id.divShare;
      DrawerItemView divShare = ViewBindings.findChildViewById(rootView, id);
      if (divShare == null) {
        break missingId;
      }

      id = R.id.imgClose;
      // findChildViewById is generic, and the result is cast on assignment. A view with this id
      // but not of type ClickableImageView throws ClassCastException here, not the missing-view
      // error, and the same holds for the DrawerItemView lookups above.
      ClickableImageView imgClose = ViewBindings.findChildViewById(rootView, id);
      if (imgClose == null) {
        break missingId;
      }

      id = R.id.imgLogo;
      ImageView imgLogo = ViewBindings.findChildViewById(rootView, id);
      if (imgLogo == null) {
        break missingId;
      }

      id = R.id.txtVersion;
      TextView txtVersion = ViewBindings.findChildViewById(rootView, id);
      if (txtVersion == null) {
        break missingId;
      }

      // The root cast to FrameLayout runs only after all seven lookups pass, so missing children
      // are reported before a wrong root type.
      return new LayoutDrawerBinding((FrameLayout) rootView, divContactUs, divPrivacy, divRate,
          divShare, imgClose, imgLogo, txtVersion);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
