/*
 * Binds the second contact layout's send button, two text fields and back image to typed fields.
 * inflate builds the view tree and passes it to bind, which checks the four children in a fixed
 * order and constructs the binding only after all are found. The first missing child stops the
 * lookups and throws a NullPointerException with that view's resource name, so renaming or
 * removing one of these ids in the layout fails as soon as the screen is inflated.
 */
package com.valtavo.euvpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.valtavo.euvpn.R;
import com.valtavo.euvpn.ui.custom_views.ClickableImageView;

public final class ActivityContactUsOtherBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnSend;

  @NonNull
  public final EditText edtMessage;

  @NonNull
  public final EditText edtSubject;

  @NonNull
  public final ClickableImageView imgBack;

  private ActivityContactUsOtherBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton
      btnSend, @NonNull EditText edtMessage, @NonNull EditText edtSubject, @NonNull
      ClickableImageView imgBack) {
    this.rootView = rootView;
    this.btnSend = btnSend;
    this.edtMessage = edtMessage;
    this.edtSubject = edtSubject;
    this.imgBack = imgBack;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityContactUsOtherBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing no parent means the root's XML layout parameters are not resolved against a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityContactUsOtherBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so root is the layout's own top view, then adds it to parent when asked;
    // parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_contact_us_other, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Because bind runs here, a missing view makes inflate itself throw.
    return bind(root);
  }

  @NonNull
  public static ActivityContactUsOtherBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.btnSend;
      MaterialButton btnSend = ViewBindings.findChildViewById(rootView, id);
      if (btnSend == null) {
        break missingId;
      }

      id = R.id.edtMessage;
      EditText edtMessage = ViewBindings.findChildViewById(rootView, id);
      if (edtMessage == null) {
        break missingId;
      }

      id = R.id.edtSubject;
      EditText edtSubject = ViewBindings.findChildViewById(rootView, id);
      if (edtSubject == null) {
        break missingId;
      }

      id = R.id.imgBack;
      ClickableImageView imgBack = ViewBindings.findChildViewById(rootView, id);
      if (imgBack == null) {
        break missingId;
      }

      return new ActivityContactUsOtherBinding((LinearLayout) rootView, btnSend, edtMessage,
          edtSubject, imgBack);
    }
    // id is the one whose lookup just failed; if both edtMessage and imgBack were absent, the
    // message names edtMessage, since lookups stop at the first miss.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
