/*
 * Gives typed, final references to twenty-five child views of the main screen layout, plus its
 * ConstraintLayout root. The bound views include buttons, cards, text views, an image view and two
 * plain views. inflate builds the view tree and passes its root to bind, and bind may also be
 * called on a root inflated by other code. bind checks each child in a fixed order and keeps the
 * id of the current step. At the first missing child it throws with that id's resource name, so a
 * returned binding has no null field.
 */
package de.sylarel.tracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import de.sylarel.tracker.R;

/**
 * ViewBinding for activity_main.xml
 */
public final class ActivityMainBinding implements ViewBinding {

    /**
     * Its narrower type lets getRoot return ConstraintLayout instead of View through a covariant
     * override.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final FrameLayout avatarContainer;

    @NonNull
    public final LinearLayout bottomActions;

    @NonNull
    public final ImageButton btnAdminPanel;

    @NonNull
    public final ImageButton btnChat;

    @NonNull
    public final MaterialButton btnOpenChat;

    @NonNull
    public final MaterialButton btnOpenRadar;

    @NonNull
    public final ImageButton btnSettings;

    @NonNull
    public final MaterialButton btnToggleSharing;

    /**
     * Typed as plain View, so bind accepts any view class under this id; no narrowing cast can
     * fail for it.
     */
    @NonNull
    public final View colorBadge;

    @NonNull
    public final LinearLayout headerLayout;

    @NonNull
    public final ImageView ivUserPhotoAvatar;

    @NonNull
    public final LinearLayout profileCard;

    @NonNull
    public final GridLayout statsGrid;

    @NonNull
    public final LinearLayout statusCard;

    /**
     * Also a plain View, so bind applies the same lenient type check as it does for colorBadge.
     */
    @NonNull
    public final View statusIndicatorDot;

    @NonNull
    public final TextView tvCoordinates;

    @NonNull
    public final TextView tvCurrentSpeed;

    @NonNull
    public final TextView tvLastTime;

    @NonNull
    public final TextView tvServerDomain;

    @NonNull
    public final TextView tvStatusSubtitle;

    @NonNull
    public final TextView tvStatusTitle;

    @NonNull
    public final TextView tvUpdatesCount;

    /**
     * tvUserAvatar is a TextView while ivUserPhotoAvatar is an ImageView; both are bound, and both
     * must exist for bind to succeed.
     */
    @NonNull
    public final TextView tvUserAvatar;

    @NonNull
    public final TextView tvUserRoleBadge;

    @NonNull
    public final TextView tvUsername;

    /**
     * Private; bind is the only caller, so every argument has passed its null check first.
     */
    private ActivityMainBinding(@NonNull ConstraintLayout rootView,
                                @NonNull FrameLayout avatarContainer,
                                @NonNull LinearLayout bottomActions,
                                @NonNull ImageButton btnAdminPanel,
                                @NonNull ImageButton btnChat,
                                @NonNull MaterialButton btnOpenChat,
                                @NonNull MaterialButton btnOpenRadar,
                                @NonNull ImageButton btnSettings,
                                @NonNull MaterialButton btnToggleSharing,
                                @NonNull View colorBadge,
                                @NonNull LinearLayout headerLayout,
                                @NonNull ImageView ivUserPhotoAvatar,
                                @NonNull LinearLayout profileCard,
                                @NonNull GridLayout statsGrid,
                                @NonNull LinearLayout statusCard,
                                @NonNull View statusIndicatorDot,
                                @NonNull TextView tvCoordinates,
                                @NonNull TextView tvCurrentSpeed,
                                @NonNull TextView tvLastTime,
                                @NonNull TextView tvServerDomain,
                                @NonNull TextView tvStatusSubtitle,
                                @NonNull TextView tvStatusTitle,
                                @NonNull TextView tvUpdatesCount,
                                @NonNull TextView tvUserAvatar,
                                @NonNull TextView tvUserRoleBadge,
                                @NonNull TextView tvUsername) {
        // Plain field assignments only; no view is touched or modified while the binding is built.
        this.rootView = rootView;
        this.avatarContainer = avatarContainer;
        this.bottomActions = bottomActions;
        this.btnAdminPanel = btnAdminPanel;
        this.btnChat = btnChat;
        this.btnOpenChat = btnOpenChat;
        this.btnOpenRadar = btnOpenRadar;
        this.btnSettings = btnSettings;
        this.btnToggleSharing = btnToggleSharing;
        this.colorBadge = colorBadge;
        this.headerLayout = headerLayout;
        this.ivUserPhotoAvatar = ivUserPhotoAvatar;
        this.profileCard = profileCard;
        this.statsGrid = statsGrid;
        this.statusCard = statusCard;
        this.statusIndicatorDot = statusIndicatorDot;
        this.tvCoordinates = tvCoordinates;
        this.tvCurrentSpeed = tvCurrentSpeed;
        this.tvLastTime = tvLastTime;
        this.tvServerDomain = tvServerDomain;
        this.tvStatusSubtitle = tvStatusSubtitle;
        this.tvStatusTitle = tvStatusTitle;
        this.tvUpdatesCount = tvUpdatesCount;
        this.tvUserAvatar = tvUserAvatar;
        this.tvUserRoleBadge = tvUserRoleBadge;
        this.tvUsername = tvUsername;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        // Null parent and no attaching: the root is inflated without container layout params and
        // left detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
                                              @Nullable ViewGroup parent,
                                              boolean attachToParent) {
        // attachToRoot stays false because with true, inflate would return the parent instead of
        // the layout root. The parent still supplies layout params, and the addView below attaches
        // the root when asked.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            // Reached only when attachToParent is true, and then a null parent throws
            // NullPointerException here.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Works on any root that holds these twenty-five ids with matching types, not only one
     * produced by inflate above.
     */
    @NonNull
    public static ActivityMainBinding bind(@NonNull View rootView) {
        // Holds the id of the step in progress; after a break it names the first missing view,
        // which the throw turns into text.
        int id;
        // A break from any step in this labeled block skips the constructor call and lands on the
        // throw. The String local with the same name is legal because labels have their own
        // namespace.
        missingId: {
            // First step; when several views are missing, only the earliest in this order is
            // reported.
            id = R.id.avatarContainer;
            // The generic lookup result is cast to FrameLayout on assignment, so a view of another
            // class under this id throws ClassCastException rather than the missing-view
            // exception.
            FrameLayout avatarContainer = ViewBindings.findChildViewById(rootView, id);
            if (avatarContainer == null) break missingId;

            id = R.id.bottomActions;
            LinearLayout bottomActions = ViewBindings.findChildViewById(rootView, id);
            if (bottomActions == null) break missingId;

            id = R.id.btnAdminPanel;
            ImageButton btnAdminPanel = ViewBindings.findChildViewById(rootView, id);
            if (btnAdminPanel == null) break missingId;

            id = R.id.btnChat;
            ImageButton btnChat = ViewBindings.findChildViewById(rootView, id);
            if (btnChat == null) break missingId;

            id = R.id.btnOpenChat;
            MaterialButton btnOpenChat = ViewBindings.findChildViewById(rootView, id);
            if (btnOpenChat == null) break missingId;

            id = R.id.btnOpenRadar;
            MaterialButton btnOpenRadar = ViewBindings.findChildViewById(rootView, id);
            if (btnOpenRadar == null) break missingId;

            id = R.id.btnSettings;
            ImageButton btnSettings = ViewBindings.findChildViewById(rootView, id);
            if (btnSettings == null) break missingId;

            id = R.id.btnToggleSharing;
            MaterialButton btnToggleSharing = ViewBindings.findChildViewById(rootView, id);
            if (btnToggleSharing == null) break missingId;

            id = R.id.colorBadge;
            View colorBadge = ViewBindings.findChildViewById(rootView, id);
            // No narrowing cast happens here because the target type is View; only the view's
            // absence can fail this step.
            if (colorBadge == null) break missingId;

            id = R.id.headerLayout;
            LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
            if (headerLayout == null) break missingId;

            id = R.id.ivUserPhotoAvatar;
            ImageView ivUserPhotoAvatar = ViewBindings.findChildViewById(rootView, id);
            if (ivUserPhotoAvatar == null) break missingId;

            id = R.id.profileCard;
            LinearLayout profileCard = ViewBindings.findChildViewById(rootView, id);
            if (profileCard == null) break missingId;

            id = R.id.statsGrid;
            // GridLayout here is the android.widget class from the imports, so a layout using a
            // different GridLayout class under this id fails the cast.
            GridLayout statsGrid = ViewBindings.findChildViewById(rootView, id);
            if (statsGrid == null) break missingId;

            id = R.id.statusCard;
            LinearLayout statusCard = ViewBindings.findChildViewById(rootView, id);
            if (statusCard == null) break missingId;

            id = R.id.statusIndicatorDot;
            View statusIndicatorDot = ViewBindings.findChildViewById(rootView, id);
            if (statusIndicatorDot == null) break missingId;

            id = R.id.tvCoordinates;
            TextView tvCoordinates = ViewBindings.findChildViewById(rootView, id);
            if (tvCoordinates == null) break missingId;

            id = R.id.tvCurrentSpeed;
            TextView tvCurrentSpeed = ViewBindings.findChildViewById(rootView, id);
            if (tvCurrentSpeed == null) break missingId;

            id = R.id.tvLastTime;
            TextView tvLastTime = ViewBindings.findChildViewById(rootView, id);
            if (tvLastTime == null) break missingId;

            id = R.id.tvServerDomain;
            TextView tvServerDomain = ViewBindings.findChildViewById(rootView, id);
            if (tvServerDomain == null) break missingId;

            id = R.id.tvStatusSubtitle;
            TextView tvStatusSubtitle = ViewBindings.findChildViewById(rootView, id);
            if (tvStatusSubtitle == null) break missingId;

            id = R.id.tvStatusTitle;
            TextView tvStatusTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvStatusTitle == null) break missingId;

            id = R.id.tvUpdatesCount;
            TextView tvUpdatesCount = ViewBindings.findChildViewById(rootView, id);
            if (tvUpdatesCount == null) break missingId;

            id = R.id.tvUserAvatar;
            TextView tvUserAvatar = ViewBindings.findChildViewById(rootView, id);
            if (tvUserAvatar == null) break missingId;

            id = R.id.tvUserRoleBadge;
            TextView tvUserRoleBadge = ViewBindings.findChildViewById(rootView, id);
            if (tvUserRoleBadge == null) break missingId;

            id = R.id.tvUsername;
            TextView tvUsername = ViewBindings.findChildViewById(rootView, id);
            // Twenty-fifth and last check; passing it means every constructor argument is
            // non-null.
            if (tvUsername == null) break missingId;

            // The root cast requires the layout's top element to be a ConstraintLayout; otherwise
            // ClassCastException is thrown even though all children were found.
            return new ActivityMainBinding(
                    (ConstraintLayout) rootView,
                    avatarContainer,
                    bottomActions,
                    btnAdminPanel,
                    btnChat,
                    btnOpenChat,
                    btnOpenRadar,
                    btnSettings,
                    btnToggleSharing,
                    colorBadge,
                    headerLayout,
                    ivUserPhotoAvatar,
                    profileCard,
                    statsGrid,
                    statusCard,
                    statusIndicatorDot,
                    tvCoordinates,
                    tvCurrentSpeed,
                    tvLastTime,
                    tvServerDomain,
                    tvStatusSubtitle,
                    tvStatusTitle,
                    tvUpdatesCount,
                    tvUserAvatar,
                    tvUserRoleBadge,
                    tvUsername
            );
        }
        // Reached only through a break. For example, if statsGrid is absent, the twelve earlier
        // lookups succeed, id holds R.id.statsGrid, and the name resolves to one ending in
        // id/statsGrid.
        String missingId = rootView.getResources().getResourceName(id);
        // Throws a NullPointerException carrying that name, so the failure points at the view
        // rather than surfacing later as a null field.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
