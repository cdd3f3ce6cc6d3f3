/*
 * Gives typed access to the dialog_question layout: a negative and a positive button, an icon, and
 * a question text split into a start and an end part. The inflate overloads create the layout and
 * delegate to bind. bind finds each child by id in a set order and throws as soon as one is
 * absent. Only when all five are present does it build an instance, whose fields are final.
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

import com.google.android.material.button.MaterialButton;
import com.valtavo.euvpn.R;

public final class DialogQuestionBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialButton btnNegative;

  @NonNull
  public final MaterialButton btnPositive;

  @NonNull
  public final ImageView imgIcon;

  @NonNull
  public final TextView txtQuestionEnd;

  @NonNull
  public final TextView txtQuestionStart;

  /**
   * Private, so bind is the only way to get an instance. That guarantees all five views were found
   * before any field is set.
   */
  private DialogQuestionBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialButton btnNegative, @NonNull MaterialButton btnPositive,
      @NonNull ImageView imgIcon, @NonNull TextView txtQuestionEnd,
      @NonNull TextView txtQuestionStart) {
    this.rootView = rootView;
    this.btnNegative = btnNegative;
    this.btnPositive = btnPositive;
    this.imgIcon = imgIcon;
    this.txtQuestionEnd = txtQuestionEnd;
    this.txtQuestionStart = txtQuestionStart;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogQuestionBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with a null parent and no attaching. Without a parent, the root's layout_
    // attributes have nothing to resolve against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogQuestionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never left to the inflater. This way the call returns the layout root that bind
    // expects, even when the caller asked to attach.
    View root = inflater.inflate(R.layout.dialog_question, parent, false);
    // Requesting attachment with a null parent throws on addView, so a parent is required in that
    // case.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogQuestionBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id and report it below.
    int id;
    missingId: {
      // The buttons are checked before the icon and texts. If both btnPositive and imgIcon were
      // missing, only btnPositive would be reported.
      id = R.id.btnNegative;
      MaterialButton btnNegative = ViewBindings.findChildViewById(rootView, id);
      if (btnNegative == null) {
        break missingId;
      }

      id = R.id.btnPositive;
      MaterialButton btnPositive = ViewBindings.findChildViewById(rootView, id);
      if (btnPositive == null) {
        break missingId;
      }

      id = R.id.imgIcon;
      ImageView imgIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgIcon == null) {
        break missingId;
      }

      id = R.id.txtQuestionEnd;
      TextView txtQuestionEnd = ViewBindings.findChildViewById(rootView, id);
      if (txtQuestionEnd == null) {
        break missingId;
      }

      id = R.id.txtQuestionStart;
      TextView txtQuestionStart = ViewBindings.findChildViewById(rootView, id);
      if (txtQuestionStart == null) {
        break missingId;
      }

      // The root is cast to FrameLayout only here, after all five children exist. A root of
      // another type fails with ClassCastException at this point.
      return new DialogQuestionBinding((FrameLayout) rootView, btnNegative, btnPositive, imgIcon,
          txtQuestionEnd, txtQuestionStart);
    }
    // getResourceName gives the package:type/name form of the id, so the exception names the
    // layout child rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
