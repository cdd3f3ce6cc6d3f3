/*
 * Binds the item_server layout, a row that contains its own RecyclerView. bind resolves five
 * children by id, in the order imgIcon, imgOpen, linearServer, recycler, txtServerName, and reuses
 * the root LinearLayout as linearParent. The inflate overloads only create the tree and delegate,
 * so bind is the one place where the layout's required ids are enforced.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valtavo.euvpn.R;

public final class ItemServerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgIcon;

  @NonNull
  public final ImageView imgOpen;

  @NonNull
  public final LinearLayout linearParent;

  @NonNull
  public final LinearLayout linearServer;

  @NonNull
  public final RecyclerView recycler;

  @NonNull
  public final TextView txtServerName;

  private ItemServerBinding(@NonNull LinearLayout rootView, @NonNull ImageView imgIcon,
      @NonNull ImageView imgOpen, @NonNull LinearLayout linearParent,
      @NonNull LinearLayout linearServer, @NonNull RecyclerView recycler,
      @NonNull TextView txtServerName) {
    this.rootView = rootView;
    this.imgIcon = imgIcon;
    this.imgOpen = imgOpen;
    this.linearParent = linearParent;
    this.linearServer = linearServer;
    this.recycler = recycler;
    this.txtServerName = txtServerName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemServerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemServerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so the inflater returns the row root, with the parent used for layout
    // params only. A true attachToParent needs a non-null parent for the addView below.
    View root = inflater.inflate(R.layout.item_server, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemServerBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is reported below.
    int id;
    // Each failed lookup leaves id set to that view's id. For example, a layout without recycler
    // throws naming recycler after imgIcon, imgOpen and linearServer resolved, and txtServerName
    // is skipped.
    missingId: {
      id = R.id.imgIcon;
      ImageView imgIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgIcon == null) {
        break missingId;
      }

      id = R.id.imgOpen;
      ImageView imgOpen = ViewBindings.findChildViewById(rootView, id);
      if (imgOpen == null) {
        break missingId;
      }

      // This cast comes between the lookups, so a root that is not a LinearLayout throws
      // ClassCastException before linearServer is checked.
      LinearLayout linearParent = (LinearLayout) rootView;

      id = R.id.linearServer;
      LinearLayout linearServer = ViewBindings.findChildViewById(rootView, id);
      if (linearServer == null) {
        break missingId;
      }

      id = R.id.recycler;
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      id = R.id.txtServerName;
      TextView txtServerName = ViewBindings.findChildViewById(rootView, id);
      if (txtServerName == null) {
        break missingId;
      }

      // rootView and linearParent receive the same object, so either field gives the row's outer
      // layout.
      return new ItemServerBinding((LinearLayout) rootView, imgIcon, imgOpen, linearParent,
          linearServer, recycler, txtServerName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
