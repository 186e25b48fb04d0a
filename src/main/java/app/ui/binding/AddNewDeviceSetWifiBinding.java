/*
 * Finds the ten child views of R.layout.fragment_add_new_device_subview_set_wifi once and keeps
 * them in final fields, so callers can use them without searching again. inflate() builds the
 * layout, adds it to a parent only when asked, and passes the root to bind(). bind() is the only
 * caller of the private constructor. It checks each child ID in a fixed order and throws
 * NullPointerException naming the first ID it cannot find, so an instance exists only when every
 * view was found. The root must be a ConstraintLayout, because bind() casts it after the lookups.
 */
package app.ui.binding;

import ai.taldabex.android.vacuum.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

/**
 * binding class for fragment_add_new_device_subview_set_wifi.xml
 */
public final class AddNewDeviceSetWifiBinding {
    /**
     * Top of the layout. It stays private and is handed out through getRoot(). bind() fills it by
     * casting the view it was given, not by an ID lookup.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Bound from button_next, the first ID bind() checks, so whenever this view is missing it is
     * the one named in the error.
     */
    @NonNull
    public final Button buttonNext;

    @NonNull
    public final Button buttonPrevious;

    @NonNull
    public final ImageView imagePassword;

    @NonNull
    public final ImageView imagePwdEye;

    @NonNull
    public final ImageView imageWifiName;

    /**
     * The two EditText fields are only referenced here; the binding attaches no listeners and
     * reads no text, so input handling belongs to whoever holds the binding.
     */
    @NonNull
    public final EditText inputWifiName;

    @NonNull
    public final EditText inputWifiPwd;

    @NonNull
    public final ConstraintLayout layoutWifiName;

    @NonNull
    public final ConstraintLayout layoutWifiPassword;

    /**
     * Bound from text_not_support_5g, the last ID bind() checks, so it is looked up only after all
     * nine earlier lookups succeeded.
     */
    @NonNull
    public final TextView textNotSupport5g;

    private AddNewDeviceSetWifiBinding(@NonNull ConstraintLayout rootView,
                                       @NonNull Button buttonNext,
                                       @NonNull Button buttonPrevious,
                                       @NonNull ImageView imagePassword,
                                       @NonNull ImageView imagePwdEye,
                                       @NonNull ImageView imageWifiName,
                                       @NonNull EditText inputWifiName,
                                       @NonNull EditText inputWifiPwd,
                                       @NonNull ConstraintLayout layoutWifiName,
                                       @NonNull ConstraintLayout layoutWifiPassword,
                                       @NonNull TextView textNotSupport5g) {
        this.rootView = rootView;
        this.buttonNext = buttonNext;
        this.buttonPrevious = buttonPrevious;
        this.imagePassword = imagePassword;
        this.imagePwdEye = imagePwdEye;
        this.imageWifiName = imageWifiName;
        this.inputWifiName = inputWifiName;
        this.inputWifiPwd = inputWifiPwd;
        this.layoutWifiName = layoutWifiName;
        this.layoutWifiPassword = layoutWifiPassword;
        this.textNotSupport5g = textNotSupport5g;
    }

    /**
     * Returns the view given to bind(); when the binding came from inflate(), that is the freshly
     * inflated layout, not the parent it may have been added to.
     */
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Passes parent to the inflater with attachToRoot false, so parent is used to build fitting
     * layout params without attaching. If attachToParent is true, parent must be non-null, because
     * addView is then called on it directly.
     */
    @NonNull
    public static AddNewDeviceSetWifiBinding inflate(@NonNull LayoutInflater inflater,
                                                     @Nullable ViewGroup parent,
                                                     boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_add_new_device_subview_set_wifi, parent,
                false);
        // Attaching by hand keeps the inflater's return value as the inflated view itself; with
        // attachToRoot true the inflater would return the parent, and bind() would search the
        // wrong root.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks up each required child under rootView in field order, reusing one id variable so each
     * error branch can name the ID it just tried. Example: if input_wifi_pwd is absent, the first
     * six lookups succeed, the seventh returns null, and the message ends with the resource name
     * of input_wifi_pwd; the last three IDs are never looked up.
     */
    @NonNull
    public static AddNewDeviceSetWifiBinding bind(@NonNull View rootView) {
        int id = R.id.button_next;
        Button buttonNext = ViewBindings.findChildViewById(rootView, id);
        if (buttonNext == null) {
            // getResourceName turns the numeric ID into its package:type/name form, so the message
            // names the view readably instead of showing a bare integer.
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: "
                    .concat(missingId));
        }

        id = R.id.button_previous;
        Button buttonPrevious = ViewBindings.findChildViewById(rootView, id);
        if (buttonPrevious == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: "
                    .concat(missingId));
        }

        id = R.id.image_password;
        ImageView imagePassword = ViewBindings.findChildViewById(rootView, id);
        if (imagePassword == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: "
                    .concat(missingId));
        }

        id = R.id.image_pwd_eye;
        ImageView imagePwdEye = ViewBindings.findChildViewById(rootView, id);
        if (imagePwdEye == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: "
                    .concat(missingId));
        }

        id = R.id.image_wifi_name;
        ImageView imageWifiName = ViewBindings.findChildViewById(rootView, id);
        if (imageWifiName == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: "
                    .concat(missingId));
        }

        id = R.id.input_wifi_name;
        EditText inputWifiName = ViewBindings.findChildViewById(rootView, id);
        if (inputWifiName == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: "
                    .concat(missingId));
        }

        id = R.id.input_wifi_pwd;
        EditText inputWifiPwd = ViewBindings.findChildViewById(rootView, id);
        if (inputWifiPwd == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: "
                    .concat(missingId));
        }

        id = R.id.layout_wifi_name;
        ConstraintLayout layoutWifiName = ViewBindings.findChildViewById(rootView, id);
        if (layoutWifiName == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: "
                    .concat(missingId));
        }

        id = R.id.layout_wifi_password;
        ConstraintLayout layoutWifiPassword = ViewBindings.findChildViewById(rootView, id);
        if (layoutWifiPassword == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: "
                    .concat(missingId));
        }

        id = R.id.text_not_support_5g;
        TextView textNotSupport5g = ViewBindings.findChildViewById(rootView, id);
        if (textNotSupport5g == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: "
                    .concat(missingId));
        }

        // Reached only when all ten lookups found a view. The cast throws ClassCastException if
        // the root is not a ConstraintLayout, so a wrong root type is reported after the ID
        // checks, not before.
        return new AddNewDeviceSetWifiBinding((ConstraintLayout) rootView, buttonNext,
                buttonPrevious, imagePassword, imagePwdEye, imageWifiName, inputWifiName,
                inputWifiPwd, layoutWifiName, layoutWifiPassword, textNotSupport5g);
    }
}
