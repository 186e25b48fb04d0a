/*
 * Wraps an already-inflated view whose root must be a FrameLayout and holds its single logout
 * button. bind throws a NullPointerException naming button_logout if that button is absent. There
 * is no inflate method and no getter for the root, so callers use only the button field.
 */
package app.ui.binding;

import ai.taldabex.android.vacuum.R;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBindings;

public final class LogoutBinding2 {
    private final FrameLayout rootView;

    public final Button logoutButton;

    private LogoutBinding2(FrameLayout rootView, Button logoutButton) {
        this.rootView = rootView;
        this.logoutButton = logoutButton;
    }

    public static LogoutBinding2 bind(View rootView) {
        // Tracks the ID being looked up so a missing view can be reported by name.
        int id;
        missingId: {
            id = R.id.button_logout;
            Button logoutButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (logoutButton == null) {
                break missingId;
            }

            // Reached only when the button was found; a root that is not a FrameLayout throws
            // ClassCastException here.
            return new LogoutBinding2((FrameLayout) rootView, logoutButton);
        }
        // The only possible value of id here is R.id.button_logout, converted to its full resource
        // name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
