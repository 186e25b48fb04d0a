/*
 * Inflates the help screen layout, or binds an existing root, and holds its button, inner layout,
 * image, text, toolbar and WebView as final references. Both inflate overloads hand the root to
 * bind. bind resolves the six children in a fixed order, builds the instance only when all are
 * present, and otherwise throws a NullPointerException with the first missing ID's name. getRoot
 * returns the ConstraintLayout root.
 */
package app.ui.binding;

import ai.taldabex.android.vacuum.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dorrinia.android.robohome.views.controls.CenterToolbar;

import androidx.viewbinding.ViewBindings;

public final class HelpBinding {
    private final ConstraintLayout rootView;

    public final Button notFoundButton;

    public final ConstraintLayout helpLayout;

    public final ImageView helpImage;

    public final TextView notFoundText;

    public final CenterToolbar helpToolbar;

    public final WebView helpWebView;

    private HelpBinding(ConstraintLayout rootView, Button notFoundButton,
            ConstraintLayout helpLayout, ImageView helpImage, TextView notFoundText,
            CenterToolbar helpToolbar, WebView helpWebView) {
        this.rootView = rootView;
        this.notFoundButton = notFoundButton;
        this.helpLayout = helpLayout;
        this.helpImage = helpImage;
        this.notFoundText = notFoundText;
        this.helpToolbar = helpToolbar;
        this.helpWebView = helpWebView;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates without a parent and never attaches, so the caller is responsible for placing
     * getRoot() in its window.
     */
    public static HelpBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static HelpBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The parent, when given, only provides layout parameters, because attachToRoot is false;
        // the manual addView runs only when attachToParent is true and needs a non-null parent
        // then.
        View root = inflater.inflate(R.layout.activity_help, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static HelpBinding bind(View rootView) {
        // Tracks the ID being looked up so a missing view can be reported by name.
        int id;
        // The first lookup that returns null breaks out with id still set. If btn_not_found and
        // help_constraint are found but iv_help_not_found is not, the message names
        // iv_help_not_found and the text, toolbar and WebView lookups are skipped.
        missingId: {
            id = R.id.btn_not_found;
            Button notFoundButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (notFoundButton == null) {
                break missingId;
            }

            id = R.id.help_constraint;
            // help_constraint is a ConstraintLayout inside the root, kept as its own field apart
            // from the root view.
            ConstraintLayout helpLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (helpLayout == null) {
                break missingId;
            }

            id = R.id.iv_help_not_found;
            ImageView helpImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (helpImage == null) {
                break missingId;
            }

            id = R.id.text_not_found;
            TextView notFoundText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (notFoundText == null) {
                break missingId;
            }

            id = R.id.toolbar_help;
            CenterToolbar helpToolbar = (CenterToolbar) ViewBindings.findChildViewById(rootView, id);
            if (helpToolbar == null) {
                break missingId;
            }

            id = R.id.webview_help;
            // The cast needs a WebView or subclass at webview_help, otherwise bind throws
            // ClassCastException instead of the missing-view error.
            WebView helpWebView = (WebView) ViewBindings.findChildViewById(rootView, id);
            if (helpWebView == null) {
                break missingId;
            }

            // Reached only when all six children are non-null; the root must be a ConstraintLayout
            // for this cast to succeed.
            return new HelpBinding((ConstraintLayout) rootView, notFoundButton, helpLayout, helpImage,
                    notFoundText, helpToolbar, helpWebView);
        }
        // getResourceName converts the failed numeric ID into its full resource name for the
        // exception text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
