/*
 * Binds the contact screen layout, a scroll view with support images and texts under a toolbar, to
 * one object with seven typed fields. Both inflate overloads feed the inflated root to bind. bind
 * looks up each child in order and returns a binding only when all seven are present; otherwise it
 * throws a NullPointerException naming the first missing ID.
 */
package app.ui.binding;

import ai.taldabex.android.vacuum.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.dorrinia.android.robohome.views.controls.CenterToolbar;

import androidx.viewbinding.ViewBindings;

public final class ContextUsBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Typed NestedScrollView, so the lookup in bind casts to that class and a view of another
     * class under this ID raises ClassCastException.
     */
    @NonNull
    public final NestedScrollView contactScrollview;

    @NonNull
    public final ImageView imageTechnicalSupport;

    @NonNull
    public final ImageView imageWechatOfficialAccount;

    /**
     * technicalSupportText and textTechnicalSupport are two different views under two different
     * IDs, technical_support_text and text_technical_support. Both are TextViews, so swapping
     * their IDs in bind would bind the wrong views without any error.
     */
    @NonNull
    public final TextView technicalSupportText;

    @NonNull
    public final TextView textTechnicalSupport;

    @NonNull
    public final TextView textWechatOfficialAccount;

    @NonNull
    public final CenterToolbar toolbar;

    private ContextUsBinding(@NonNull ConstraintLayout rootView,
            @NonNull NestedScrollView contactScrollview, @NonNull ImageView imageTechnicalSupport,
            @NonNull ImageView imageWechatOfficialAccount, @NonNull TextView technicalSupportText,
            @NonNull TextView textTechnicalSupport, @NonNull TextView textWechatOfficialAccount,
            @NonNull CenterToolbar toolbar) {
        this.rootView = rootView;
        this.contactScrollview = contactScrollview;
        this.imageTechnicalSupport = imageTechnicalSupport;
        this.imageWechatOfficialAccount = imageWechatOfficialAccount;
        this.technicalSupportText = technicalSupportText;
        this.textTechnicalSupport = textTechnicalSupport;
        this.textWechatOfficialAccount = textWechatOfficialAccount;
        this.toolbar = toolbar;
    }

    @NonNull
    public ConstraintLayout getRootView() {
        return rootView;
    }

    @NonNull
    public static ContextUsBinding bind(@NonNull View view) {
        int id;
        missingId: {
            // Lookup order is scroll view, two images, three texts, then toolbar. If the scroll
            // view and both images are found but technical_support_text is absent, the message
            // names that ID.
            id = R.id.contact_scrollview;
            NestedScrollView contactScrollview = (NestedScrollView) ViewBindings.findChildViewById(view, R.id.contact_scrollview);
            if (contactScrollview != null) {
                id = R.id.image_technical_support;
                ImageView imageTechnicalSupport = (ImageView) ViewBindings.findChildViewById(view, R.id.image_technical_support);
                if (imageTechnicalSupport != null) {
                    id = R.id.image_wechat_official_account;
                    ImageView imageWechatOfficialAccount = (ImageView) ViewBindings.findChildViewById(view, R.id.image_wechat_official_account);
                    if (imageWechatOfficialAccount != null) {
                        id = R.id.technical_support_text;
                        TextView technicalSupportText = (TextView) ViewBindings.findChildViewById(view, R.id.technical_support_text);
                        if (technicalSupportText != null) {
                            id = R.id.text_technical_support;
                            TextView textTechnicalSupport = (TextView) ViewBindings.findChildViewById(view, R.id.text_technical_support);
                            if (textTechnicalSupport != null) {
                                id = R.id.text_wechat_official_account;
                                TextView textWechatOfficialAccount = (TextView) ViewBindings.findChildViewById(view, R.id.text_wechat_official_account);
                                if (textWechatOfficialAccount != null) {
                                    // The toolbar is looked up last; the same ID name in other
                                    // bindings does not clash, because the search covers only this
                                    // root's descendants.
                                    id = R.id.toolbar;
                                    CenterToolbar toolbar = (CenterToolbar) ViewBindings.findChildViewById(view, R.id.toolbar);
                                    if (toolbar != null) {
                                        // All seven children are non-null here; the cast of the
                                        // root requires the layout's top view to be a
                                        // ConstraintLayout.
                                        return new ContextUsBinding((ConstraintLayout) view, contactScrollview, imageTechnicalSupport, imageWechatOfficialAccount, technicalSupportText, textTechnicalSupport, textWechatOfficialAccount, toolbar);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            break missingId;
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    /**
     * Delegates with no parent and no attaching, for callers that use the root directly, such as
     * an activity content view.
     */
    @NonNull
    public static ContextUsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ContextUsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent, when given, only provides layout parameters because attachToRoot is false;
        // attaching is done by addView below.
        View root = inflater.inflate(R.layout.activity_context_us, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
