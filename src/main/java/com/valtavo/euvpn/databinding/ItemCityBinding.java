/*
 * Binds the item_city layout to typed fields. inflate builds the tree and passes its root to bind,
 * which fetches four children by id and returns one object holding them and the root. linearParent
 * is not looked up: it is the root LinearLayout itself, so linearParent and getRoot() return the
 * same view.
 */
package com.valtavo.euvpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valtavo.euvpn.R;

public final class ItemCityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgSelect;

  @NonNull
  public final LinearLayout linearParent;

  @NonNull
  public final LinearLayout linearPing;

  @NonNull
  public final TextView txtBadgePro;

  @NonNull
  public final TextView txtServerName;

  private ItemCityBinding(@NonNull LinearLayout rootView, @NonNull ImageView imgSelect,
      @NonNull LinearLayout linearParent, @NonNull LinearLayout linearPing,
      @NonNull TextView txtBadgePro, @NonNull TextView txtServerName) {
    this.rootView = rootView;
    this.imgSelect = imgSelect;
    this.linearParent = linearParent;
    this.linearPing = linearPing;
    this.txtBadgePro = txtBadgePro;
    this.txtServerName = txtServerName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the inflater returns the item's own root, with the parent used only for
    // layout params. Passing attachToParent true with a null parent fails at addView below.
    View root = inflater.inflate(R.layout.item_city, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCityBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is reported below.
    int id;
    // Lookups run imgSelect, linearPing, txtBadgePro, then txtServerName, and the error reports
    // the resource name of the first one missing. A layout lacking only txtBadgePro reports that
    // id, and txtServerName is never checked.
    missingId: {
      id = R.id.imgSelect;
      ImageView imgSelect = ViewBindings.findChildViewById(rootView, id);
      if (imgSelect == null) {
        break missingId;
      }

      // The root serves as linearParent. This cast throws ClassCastException when the root is not
      // a LinearLayout, before the later lookups run.
      LinearLayout linearParent = (LinearLayout) rootView;

      id = R.id.linearPing;
      LinearLayout linearPing = ViewBindings.findChildViewById(rootView, id);
      if (linearPing == null) {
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

      return new ItemCityBinding((LinearLayout) rootView, imgSelect, linearParent, linearPing,
          txtBadgePro, txtServerName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
