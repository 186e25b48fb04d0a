/*
 * Binds the ten child views of a device-status layout that the caller has already inflated, since
 * bind is the only entry point here. bind looks the views up one by one in a fixed order and
 * passes them all to the private constructor. If any view is absent, it throws a
 * NullPointerException naming the first missing ID instead. The root is stored in a private field
 * that no method of this class returns, so callers work only through the public child fields.
 */
package app.ui.binding;

import ai.taldabex.android.vacuum.R;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dorrinia.android.robohome.views.controls.DeviceStatusIndicator;

import androidx.viewbinding.ViewBindings;

public final class DeviceStatusBinding3 {
    private final ConstraintLayout rootView;

    public final DeviceStatusIndicator statusIndicator;

    public final ImageView deviceImage;

    public final ImageView deviceCircleOne;

    public final ImageView deviceCircleTwo;

    public final ImageView deviceCircleThree;

    public final ImageView editNameImage;

    public final ConstraintLayout deviceNameLayout;

    public final TextView deviceNameText;

    public final TextView deviceStatusText;

    public final TextView shareFromText;

    /**
     * Stores references only; bind has already rejected every null argument before this
     * constructor can run.
     */
    private DeviceStatusBinding3(ConstraintLayout rootView,
            DeviceStatusIndicator statusIndicator, ImageView deviceImage, ImageView deviceCircleOne,
            ImageView deviceCircleTwo, ImageView deviceCircleThree, ImageView editNameImage,
            ConstraintLayout deviceNameLayout, TextView deviceNameText, TextView deviceStatusText,
            TextView shareFromText) {
        this.rootView = rootView;
        this.statusIndicator = statusIndicator;
        this.deviceImage = deviceImage;
        this.deviceCircleOne = deviceCircleOne;
        this.deviceCircleTwo = deviceCircleTwo;
        this.deviceCircleThree = deviceCircleThree;
        this.editNameImage = editNameImage;
        this.deviceNameLayout = deviceNameLayout;
        this.deviceNameText = deviceNameText;
        this.deviceStatusText = deviceStatusText;
        this.shareFromText = shareFromText;
    }

    public static DeviceStatusBinding3 bind(View rootView) {
        // Tracks the ID being looked up so a missing view can be reported by name.
        int id;
        // The lookups stop at the first miss. For example, if image_device_circle_1 and
        // image_device_circle_2 resolve but image_device_circle_3 does not, id is left at
        // R.id.image_device_circle_3. The four lookups after it are skipped and the exception
        // names that ID.
        missingId: {
            id = R.id.control_device_status;
            // Each lookup casts to the field's type, so a view declared under this ID with an
            // unrelated class makes bind throw ClassCastException rather than the missing-view
            // error.
            DeviceStatusIndicator statusIndicator = (DeviceStatusIndicator) ViewBindings.findChildViewById(rootView, id);
            if (statusIndicator == null) {
                break missingId;
            }

            id = R.id.image_device;
            ImageView deviceImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (deviceImage == null) {
                break missingId;
            }

            id = R.id.image_device_circle_1;
            ImageView deviceCircleOne = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (deviceCircleOne == null) {
                break missingId;
            }

            id = R.id.image_device_circle_2;
            ImageView deviceCircleTwo = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (deviceCircleTwo == null) {
                break missingId;
            }

            id = R.id.image_device_circle_3;
            ImageView deviceCircleThree = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (deviceCircleThree == null) {
                break missingId;
            }

            id = R.id.image_edit_device_name;
            ImageView editNameImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (editNameImage == null) {
                break missingId;
            }

            id = R.id.layout_device_name;
            // This nested ConstraintLayout is bound as a child view in its own right, separate
            // from the root, which must also be a ConstraintLayout for the cast further down.
            ConstraintLayout deviceNameLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (deviceNameLayout == null) {
                break missingId;
            }

            id = R.id.text_device_name;
            TextView deviceNameText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (deviceNameText == null) {
                break missingId;
            }

            id = R.id.text_device_status;
            TextView deviceStatusText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (deviceStatusText == null) {
                break missingId;
            }

            id = R.id.text_share_from;
            TextView shareFromText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (shareFromText == null) {
                break missingId;
            }

            // The root cast happens only after all ten children are found, so a wrong root type
            // shows up as ClassCastException, not as a missing ID.
            return new DeviceStatusBinding3((ConstraintLayout) rootView, statusIndicator, deviceImage,
                    deviceCircleOne, deviceCircleTwo, deviceCircleThree, editNameImage, deviceNameLayout,
                    deviceNameText, deviceStatusText, shareFromText);
        }
        // id holds whichever lookup failed last, and getResourceName converts it to a full
        // resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
