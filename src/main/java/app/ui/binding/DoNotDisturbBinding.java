/*
 * Holds typed references to the views of the activity_do_not_disturb layout: a toolbar, a Switch,
 * start and end time texts with their titles, three divider views, a description image and text,
 * and a time content LinearLayout. Callers either inflate the layout through one of the two
 * inflate overloads, both of which end in bind, or pass an existing view straight to bind. bind
 * resolves thirteen children below the root and stops at the first absent one. Otherwise it stores
 * all thirteen in a new instance, whose root getRoot returns.
 */
package app.ui.binding;

import ai.taldabex.android.vacuum.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.dorrinia.android.robohome.views.controls.CenterToolbar;

public final class DoNotDisturbBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView descImage;

    @NonNull
    public final Switch dndSwitch;

    @NonNull
    public final TextView contentText;

    @NonNull
    public final TextView descText;

    @NonNull
    public final TextView endTimeText;

    @NonNull
    public final TextView endTitleText;

    @NonNull
    public final TextView startTimeText;

    @NonNull
    public final TextView startTitleText;

    @NonNull
    public final CenterToolbar toolbar;

    @NonNull
    public final View descDivider;

    @NonNull
    public final View endDivider;

    @NonNull
    public final View startDivider;

    @NonNull
    public final LinearLayout timeContentLayout;

    /**
     * Private, so instances come only from bind, which has checked every argument for null before
     * calling this.
     */
    private DoNotDisturbBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageView descImage, @NonNull Switch dndSwitch,
            @NonNull TextView contentText, @NonNull TextView descText,
            @NonNull TextView endTimeText, @NonNull TextView endTitleText,
            @NonNull TextView startTimeText, @NonNull TextView startTitleText,
            @NonNull CenterToolbar toolbar, @NonNull View descDivider,
            @NonNull View endDivider, @NonNull View startDivider,
            @NonNull LinearLayout timeContentLayout) {
        this.rootView = rootView;
        this.descImage = descImage;
        this.dndSwitch = dndSwitch;
        this.contentText = contentText;
        this.descText = descText;
        this.endTimeText = endTimeText;
        this.endTitleText = endTitleText;
        this.startTimeText = startTimeText;
        this.startTitleText = startTitleText;
        this.toolbar = toolbar;
        this.descDivider = descDivider;
        this.endDivider = endDivider;
        this.startDivider = startDivider;
        this.timeContentLayout = timeContentLayout;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Delegates with a null parent and no attachment. The returned root has no parent, and because
     * no container is given, the inflater does not turn the root element's layout attributes into
     * LayoutParams.
     */
    @NonNull
    public static DoNotDisturbBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DoNotDisturbBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed with attachment off, so the inflater can build LayoutParams that
        // fit the parent without adding the view. Adding is done separately below, and only on
        // request.
        View root = inflater.inflate(R.layout.activity_do_not_disturb, parent, false);
        if (attachToParent) {
            // When attachToParent is true, parent must be non-null; with a null parent this call
            // throws NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DoNotDisturbBinding bind(@NonNull View rootView) {
        // Looks up each required child view in turn; the first one missing is reported by its resource name.
        int id;
        // Worked case: if the layout lacks text_end_time, the lookups from image_desc through
        // text_desc succeed. The break then fires with id still equal to R.id.text_end_time, so
        // the message ends in id/text_end_time. The remaining eight ids are never checked.
        missingId: {
            id = R.id.image_desc;
            // findChildViewById searches the views below rootView, not rootView itself, and
            // returns null when nothing matches. The result is cast to the variable's type on
            // assignment, so a view of another class under this id throws ClassCastException
            // instead of taking the missing path.
            ImageView descImage = ViewBindings.findChildViewById(rootView, id);
            if (descImage == null) {
                break missingId;
            }

            id = R.id.switch_dnd;
            Switch dndSwitch = ViewBindings.findChildViewById(rootView, id);
            if (dndSwitch == null) {
                break missingId;
            }

            id = R.id.text_content;
            TextView contentText = ViewBindings.findChildViewById(rootView, id);
            if (contentText == null) {
                break missingId;
            }

            id = R.id.text_desc;
            TextView descText = ViewBindings.findChildViewById(rootView, id);
            if (descText == null) {
                break missingId;
            }

            id = R.id.text_end_time;
            TextView endTimeText = ViewBindings.findChildViewById(rootView, id);
            if (endTimeText == null) {
                break missingId;
            }

            id = R.id.text_end_title;
            TextView endTitleText = ViewBindings.findChildViewById(rootView, id);
            if (endTitleText == null) {
                break missingId;
            }

            id = R.id.text_start_time;
            TextView startTimeText = ViewBindings.findChildViewById(rootView, id);
            if (startTimeText == null) {
                break missingId;
            }

            id = R.id.text_start_title;
            TextView startTitleText = ViewBindings.findChildViewById(rootView, id);
            if (startTitleText == null) {
                break missingId;
            }

            id = R.id.toolbar;
            CenterToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = R.id.view_divider_desc;
            View descDivider = ViewBindings.findChildViewById(rootView, id);
            if (descDivider == null) {
                break missingId;
            }

            id = R.id.view_divider_end;
            View endDivider = ViewBindings.findChildViewById(rootView, id);
            if (endDivider == null) {
                break missingId;
            }

            id = R.id.view_divider_start;
            View startDivider = ViewBindings.findChildViewById(rootView, id);
            if (startDivider == null) {
                break missingId;
            }

            id = R.id.view_time_content;
            LinearLayout timeContentLayout = ViewBindings.findChildViewById(rootView, id);
            if (timeContentLayout == null) {
                break missingId;
            }

            // The root is cast to ConstraintLayout only after every child is found. A root of
            // another type therefore fails here with ClassCastException, not with the missing-view
            // message.
            return new DoNotDisturbBinding((ConstraintLayout) rootView, descImage, dndSwitch,
                    contentText, descText, endTimeText, endTitleText, startTimeText, startTitleText,
                    toolbar, descDivider, endDivider, startDivider, timeContentLayout);
        }
        // getResourceName gives the full package:type/entry name of the id recorded just before
        // the break, which makes the message point at one specific layout entry.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
