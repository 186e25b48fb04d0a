/*
 * Wraps R.layout.activity_delete_account, holding its root plus one Button and one CenterToolbar
 * found by ID. Either inflate() overload builds the layout and passes the root to bind(). bind()
 * checks both IDs in order, throws NullPointerException naming the first one missing, and
 * otherwise calls the private constructor.
 */
package app.ui.binding;

import ai.taldabex.android.vacuum.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.dorrinia.android.robohome.views.controls.CenterToolbar;

/**
 * binding class for activity_delete_account.xml
 */
public final class DeleteAccountBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Button btnDeleteAccount;

    @NonNull
    public final CenterToolbar toolbarDeleteAccount;

    private DeleteAccountBinding(@NonNull ConstraintLayout rootView,
                                 @NonNull Button btnDeleteAccount,
                                 @NonNull CenterToolbar toolbarDeleteAccount) {
        this.rootView = rootView;
        this.btnDeleteAccount = btnDeleteAccount;
        this.toolbarDeleteAccount = toolbarDeleteAccount;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Shorthand for inflating with no parent and no attaching, so the root receives no layout
     * params derived from a parent and must be added somewhere by the caller.
     */
    @NonNull
    public static DeleteAccountBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When parent is given, it supplies layout params while the inflater is told not to attach.
     * parent must be non-null whenever attachToParent is true.
     */
    @NonNull
    public static DeleteAccountBinding inflate(@NonNull LayoutInflater inflater,
                                               @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_delete_account, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DeleteAccountBinding bind(@NonNull View rootView) {
        // btn_delete_account is checked first; if both views are missing, only this ID appears in
        // the error, since the second lookup never runs.
        int id = R.id.btn_delete_account;
        Button btnDeleteAccount = ViewBindings.findChildViewById(rootView, id);
        if (btnDeleteAccount == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: "
                    .concat(missingId));
        }

        id = R.id.toolbar_delete_account;
        CenterToolbar toolbarDeleteAccount = ViewBindings.findChildViewById(rootView, id);
        if (toolbarDeleteAccount == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: "
                    .concat(missingId));
        }

        // The cast runs only after both lookups pass and throws ClassCastException if the root is
        // not a ConstraintLayout.
        return new DeleteAccountBinding((ConstraintLayout) rootView, btnDeleteAccount,
                toolbarDeleteAccount);
    }
}
