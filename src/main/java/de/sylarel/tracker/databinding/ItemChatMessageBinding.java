/*
 * Wraps one chat message row: a sender avatar made of a frame, photo and fallback text, and a
 * bubble with message text, sender name, time, a direct-message badge and a location note. It also
 * holds a voice player made of a play button, a progress bar and a duration label. bind resolves
 * every child by id before building the holder, and any missing child becomes a
 * NullPointerException that names it. The row root is exposed twice, as getRoot and as
 * messageRoot, so both refer to the same LinearLayout.
 */
package de.sylarel.tracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.sylarel.tracker.R;

public final class ItemChatMessageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout avatarFrame;

  @NonNull
  public final ImageButton btnPlayVoice;

  @NonNull
  public final LinearLayout bubbleLayout;

  @NonNull
  public final ImageView ivSenderPhoto;

  /**
   * The same object as rootView. No child lookup is used for it, because the id-based search only
   * covers views below the root.
   */
  @NonNull
  public final LinearLayout messageRoot;

  @NonNull
  public final ProgressBar pbVoiceProgress;

  @NonNull
  public final TextView tvAvatar;

  @NonNull
  public final TextView tvDirectBadge;

  @NonNull
  public final TextView tvLocationAttached;

  @NonNull
  public final TextView tvMessage;

  @NonNull
  public final TextView tvSenderName;

  @NonNull
  public final TextView tvTime;

  @NonNull
  public final TextView tvVoiceDuration;

  @NonNull
  public final LinearLayout voicePlayerLayout;

  /**
   * Takes fifteen views in the same order bind passes them. Swapping two arguments of the same
   * type, such as two TextViews, would still compile but bind the wrong views.
   */
  private ItemChatMessageBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout avatarFrame, @NonNull ImageButton btnPlayVoice,
      @NonNull LinearLayout bubbleLayout, @NonNull ImageView ivSenderPhoto,
      @NonNull LinearLayout messageRoot, @NonNull ProgressBar pbVoiceProgress,
      @NonNull TextView tvAvatar, @NonNull TextView tvDirectBadge,
      @NonNull TextView tvLocationAttached, @NonNull TextView tvMessage,
      @NonNull TextView tvSenderName, @NonNull TextView tvTime, @NonNull TextView tvVoiceDuration,
      @NonNull LinearLayout voicePlayerLayout) {
    this.rootView = rootView;
    this.avatarFrame = avatarFrame;
    this.btnPlayVoice = btnPlayVoice;
    this.bubbleLayout = bubbleLayout;
    this.ivSenderPhoto = ivSenderPhoto;
    this.messageRoot = messageRoot;
    this.pbVoiceProgress = pbVoiceProgress;
    this.tvAvatar = tvAvatar;
    this.tvDirectBadge = tvDirectBadge;
    this.tvLocationAttached = tvLocationAttached;
    this.tvMessage = tvMessage;
    this.tvSenderName = tvSenderName;
    this.tvTime = tvTime;
    this.tvVoiceDuration = tvVoiceDuration;
    this.voicePlayerLayout = voicePlayerLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChatMessageBinding inflate(@NonNull LayoutInflater inflater) {
    // Gives a detached row with no parent layout params. Lists usually call the three-argument
    // form with their container instead.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemChatMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here, so root is the row's own top view even when a parent is
    // supplied. A later addView attaches it when asked, and needs a non-null parent.
    View root = inflater.inflate(R.layout.item_chat_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemChatMessageBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    // Fourteen lookups run in a fixed order. Each one stores its id in id first, so a break always
    // reports the view that was just searched.
    missingId: {
      id = R.id.avatarFrame;
      FrameLayout avatarFrame = ViewBindings.findChildViewById(rootView, id);
      if (avatarFrame == null) {
        break missingId;
      }

      id = R.id.btnPlayVoice;
      ImageButton btnPlayVoice = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayVoice == null) {
        break missingId;
      }

      id = R.id.bubbleLayout;
      LinearLayout bubbleLayout = ViewBindings.findChildViewById(rootView, id);
      if (bubbleLayout == null) {
        break missingId;
      }

      id = R.id.ivSenderPhoto;
      ImageView ivSenderPhoto = ViewBindings.findChildViewById(rootView, id);
      if (ivSenderPhoto == null) {
        break missingId;
      }

      // This step reuses the root rather than searching for it. It assigns no id and cannot break,
      // and it throws ClassCastException if the root is not a LinearLayout.
      LinearLayout messageRoot = (LinearLayout) rootView;

      // The voice player views are required like the text views, so the layout must contain them
      // even for messages that carry no voice clip.
      id = R.id.pbVoiceProgress;
      ProgressBar pbVoiceProgress = ViewBindings.findChildViewById(rootView, id);
      if (pbVoiceProgress == null) {
        break missingId;
      }

      id = R.id.tvAvatar;
      TextView tvAvatar = ViewBindings.findChildViewById(rootView, id);
      if (tvAvatar == null) {
        break missingId;
      }

      id = R.id.tvDirectBadge;
      TextView tvDirectBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvDirectBadge == null) {
        break missingId;
      }

      id = R.id.tvLocationAttached;
      TextView tvLocationAttached = ViewBindings.findChildViewById(rootView, id);
      if (tvLocationAttached == null) {
        break missingId;
      }

      id = R.id.tvMessage;
      TextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      id = R.id.tvSenderName;
      TextView tvSenderName = ViewBindings.findChildViewById(rootView, id);
      if (tvSenderName == null) {
        break missingId;
      }

      id = R.id.tvTime;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      id = R.id.tvVoiceDuration;
      TextView tvVoiceDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvVoiceDuration == null) {
        break missingId;
      }

      id = R.id.voicePlayerLayout;
      LinearLayout voicePlayerLayout = ViewBindings.findChildViewById(rootView, id);
      if (voicePlayerLayout == null) {
        break missingId;
      }

      // The root is passed twice, as rootView and as messageRoot, so changing one changes the view
      // seen through both fields.
      return new ItemChatMessageBinding((LinearLayout) rootView, avatarFrame, btnPlayVoice,
          bubbleLayout, ivSenderPhoto, messageRoot, pbVoiceProgress, tvAvatar, tvDirectBadge,
          tvLocationAttached, tvMessage, tvSenderName, tvTime, tvVoiceDuration, voicePlayerLayout);
    }
    // If only voicePlayerLayout is absent, all thirteen earlier checks pass, id ends as
    // R.id.voicePlayerLayout, and that resource name is put into the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
