/*
 * Inflates the message-list fragment layout, or binds a given root, and keeps its single
 * SlideRecyclerView as a final field. inflate always passes the new root to bind. bind throws a
 * NullPointerException naming fragment_message_recyclerview when that view is absent.
 */
package app.ui.binding;

import ai.taldabex.android.app.views.home.message.SlideRecyclerView;
import ai.taldabex.android.vacuum.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;

public final class Message2FragmentBinding {
    private final ConstraintLayout rootView;

    public final SlideRecyclerView messageRecyclerView;

    private Message2FragmentBinding(ConstraintLayout rootView,
            SlideRecyclerView messageRecyclerView) {
        this.rootView = rootView;
        this.messageRecyclerView = messageRecyclerView;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static Message2FragmentBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot false lets parent supply layout parameters only; addView below attaches the
        // view only when attachToParent is true, so parent must be non-null then.
        View root = inflater.inflate(R.layout.fragment_message_app2, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static Message2FragmentBinding bind(View rootView) {
        // Tracks the ID being looked up so a missing view can be reported by name.
        int id;
        missingId: {
            id = R.id.fragment_message_recyclerview;
            // The view at this ID must be a SlideRecyclerView or subclass; a plain RecyclerView
            // there would fail the cast.
            SlideRecyclerView messageRecyclerView = (SlideRecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (messageRecyclerView == null) {
                break missingId;
            }

            // The root must be a ConstraintLayout for this cast to succeed.
            return new Message2FragmentBinding((ConstraintLayout) rootView, messageRecyclerView);
        }
        // With one lookup, id can only be R.id.fragment_message_recyclerview here.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
