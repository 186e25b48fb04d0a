/*
 * Holds the root of R.layout.fragment_share_manager plus a RecyclerView, a nested ConstraintLayout
 * and an ImageView, each found once by ID. inflate() builds the layout and hands the root to
 * bind(). bind() checks the three IDs in order and throws NullPointerException naming the first
 * one missing; the private constructor runs only when all three are found. The root must itself be
 * a ConstraintLayout, because bind() casts it.
 */
package app.ui.binding;

import ai.taldabex.android.vacuum.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

/**
 * binding class for fragment_share_manager.xml
 */
public final class ShareManagerBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Bound from recycler_view_share_manager, the first ID checked; the binding gives it no
     * adapter, so the caller must set one.
     */
    @NonNull
    public final RecyclerView shareManagerRecyclerView;

    /**
     * Looked up by the share_manager_constraint ID rather than taken from the root the way
     * getRoot() is, so callers should not treat it as the root.
     */
    @NonNull
    public final ConstraintLayout shareManagerLayout;

    /**
     * ImageView from share_manager_empty_iv. The binding sets no visibility on it, so showing or
     * hiding it next to the list is up to the caller.
     */
    @NonNull
    public final ImageView shareManagerEmptyImage;

    private ShareManagerBinding(@NonNull ConstraintLayout rootView,
                                @NonNull RecyclerView shareManagerRecyclerView,
                                @NonNull ConstraintLayout shareManagerLayout,
                                @NonNull ImageView shareManagerEmptyImage) {
        this.rootView = rootView;
        this.shareManagerRecyclerView = shareManagerRecyclerView;
        this.shareManagerLayout = shareManagerLayout;
        this.shareManagerEmptyImage = shareManagerEmptyImage;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * parent supplies layout params while the inflater does not attach; it must be non-null if
     * attachToParent is true.
     */
    @NonNull
    public static ShareManagerBinding inflate(@NonNull LayoutInflater inflater,
                                              @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_share_manager, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ShareManagerBinding bind(@NonNull View rootView) {
        // If the list and later views are all missing, only recycler_view_share_manager is named,
        // since the lookups stop at the first failure.
        int id = R.id.recycler_view_share_manager;
        RecyclerView shareManagerRecyclerView = ViewBindings.findChildViewById(rootView, id);
        if (shareManagerRecyclerView == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: "
                    .concat(missingId));
        }

        id = R.id.share_manager_constraint;
        ConstraintLayout shareManagerLayout = ViewBindings.findChildViewById(rootView, id);
        if (shareManagerLayout == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: "
                    .concat(missingId));
        }

        id = R.id.share_manager_empty_iv;
        ImageView shareManagerEmptyImage = ViewBindings.findChildViewById(rootView, id);
        if (shareManagerEmptyImage == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: "
                    .concat(missingId));
        }

        // Runs only after all three lookups pass. The cast throws ClassCastException if the root
        // is not a ConstraintLayout.
        return new ShareManagerBinding((ConstraintLayout) rootView, shareManagerRecyclerView,
                shareManagerLayout, shareManagerEmptyImage);
    }
}
