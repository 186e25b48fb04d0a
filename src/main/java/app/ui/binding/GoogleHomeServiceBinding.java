/*
 * Inflates the screen layout holding a switch, its container, two text views and a toolbar, or
 * binds a root the caller already has, and exposes those views as final fields. Both inflate
 * overloads lead into bind. bind either returns a complete instance or throws a
 * NullPointerException naming the first required ID it could not find. getRoot returns the root
 * that bind was given.
 */
package app.ui.binding;

import ai.taldabex.android.vacuum.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dorrinia.android.robohome.views.controls.CenterToolbar;

import androidx.viewbinding.ViewBindings;

public final class GoogleHomeServiceBinding {
    private final ConstraintLayout rootView;

    public final ConstraintLayout layoutSwitch;

    public final Switch googleHomeSwitch;

    public final TextView descriptionText;

    public final TextView googleHomeText;

    public final CenterToolbar toolbar;

    private GoogleHomeServiceBinding(ConstraintLayout rootView, ConstraintLayout layoutSwitch,
            Switch googleHomeSwitch, TextView descriptionText, TextView googleHomeText,
            CenterToolbar toolbar) {
        this.rootView = rootView;
        this.layoutSwitch = layoutSwitch;
        this.googleHomeSwitch = googleHomeSwitch;
        this.descriptionText = descriptionText;
        this.googleHomeText = googleHomeText;
        this.toolbar = toolbar;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Uses no parent, so the inflated root gets no layout parameters from a parent and is never
     * attached; the caller adds getRoot() to a window or container itself.
     */
    public static GoogleHomeServiceBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static GoogleHomeServiceBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is always false here. When a parent is given, it only supplies layout
        // parameters, and addView below does the attaching only when attachToParent is true, which
        // then needs a non-null parent.
        View root = inflater.inflate(R.layout.activity_google_home_service, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static GoogleHomeServiceBinding bind(View rootView) {
        // Tracks the ID being looked up so a missing view can be reported by name.
        int id;
        // Every break leaves id set to the lookup that just failed. For example, if layout_switch
        // and switch_google_home resolve but text_description does not, the exception names
        // text_description and the last two IDs are never looked up.
        missingId: {
            id = R.id.layout_switch;
            ConstraintLayout layoutSwitch = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (layoutSwitch == null) {
                break missingId;
            }

            id = R.id.switch_google_home;
            // The view at this ID must be an android.widget.Switch or a subclass, otherwise the
            // cast throws ClassCastException.
            Switch googleHomeSwitch = (Switch) ViewBindings.findChildViewById(rootView, id);
            if (googleHomeSwitch == null) {
                break missingId;
            }

            id = R.id.text_description;
            TextView descriptionText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (descriptionText == null) {
                break missingId;
            }

            id = R.id.text_google_home;
            TextView googleHomeText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (googleHomeText == null) {
                break missingId;
            }

            id = R.id.toolbar;
            CenterToolbar toolbar = (CenterToolbar) ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            // The root is cast only after all five children are found, so it must be a
            // ConstraintLayout.
            return new GoogleHomeServiceBinding((ConstraintLayout) rootView, layoutSwitch, googleHomeSwitch,
                    descriptionText, googleHomeText, toolbar);
        }
        // getResourceName turns the numeric ID from the failed lookup into its full resource name
        // for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
