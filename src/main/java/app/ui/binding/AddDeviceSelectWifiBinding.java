/*
 * Gathers the swipe-refresh container and the Wi-Fi list of the select-Wi-Fi subview into one
 * binding object. inflate builds the layout from its resource and passes the root to bind. bind
 * requires both children in turn and throws a NullPointerException naming the first one it cannot
 * find.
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.viewbinding.ViewBindings;

public final class AddDeviceSelectWifiBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final SwipeRefreshLayout layoutSwipeRefresh;

    @NonNull
    public final RecyclerView recyclerWifi;

    private AddDeviceSelectWifiBinding(@NonNull ConstraintLayout rootView,
            @NonNull SwipeRefreshLayout layoutSwipeRefresh, @NonNull RecyclerView recyclerWifi) {
        this.rootView = rootView;
        this.layoutSwipeRefresh = layoutSwipeRefresh;
        this.recyclerWifi = recyclerWifi;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AddDeviceSelectWifiBinding bind(@NonNull View view) {
        int id;
        // The swipe layout is searched before the recycler, so when both are absent the message
        // names layout_swipe_refresh and recycler_wifi is never looked up.
        missingId: {
            id = R.id.layout_swipe_refresh;
            SwipeRefreshLayout layoutSwipeRefresh = (SwipeRefreshLayout) ViewBindings.findChildViewById(view, R.id.layout_swipe_refresh);
            if (layoutSwipeRefresh != null) {
                id = R.id.recycler_wifi;
                RecyclerView recyclerWifi = (RecyclerView) ViewBindings.findChildViewById(view, R.id.recycler_wifi);
                if (recyclerWifi != null) {
                    // Reached only when both lookups succeed; the root must also be a
                    // ConstraintLayout for this cast to hold.
                    return new AddDeviceSelectWifiBinding((ConstraintLayout) view, layoutSwipeRefresh, recyclerWifi);
                }
            }
            break missingId;
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static AddDeviceSelectWifiBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Here parent only supplies layout parameters; attaching happens through addView below
        // when attachToParent is true, which needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_add_new_device_subview_select_wifi, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
