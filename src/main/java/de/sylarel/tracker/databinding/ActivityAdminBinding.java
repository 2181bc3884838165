/*
 * Gives typed, final references to the six child views of the admin screen layout, plus its root.
 * Both inflate overloads inflate the layout and hand the root to bind. bind can also be called on
 * a root that was inflated elsewhere. bind looks up each child by id and either builds the object
 * with every field non-null or throws, so no half-filled binding can exist.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import de.sylarel.tracker.R;

/**
 * ViewBinding for activity_admin.xml
 */
public final class ActivityAdminBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageButton btnBack;

    @NonNull
    public final MaterialButton btnCreateNewUser;

    @NonNull
    public final ImageButton btnRefreshAdmin;

    @NonNull
    public final LinearLayout headerBar;

    @NonNull
    public final RecyclerView rvAdminUsers;

    @NonNull
    public final TextView tvAdminSubtitle;

    /**
     * Private, so every instance comes out of bind after all six lookups have succeeded.
     */
    private ActivityAdminBinding(@NonNull ConstraintLayout rootView,
                                 @NonNull ImageButton btnBack,
                                 @NonNull MaterialButton btnCreateNewUser,
                                 @NonNull ImageButton btnRefreshAdmin,
                                 @NonNull LinearLayout headerBar,
                                 @NonNull RecyclerView rvAdminUsers,
                                 @NonNull TextView tvAdminSubtitle) {
        this.rootView = rootView;
        this.btnBack = btnBack;
        this.btnCreateNewUser = btnCreateNewUser;
        this.btnRefreshAdmin = btnRefreshAdmin;
        this.headerBar = headerBar;
        this.rvAdminUsers = rvAdminUsers;
        this.tvAdminSubtitle = tvAdminSubtitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityAdminBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityAdminBinding inflate(@NonNull LayoutInflater inflater,
                                               @Nullable ViewGroup parent,
                                               boolean attachToParent) {
        // attachToRoot is false even when attaching: the parent only supplies layout params during
        // inflation, and the explicit addView does the attaching, so parent must be non-null
        // whenever attachToParent is true.
        View root = inflater.inflate(R.layout.activity_admin, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityAdminBinding bind(@NonNull View rootView) {
        // Each step sets id before its lookup, so after a break it holds the id of the first view
        // that was not found.
        int id;
        // A null lookup breaks out of this labeled block, skipping the return and landing on the
        // throw below; the String named missingId does not clash with the label, since Java keeps
        // labels in a separate namespace.
        missingId: {
            id = R.id.btnBack;
            ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
            if (btnBack == null) break missingId;

            id = R.id.btnCreateNewUser;
            MaterialButton btnCreateNewUser = ViewBindings.findChildViewById(rootView, id);
            if (btnCreateNewUser == null) break missingId;

            id = R.id.btnRefreshAdmin;
            ImageButton btnRefresh = ViewBindings.findChildViewById(rootView, id);
            if (btnRefresh == null) break missingId;

            id = R.id.headerBar;
            LinearLayout headerBar = ViewBindings.findChildViewById(rootView, id);
            if (headerBar == null) break missingId;

            id = R.id.rvAdminUsers;
            RecyclerView rvAdminUsers = ViewBindings.findChildViewById(rootView, id);
            if (rvAdminUsers == null) break missingId;

            id = R.id.tvAdminSubtitle;
            TextView tvAdminSubtitle = ViewBindings.findChildViewById(rootView, id);
            if (tvAdminSubtitle == null) break missingId;

            // The cast needs the root itself to be a ConstraintLayout; any other root type throws
            // ClassCastException here.
            return new ActivityAdminBinding(
                    (ConstraintLayout) rootView,
                    btnBack,
                    btnCreateNewUser,
                    btnRefresh,
                    headerBar,
                    rvAdminUsers,
                    tvAdminSubtitle
            );
        }
        // Resolves the numeric id to its resource name, for example one ending in
        // id/btnRefreshAdmin when that lookup failed, so the message names the missing view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
