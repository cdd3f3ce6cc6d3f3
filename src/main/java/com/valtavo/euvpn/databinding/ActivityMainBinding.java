/*
 * Binds the main screen's drawer layout to typed fields for its cards, images, progress views,
 * text views and an included drawer layout. inflate creates the tree and passes it to bind, which
 * finds every required child by id in a fixed order, binds the included drawer through its own
 * binding class, and only then constructs this object. The root serves as both rootView and
 * drawer. The first child that cannot be found stops bind with a NullPointerException naming its
 * resource, so any id removed or renamed in the layout makes inflation fail at once.
 */
package com.valtavo.euvpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.valtavo.euvpn.R;
import com.valtavo.euvpn.ui.custom_views.ClickableImageView;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final MaterialCardView cardChangeServer;

  @NonNull
  public final DrawerLayout drawer;

  @NonNull
  public final ImageView imgConnect;

  @NonNull
  public final ImageView imgConnectionWheelBig;

  @NonNull
  public final ImageView imgConnectionWheelSmall;

  @NonNull
  public final ImageView imgLightEffect;

  @NonNull
  public final ImageView imgLocationIcon;

  @NonNull
  public final ClickableImageView imgMenu;

  @NonNull
  public final ClickableImageView imgShare;

  @NonNull
  public final LayoutDrawerBinding layoutDrawer;

  @NonNull
  public final LinearLayout linearBnv;

  @NonNull
  public final LinearLayout linearConnectProgress;

  @NonNull
  public final CircularProgressIndicator progressConnect;

  @NonNull
  public final TextSwitcher tsState;

  @NonNull
  public final TextView txtBadgePro;

  @NonNull
  public final TextView txtServerName;

  @NonNull
  public final TextView txtTapToConnect;

  @NonNull
  public final TextView txtYourLocation;

  @NonNull
  public final TextView txtYourLocationTitle;

  /**
   * Private, so instances come only from bind, after every required view has been found.
   */
  private ActivityMainBinding(@NonNull DrawerLayout rootView, @NonNull MaterialCardView
      cardChangeServer, @NonNull DrawerLayout drawer, @NonNull ImageView imgConnect, @NonNull
      ImageView imgConnectionWheelBig, @NonNull ImageView imgConnectionWheelSmall, @NonNull
      ImageView imgLightEffect, @NonNull ImageView imgLocationIcon, @NonNull ClickableImageView
      imgMenu, @NonNull ClickableImageView imgShare, @NonNull LayoutDrawerBinding layoutDrawer,
      @NonNull LinearLayout linearBnv, @NonNull LinearLayout linearConnectProgress, @NonNull
      CircularProgressIndicator progressConnect, @NonNull TextSwitcher tsState, @NonNull TextView
      txtBadgePro, @NonNull TextView txtServerName, @NonNull TextView txtTapToConnect, @NonNull
      TextView txtYourLocation, @NonNull TextView txtYourLocationTitle) {
    this.rootView = rootView;
    this.cardChangeServer = cardChangeServer;
    this.drawer = drawer;
    this.imgConnect = imgConnect;
    this.imgConnectionWheelBig = imgConnectionWheelBig;
    this.imgConnectionWheelSmall = imgConnectionWheelSmall;
    this.imgLightEffect = imgLightEffect;
    this.imgLocationIcon = imgLocationIcon;
    this.imgMenu = imgMenu;
    this.imgShare = imgShare;
    this.layoutDrawer = layoutDrawer;
    this.linearBnv = linearBnv;
    this.linearConnectProgress = linearConnectProgress;
    this.progressConnect = progressConnect;
    this.tsState = tsState;
    this.txtBadgePro = txtBadgePro;
    this.txtServerName = txtServerName;
    this.txtTapToConnect = txtTapToConnect;
    this.txtYourLocation = txtYourLocation;
    this.txtYourLocationTitle = txtYourLocationTitle;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing no parent means the root's XML layout parameters are not resolved against a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so root is the layout's own top view rather than parent, then adds it
    // when asked; parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Because bind runs inside inflate, a missing view makes inflate itself throw.
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // Lookups run in declaration order; only the first missing id is ever reported, and views
      // after it are not checked.
      id = R.id.cardChangeServer;
      MaterialCardView cardChangeServer = ViewBindings.findChildViewById(rootView, id);
      if (cardChangeServer == null) {
        break missingId;
      }

      // No lookup or null check: the root is cast directly, so a root that is not a DrawerLayout
      // throws ClassCastException here rather than the NullPointerException below.
      DrawerLayout drawer = (DrawerLayout) rootView;

      id = R.id.imgConnect;
      ImageView imgConnect = ViewBindings.findChildViewById(rootView, id);
      if (imgConnect == null) {
        break missingId;
      }

      id = R.id.imgConnectionWheelBig;
      ImageView imgConnectionWheelBig = ViewBindings.findChildViewById(rootView, id);
      if (imgConnectionWheelBig == null) {
        break missingId;
      }

      id = R.id.imgConnectionWheelSmall;
      ImageView imgConnectionWheelSmall = ViewBindings.findChildViewById(rootView, id);
      if (imgConnectionWheelSmall == null) {
        break missingId;
      }

      id = R.id.imgLightEffect;
      ImageView imgLightEffect = ViewBindings.findChildViewById(rootView, id);
      if (imgLightEffect == null) {
        break missingId;
      }

      id = R.id.imgLocationIcon;
      ImageView imgLocationIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgLocationIcon == null) {
        break missingId;
      }

      id = R.id.imgMenu;
      ClickableImageView imgMenu = ViewBindings.findChildViewById(rootView, id);
      if (imgMenu == null) {
        break missingId;
      }

      id = R.id.imgShare;
      ClickableImageView imgShare = ViewBindings.findChildViewById(rootView, id);
      if (imgShare == null) {
        break missingId;
      }

      id = R.id.layoutDrawer;
      // Found as a plain View because it is the root of an included layout, whose children are
      // bound on the next step.
      View layoutDrawer = ViewBindings.findChildViewById(rootView, id);
      if (layoutDrawer == null) {
        break missingId;
      }
      // Children of the included layout are bound by LayoutDrawerBinding.bind, not by this
      // method's own lookups.
      LayoutDrawerBinding binding_layoutDrawer = LayoutDrawerBinding.bind(layoutDrawer);

      id = R.id.linearBnv;
      LinearLayout linearBnv = ViewBindings.findChildViewById(rootView, id);
      if (linearBnv == null) {
        break missingId;
      }

      id = R.id.linearConnectProgress;
      LinearLayout linearConnectProgress = ViewBindings.findChildViewById(rootView, id);
      if (linearConnectProgress == null) {
        break missingId;
      }

      id = R.id.progressConnect;
      CircularProgressIndicator progressConnect = ViewBindings.findChildViewById(rootView, id);
      if (progressConnect == null) {
        break missingId;
      }

      id = R.id.tsState;
      TextSwitcher tsState = ViewBindings.findChildViewById(rootView, id);
      if (tsState == null) {
        break missingId;
      }

      id = R.id.txtBadgePro;
      TextView txtBadgePro = ViewBindings.findChildViewById(rootView, id);
      if (txtBadgePro == null) {
        break missingId;
      }

      id = R.id.txtServerName;
      TextView txtServerName = ViewBindings.findChildViewById(rootView, id);
      if (txtServerName == null) {
        break missingId;
      }

      id = R.id.txtTapToConnect;
      TextView txtTapToConnect = ViewBindings.findChildViewById(rootView, id);
      if (txtTapToConnect == null) {
        break missingId;
      }

      id = R.id.txtYourLocation;
      TextView txtYourLocation = ViewBindings.findChildViewById(rootView, id);
      if (txtYourLocation == null) {
        break missingId;
      }

      id = R.id.txtYourLocationTitle;
      TextView txtYourLocationTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtYourLocationTitle == null) {
        break missingId;
      }

      // Reached only when every lookup above returned non-null, so each field of the binding is
      // set.
      return new ActivityMainBinding((DrawerLayout) rootView, cardChangeServer, drawer, imgConnect,
          imgConnectionWheelBig, imgConnectionWheelSmall, imgLightEffect, imgLocationIcon, imgMenu,
          imgShare, binding_layoutDrawer, linearBnv, linearConnectProgress, progressConnect,
          tsState, txtBadgePro, txtServerName, txtTapToConnect, txtYourLocation,
          txtYourLocationTitle);
    }
    // id holds the last id assigned before the break; for example, if cardChangeServer and
    // imgConnect exist but imgConnectionWheelBig does not, getResourceName gives
    // "com.valtavo.euvpn:id/imgConnectionWheelBig" and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
