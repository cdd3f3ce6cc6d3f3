/*
 * Binds item_contact_us to typed fields. inflate creates the tree, and bind finds imgSend, txtSend
 * and txtText by id, throwing with the first missing id. The root ClickableLinearLayout is stored
 * twice, as rootView and as linearParent, so both refer to one view.
 */
package com.valtavo.euvpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valtavo.euvpn.R;
import com.valtavo.euvpn.ui.custom_views.AutoMirrorImageView;
import com.valtavo.euvpn.ui.custom_views.ClickableLinearLayout;

public final class ItemContactUsBinding implements ViewBinding {
  @NonNull
  private final ClickableLinearLayout rootView;

  @NonNull
  public final AutoMirrorImageView imgSend;

  @NonNull
  public final ClickableLinearLayout linearParent;

  @NonNull
  public final TextView txtSend;

  @NonNull
  public final TextView txtText;

  private ItemContactUsBinding(@NonNull ClickableLinearLayout rootView,
      @NonNull AutoMirrorImageView imgSend, @NonNull ClickableLinearLayout linearParent,
      @NonNull TextView txtSend, @NonNull TextView txtText) {
    this.rootView = rootView;
    this.imgSend = imgSend;
    this.linearParent = linearParent;
    this.txtSend = txtSend;
    this.txtText = txtText;
  }

  @Override
  @NonNull
  public ClickableLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemContactUsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemContactUsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach false the returned view is the layout root, not the parent, which is what bind
    // expects. The manual addView below needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.item_contact_us, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemContactUsBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is reported below.
    int id;
    // id is updated before each lookup, so the error below names the view that failed. With only
    // txtText missing, imgSend and txtSend are found first and txtText is reported.
    missingId: {
      id = R.id.imgSend;
      AutoMirrorImageView imgSend = ViewBindings.findChildViewById(rootView, id);
      if (imgSend == null) {
        break missingId;
      }

      // The root must be a ClickableLinearLayout. Any other root type throws ClassCastException
      // here, before txtSend and txtText are checked.
      ClickableLinearLayout linearParent = (ClickableLinearLayout) rootView;

      id = R.id.txtSend;
      TextView txtSend = ViewBindings.findChildViewById(rootView, id);
      if (txtSend == null) {
        break missingId;
      }

      id = R.id.txtText;
      TextView txtText = ViewBindings.findChildViewById(rootView, id);
      if (txtText == null) {
        break missingId;
      }

      return new ItemContactUsBinding((ClickableLinearLayout) rootView, imgSend, linearParent,
          txtSend, txtText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
