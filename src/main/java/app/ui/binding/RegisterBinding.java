/*
 * Binds the register screen layout, a frame container and a toolbar inside a ConstraintLayout
 * root, to one object. inflate creates the tree and calls bind, which requires both children and
 * throws a NullPointerException naming the first one missing.
 */
package app.ui.binding;

import ai.taldabex.android.vacuum.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dorrinia.android.robohome.views.controls.CenterToolbar;

import androidx.viewbinding.ViewBindings;

public final class RegisterBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Typed FrameLayout, so bind casts the lookup, and a view of another class under register_root
     * raises ClassCastException.
     */
    @NonNull
    public final FrameLayout registerRoot;

    @NonNull
    public final CenterToolbar toolbar;

    private RegisterBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout registerRoot,
            @NonNull CenterToolbar toolbar) {
        this.rootView = rootView;
        this.registerRoot = registerRoot;
        this.toolbar = toolbar;
    }

    @NonNull
    public ConstraintLayout getRootView() {
        return rootView;
    }

    @NonNull
    public static RegisterBinding bind(@NonNull View view) {
        int id;
        missingId: {
            // register_root is searched first, so if both children are absent the message names it
            // and the toolbar lookup is skipped.
            id = R.id.register_root;
            FrameLayout registerRoot = (FrameLayout) ViewBindings.findChildViewById(view, R.id.register_root);
            if (registerRoot != null) {
                id = R.id.toolbar;
                CenterToolbar toolbar = (CenterToolbar) ViewBindings.findChildViewById(view, R.id.toolbar);
                if (toolbar != null) {
                    return new RegisterBinding((ConstraintLayout) view, registerRoot, toolbar);
                }
            }
            break missingId;
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static RegisterBinding inflate(@NonNull LayoutInflater inflater) {
        // Null parent and false: the root is returned unattached and without parent layout
        // parameters.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RegisterBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot stays false so that the returned view is this layout's root; adding to
        // parent happens separately below.
        View root = inflater.inflate(R.layout.activity_register, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
