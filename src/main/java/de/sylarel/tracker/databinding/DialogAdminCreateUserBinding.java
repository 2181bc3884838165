/*
 * Wraps the user-creation dialog layout: a cancel and a confirm button, username and password
 * fields, and a role choice made of three radio buttons and their group. inflate builds the view
 * tree and hands it to bind, which resolves all eight children by id in a fixed order before
 * creating the holder. The first id that is missing becomes a NullPointerException message, so
 * callers can read every public field without null checks. The root itself is exposed through
 * getRoot and must be a LinearLayout.
 */
package de.sylarel.tracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import de.sylarel.tracker.R;

/**
 * Immutable once built: the fields only point at views inside the layout, and the text or checked
 * state they hold is read and changed by callers through these references.
 */
public final class DialogAdminCreateUserBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnCancelCreate;

  @NonNull
  public final MaterialButton btnConfirmCreate;

  @NonNull
  public final EditText etNewPassword;

  @NonNull
  public final EditText etNewUsername;

  @NonNull
  public final RadioButton rbRoleAdmin;

  @NonNull
  public final RadioButton rbRoleBanned;

  @NonNull
  public final RadioButton rbRoleUser;

  @NonNull
  public final RadioGroup rgNewRole;

  private DialogAdminCreateUserBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnCancelCreate, @NonNull MaterialButton btnConfirmCreate,
      @NonNull EditText etNewPassword, @NonNull EditText etNewUsername,
      @NonNull RadioButton rbRoleAdmin, @NonNull RadioButton rbRoleBanned,
      @NonNull RadioButton rbRoleUser, @NonNull RadioGroup rgNewRole) {
    this.rootView = rootView;
    this.btnCancelCreate = btnCancelCreate;
    this.btnConfirmCreate = btnConfirmCreate;
    this.etNewPassword = etNewPassword;
    this.etNewUsername = etNewUsername;
    this.rbRoleAdmin = rbRoleAdmin;
    this.rbRoleBanned = rbRoleBanned;
    this.rbRoleUser = rbRoleUser;
    this.rgNewRole = rgNewRole;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAdminCreateUserBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): the dialog content comes back detached, ready for a
    // dialog or other host to add it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAdminCreateUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false here, so inflate returns the inflated root and not the parent.
    // Attaching happens in a separate addView, which fails with a NullPointerException if
    // attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.dialog_admin_create_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Succeeds only when all eight ids resolve below rootView. The order of the checks decides which
   * id is reported when several are absent.
   */
  @NonNull
  public static DialogAdminCreateUserBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.btnCancelCreate;
      MaterialButton btnCancelCreate = ViewBindings.findChildViewById(rootView, id);
      if (btnCancelCreate == null) {
        break missingId;
      }

      id = R.id.btnConfirmCreate;
      MaterialButton btnConfirmCreate = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirmCreate == null) {
        break missingId;
      }

      id = R.id.etNewPassword;
      EditText etNewPassword = ViewBindings.findChildViewById(rootView, id);
      if (etNewPassword == null) {
        break missingId;
      }

      id = R.id.etNewUsername;
      EditText etNewUsername = ViewBindings.findChildViewById(rootView, id);
      if (etNewUsername == null) {
        break missingId;
      }

      // Each radio button is looked up from the root on its own, not through rgNewRole. All three
      // buttons and the group must each exist somewhere below the root, or the lookup fails.
      id = R.id.rbRoleAdmin;
      RadioButton rbRoleAdmin = ViewBindings.findChildViewById(rootView, id);
      if (rbRoleAdmin == null) {
        break missingId;
      }

      id = R.id.rbRoleBanned;
      RadioButton rbRoleBanned = ViewBindings.findChildViewById(rootView, id);
      if (rbRoleBanned == null) {
        break missingId;
      }

      id = R.id.rbRoleUser;
      RadioButton rbRoleUser = ViewBindings.findChildViewById(rootView, id);
      if (rbRoleUser == null) {
        break missingId;
      }

      id = R.id.rgNewRole;
      RadioGroup rgNewRole = ViewBindings.findChildViewById(rootView, id);
      if (rgNewRole == null) {
        break missingId;
      }

      // Reaching this line means every local above is non-null. The cast alone can still fail,
      // with ClassCastException, if the root is another view type.
      return new DialogAdminCreateUserBinding((LinearLayout) rootView, btnCancelCreate,
          btnConfirmCreate, etNewPassword, etNewUsername, rbRoleAdmin, rbRoleBanned, rbRoleUser,
          rgNewRole);
    }
    // id holds the last value assigned before the break. If only rbRoleBanned is absent, the
    // message names that id and not rbRoleUser or rgNewRole, which were never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
