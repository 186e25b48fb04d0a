/*
 * Holds the root of R.layout.fragment_share_device and its one RecyclerView. inflate() builds the
 * layout, adds it to parent only when attachToParent is true, and passes the root to bind().
 * bind() throws NullPointerException naming recycler_view_share_device if that view is absent, and
 * otherwise wraps both views in a new instance.
 */
package app.ui.binding;

import ai.taldabex.android.vacuum.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

/**
 * binding class for fragment_share_device.xml
 */
public final class ShareDeviceBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final RecyclerView recyclerView;

    private ShareDeviceBinding(@NonNull ConstraintLayout rootView,
                               @NonNull RecyclerView recyclerView) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * There is no overload without a parent. parent supplies layout params and must be non-null
     * when attachToParent is true.
     */
    @NonNull
    public static ShareDeviceBinding inflate(@NonNull LayoutInflater inflater,
                                             @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_share_device, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ShareDeviceBinding bind(@NonNull View rootView) {
        // The single required lookup; the binding sets no adapter or layout manager, so the caller
        // must provide both.
        int id = R.id.recycler_view_share_device;
        RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
        if (recyclerView == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: "
                    .concat(missingId));
        }

        // The cast throws ClassCastException if the root is not a ConstraintLayout.
        return new ShareDeviceBinding((ConstraintLayout) rootView, recyclerView);
    }
}
