/*
 * Wraps the dialog_update_app layout. The inflate overloads build the view tree and hand its root
 * to bind, which looks up three required children by id. bind then stores those children and the
 * root FrameLayout in final fields, so callers reach the cards and the list container without
 * repeated id lookups.
 */
package com.valtavo.euvpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.valtavo.euvpn.R;

public final class DialogUpdateAppBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialCardView cardDirect;

  @NonNull
  public final MaterialCardView cardGooglePlay;

  @NonNull
  public final LinearLayout linearFutures;

  private DialogUpdateAppBinding(@NonNull FrameLayout rootView, @NonNull MaterialCardView cardDirect,
      @NonNull MaterialCardView cardGooglePlay, @NonNull LinearLayout linearFutures) {
    this.rootView = rootView;
    this.cardDirect = cardDirect;
    this.cardGooglePlay = cardGooglePlay;
    this.linearFutures = linearFutures;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogUpdateAppBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogUpdateAppBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params, because attach is false here. The view returned is
    // therefore the layout's own root, which bind needs; attaching is done by hand below.
    View root = inflater.inflate(R.layout.dialog_update_app, parent, false);
    // A true flag requires a non-null parent, since addView is then called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogUpdateAppBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is reported below.
    int id;
    // Children are checked in a fixed order, and the first absent one ends the scan. If
    // cardGooglePlay is missing, id holds its id when the block exits, and linearFutures is never
    // looked up.
    missingId: {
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

      id = R.id.linearFutures;
      LinearLayout linearFutures = ViewBindings.findChildViewById(rootView, id);
      if (linearFutures == null) {
        break missingId;
      }

      // The root is cast to FrameLayout only after all lookups succeed, so a missing child is
      // reported before a wrong root type.
      return new DialogUpdateAppBinding((FrameLayout) rootView, cardDirect, cardGooglePlay,
          linearFutures);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
