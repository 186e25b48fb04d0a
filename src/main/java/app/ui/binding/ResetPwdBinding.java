/*
 * Binds the reset-password screen layout to one object holding its frame container and toolbar.
 * Either inflate overload inflates the tree and passes the root to bind. bind needs both children
 * and throws a NullPointerException naming the first ID it cannot find.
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

public final class ResetPwdBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Held as FrameLayout; the cast in bind fails with ClassCastException if reset_pwd_root
     * belongs to a different view class.
     */
    @NonNull
    public final FrameLayout resetPwdRoot;

    @NonNull
    public final CenterToolbar toolbar;

    private ResetPwdBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout resetPwdRoot,
            @NonNull CenterToolbar toolbar) {
        this.rootView = rootView;
        this.resetPwdRoot = resetPwdRoot;
        this.toolbar = toolbar;
    }

    @NonNull
    public ConstraintLayout getRootView() {
        return rootView;
    }

    @NonNull
    public static ResetPwdBinding bind(@NonNull View view) {
        int id;
        missingId: {
            // The container is searched before the toolbar, so when both are absent only
            // reset_pwd_root appears in the message.
            id = R.id.reset_pwd_root;
            FrameLayout resetPwdRoot = (FrameLayout) ViewBindings.findChildViewById(view, R.id.reset_pwd_root);
            if (resetPwdRoot != null) {
                id = R.id.toolbar;
                CenterToolbar toolbar = (CenterToolbar) ViewBindings.findChildViewById(view, R.id.toolbar);
                if (toolbar != null) {
                    return new ResetPwdBinding((ConstraintLayout) view, resetPwdRoot, toolbar);
                }
            }
            break missingId;
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static ResetPwdBinding inflate(@NonNull LayoutInflater inflater) {
        // Convenience overload: no parent and no attaching, leaving the caller to place the root.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ResetPwdBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing parent with attachToRoot false gives the root parent-generated layout parameters
        // without adding it; attaching with a null parent would throw.
        View root = inflater.inflate(R.layout.activity_reset_pwd, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
