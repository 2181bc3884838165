/*
 * Wraps the avatar crop dialog layout: cancel and confirm buttons plus an image view for the
 * preview. inflate creates the views and bind checks that all three children exist before building
 * the holder. A missing child ends in a NullPointerException that names its id.
 */
package de.sylarel.tracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import de.sylarel.tracker.R;

public final class DialogCropAvatarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnCancelCrop;

  @NonNull
  public final MaterialButton btnConfirmCrop;

  @NonNull
  public final ImageView ivCropPreview;

  private DialogCropAvatarBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnCancelCrop, @NonNull MaterialButton btnConfirmCrop,
      @NonNull ImageView ivCropPreview) {
    this.rootView = rootView;
    this.btnCancelCrop = btnCancelCrop;
    this.btnConfirmCrop = btnConfirmCrop;
    this.ivCropPreview = ivCropPreview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Detached form: the caller gets a root with no parent and adds it wherever the dialog needs it.
   */
  @NonNull
  public static DialogCropAvatarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCropAvatarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps the return value as the new root, so bind below gets the
    // layout's own top view.
    View root = inflater.inflate(R.layout.dialog_crop_avatar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in the order cancel, confirm, preview. The first one that fails leaves its id in
   * id and jumps past the return.
   */
  @NonNull
  public static DialogCropAvatarBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.btnCancelCrop;
      MaterialButton btnCancelCrop = ViewBindings.findChildViewById(rootView, id);
      if (btnCancelCrop == null) {
        break missingId;
      }

      id = R.id.btnConfirmCrop;
      MaterialButton btnConfirmCrop = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirmCrop == null) {
        break missingId;
      }

      id = R.id.ivCropPreview;
      ImageView ivCropPreview = ViewBindings.findChildViewById(rootView, id);
      if (ivCropPreview == null) {
        break missingId;
      }

      // If the top view is not a LinearLayout, the cast throws ClassCastException even though all
      // three children were found.
      return new DialogCropAvatarBinding((LinearLayout) rootView, btnCancelCrop, btnConfirmCrop,
          ivCropPreview);
    }
    // The message carries the resource name and not the raw integer, which makes the missing view
    // readable in a crash log.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
