/*
 * Binds the activity_disconnected layout to typed fields. inflate builds the view tree and always
 * hands it to bind. bind looks up each of the seven required children by id and returns a binding
 * only when all are found; otherwise it throws, naming the missing id. The fields are final and
 * set once in the private constructor, so a binding always refers to the views of one inflated
 * tree.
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

public final class ActivityDisconnectedBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout direct;

  @NonNull
  public final LinearLayout gplay;

  @NonNull
  public final ImageView imgClose;

  @NonNull
  public final ImageView imgFlag;

  @NonNull
  public final TextView txtIP;

  @NonNull
  public final TextView txtLocation;

  @NonNull
  public final TextView txtPing;

  /**
   * Only bind calls this, after every lookup has succeeded, so no argument is null.
   */
  private ActivityDisconnectedBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout direct,
      @NonNull LinearLayout gplay, @NonNull ImageView imgClose, @NonNull ImageView imgFlag,
      @NonNull TextView txtIP, @NonNull TextView txtLocation, @NonNull TextView txtPing) {
    this.rootView = rootView;
    this.direct = direct;
    this.gplay = gplay;
    this.imgClose = imgClose;
    this.imgFlag = imgFlag;
    this.txtIP = txtIP;
    this.txtLocation = txtLocation;
    this.txtPing = txtPing;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDisconnectedBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the layout params declared on the root element are not resolved against
    // any parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDisconnectedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false so that parent only supplies layout params, then adds the
    // view itself. attachToParent true with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.activity_disconnected, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDisconnectedBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before its lookup, so after any break, id holds the view that was missing.
    // The first missing view wins, and later ids are not checked.
    missingId: {
      id = R.id.direct;
      LinearLayout direct = ViewBindings.findChildViewById(rootView, id);
      if (direct == null) {
        break missingId;
      }

      id = R.id.gplay;
      LinearLayout gplay = ViewBindings.findChildViewById(rootView, id);
      if (gplay == null) {
        break missingId;
      }

      id = R.id.imgClose;
      ImageView imgClose = ViewBindings.findChildViewById(rootView, id);
      if (imgClose == null) {
        break missingId;
      }

      id = R.id.imgFlag;
      ImageView imgFlag = ViewBindings.findChildViewById(rootView, id);
      if (imgFlag == null) {
        break missingId;
      }

      id = R.id.txtIP;
      TextView txtIP = ViewBindings.findChildViewById(rootView, id);
      if (txtIP == null) {
        break missingId;
      }

      id = R.id.txtLocation;
      TextView txtLocation = ViewBindings.findChildViewById(rootView, id);
      if (txtLocation == null) {
        break missingId;
      }

      id = R.id.txtPing;
      TextView txtPing = ViewBindings.findChildViewById(rootView, id);
      if (txtPing == null) {
        break missingId;
      }

      // rootView must be a LinearLayout, otherwise this cast throws ClassCastException.
      return new ActivityDisconnectedBinding((LinearLayout) rootView, direct, gplay, imgClose,
          imgFlag, txtIP, txtLocation, txtPing);
    }
    // getResourceName turns the numeric id into its resource name for the message. It throws
    // Resources.NotFoundException if the id has no name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
