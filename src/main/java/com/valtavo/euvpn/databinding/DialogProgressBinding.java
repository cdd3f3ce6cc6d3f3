/*
 * Gives typed access to the dialog_progress layout, which holds three text views: a body text and
 * a title split into a start and an end part. Either inflate overload creates the layout and calls
 * bind. bind looks up the three children by id and throws on the first missing one. The resulting
 * instance keeps the same views for its whole life.
 */
package com.valtavo.euvpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valtavo.euvpn.R;

public final class DialogProgressBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView txtText;

  @NonNull
  public final TextView txtTitleEnd;

  @NonNull
  public final TextView txtTitleStart;

  private DialogProgressBinding(@NonNull FrameLayout rootView, @NonNull TextView txtText,
      @NonNull TextView txtTitleEnd, @NonNull TextView txtTitleStart) {
    this.rootView = rootView;
    this.txtText = txtText;
    this.txtTitleEnd = txtTitleEnd;
    this.txtTitleStart = txtTitleStart;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogProgressBinding inflate(@NonNull LayoutInflater inflater) {
    // Neither a parent nor attaching is used, so the root comes back without layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches. This keeps the layout root, not the parent, as the view passed
    // to bind. A true attachToParent with a null parent throws on addView.
    View root = inflater.inflate(R.layout.dialog_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogProgressBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id and report it below.
    int id;
    missingId: {
      // txtText is checked first, then txtTitleEnd, then txtTitleStart. The id still assigned when
      // a lookup returns null is the one named in the error.
      id = R.id.txtText;
      TextView txtText = ViewBindings.findChildViewById(rootView, id);
      if (txtText == null) {
        break missingId;
      }

      id = R.id.txtTitleEnd;
      TextView txtTitleEnd = ViewBindings.findChildViewById(rootView, id);
      if (txtTitleEnd == null) {
        break missingId;
      }

      id = R.id.txtTitleStart;
      TextView txtTitleStart = ViewBindings.findChildViewById(rootView, id);
      if (txtTitleStart == null) {
        break missingId;
      }

      // The cast here requires the layout root to be a FrameLayout. It happens only after all
      // three children were found.
      return new DialogProgressBinding((FrameLayout) rootView, txtText, txtTitleEnd, txtTitleStart);
    }
    // The message carries the resource name of the missing id, for example the name for
    // txtTitleEnd if that is the first child not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
