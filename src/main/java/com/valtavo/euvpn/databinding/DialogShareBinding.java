/*
 * Gives typed access to the dialog_share layout: two material cards, a close control and a logo
 * image. A caller obtains an instance through inflate, which builds the layout, or through bind on
 * an existing root. Both routes check the four children by id in a fixed order and throw on the
 * first missing one. The returned instance always holds all four views.
 */
package com.valtavo.euvpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.valtavo.euvpn.R;
import com.valtavo.euvpn.ui.custom_views.ClickableImageView;

public final class DialogShareBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialCardView cardDirect;

  @NonNull
  public final MaterialCardView cardGooglePlay;

  @NonNull
  public final ClickableImageView imgClose;

  @NonNull
  public final ImageView imgLogo;

  /**
   * Called only from bind, after each of the four lookups returned a view.
   */
  private DialogShareBinding(@NonNull FrameLayout rootView, @NonNull MaterialCardView cardDirect,
      @NonNull MaterialCardView cardGooglePlay, @NonNull ClickableImageView imgClose,
      @NonNull ImageView imgLogo) {
    this.rootView = rootView;
    this.cardDirect = cardDirect;
    this.cardGooglePlay = cardGooglePlay;
    this.imgClose = imgClose;
    this.imgLogo = imgLogo;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogShareBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached with no parent. The caller decides later where the root goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogShareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view the layout root, which bind needs. The parent only
    // supplies layout params here.
    View root = inflater.inflate(R.layout.dialog_share, parent, false);
    // Reached only when attaching is requested. A null parent at this point throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogShareBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id and report it below.
    int id;
    missingId: {
      // cardDirect is checked first and imgLogo last. A layout missing both cardGooglePlay and
      // imgClose reports cardGooglePlay.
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

      id = R.id.imgLogo;
      ImageView imgLogo = ViewBindings.findChildViewById(rootView, id);
      if (imgLogo == null) {
        break missingId;
      }

      // The cast assumes a FrameLayout root. It runs only after all four lookups succeed.
      return new DialogShareBinding((FrameLayout) rootView, cardDirect, cardGooglePlay, imgClose,
          imgLogo);
    }
    // The id left in the variable at the break is converted to its resource name for the exception
    // text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
