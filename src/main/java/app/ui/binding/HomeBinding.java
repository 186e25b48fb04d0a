/*
 * Inflates the home screen layout, or binds a given root, and keeps its bottom navigation view and
 * toolbar as final fields. Both inflate overloads finish in bind. bind either returns an instance
 * holding both views or throws a NullPointerException naming whichever of the two IDs it failed to
 * find first.
 */
package app.ui.binding;

import ai.taldabex.android.vacuum.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.dorrinia.android.robohome.views.controls.CenterToolbar;

import androidx.viewbinding.ViewBindings;

public final class HomeBinding {
    private final ConstraintLayout rootView;

    public final BottomNavigationView bottomMenu;

    public final CenterToolbar toolbar;

    private HomeBinding(ConstraintLayout rootView, BottomNavigationView bottomMenu,
            CenterToolbar toolbar) {
        this.rootView = rootView;
        this.bottomMenu = bottomMenu;
        this.toolbar = toolbar;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * No parent means no layout parameters come from a container and nothing is attached; the
     * caller sets getRoot() as content itself.
     */
    public static HomeBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static HomeBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot stays false so attaching happens only through addView below, and only when
        // attachToParent is true, which then requires a non-null parent.
        View root = inflater.inflate(R.layout.activity_home_app2, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static HomeBinding bind(View rootView) {
        // Tracks the ID being looked up so a missing view can be reported by name.
        int id;
        // With just two lookups, a missing home_bottom_menu is reported even if home_toolbar is
        // also missing, because the toolbar lookup is never reached.
        missingId: {
            id = R.id.home_bottom_menu;
            BottomNavigationView bottomMenu = (BottomNavigationView) ViewBindings.findChildViewById(rootView, id);
            if (bottomMenu == null) {
                break missingId;
            }

            id = R.id.home_toolbar;
            CenterToolbar toolbar = (CenterToolbar) ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            // The root must be a ConstraintLayout, or this cast throws after both children were
            // found.
            return new HomeBinding((ConstraintLayout) rootView, bottomMenu, toolbar);
        }
        // id still holds the failed lookup's ID here, and getResourceName turns it into a readable
        // resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
