/*
 * Holds the root of R.layout.activity_schedule_sweep together with a FragmentContainerView and a
 * CenterToolbar, each found once by ID. inflate() builds the layout and hands the root to bind().
 * bind() checks fragment_container and then toolbar, throws NullPointerException naming the first
 * missing ID, and otherwise builds the instance through the private constructor.
 */
package app.ui.binding;

import ai.taldabex.android.vacuum.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBindings;

import com.dorrinia.android.robohome.views.controls.CenterToolbar;

/**
 * binding class for activity_schedule_sweep.xml
 */
public final class ScheduleSweepBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Host view found by fragment_container. The binding places no fragment in it; it only keeps
     * the reference.
     */
    @NonNull
    public final FragmentContainerView fragmentContainer;

    @NonNull
    public final CenterToolbar toolbar;

    private ScheduleSweepBinding(@NonNull ConstraintLayout rootView,
                                 @NonNull FragmentContainerView fragmentContainer,
                                 @NonNull CenterToolbar toolbar) {
        this.rootView = rootView;
        this.fragmentContainer = fragmentContainer;
        this.toolbar = toolbar;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root is neither attached nor given parent-based layout
     * params.
     */
    @NonNull
    public static ScheduleSweepBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent must be non-null when attachToParent is true, because addView is then called on it
     * directly.
     */
    @NonNull
    public static ScheduleSweepBinding inflate(@NonNull LayoutInflater inflater,
                                               @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_schedule_sweep, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ScheduleSweepBinding bind(@NonNull View rootView) {
        int id = R.id.fragment_container;
        FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(rootView, id);
        if (fragmentContainer == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: "
                    .concat(missingId));
        }

        // Checked second, so a missing toolbar is reported only when fragment_container was found.
        id = R.id.toolbar;
        CenterToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
        if (toolbar == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: "
                    .concat(missingId));
        }

        // Runs after both lookups pass. The cast throws ClassCastException if the root is not a
        // ConstraintLayout.
        return new ScheduleSweepBinding((ConstraintLayout) rootView, fragmentContainer, toolbar);
    }
}
