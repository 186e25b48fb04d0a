/*
 * Binds the third-party login widget, two text views and two separator views inside a
 * ConstraintLayout, to one object. inflate creates the tree and hands the root to bind. bind
 * searches four IDs in order and either builds the binding or throws a NullPointerException naming
 * the first ID not found.
 */
package app.ui.binding;

import ai.taldabex.android.vacuum.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;

public final class ThirdPartyLoginBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView textMoreLogin;

    @NonNull
    public final TextView textWechatLogin;

    /**
     * The separators are plain View, so bind stores their lookups without a cast and accepts any
     * view class under those IDs.
     */
    @NonNull
    public final View viewSeparator1;

    @NonNull
    public final View viewSeparator2;

    private ThirdPartyLoginBinding(@NonNull ConstraintLayout rootView, @NonNull TextView textMoreLogin,
            @NonNull TextView textWechatLogin, @NonNull View viewSeparator1, @NonNull View viewSeparator2) {
        this.rootView = rootView;
        this.textMoreLogin = textMoreLogin;
        this.textWechatLogin = textWechatLogin;
        this.viewSeparator1 = viewSeparator1;
        this.viewSeparator2 = viewSeparator2;
    }

    @NonNull
    public ConstraintLayout getRootView() {
        return rootView;
    }

    @NonNull
    public static ThirdPartyLoginBinding bind(@NonNull View view) {
        int id;
        missingId: {
            // Order is text_more_login, text_wechat_login, view_separator_1, view_separator_2. If
            // both texts are found but view_separator_1 is absent, the message names
            // view_separator_1.
            id = R.id.text_more_login;
            TextView textMoreLogin = (TextView) ViewBindings.findChildViewById(view, R.id.text_more_login);
            if (textMoreLogin != null) {
                id = R.id.text_wechat_login;
                TextView textWechatLogin = (TextView) ViewBindings.findChildViewById(view, R.id.text_wechat_login);
                if (textWechatLogin != null) {
                    id = R.id.view_separator_1;
                    View viewSeparator1 = ViewBindings.findChildViewById(view, R.id.view_separator_1);
                    if (viewSeparator1 != null) {
                        id = R.id.view_separator_2;
                        View viewSeparator2 = ViewBindings.findChildViewById(view, R.id.view_separator_2);
                        if (viewSeparator2 != null) {
                            // All four lookups succeeded; the root must be a ConstraintLayout for
                            // this cast.
                            return new ThirdPartyLoginBinding((ConstraintLayout) view, textMoreLogin, textWechatLogin, viewSeparator1, viewSeparator2);
                        }
                    }
                }
            }
            break missingId;
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static ThirdPartyLoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent supplies layout parameters only; with attachToParent true it must be non-null
        // for addView below.
        View root = inflater.inflate(R.layout.widget_third_party_login, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
