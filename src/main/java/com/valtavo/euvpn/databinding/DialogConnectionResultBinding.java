/*
 * Gives typed access to the views of the dialog_connection_result layout: two material cards, a
 * close control, three images, a ping row and five text views. A caller gets an instance from one
 * of the inflate overloads, which create the layout, or from bind, for a view tree that already
 * exists. Both paths end in bind. bind resolves the children one by one in a fixed order and stops
 * at the first missing id. The private constructor runs only after all twelve lookups succeed.
 */
package com.valtavo.euvpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.valtavo.euvpn.R;
import com.valtavo.euvpn.ui.custom_views.ClickableImageView;

public final class DialogConnectionResultBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialCardView cardDirect;

  @NonNull
  public final MaterialCardView cardGooglePlay;

  @NonNull
  public final ClickableImageView imgClose;

  @NonNull
  public final ImageView imgLocationIcon;

  @NonNull
  public final ImageView imgLogo;

  @NonNull
  public final ImageView imgState;

  @NonNull
  public final LinearLayout linearPing;

  @NonNull
  public final TextView txtCity;

  @NonNull
  public final TextView txtCountry;

  @NonNull
  public final TextView txtIp;

  @NonNull
  public final TextView txtPing;

  @NonNull
  public final TextView txtState;

  /**
   * Only bind reaches this constructor, so each argument has already been found in the view tree
   * and none is null.
   */
  private DialogConnectionResultBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialCardView cardDirect, @NonNull MaterialCardView cardGooglePlay,
      @NonNull ClickableImageView imgClose, @NonNull ImageView imgLocationIcon,
      @NonNull ImageView imgLogo, @NonNull ImageView imgState, @NonNull LinearLayout linearPing,
      @NonNull TextView txtCity, @NonNull TextView txtCountry, @NonNull TextView txtIp,
      @NonNull TextView txtPing, @NonNull TextView txtState) {
    this.rootView = rootView;
    this.cardDirect = cardDirect;
    this.cardGooglePlay = cardGooglePlay;
    this.imgClose = imgClose;
    this.imgLocationIcon = imgLocationIcon;
    this.imgLogo = imgLogo;
    this.imgState = imgState;
    this.linearPing = linearPing;
    this.txtCity = txtCity;
    this.txtCountry = txtCountry;
    this.txtIp = txtIp;
    this.txtPing = txtPing;
    this.txtState = txtState;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogConnectionResultBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so there is no container to resolve the root's
    // layout_ attributes against. The caller must add the root to a window or view itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogConnectionResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always gets false. Attaching is done by hand below, so bind receives the
    // layout's root rather than the parent the inflater would otherwise return.
    View root = inflater.inflate(R.layout.dialog_connection_result, parent, false);
    // A true flag with a null parent fails on the addView call. The parent is required whenever
    // attaching is requested.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root is cast to FrameLayout only after every child has been found. A wrong root type is
   * therefore noticed only when all twelve ids are present.
   */
  @NonNull
  public static DialogConnectionResultBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id and report it below.
    int id;
    missingId: {
      // Lookups run in this order from cardDirect to txtState. If, say, imgLogo and txtIp were
      // both absent, the message would name imgLogo, because that check comes first.
      id = R.id.cardDirect;
      MaterialCardView cardDirect = ViewBindings.findChildViewById(rootView, id);
      if (cardDirect == null) {
        break missingId;
      }

      id = R.id.cardGooglePlay;
      MaterialCardView cardGooglePlay = ViewBindings.findChildViewById(rootView, id);
      if (cardGooglePlay == null) {
        break missingId;
      }

      id = R.id.imgClose;
      ClickableImageView imgClose = ViewBindings.findChildViewById(rootView, id);
      if (imgClose == null) {
        break missingId;
      }

      id = R.id.imgLocationIcon;
      ImageView imgLocationIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgLocationIcon == null) {
        break missingId;
      }

      id = R.id.imgLogo;
      ImageView imgLogo = ViewBindings.findChildViewById(rootView, id);
      if (imgLogo == null) {
        break missingId;
      }

      id = R.id.imgState;
      ImageView imgState = ViewBindings.findChildViewById(rootView, id);
      if (imgState == null) {
        break missingId;
      }

      id = R.id.linearPing;
      LinearLayout linearPing = ViewBindings.findChildViewById(rootView, id);
      if (linearPing == null) {
        break missingId;
      }

      id = R.id.txtCity;
      TextView txtCity = ViewBindings.findChildViewById(rootView, id);
      if (txtCity == null) {
        break missingId;
      }

      id = R.id.txtCountry;
      TextView txtCountry = ViewBindings.findChildViewById(rootView, id);
      if (txtCountry == null) {
        break missingId;
      }

      id = R.id.txtIp;
      TextView txtIp = ViewBindings.findChildViewById(rootView, id);
      if (txtIp == null) {
        break missingId;
      }

      id = R.id.txtPing;
      TextView txtPing = ViewBindings.findChildViewById(rootView, id);
      if (txtPing == null) {
        break missingId;
      }

      id = R.id.txtState;
      TextView txtState = ViewBindings.findChildViewById(rootView, id);
      if (txtState == null) {
        break missingId;
      }

      return new DialogConnectionResultBinding((FrameLayout) rootView, cardDirect, cardGooglePlay,
          imgClose, imgLocationIcon, imgLogo, imgState, linearPing, txtCity, txtCountry, txtIp,
          txtPing, txtState);
    }
    // The numeric id held at the break is turned into a readable resource name, so the exception
    // text shows which layout child is missing rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
