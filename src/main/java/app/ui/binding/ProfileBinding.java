/*
 * Binds a profile layout the caller has already inflated, whose root must be a FrameLayout,
 * holding its background image, nickname text and portrait image. bind checks the three IDs in
 * order and throws a NullPointerException naming the first missing one. The root is kept private
 * with no method returning it, so only the three child fields are reachable.
 */
package app.ui.binding;

import ai.taldabex.android.vacuum.R;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

public final class ProfileBinding {
    private final FrameLayout rootView;

    public final ImageView backgroundImage;

    public final TextView nicknameText;

    public final ImageView portraitImage;

    private ProfileBinding(FrameLayout rootView, ImageView backgroundImage, TextView nicknameText,
            ImageView portraitImage) {
        this.rootView = rootView;
        this.backgroundImage = backgroundImage;
        this.nicknameText = nicknameText;
        this.portraitImage = portraitImage;
    }

    public static ProfileBinding bind(View rootView) {
        // Tracks the ID being looked up so a missing view can be reported by name.
        int id;
        // If fragment_profile_bg_iv resolves but fragment_profile_nickname_tv does not, id stays
        // at the nickname ID, the portrait lookup is skipped, and the message names the nickname
        // view.
        missingId: {
            id = R.id.fragment_profile_bg_iv;
            ImageView backgroundImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (backgroundImage == null) {
                break missingId;
            }

            id = R.id.fragment_profile_nickname_tv;
            TextView nicknameText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (nicknameText == null) {
                break missingId;
            }

            id = R.id.fragment_profile_portrait_iv;
            ImageView portraitImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (portraitImage == null) {
                break missingId;
            }

            // A root that is not a FrameLayout throws ClassCastException here, after all three
            // children were found.
            return new ProfileBinding((FrameLayout) rootView, backgroundImage, nicknameText, portraitImage);
        }
        // The numeric ID from the failed lookup becomes a full resource name for the exception
        // text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
