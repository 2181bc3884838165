/*
 * Binds the views of the settings layout to typed fields, in the same shape as the radar binding
 * but with a ScrollView as root and thirty-four child views. inflate creates the layout and passes
 * its root to bind. bind may also be called on its own for a view inflated from this layout
 * elsewhere. bind resolves the ids one by one in a fixed order, and the first absent view ends the
 * search with a NullPointerException carrying that view's resource name. Only a full set of views
 * reaches the private constructor, so no field of a returned binding is ever null.
 */
package de.sylarel.tracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import de.sylarel.tracker.R;

/**
 * Binding de activity_settings.xml.
 */
public final class ActivitySettingsBinding implements ViewBinding {
    /**
     * The scrolling container that bind received; getRoot returns it, and the lookups in bind
     * search beneath it.
     */
    @NonNull private final ScrollView rootView;

    /**
     * The binding only holds these buttons; setting click handlers is left to whoever uses it.
     */
    @NonNull public final MaterialButton btnLogin;
    @NonNull public final MaterialButton btnLogout;
    @NonNull public final MaterialButton btnPickAvatarPhoto;
    @NonNull public final MaterialButton btnRegister;
    @NonNull public final MaterialButton btnResetToEmoji;
    @NonNull public final MaterialButton btnSaveSettings;
    /**
     * Editable text fields; reading and checking their content is left to callers, and the binding
     * keeps the same EditText objects for its lifetime.
     */
    @NonNull public final EditText etApiKey;
    @NonNull public final EditText etLoginPassword;
    @NonNull public final EditText etLoginUsername;
    @NonNull public final EditText etServerUrl;
    @NonNull public final EditText etUsername;
    @NonNull public final ImageView ivPhotoAvatarPreview;
    /**
     * Eight avatar radio buttons are kept as separate fields. The binding does not record which
     * one is checked; that state stays in the views.
     */
    @NonNull public final RadioButton rbAv1;
    @NonNull public final RadioButton rbAv2;
    @NonNull public final RadioButton rbAv3;
    @NonNull public final RadioButton rbAv4;
    @NonNull public final RadioButton rbAv5;
    @NonNull public final RadioButton rbAv6;
    @NonNull public final RadioButton rbAv7;
    @NonNull public final RadioButton rbAv8;
    /**
     * Color choices, bound one field per button like the avatars.
     */
    @NonNull public final RadioButton rbColorCyan;
    @NonNull public final RadioButton rbColorGreen;
    @NonNull public final RadioButton rbColorPink;
    @NonNull public final RadioButton rbColorPurple;
    /**
     * The numbers in these names are part of the resource ids; the binding attaches no value to
     * them.
     */
    @NonNull public final RadioButton rbInterval10;
    @NonNull public final RadioButton rbInterval30;
    @NonNull public final RadioButton rbInterval60;
    /**
     * The RadioGroup containers are bound as well as their buttons, so a caller can work at either
     * the group level or the button level.
     */
    @NonNull public final RadioGroup rgAvatars;
    @NonNull public final RadioGroup rgColors;
    @NonNull public final RadioGroup rgInterval;
    /**
     * Status and preview text views, found and null-checked like every other view.
     */
    @NonNull public final TextView tvAuthStatusBadge;
    @NonNull public final TextView tvAuthStatusDetails;
    @NonNull public final TextView tvAvatarEmojiPreview;
    @NonNull public final TextView tvAvatarTypeStatus;

    /**
     * Private; bind is the only caller, so each argument has been checked for null before it
     * arrives.
     */
    private ActivitySettingsBinding(
            @NonNull ScrollView rootView,
            @NonNull MaterialButton btnLogin,
            @NonNull MaterialButton btnLogout,
            @NonNull MaterialButton btnPickAvatarPhoto,
            @NonNull MaterialButton btnRegister,
            @NonNull MaterialButton btnResetToEmoji,
            @NonNull MaterialButton btnSaveSettings,
            @NonNull EditText etApiKey,
            @NonNull EditText etLoginPassword,
            @NonNull EditText etLoginUsername,
            @NonNull EditText etServerUrl,
            @NonNull EditText etUsername,
            @NonNull ImageView ivPhotoAvatarPreview,
            @NonNull RadioButton rbAv1,
            @NonNull RadioButton rbAv2,
            @NonNull RadioButton rbAv3,
            @NonNull RadioButton rbAv4,
            @NonNull RadioButton rbAv5,
            @NonNull RadioButton rbAv6,
            @NonNull RadioButton rbAv7,
            @NonNull RadioButton rbAv8,
            @NonNull RadioButton rbColorCyan,
            @NonNull RadioButton rbColorGreen,
            @NonNull RadioButton rbColorPink,
            @NonNull RadioButton rbColorPurple,
            @NonNull RadioButton rbInterval10,
            @NonNull RadioButton rbInterval30,
            @NonNull RadioButton rbInterval60,
            @NonNull RadioGroup rgAvatars,
            @NonNull RadioGroup rgColors,
            @NonNull RadioGroup rgInterval,
            @NonNull TextView tvAuthStatusBadge,
            @NonNull TextView tvAuthStatusDetails,
            @NonNull TextView tvAvatarEmojiPreview,
            @NonNull TextView tvAvatarTypeStatus) {
        this.rootView = rootView;
        this.btnLogin = btnLogin;
        this.btnLogout = btnLogout;
        this.btnPickAvatarPhoto = btnPickAvatarPhoto;
        this.btnRegister = btnRegister;
        this.btnResetToEmoji = btnResetToEmoji;
        this.btnSaveSettings = btnSaveSettings;
        this.etApiKey = etApiKey;
        this.etLoginPassword = etLoginPassword;
        this.etLoginUsername = etLoginUsername;
        this.etServerUrl = etServerUrl;
        this.etUsername = etUsername;
        this.ivPhotoAvatarPreview = ivPhotoAvatarPreview;
        this.rbAv1 = rbAv1;
        this.rbAv2 = rbAv2;
        this.rbAv3 = rbAv3;
        this.rbAv4 = rbAv4;
        this.rbAv5 = rbAv5;
        this.rbAv6 = rbAv6;
        this.rbAv7 = rbAv7;
        this.rbAv8 = rbAv8;
        this.rbColorCyan = rbColorCyan;
        this.rbColorGreen = rbColorGreen;
        this.rbColorPink = rbColorPink;
        this.rbColorPurple = rbColorPurple;
        this.rbInterval10 = rbInterval10;
        this.rbInterval30 = rbInterval30;
        this.rbInterval60 = rbInterval60;
        this.rgAvatars = rgAvatars;
        this.rgColors = rgColors;
        this.rgInterval = rgInterval;
        this.tvAuthStatusBadge = tvAuthStatusBadge;
        this.tvAuthStatusDetails = tvAuthStatusDetails;
        this.tvAvatarEmojiPreview = tvAvatarEmojiPreview;
        this.tvAvatarTypeStatus = tvAvatarTypeStatus;
    }

    /**
     * Declares ScrollView, narrower than the View type in ViewBinding, so callers need no cast to
     * reach scrolling methods.
     */
    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    /**
     * Inflates without a parent, so the root gets no parent-derived layout params and stays
     * detached.
     */
    @NonNull
    public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent, if given, only supplies layout params during inflation, and attachToParent alone
     * decides whether the root is added. With attachToParent true and a null parent, addView is
     * called on null and throws.
     */
    @NonNull
    public static ActivitySettingsBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false here so the inflater returns the ScrollView itself rather than the
        // parent, which bind must be able to cast.
        View root = inflater.inflate(R.layout.activity_settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after any attach, so a missing view is reported when the root is already part
        // of parent.
        return bind(root);
    }

    /**
     * rootView must be a ScrollView from this layout; any other root fails either on a lookup or
     * on the final cast.
     */
    @NonNull
    public static ActivitySettingsBinding bind(@NonNull View rootView) {
        // Updated before each lookup so that, after a break, it still holds the id that failed.
        int id;
        // Every failing check jumps past the return to the error code below; the block can be left
        // normally only through that return.
        missingId: {
        id = R.id.btnLogin;
        // Each lookup infers its target type from the variable, so a matching id on a view of
        // another class throws ClassCastException rather than breaking out.
        MaterialButton btnLogin = ViewBindings.findChildViewById(rootView, id);
        if (btnLogin == null) {
            break missingId;
        }

        id = R.id.btnLogout;
        MaterialButton btnLogout = ViewBindings.findChildViewById(rootView, id);
        if (btnLogout == null) {
            break missingId;
        }

        id = R.id.btnPickAvatarPhoto;
        MaterialButton btnPickAvatarPhoto = ViewBindings.findChildViewById(rootView, id);
        if (btnPickAvatarPhoto == null) {
            break missingId;
        }

        id = R.id.btnRegister;
        MaterialButton btnRegister = ViewBindings.findChildViewById(rootView, id);
        if (btnRegister == null) {
            break missingId;
        }

        id = R.id.btnResetToEmoji;
        MaterialButton btnResetToEmoji = ViewBindings.findChildViewById(rootView, id);
        if (btnResetToEmoji == null) {
            break missingId;
        }

        id = R.id.btnSaveSettings;
        MaterialButton btnSaveSettings = ViewBindings.findChildViewById(rootView, id);
        if (btnSaveSettings == null) {
            break missingId;
        }

        id = R.id.etApiKey;
        EditText etApiKey = ViewBindings.findChildViewById(rootView, id);
        if (etApiKey == null) {
            break missingId;
        }

        id = R.id.etLoginPassword;
        EditText etLoginPassword = ViewBindings.findChildViewById(rootView, id);
        if (etLoginPassword == null) {
            break missingId;
        }

        id = R.id.etLoginUsername;
        EditText etLoginUsername = ViewBindings.findChildViewById(rootView, id);
        if (etLoginUsername == null) {
            break missingId;
        }

        id = R.id.etServerUrl;
        EditText etServerUrl = ViewBindings.findChildViewById(rootView, id);
        if (etServerUrl == null) {
            break missingId;
        }

        id = R.id.etUsername;
        EditText etUsername = ViewBindings.findChildViewById(rootView, id);
        if (etUsername == null) {
            break missingId;
        }

        id = R.id.ivPhotoAvatarPreview;
        ImageView ivPhotoAvatarPreview = ViewBindings.findChildViewById(rootView, id);
        if (ivPhotoAvatarPreview == null) {
            break missingId;
        }

        // The eight avatar buttons are checked one by one like the rest. For example, if rbAv3 and
        // rbAv7 were both absent, the message would name rbAv3 because it is reached first.
        id = R.id.rbAv1;
        RadioButton rbAv1 = ViewBindings.findChildViewById(rootView, id);
        if (rbAv1 == null) {
            break missingId;
        }

        id = R.id.rbAv2;
        RadioButton rbAv2 = ViewBindings.findChildViewById(rootView, id);
        if (rbAv2 == null) {
            break missingId;
        }

        id = R.id.rbAv3;
        RadioButton rbAv3 = ViewBindings.findChildViewById(rootView, id);
        if (rbAv3 == null) {
            break missingId;
        }

        id = R.id.rbAv4;
        RadioButton rbAv4 = ViewBindings.findChildViewById(rootView, id);
        if (rbAv4 == null) {
            break missingId;
        }

        id = R.id.rbAv5;
        RadioButton rbAv5 = ViewBindings.findChildViewById(rootView, id);
        if (rbAv5 == null) {
            break missingId;
        }

        id = R.id.rbAv6;
        RadioButton rbAv6 = ViewBindings.findChildViewById(rootView, id);
        if (rbAv6 == null) {
            break missingId;
        }

        id = R.id.rbAv7;
        RadioButton rbAv7 = ViewBindings.findChildViewById(rootView, id);
        if (rbAv7 == null) {
            break missingId;
        }

        id = R.id.rbAv8;
        RadioButton rbAv8 = ViewBindings.findChildViewById(rootView, id);
        if (rbAv8 == null) {
            break missingId;
        }

        id = R.id.rbColorCyan;
        RadioButton rbColorCyan = ViewBindings.findChildViewById(rootView, id);
        if (rbColorCyan == null) {
            break missingId;
        }

        id = R.id.rbColorGreen;
        RadioButton rbColorGreen = ViewBindings.findChildViewById(rootView, id);
        if (rbColorGreen == null) {
            break missingId;
        }

        id = R.id.rbColorPink;
        RadioButton rbColorPink = ViewBindings.findChildViewById(rootView, id);
        if (rbColorPink == null) {
            break missingId;
        }

        id = R.id.rbColorPurple;
        RadioButton rbColorPurple = ViewBindings.findChildViewById(rootView, id);
        if (rbColorPurple == null) {
            break missingId;
        }

        id = R.id.rbInterval10;
        RadioButton rbInterval10 = ViewBindings.findChildViewById(rootView, id);
        if (rbInterval10 == null) {
            break missingId;
        }

        id = R.id.rbInterval30;
        RadioButton rbInterval30 = ViewBindings.findChildViewById(rootView, id);
        if (rbInterval30 == null) {
            break missingId;
        }

        id = R.id.rbInterval60;
        RadioButton rbInterval60 = ViewBindings.findChildViewById(rootView, id);
        if (rbInterval60 == null) {
            break missingId;
        }

        // Groups are resolved after their buttons. The order changes only which missing view is
        // reported, not the result when all views are present.
        id = R.id.rgAvatars;
        RadioGroup rgAvatars = ViewBindings.findChildViewById(rootView, id);
        if (rgAvatars == null) {
            break missingId;
        }

        id = R.id.rgColors;
        RadioGroup rgColors = ViewBindings.findChildViewById(rootView, id);
        if (rgColors == null) {
            break missingId;
        }

        id = R.id.rgInterval;
        RadioGroup rgInterval = ViewBindings.findChildViewById(rootView, id);
        if (rgInterval == null) {
            break missingId;
        }

        id = R.id.tvAuthStatusBadge;
        TextView tvAuthStatusBadge = ViewBindings.findChildViewById(rootView, id);
        if (tvAuthStatusBadge == null) {
            break missingId;
        }

        id = R.id.tvAuthStatusDetails;
        TextView tvAuthStatusDetails = ViewBindings.findChildViewById(rootView, id);
        if (tvAuthStatusDetails == null) {
            break missingId;
        }

        id = R.id.tvAvatarEmojiPreview;
        TextView tvAvatarEmojiPreview = ViewBindings.findChildViewById(rootView, id);
        if (tvAvatarEmojiPreview == null) {
            break missingId;
        }

        id = R.id.tvAvatarTypeStatus;
        TextView tvAvatarTypeStatus = ViewBindings.findChildViewById(rootView, id);
        if (tvAvatarTypeStatus == null) {
            break missingId;
        }

        // Reached only with all thirty-four views found; the cast to ScrollView throws
        // ClassCastException for any other root type.
        return new ActivitySettingsBinding((ScrollView) rootView, btnLogin, btnLogout,
                btnPickAvatarPhoto, btnRegister, btnResetToEmoji, btnSaveSettings, etApiKey,
                etLoginPassword, etLoginUsername, etServerUrl, etUsername, ivPhotoAvatarPreview,
                rbAv1, rbAv2, rbAv3, rbAv4, rbAv5, rbAv6, rbAv7, rbAv8, rbColorCyan, rbColorGreen,
                rbColorPink, rbColorPurple, rbInterval10, rbInterval30, rbInterval60, rgAvatars,
                rgColors, rgInterval, tvAuthStatusBadge, tvAuthStatusDetails,
                tvAvatarEmojiPreview, tvAvatarTypeStatus);
        }
        // Converts the numeric id into its package:type/entry resource name for the error text.
        String missingId = rootView.getResources().getResourceName(id);
        // Nothing is returned on this path, so callers never see a partly filled binding.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
