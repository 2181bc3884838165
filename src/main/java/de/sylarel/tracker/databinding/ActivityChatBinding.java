/*
 * Gives typed, final references to the fifteen child views of the chat screen layout, plus its
 * LinearLayout root. Inflation goes through one of two inflate overloads, and both end in bind.
 * bind also accepts a root inflated by other code. bind resolves the children one by one in a
 * fixed order and throws on the first missing id, so a returned object never holds a null field.
 */
package de.sylarel.tracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import de.sylarel.tracker.R;

/**
 * ViewBinding for activity_chat.xml
 */
public final class ActivityChatBinding implements ViewBinding {

    /**
     * Private and exposed only through getRoot; bind casts the root to LinearLayout, so a layout
     * whose root is another class fails there.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * All public fields are final and set once by the constructor; callers can read them but
     * cannot reassign them.
     */
    @NonNull
    public final ImageButton btnBack;

    @NonNull
    public final ImageButton btnRefreshChat;

    @NonNull
    public final MaterialButton btnSelectRecipient;

    @NonNull
    public final ImageButton btnSend;

    @NonNull
    public final MaterialButton btnTabDirect;

    @NonNull
    public final MaterialButton btnTabGroup;

    @NonNull
    public final ImageButton btnVoiceNote;

    @NonNull
    public final EditText etMessageInput;

    @NonNull
    public final LinearLayout llRecipientBar;

    @NonNull
    public final LinearLayout llRecordingStatus;

    @NonNull
    public final RecyclerView rvMessages;

    @NonNull
    public final TextView tvChatHeaderSubtitle;

    @NonNull
    public final TextView tvChatHeaderTitle;

    @NonNull
    public final TextView tvRecipientLabel;

    @NonNull
    public final TextView tvRecordTimer;

    /**
     * Private, so the only path to an instance runs through bind and its null checks.
     */
    private ActivityChatBinding(@NonNull LinearLayout rootView,
                                @NonNull ImageButton btnBack,
                                @NonNull ImageButton btnRefreshChat,
                                @NonNull MaterialButton btnSelectRecipient,
                                @NonNull ImageButton btnSend,
                                @NonNull MaterialButton btnTabDirect,
                                @NonNull MaterialButton btnTabGroup,
                                @NonNull ImageButton btnVoiceNote,
                                @NonNull EditText etMessageInput,
                                @NonNull LinearLayout llRecipientBar,
                                @NonNull LinearLayout llRecordingStatus,
                                @NonNull RecyclerView rvMessages,
                                @NonNull TextView tvChatHeaderSubtitle,
                                @NonNull TextView tvChatHeaderTitle,
                                @NonNull TextView tvRecipientLabel,
                                @NonNull TextView tvRecordTimer) {
        this.rootView = rootView;
        this.btnBack = btnBack;
        this.btnRefreshChat = btnRefreshChat;
        this.btnSelectRecipient = btnSelectRecipient;
        this.btnSend = btnSend;
        this.btnTabDirect = btnTabDirect;
        this.btnTabGroup = btnTabGroup;
        this.btnVoiceNote = btnVoiceNote;
        this.etMessageInput = etMessageInput;
        this.llRecipientBar = llRecipientBar;
        this.llRecordingStatus = llRecordingStatus;
        this.rvMessages = rvMessages;
        this.tvChatHeaderSubtitle = tvChatHeaderSubtitle;
        this.tvChatHeaderTitle = tvChatHeaderTitle;
        this.tvRecipientLabel = tvRecipientLabel;
        this.tvRecordTimer = tvRecordTimer;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityChatBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent, the inflated root takes no layout params from a container and stays
        // detached until the caller adds it somewhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityChatBinding inflate(@NonNull LayoutInflater inflater,
                                              @Nullable ViewGroup parent,
                                              boolean attachToParent) {
        // Inflating with attachToRoot false keeps the parent for layout params only. Attaching is
        // done by addView below, so that bind always receives the layout root rather than the
        // parent, which inflate would return if attachToRoot were true.
        View root = inflater.inflate(R.layout.activity_chat, parent, false);
        if (attachToParent) {
            // Calls addView on parent, so attachToParent true with a null parent throws
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityChatBinding bind(@NonNull View rootView) {
        // Updated before every lookup, so the throw below can report which id was missing.
        int id;
        // Any null lookup jumps out of this block and skips the constructor call; the fifteen
        // checks run in the listed order and stop at the first failure.
        missingId: {
            id = R.id.btnBack;
            ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
            if (btnBack == null) break missingId;

            id = R.id.btnRefreshChat;
            ImageButton btnRefreshChat = ViewBindings.findChildViewById(rootView, id);
            if (btnRefreshChat == null) break missingId;

            id = R.id.btnSelectRecipient;
            MaterialButton btnSelectRecipient = ViewBindings.findChildViewById(rootView, id);
            if (btnSelectRecipient == null) break missingId;

            id = R.id.btnSend;
            ImageButton btnSend = ViewBindings.findChildViewById(rootView, id);
            if (btnSend == null) break missingId;

            id = R.id.btnTabDirect;
            MaterialButton btnTabDirect = ViewBindings.findChildViewById(rootView, id);
            if (btnTabDirect == null) break missingId;

            id = R.id.btnTabGroup;
            MaterialButton btnTabGroup = ViewBindings.findChildViewById(rootView, id);
            if (btnTabGroup == null) break missingId;

            id = R.id.btnVoiceNote;
            ImageButton btnVoiceNote = ViewBindings.findChildViewById(rootView, id);
            if (btnVoiceNote == null) break missingId;

            id = R.id.etMessageInput;
            // Assigning the generic lookup result to EditText inserts a cast, so a view with this
            // id of an unrelated type throws ClassCastException instead of reaching the missing-id
            // path.
            EditText etMessageInput = ViewBindings.findChildViewById(rootView, id);
            if (etMessageInput == null) break missingId;

            id = R.id.llRecipientBar;
            LinearLayout llRecipientBar = ViewBindings.findChildViewById(rootView, id);
            if (llRecipientBar == null) break missingId;

            id = R.id.llRecordingStatus;
            LinearLayout llRecordingStatus = ViewBindings.findChildViewById(rootView, id);
            if (llRecordingStatus == null) break missingId;

            id = R.id.rvMessages;
            RecyclerView rvMessages = ViewBindings.findChildViewById(rootView, id);
            if (rvMessages == null) break missingId;

            id = R.id.tvChatHeaderSubtitle;
            TextView tvChatHeaderSubtitle = ViewBindings.findChildViewById(rootView, id);
            if (tvChatHeaderSubtitle == null) break missingId;

            id = R.id.tvChatHeaderTitle;
            TextView tvChatHeaderTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvChatHeaderTitle == null) break missingId;

            id = R.id.tvRecipientLabel;
            TextView tvRecipientLabel = ViewBindings.findChildViewById(rootView, id);
            if (tvRecipientLabel == null) break missingId;

            // This is the last lookup; once it passes, every value the constructor needs is known
            // to be non-null.
            id = R.id.tvRecordTimer;
            TextView tvRecordTimer = ViewBindings.findChildViewById(rootView, id);
            if (tvRecordTimer == null) break missingId;

            // Reached only when all fifteen lookups returned non-null views.
            return new ActivityChatBinding(
                    (LinearLayout) rootView,
                    btnBack,
                    btnRefreshChat,
                    btnSelectRecipient,
                    btnSend,
                    btnTabDirect,
                    btnTabGroup,
                    btnVoiceNote,
                    etMessageInput,
                    llRecipientBar,
                    llRecordingStatus,
                    rvMessages,
                    tvChatHeaderSubtitle,
                    tvChatHeaderTitle,
                    tvRecipientLabel,
                    tvRecordTimer
            );
        }
        // Converts the id held at the failed step into its resource name; if etMessageInput were
        // absent, the name would end in id/etMessageInput.
        String missingId = rootView.getResources().getResourceName(id);
        // Throws a NullPointerException carrying that name, instead of returning a binding with a
        // null field.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
