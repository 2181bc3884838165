/*
 * Holds typed references to the two buttons and four result text views of the stats layout, so
 * callers skip repeated id lookups. Both inflate overloads end in bind, which finds each child by
 * id, casts the root to LinearLayout and builds the holder. bind can also be called alone on a
 * view inflated elsewhere. A missing child stops construction with a NullPointerException that
 * names the id, so no holder exists with a null field.
 */
package de.sylarel.tracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import de.sylarel.tracker.R;

/**
 * All view fields are final and set once in the private constructor, so instances come only from
 * bind, after every lookup has succeeded.
 */
public final class ActivityStatsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnCloseStats;

  @NonNull
  public final MaterialButton btnViewOnMap;

  @NonNull
  public final TextView tvFinalAvgSpeed;

  @NonNull
  public final TextView tvFinalDistance;

  @NonNull
  public final TextView tvFinalDuration;

  @NonNull
  public final TextView tvFinalMaxSpeed;

  private ActivityStatsBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnCloseStats, @NonNull MaterialButton btnViewOnMap,
      @NonNull TextView tvFinalAvgSpeed, @NonNull TextView tvFinalDistance,
      @NonNull TextView tvFinalDuration, @NonNull TextView tvFinalMaxSpeed) {
    this.rootView = rootView;
    this.btnCloseStats = btnCloseStats;
    this.btnViewOnMap = btnViewOnMap;
    this.tvFinalAvgSpeed = tvFinalAvgSpeed;
    this.tvFinalDistance = tvFinalDistance;
    this.tvFinalDuration = tvFinalDuration;
    this.tvFinalMaxSpeed = tvFinalMaxSpeed;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so layout_ attributes on the layout's root are not turned into layout params
   * for any container.
   */
  @NonNull
  public static ActivityStatsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStatsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching, because LayoutInflater would otherwise
    // return the parent instead of the new root, and bind would search and cast the wrong view.
    // The parent still supplies layout params. When attachToParent is true, parent must not be
    // null or addView throws.
    View root = inflater.inflate(R.layout.activity_stats, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityStatsBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.btnCloseStats;
      MaterialButton btnCloseStats = ViewBindings.findChildViewById(rootView, id);
      if (btnCloseStats == null) {
        break missingId;
      }

      id = R.id.btnViewOnMap;
      MaterialButton btnViewOnMap = ViewBindings.findChildViewById(rootView, id);
      if (btnViewOnMap == null) {
        break missingId;
      }

      id = R.id.tvFinalAvgSpeed;
      TextView tvFinalAvgSpeed = ViewBindings.findChildViewById(rootView, id);
      if (tvFinalAvgSpeed == null) {
        break missingId;
      }

      id = R.id.tvFinalDistance;
      TextView tvFinalDistance = ViewBindings.findChildViewById(rootView, id);
      if (tvFinalDistance == null) {
        break missingId;
      }

      id = R.id.tvFinalDuration;
      TextView tvFinalDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvFinalDuration == null) {
        break missingId;
      }

      id = R.id.tvFinalMaxSpeed;
      TextView tvFinalMaxSpeed = ViewBindings.findChildViewById(rootView, id);
      if (tvFinalMaxSpeed == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout's top view is not a LinearLayout.
      return new ActivityStatsBinding((LinearLayout) rootView, btnCloseStats, btnViewOnMap,
          tvFinalAvgSpeed, tvFinalDistance, tvFinalDuration, tvFinalMaxSpeed);
    }
    // Turns the failing id into its resource name. For example, if btnCloseStats is found but
    // btnViewOnMap is not, id still holds R.id.btnViewOnMap when the block is left, and that name
    // is the one reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
