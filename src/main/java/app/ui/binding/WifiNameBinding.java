/*
 * Binds a layout the caller has already inflated, whose root must be a ConstraintLayout, and holds
 * its single text view. bind throws a NullPointerException naming text_wifi_name when that view is
 * absent. There is no inflate method and no root getter, so only wifiNameText is reachable.
 */
package app.ui.binding;

import ai.taldabex.android.vacuum.R;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;

public final class WifiNameBinding {
    private final ConstraintLayout rootView;

    public final TextView wifiNameText;

    private WifiNameBinding(ConstraintLayout rootView, TextView wifiNameText) {
        this.rootView = rootView;
        this.wifiNameText = wifiNameText;
    }

    public static WifiNameBinding bind(View rootView) {
        // Tracks the ID being looked up so a missing view can be reported by name.
        int id;
        missingId: {
            id = R.id.text_wifi_name;
            // Any TextView subclass at text_wifi_name passes this cast.
            TextView wifiNameText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (wifiNameText == null) {
                break missingId;
            }

            // This cast throws ClassCastException if the root is not a ConstraintLayout, even
            // though the text view was found.
            return new WifiNameBinding((ConstraintLayout) rootView, wifiNameText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
