/*
 * Binds a FrameLayout root to its single required button, found by button_logout. bind is the only
 * way to obtain an instance, and it throws when the button is absent.
 */
package app.ui.binding;

import ai.taldabex.android.vacuum.R;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import androidx.viewbinding.ViewBindings;

public final class LogoutBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final Button logoutButton;

    private LogoutBinding(@NonNull FrameLayout rootView, @NonNull Button logoutButton) {
        this.rootView = rootView;
        this.logoutButton = logoutButton;
    }

    @NonNull
    public static LogoutBinding bind(@NonNull View rootView) {
        // Each lookup records its id so that a missing view can be reported by name.
        int id;
        missingId: {
            id = R.id.button_logout;
            Button logoutButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (logoutButton == null) {
                break missingId;
            }

            // Unlike the ConstraintLayout-rooted bindings alongside it, this root must be a
            // FrameLayout, so binding a ConstraintLayout root fails on this cast.
            return new LogoutBinding((FrameLayout) rootView, logoutButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
