/*
 * Inflates the message-center layout, or binds an existing root, and exposes its one RecyclerView
 * as a final field. inflate funnels into bind. bind either returns the instance or throws a
 * NullPointerException naming recycler_view_message_center.
 */
package app.ui.binding;

import ai.taldabex.android.vacuum.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBindings;

public final class MessageCenterBinding2 {
    private final ConstraintLayout rootView;

    public final RecyclerView messageRecyclerView;

    private MessageCenterBinding2(ConstraintLayout rootView, RecyclerView messageRecyclerView) {
        this.rootView = rootView;
        this.messageRecyclerView = messageRecyclerView;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static MessageCenterBinding2 inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The parent, if any, only supplies layout parameters here. Attaching happens below when
        // attachToParent is true, which then needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_message_center, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static MessageCenterBinding2 bind(View rootView) {
        // Tracks the ID being looked up so a missing view can be reported by name.
        int id;
        missingId: {
            id = R.id.recycler_view_message_center;
            // The cast accepts any RecyclerView subclass at this ID.
            RecyclerView messageRecyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (messageRecyclerView == null) {
                break missingId;
            }

            // The root must be a ConstraintLayout, or this cast throws after the child was found.
            return new MessageCenterBinding2((ConstraintLayout) rootView, messageRecyclerView);
        }
        // id is always R.id.recycler_view_message_center at this point, turned into its full
        // resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
