/*
 * Exposes the RecyclerView and the loading TextView of the fragment_history_map layout, together
 * with its ConstraintLayout root. inflate creates the view tree and delegates to bind. bind finds
 * both children, throws on the first one absent, and otherwise returns a holder whose root getRoot
 * gives back. Only the three-argument inflate exists here, so callers always pass a parent, which
 * may be null, and an attach flag.
 */
package app.ui.binding;

import ai.taldabex.android.vacuum.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

public final class HistoryMapBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final RecyclerView historyRecyclerview;

    @NonNull
    public final TextView loadingText;

    private HistoryMapBinding(@NonNull ConstraintLayout rootView,
            @NonNull RecyclerView historyRecyclerview, @NonNull TextView loadingText) {
        this.rootView = rootView;
        this.historyRecyclerview = historyRecyclerview;
        this.loadingText = loadingText;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static HistoryMapBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachment off and then adding the view by hand lets the root get
        // LayoutParams fitted to the parent while keeping the add optional. parent must be
        // non-null whenever attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_history_map, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static HistoryMapBinding bind(@NonNull View rootView) {
        // Looks up each required child view in turn; the first one missing is reported by its resource name.
        int id;
        // If fragment_history_recyclerview is missing, the message names it and text_loading is
        // never checked. When only text_loading is missing, the RecyclerView lookup succeeds first
        // and the message names text_loading.
        missingId: {
            id = R.id.fragment_history_recyclerview;
            RecyclerView historyRecyclerview = ViewBindings.findChildViewById(rootView, id);
            if (historyRecyclerview == null) {
                break missingId;
            }

            id = R.id.text_loading;
            TextView loadingText = ViewBindings.findChildViewById(rootView, id);
            if (loadingText == null) {
                break missingId;
            }

            // The root is cast only once both children are found. A root that is not a
            // ConstraintLayout throws ClassCastException here.
            return new HistoryMapBinding((ConstraintLayout) rootView, historyRecyclerview,
                    loadingText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
