/*
 * Binds a FrameLayout that holds a RadioGroup and three RadioButtons for female, male and unknown,
 * keeping each as a final field. bind is the only factory. It resolves the four children below the
 * given root and stops at the first missing one. If all are present, it casts the root and builds
 * the holder. No inflate or getRoot is defined, so the caller supplies an already inflated view.
 */
package app.ui.binding;

import ai.taldabex.android.vacuum.R;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

public final class GenderBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final RadioButton femaleButton;

    @NonNull
    public final RadioButton maleButton;

    @NonNull
    public final RadioButton unknownButton;

    @NonNull
    public final RadioGroup genderGroup;

    /**
     * Private, so the only way to get an instance is through bind, after all four lookups have
     * returned non-null views.
     */
    private GenderBinding(@NonNull FrameLayout rootView, @NonNull RadioButton femaleButton,
            @NonNull RadioButton maleButton, @NonNull RadioButton unknownButton,
            @NonNull RadioGroup genderGroup) {
        this.rootView = rootView;
        this.femaleButton = femaleButton;
        this.maleButton = maleButton;
        this.unknownButton = unknownButton;
        this.genderGroup = genderGroup;
    }

    @NonNull
    public static GenderBinding bind(@NonNull View rootView) {
        // Looks up each required child view in turn; the first one missing is reported by its resource name.
        int id;
        // The order of the checks decides which id is reported. If both button_gender_male and
        // layout_gender are missing, the message names button_gender_male, because the break
        // leaves before layout_gender is tried.
        missingId: {
            id = R.id.button_gender_female;
            // The buttons are looked up from the root rather than from inside the group, so bind
            // does not check that they are children of the RadioGroup.
            RadioButton femaleButton = ViewBindings.findChildViewById(rootView, id);
            if (femaleButton == null) {
                break missingId;
            }

            id = R.id.button_gender_male;
            RadioButton maleButton = ViewBindings.findChildViewById(rootView, id);
            if (maleButton == null) {
                break missingId;
            }

            id = R.id.button_gender_unknown;
            RadioButton unknownButton = ViewBindings.findChildViewById(rootView, id);
            if (unknownButton == null) {
                break missingId;
            }

            id = R.id.layout_gender;
            RadioGroup genderGroup = ViewBindings.findChildViewById(rootView, id);
            if (genderGroup == null) {
                break missingId;
            }

            // The root must be a FrameLayout; any other class throws ClassCastException at this
            // cast.
            return new GenderBinding((FrameLayout) rootView, femaleButton, maleButton,
                    unknownButton, genderGroup);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
