/*
 * Wraps a LinearLayout that already contains an avatar ImageView and an upload TextView, and
 * exposes both as final fields. bind is the only entry point. It finds the two children below a
 * view the caller supplies and builds the holder. There is no inflate and no getRoot, so the
 * caller must inflate the view itself and keep its own handle to the root.
 */
package app.ui.binding;

import ai.taldabex.android.vacuum.R;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

public final class AvatarUploadBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView avatarImage;

    @NonNull
    public final TextView avatarUploadText;

    private AvatarUploadBinding(@NonNull LinearLayout rootView, @NonNull ImageView avatarImage,
            @NonNull TextView avatarUploadText) {
        this.rootView = rootView;
        this.avatarImage = avatarImage;
        this.avatarUploadText = avatarUploadText;
    }

    @NonNull
    public static AvatarUploadBinding bind(@NonNull View rootView) {
        // Looks up each required child view in turn; the first one missing is reported by its resource name.
        int id;
        // If image_avatar is absent, the break skips the second lookup, so the exception names
        // image_avatar even when text_avatar_upload is also missing.
        missingId: {
            id = R.id.image_avatar;
            ImageView avatarImage = ViewBindings.findChildViewById(rootView, id);
            if (avatarImage == null) {
                break missingId;
            }

            id = R.id.text_avatar_upload;
            TextView avatarUploadText = ViewBindings.findChildViewById(rootView, id);
            if (avatarUploadText == null) {
                break missingId;
            }

            // The cast runs only after both children are found, so a root that is not a
            // LinearLayout throws ClassCastException here rather than the missing-view error.
            return new AvatarUploadBinding((LinearLayout) rootView, avatarImage, avatarUploadText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
