/*
 * Wraps one row of the admin user list: an avatar area with a photo and an emoji text, three
 * action buttons, and text views for username, role badge and last-seen time. inflate with a
 * parent fits the row into a list container. bind verifies all nine children and then builds the
 * holder. If any child is missing, bind throws a NullPointerException naming the first missing id
 * in its check order, so the row's fields are never null.
 */
package de.sylarel.tracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import de.sylarel.tracker.R;

/**
 * A holder is meant to be kept alongside its row so repeated updates reuse these references
 * instead of searching the tree again.
 */
public final class ItemAdminUserBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout avatarFrame;

  @NonNull
  public final MaterialButton btnChangeRole;

  @NonNull
  public final MaterialButton btnDeleteUser;

  @NonNull
  public final MaterialButton btnResetPass;

  @NonNull
  public final ImageView ivUserPhoto;

  @NonNull
  public final TextView tvAdminLastSeen;

  @NonNull
  public final TextView tvAdminRoleBadge;

  @NonNull
  public final TextView tvAdminUsername;

  @NonNull
  public final TextView tvUserEmoji;

  /**
   * Private so that only bind, after every lookup has passed, can create an instance.
   */
  private ItemAdminUserBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout avatarFrame,
      @NonNull MaterialButton btnChangeRole, @NonNull MaterialButton btnDeleteUser,
      @NonNull MaterialButton btnResetPass, @NonNull ImageView ivUserPhoto,
      @NonNull TextView tvAdminLastSeen, @NonNull TextView tvAdminRoleBadge,
      @NonNull TextView tvAdminUsername, @NonNull TextView tvUserEmoji) {
    this.rootView = rootView;
    this.avatarFrame = avatarFrame;
    this.btnChangeRole = btnChangeRole;
    this.btnDeleteUser = btnDeleteUser;
    this.btnResetPass = btnResetPass;
    this.ivUserPhoto = ivUserPhoto;
    this.tvAdminLastSeen = tvAdminLastSeen;
    this.tvAdminRoleBadge = tvAdminRoleBadge;
    this.tvAdminUsername = tvAdminUsername;
    this.tvUserEmoji = tvUserEmoji;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAdminUserBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the row's layout_ attributes are not applied as layout params, so this form
    // suits a root whose size does not depend on a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAdminUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout params here. attachToParent true with a null
    // parent makes addView throw. With attachToParent false, a list container can add the row
    // itself later.
    View root = inflater.inflate(R.layout.item_admin_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAdminUserBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    // Nine checks follow, in the order avatarFrame, the three buttons, ivUserPhoto, then the four
    // text views. A break leaves id at the value that failed.
    missingId: {
      id = R.id.avatarFrame;
      FrameLayout avatarFrame = ViewBindings.findChildViewById(rootView, id);
      if (avatarFrame == null) {
        break missingId;
      }

      id = R.id.btnChangeRole;
      MaterialButton btnChangeRole = ViewBindings.findChildViewById(rootView, id);
      if (btnChangeRole == null) {
        break missingId;
      }

      id = R.id.btnDeleteUser;
      MaterialButton btnDeleteUser = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteUser == null) {
        break missingId;
      }

      id = R.id.btnResetPass;
      MaterialButton btnResetPass = ViewBindings.findChildViewById(rootView, id);
      if (btnResetPass == null) {
        break missingId;
      }

      // ivUserPhoto is searched from the row root like the other views, not from inside
      // avatarFrame, so its place in the tree does not change the lookup.
      id = R.id.ivUserPhoto;
      ImageView ivUserPhoto = ViewBindings.findChildViewById(rootView, id);
      if (ivUserPhoto == null) {
        break missingId;
      }

      id = R.id.tvAdminLastSeen;
      TextView tvAdminLastSeen = ViewBindings.findChildViewById(rootView, id);
      if (tvAdminLastSeen == null) {
        break missingId;
      }

      id = R.id.tvAdminRoleBadge;
      TextView tvAdminRoleBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvAdminRoleBadge == null) {
        break missingId;
      }

      id = R.id.tvAdminUsername;
      TextView tvAdminUsername = ViewBindings.findChildViewById(rootView, id);
      if (tvAdminUsername == null) {
        break missingId;
      }

      id = R.id.tvUserEmoji;
      TextView tvUserEmoji = ViewBindings.findChildViewById(rootView, id);
      if (tvUserEmoji == null) {
        break missingId;
      }

      // All nine references are non-null here. The cast of rootView throws ClassCastException if
      // the row's top view is not a LinearLayout.
      return new ItemAdminUserBinding((LinearLayout) rootView, avatarFrame, btnChangeRole,
          btnDeleteUser, btnResetPass, ivUserPhoto, tvAdminLastSeen, tvAdminRoleBadge,
          tvAdminUsername, tvUserEmoji);
    }
    // For example, if avatarFrame and btnChangeRole exist but btnDeleteUser does not, id was last
    // set to R.id.btnDeleteUser, and that resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
