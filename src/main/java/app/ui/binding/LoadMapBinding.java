/*
 * Holds the TabLayout and the ViewPager2 of the fragment_load_map layout under a ConstraintLayout
 * root. inflate builds the tree from fragment_load_map and hands it to bind. bind requires both
 * children, reports the first one absent by resource name, and wraps the root and children in a
 * new instance. Linking the tabs to the pager is not done here and falls to the caller.
 */
package app.ui.binding;

import ai.taldabex.android.vacuum.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

public final class LoadMapBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TabLayout tabLayout;

    @NonNull
    public final ViewPager2 viewPager;

    private LoadMapBinding(@NonNull ConstraintLayout rootView, @NonNull TabLayout tabLayout,
            @NonNull ViewPager2 viewPager) {
        this.rootView = rootView;
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LoadMapBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attachment is turned off during inflation and done below, so the parent only shapes the
        // root's LayoutParams unless attachToParent asks for the add; parent must then be
        // non-null.
        View root = inflater.inflate(R.layout.fragment_load_map, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LoadMapBinding bind(@NonNull View rootView) {
        // Looks up each required child view in turn; the first one missing is reported by its resource name.
        int id;
        // activity_history_tab is looked up before load_map_view_pager, so when both are absent
        // the exception names activity_history_tab.
        missingId: {
            id = R.id.activity_history_tab;
            TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
            if (tabLayout == null) {
                break missingId;
            }

            id = R.id.load_map_view_pager;
            ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
            if (viewPager == null) {
                break missingId;
            }

            // Reached only when both lookups returned views. The root must be a ConstraintLayout,
            // or this cast throws ClassCastException.
            return new LoadMapBinding((ConstraintLayout) rootView, tabLayout, viewPager);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
