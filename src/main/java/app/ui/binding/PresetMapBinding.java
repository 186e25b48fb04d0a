/*
 * Inflates the preset-map fragment layout, or binds a given root, and holds its inner layout,
 * empty-state text, RecyclerView and count text as final fields. inflate passes the new root to
 * bind. bind resolves the four children in a fixed order and either builds the instance or throws
 * a NullPointerException naming the first missing ID.
 */
package app.ui.binding;

import ai.taldabex.android.vacuum.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBindings;

public final class PresetMapBinding {
    private final ConstraintLayout rootView;

    public final ConstraintLayout presetRecyclerLayout;

    public final TextView emptyText;

    public final RecyclerView presetRecyclerView;

    public final TextView presetCountText;

    private PresetMapBinding(ConstraintLayout rootView, ConstraintLayout presetRecyclerLayout,
            TextView emptyText, RecyclerView presetRecyclerView, TextView presetCountText) {
        this.rootView = rootView;
        this.presetRecyclerLayout = presetRecyclerLayout;
        this.emptyText = emptyText;
        this.presetRecyclerView = presetRecyclerView;
        this.presetCountText = presetCountText;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static PresetMapBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is false so a given parent only contributes layout parameters; the addView
        // below, run only when attachToParent is true, needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_preset_map, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static PresetMapBinding bind(View rootView) {
        // Tracks the ID being looked up so a missing view can be reported by name.
        int id;
        // Each break leaves id at the failed lookup. For example, if
        // constraint_preset_recyclerview resolves but fragment_preset_map_empty_text does not, the
        // message names that text ID and the RecyclerView and count lookups are skipped.
        missingId: {
            id = R.id.constraint_preset_recyclerview;
            ConstraintLayout presetRecyclerLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (presetRecyclerLayout == null) {
                break missingId;
            }

            id = R.id.fragment_preset_map_empty_text;
            TextView emptyText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (emptyText == null) {
                break missingId;
            }

            id = R.id.fragment_preset_recyclerview;
            // Any RecyclerView subclass at this ID passes the cast.
            RecyclerView presetRecyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (presetRecyclerView == null) {
                break missingId;
            }

            id = R.id.text_preset_count_tip;
            TextView presetCountText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (presetCountText == null) {
                break missingId;
            }

            // Reached only with all four children non-null; the root must be a ConstraintLayout.
            return new PresetMapBinding((ConstraintLayout) rootView, presetRecyclerLayout, emptyText,
                    presetRecyclerView, presetCountText);
        }
        // getResourceName converts the ID left by the failed lookup into its full resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
