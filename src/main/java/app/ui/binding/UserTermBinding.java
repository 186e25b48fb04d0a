/*
 * Wraps the activity_user_term layout: a toolbar and a WebView under a ConstraintLayout root. Both
 * inflate overloads lead to bind. bind requires user_term_toolbar and then user_term_webView,
 * reports the first one missing, and returns a holder whose root getRoot exposes. Loading content
 * into the WebView is not done here and falls to the caller.
 */
package app.ui.binding;

import ai.taldabex.android.vacuum.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.dorrinia.android.robohome.views.controls.CenterToolbar;

public final class UserTermBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final CenterToolbar toolbar;

    @NonNull
    public final WebView termWebView;

    private UserTermBinding(@NonNull ConstraintLayout rootView, @NonNull CenterToolbar toolbar,
            @NonNull WebView termWebView) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.termWebView = termWebView;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and no attachment, so the returned root is detached and has no
     * LayoutParams from its root element.
     */
    @NonNull
    public static UserTermBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static UserTermBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attachment stays off during inflation and is done below only on request, while a
        // non-null parent still shapes the root's LayoutParams.
        View root = inflater.inflate(R.layout.activity_user_term, parent, false);
        if (attachToParent) {
            // A true attachToParent with a null parent throws NullPointerException at this call.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static UserTermBinding bind(@NonNull View rootView) {
        // Looks up each required child view in turn; the first one missing is reported by its resource name.
        int id;
        // The toolbar is checked before the WebView, so when both are absent the message names
        // user_term_toolbar. When only the WebView is absent, it names user_term_webView.
        missingId: {
            id = R.id.user_term_toolbar;
            CenterToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = R.id.user_term_webView;
            WebView termWebView = ViewBindings.findChildViewById(rootView, id);
            if (termWebView == null) {
                break missingId;
            }

            // Runs only once both children are found. A root that is not a ConstraintLayout throws
            // ClassCastException at this cast.
            return new UserTermBinding((ConstraintLayout) rootView, toolbar, termWebView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
