/*
 * Ties the views of the radar screen layout to typed, named fields, so callers can reach them
 * without repeated lookups. Callers either use one of the two inflate methods, which inflate the
 * layout and hand its root to bind, or call bind directly on a view already inflated from that
 * layout. bind looks up the twenty child views by resource id. It stops at the first absent one
 * and throws with that id's resource name, and it calls the private constructor only when all of
 * them are found. The fields are final, so each one refers to the same view for the binding's
 * whole lifetime.
 */
package de.sylarel.tracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.sylarel.tracker.R;

import org.osmdroid.views.MapView;

/**
 * Binding de activity_radar.xml.
 */
public final class ActivityRadarBinding implements ViewBinding {
    /**
     * Root of the inflated layout and the value getRoot returns; it is the view bind received,
     * cast to ConstraintLayout.
     */
    @NonNull private final ConstraintLayout rootView;

    /**
     * Each public field is set once from a lookup in bind and is never null, because bind throws
     * before construction if any lookup fails.
     */
    @NonNull public final ImageButton btnBack;
    @NonNull public final FloatingActionButton btnCenterMe;
    @NonNull public final MaterialButton btnChatWithUser;
    @NonNull public final FloatingActionButton btnFitAll;
    @NonNull public final ImageButton btnOpenChat;
    @NonNull public final ImageButton btnRefresh;
    @NonNull public final FloatingActionButton btnZoomIn;
    @NonNull public final FloatingActionButton btnZoomOut;
    @NonNull public final LinearLayout mapControls;
    /**
     * Map widget from the osmdroid library, found and cast like the other views; the binding does
     * no setup on it.
     */
    @NonNull public final MapView mapView;
    @NonNull public final LinearLayout selectedUserCard;
    @NonNull public final LinearLayout topBar;
    @NonNull public final TextView tvOnlineCount;
    @NonNull public final TextView tvRadarTitle;
    @NonNull public final TextView tvSelectedAccuracy;
    @NonNull public final TextView tvSelectedAvatar;
    @NonNull public final TextView tvSelectedBattery;
    @NonNull public final TextView tvSelectedSpeed;
    @NonNull public final TextView tvSelectedTimeAgo;
    @NonNull public final TextView tvSelectedUsername;

    /**
     * Private, so every instance comes through bind, which has already checked each argument for
     * null.
     */
    private ActivityRadarBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull ImageButton btnBack,
            @NonNull FloatingActionButton btnCenterMe,
            @NonNull MaterialButton btnChatWithUser,
            @NonNull FloatingActionButton btnFitAll,
            @NonNull ImageButton btnOpenChat,
            @NonNull ImageButton btnRefresh,
            @NonNull FloatingActionButton btnZoomIn,
            @NonNull FloatingActionButton btnZoomOut,
            @NonNull LinearLayout mapControls,
            @NonNull MapView mapView,
            @NonNull LinearLayout selectedUserCard,
            @NonNull LinearLayout topBar,
            @NonNull TextView tvOnlineCount,
            @NonNull TextView tvRadarTitle,
            @NonNull TextView tvSelectedAccuracy,
            @NonNull TextView tvSelectedAvatar,
            @NonNull TextView tvSelectedBattery,
            @NonNull TextView tvSelectedSpeed,
            @NonNull TextView tvSelectedTimeAgo,
            @NonNull TextView tvSelectedUsername) {
        this.rootView = rootView;
        this.btnBack = btnBack;
        this.btnCenterMe = btnCenterMe;
        this.btnChatWithUser = btnChatWithUser;
        this.btnFitAll = btnFitAll;
        this.btnOpenChat = btnOpenChat;
        this.btnRefresh = btnRefresh;
        this.btnZoomIn = btnZoomIn;
        this.btnZoomOut = btnZoomOut;
        this.mapControls = mapControls;
        this.mapView = mapView;
        this.selectedUserCard = selectedUserCard;
        this.topBar = topBar;
        this.tvOnlineCount = tvOnlineCount;
        this.tvRadarTitle = tvRadarTitle;
        this.tvSelectedAccuracy = tvSelectedAccuracy;
        this.tvSelectedAvatar = tvSelectedAvatar;
        this.tvSelectedBattery = tvSelectedBattery;
        this.tvSelectedSpeed = tvSelectedSpeed;
        this.tvSelectedTimeAgo = tvSelectedTimeAgo;
        this.tvSelectedUsername = tvSelectedUsername;
    }

    /**
     * Returns the top-level view, for example to pass to setContentView in an activity.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Shortcut for the three-argument form with no parent and no attaching.
     */
    @NonNull
    public static ActivityRadarBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * A non-null parent is passed to the inflater with attachToRoot false, which lets the inflater
     * build layout params for the root from the parent without adding it. If attachToParent is
     * true, parent must be non-null because addView is called on it.
     */
    @NonNull
    public static ActivityRadarBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_radar, parent, false);
        // Attaching here rather than through the inflater keeps the returned value equal to the
        // layout's own root instead of the parent, which bind needs for its cast to
        // ConstraintLayout.
        if (attachToParent) {
            parent.addView(root);
        }
        // Binding happens after any attach, so a missing view throws when the root is already
        // inside parent.
        return bind(root);
    }

    /**
     * rootView must be a ConstraintLayout holding views with all these ids; any other view fails
     * on a lookup or on the final cast.
     */
    @NonNull
    public static ActivityRadarBinding bind(@NonNull View rootView) {
        // Set before each lookup, so after a break it still names the view that was not found.
        int id;
        // Labeled block: a failed lookup breaks out to the error code after it, and the block can
        // be left normally only through its return.
        missingId: {
        id = R.id.btnBack;
        // The generic result takes the declared type, so a view with this id but of another class
        // throws ClassCastException here instead of yielding null.
        ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
        if (btnBack == null) {
            break missingId;
        }

        id = R.id.btnCenterMe;
        FloatingActionButton btnCenterMe = ViewBindings.findChildViewById(rootView, id);
        if (btnCenterMe == null) {
            break missingId;
        }

        id = R.id.btnChatWithUser;
        MaterialButton btnChatWithUser = ViewBindings.findChildViewById(rootView, id);
        if (btnChatWithUser == null) {
            break missingId;
        }

        id = R.id.btnFitAll;
        FloatingActionButton btnFitAll = ViewBindings.findChildViewById(rootView, id);
        if (btnFitAll == null) {
            break missingId;
        }

        id = R.id.btnOpenChat;
        ImageButton btnOpenChat = ViewBindings.findChildViewById(rootView, id);
        if (btnOpenChat == null) {
            break missingId;
        }

        id = R.id.btnRefresh;
        ImageButton btnRefresh = ViewBindings.findChildViewById(rootView, id);
        if (btnRefresh == null) {
            break missingId;
        }

        id = R.id.btnZoomIn;
        FloatingActionButton btnZoomIn = ViewBindings.findChildViewById(rootView, id);
        if (btnZoomIn == null) {
            break missingId;
        }

        id = R.id.btnZoomOut;
        FloatingActionButton btnZoomOut = ViewBindings.findChildViewById(rootView, id);
        if (btnZoomOut == null) {
            break missingId;
        }

        id = R.id.mapControls;
        LinearLayout mapControls = ViewBindings.findChildViewById(rootView, id);
        if (mapControls == null) {
            break missingId;
        }

        // Each lookup follows the same pattern; the order matters only for which missing view is
        // reported first. For example, if mapView and topBar are both absent, the error names
        // mapView.
        id = R.id.mapView;
        MapView mapView = ViewBindings.findChildViewById(rootView, id);
        if (mapView == null) {
            break missingId;
        }

        id = R.id.selectedUserCard;
        LinearLayout selectedUserCard = ViewBindings.findChildViewById(rootView, id);
        if (selectedUserCard == null) {
            break missingId;
        }

        id = R.id.topBar;
        LinearLayout topBar = ViewBindings.findChildViewById(rootView, id);
        if (topBar == null) {
            break missingId;
        }

        id = R.id.tvOnlineCount;
        TextView tvOnlineCount = ViewBindings.findChildViewById(rootView, id);
        if (tvOnlineCount == null) {
            break missingId;
        }

        id = R.id.tvRadarTitle;
        TextView tvRadarTitle = ViewBindings.findChildViewById(rootView, id);
        if (tvRadarTitle == null) {
            break missingId;
        }

        id = R.id.tvSelectedAccuracy;
        TextView tvSelectedAccuracy = ViewBindings.findChildViewById(rootView, id);
        if (tvSelectedAccuracy == null) {
            break missingId;
        }

        id = R.id.tvSelectedAvatar;
        TextView tvSelectedAvatar = ViewBindings.findChildViewById(rootView, id);
        if (tvSelectedAvatar == null) {
            break missingId;
        }

        id = R.id.tvSelectedBattery;
        TextView tvSelectedBattery = ViewBindings.findChildViewById(rootView, id);
        if (tvSelectedBattery == null) {
            break missingId;
        }

        id = R.id.tvSelectedSpeed;
        TextView tvSelectedSpeed = ViewBindings.findChildViewById(rootView, id);
        if (tvSelectedSpeed == null) {
            break missingId;
        }

        id = R.id.tvSelectedTimeAgo;
        TextView tvSelectedTimeAgo = ViewBindings.findChildViewById(rootView, id);
        if (tvSelectedTimeAgo == null) {
            break missingId;
        }

        id = R.id.tvSelectedUsername;
        TextView tvSelectedUsername = ViewBindings.findChildViewById(rootView, id);
        if (tvSelectedUsername == null) {
            break missingId;
        }

        // Reached only when all twenty lookups succeeded; the cast throws ClassCastException if
        // rootView is not a ConstraintLayout.
        return new ActivityRadarBinding((ConstraintLayout) rootView, btnBack, btnCenterMe,
                btnChatWithUser, btnFitAll, btnOpenChat, btnRefresh, btnZoomIn, btnZoomOut,
                mapControls, mapView, selectedUserCard, topBar, tvOnlineCount, tvRadarTitle,
                tvSelectedAccuracy, tvSelectedAvatar, tvSelectedBattery, tvSelectedSpeed,
                tvSelectedTimeAgo, tvSelectedUsername);
        }
        // getResourceName turns the numeric id into its package:type/entry name, so the message
        // names the view rather than a number.
        String missingId = rootView.getResources().getResourceName(id);
        // No partial binding is ever returned; the caller gets either every view or this
        // exception.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
