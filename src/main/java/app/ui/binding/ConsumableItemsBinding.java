/*
 * Binds the consumable-items screen layout to one object with twenty-six typed child views,
 * grouped by the suffixes BrushBar, Filter and SideBrush, plus guidelines, a device image and a
 * toolbar. Either inflate overload builds the tree from the layout resource and passes the root to
 * bind. bind looks up every child by ID in one fixed order through a chain of nested checks and
 * returns a binding only when all are present. A missing child stops the chain at that point, and
 * a NullPointerException names its resource, so no public field is ever null.
 */
package app.ui.binding;

import ai.taldabex.android.vacuum.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.dorrinia.android.robohome.views.controls.CenterToolbar;

import androidx.viewbinding.ViewBindings;

/**
 * Construction is possible only through bind, via the private constructor, and every field is
 * final. A binding therefore stays tied to the one view tree it was built from for its whole life.
 */
public final class ConsumableItemsBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * The six buttons pair up by suffix, with one buy and one reset button each for brush bar,
     * filter and side brush. bind looks up all three buy buttons before any reset button.
     */
    @NonNull
    public final Button buttonBuyBrushBar;

    @NonNull
    public final Button buttonBuyFilter;

    @NonNull
    public final Button buttonBuySideBrush;

    @NonNull
    public final Button buttonResetBrushBar;

    @NonNull
    public final Button buttonResetFilter;

    @NonNull
    public final Button buttonResetSideBrush;

    /**
     * bind requires all three guidelines like any other view, so a layout lacking one fails to
     * bind even though guidelines draw nothing on screen.
     */
    @NonNull
    public final Guideline guideLineConsumableButton;

    @NonNull
    public final Guideline guideLineConsumableText;

    @NonNull
    public final Guideline guideLineDeviceImageAndContent;

    @NonNull
    public final ImageView imageDevice;

    @NonNull
    public final ImageView imageFilter;

    @NonNull
    public final ImageView imageMainBrush;

    @NonNull
    public final ImageView imageSideBrush;

    /**
     * Three warning images, one per suffix, searched right after the four plain images and in the
     * same brush bar, filter, side brush order as the other groups.
     */
    @NonNull
    public final ImageView ivWarningBrushBar;

    @NonNull
    public final ImageView ivWarningFilter;

    @NonNull
    public final ImageView ivWarningSideBrush;

    /**
     * Typed as ProgressBar, so bind casts each lookup result; a view of another class under one of
     * these IDs raises ClassCastException instead of the missing-view exception.
     */
    @NonNull
    public final ProgressBar progressBrushBar;

    @NonNull
    public final ProgressBar progressFilter;

    @NonNull
    public final ProgressBar progressSideBrush;

    @NonNull
    public final TextView textTimeBrushBar;

    @NonNull
    public final TextView textTimeFilter;

    @NonNull
    public final TextView textTimeSideBrush;

    /**
     * The ID name toolbar is also used by other bindings in this package; each binding searches
     * only beneath its own root, so the shared name does not cause them to pick up each other's
     * view.
     */
    @NonNull
    public final CenterToolbar toolbar;

    /**
     * The dividers are kept as plain View, and their lookups are stored without a cast, so any
     * view class under these IDs is accepted.
     */
    @NonNull
    public final View viewDividerBrushBar;

    @NonNull
    public final View viewDividerFilter;

    @NonNull
    public final View viewDividerSideBrush;

    /**
     * Parameter order matches the lookup order in bind and the argument list of the single call at
     * its end. Adding or removing a view means changing the field, this parameter list, its
     * assignment and that call together.
     */
    private ConsumableItemsBinding(@NonNull ConstraintLayout rootView, @NonNull Button buttonBuyBrushBar,
            @NonNull Button buttonBuyFilter, @NonNull Button buttonBuySideBrush,
            @NonNull Button buttonResetBrushBar, @NonNull Button buttonResetFilter,
            @NonNull Button buttonResetSideBrush, @NonNull Guideline guideLineConsumableButton,
            @NonNull Guideline guideLineConsumableText, @NonNull Guideline guideLineDeviceImageAndContent,
            @NonNull ImageView imageDevice, @NonNull ImageView imageFilter,
            @NonNull ImageView imageMainBrush, @NonNull ImageView imageSideBrush,
            @NonNull ImageView ivWarningBrushBar, @NonNull ImageView ivWarningFilter,
            @NonNull ImageView ivWarningSideBrush, @NonNull ProgressBar progressBrushBar,
            @NonNull ProgressBar progressFilter, @NonNull ProgressBar progressSideBrush,
            @NonNull TextView textTimeBrushBar, @NonNull TextView textTimeFilter,
            @NonNull TextView textTimeSideBrush, @NonNull CenterToolbar toolbar,
            @NonNull View viewDividerBrushBar, @NonNull View viewDividerFilter,
            @NonNull View viewDividerSideBrush) {
        this.rootView = rootView;
        this.buttonBuyBrushBar = buttonBuyBrushBar;
        this.buttonBuyFilter = buttonBuyFilter;
        this.buttonBuySideBrush = buttonBuySideBrush;
        this.buttonResetBrushBar = buttonResetBrushBar;
        this.buttonResetFilter = buttonResetFilter;
        this.buttonResetSideBrush = buttonResetSideBrush;
        this.guideLineConsumableButton = guideLineConsumableButton;
        this.guideLineConsumableText = guideLineConsumableText;
        this.guideLineDeviceImageAndContent = guideLineDeviceImageAndContent;
        this.imageDevice = imageDevice;
        this.imageFilter = imageFilter;
        this.imageMainBrush = imageMainBrush;
        this.imageSideBrush = imageSideBrush;
        this.ivWarningBrushBar = ivWarningBrushBar;
        this.ivWarningFilter = ivWarningFilter;
        this.ivWarningSideBrush = ivWarningSideBrush;
        this.progressBrushBar = progressBrushBar;
        this.progressFilter = progressFilter;
        this.progressSideBrush = progressSideBrush;
        this.textTimeBrushBar = textTimeBrushBar;
        this.textTimeFilter = textTimeFilter;
        this.textTimeSideBrush = textTimeSideBrush;
        this.toolbar = toolbar;
        this.viewDividerBrushBar = viewDividerBrushBar;
        this.viewDividerFilter = viewDividerFilter;
        this.viewDividerSideBrush = viewDividerSideBrush;
    }

    /**
     * Named getRootView here while some sibling bindings use getRoot; it returns the
     * ConstraintLayout that bind received.
     */
    @NonNull
    public ConstraintLayout getRootView() {
        return rootView;
    }

    /**
     * Each of the twenty-six lookups runs only if all earlier ones succeeded. A view is therefore
     * reported missing only when every child before it was found.
     */
    @NonNull
    public static ConsumableItemsBinding bind(@NonNull View view) {
        int id;
        // The block exists only so that a failed lookup can leave the nested checks and reach the
        // throw below with id still holding the last ID searched.
        missingId: {
            // Worked case: the toolbar is the twenty-third lookup. If the first twenty-two are
            // found and R.id.toolbar returns null, id is left at R.id.toolbar, the exception names
            // that resource, and the three divider IDs are never searched.
            id = R.id.button_buy_brush_bar;
            Button buttonBuyBrushBar = (Button) ViewBindings.findChildViewById(view, R.id.button_buy_brush_bar);
            if (buttonBuyBrushBar != null) {
                id = R.id.button_buy_filter;
                Button buttonBuyFilter = (Button) ViewBindings.findChildViewById(view, R.id.button_buy_filter);
                if (buttonBuyFilter != null) {
                    id = R.id.button_buy_side_brush;
                    Button buttonBuySideBrush = (Button) ViewBindings.findChildViewById(view, R.id.button_buy_side_brush);
                    if (buttonBuySideBrush != null) {
                        id = R.id.button_reset_brush_bar;
                        Button buttonResetBrushBar = (Button) ViewBindings.findChildViewById(view, R.id.button_reset_brush_bar);
                        if (buttonResetBrushBar != null) {
                            id = R.id.button_reset_filter;
                            Button buttonResetFilter = (Button) ViewBindings.findChildViewById(view, R.id.button_reset_filter);
                            if (buttonResetFilter != null) {
                                id = R.id.button_reset_side_brush;
                                Button buttonResetSideBrush = (Button) ViewBindings.findChildViewById(view, R.id.button_reset_side_brush);
                                if (buttonResetSideBrush != null) {
                                    id = R.id.guide_line_consumable_button;
                                    Guideline guideLineConsumableButton = (Guideline) ViewBindings.findChildViewById(view, R.id.guide_line_consumable_button);
                                    if (guideLineConsumableButton != null) {
                                        id = R.id.guide_line_consumable_text;
                                        Guideline guideLineConsumableText = (Guideline) ViewBindings.findChildViewById(view, R.id.guide_line_consumable_text);
                                        if (guideLineConsumableText != null) {
                                            id = R.id.guide_line_device_image_and_content;
                                            Guideline guideLineDeviceImageAndContent = (Guideline) ViewBindings.findChildViewById(view, R.id.guide_line_device_image_and_content);
                                            if (guideLineDeviceImageAndContent != null) {
                                                id = R.id.image_device;
                                                ImageView imageDevice = (ImageView) ViewBindings.findChildViewById(view, R.id.image_device);
                                                if (imageDevice != null) {
                                                    id = R.id.image_filter;
                                                    ImageView imageFilter = (ImageView) ViewBindings.findChildViewById(view, R.id.image_filter);
                                                    if (imageFilter != null) {
                                                        id = R.id.image_main_brush;
                                                        ImageView imageMainBrush = (ImageView) ViewBindings.findChildViewById(view, R.id.image_main_brush);
                                                        if (imageMainBrush != null) {
                                                            id = R.id.image_side_brush;
                                                            ImageView imageSideBrush = (ImageView) ViewBindings.findChildViewById(view, R.id.image_side_brush);
                                                            if (imageSideBrush != null) {
                                                                id = R.id.iv_warning_brush_bar;
                                                                ImageView ivWarningBrushBar = (ImageView) ViewBindings.findChildViewById(view, R.id.iv_warning_brush_bar);
                                                                if (ivWarningBrushBar != null) {
                                                                    id = R.id.iv_warning_filter;
                                                                    ImageView ivWarningFilter = (ImageView) ViewBindings.findChildViewById(view, R.id.iv_warning_filter);
                                                                    if (ivWarningFilter != null) {
                                                                        id = R.id.iv_warning_side_brush;
                                                                        ImageView ivWarningSideBrush = (ImageView) ViewBindings.findChildViewById(view, R.id.iv_warning_side_brush);
                                                                        if (ivWarningSideBrush != null) {
                                                                            id = R.id.progress_brush_bar;
                                                                            ProgressBar progressBrushBar = (ProgressBar) ViewBindings.findChildViewById(view, R.id.progress_brush_bar);
                                                                            if (progressBrushBar != null) {
                                                                                id = R.id.progress_filter;
                                                                                ProgressBar progressFilter = (ProgressBar) ViewBindings.findChildViewById(view, R.id.progress_filter);
                                                                                if (progressFilter != null) {
                                                                                    id = R.id.progress_side_brush;
                                                                                    ProgressBar progressSideBrush = (ProgressBar) ViewBindings.findChildViewById(view, R.id.progress_side_brush);
                                                                                    if (progressSideBrush != null) {
                                                                                        id = R.id.text_time_brush_bar;
                                                                                        TextView textTimeBrushBar = (TextView) ViewBindings.findChildViewById(view, R.id.text_time_brush_bar);
                                                                                        if (textTimeBrushBar != null) {
                                                                                            id = R.id.text_time_filter;
                                                                                            TextView textTimeFilter = (TextView) ViewBindings.findChildViewById(view, R.id.text_time_filter);
                                                                                            if (textTimeFilter != null) {
                                                                                                id = R.id.text_time_side_brush;
                                                                                                TextView textTimeSideBrush = (TextView) ViewBindings.findChildViewById(view, R.id.text_time_side_brush);
                                                                                                if (textTimeSideBrush != null) {
                                                                                                    id = R.id.toolbar;
                                                                                                    CenterToolbar toolbar = (CenterToolbar) ViewBindings.findChildViewById(view, R.id.toolbar);
                                                                                                    if (toolbar != null) {
                                                                                                        id = R.id.view_divider_brush_bar;
                                                                                                        // No cast here, unlike the typed lookups above, so
                                                                                                        // this step can only fail by returning null.
                                                                                                        View viewDividerBrushBar = ViewBindings.findChildViewById(view, R.id.view_divider_brush_bar);
                                                                                                        if (viewDividerBrushBar != null) {
                                                                                                            id = R.id.view_divider_filter;
                                                                                                            View viewDividerFilter = ViewBindings.findChildViewById(view, R.id.view_divider_filter);
                                                                                                            if (viewDividerFilter != null) {
                                                                                                                id = R.id.view_divider_side_brush;
                                                                                                                View viewDividerSideBrush = ViewBindings.findChildViewById(view, R.id.view_divider_side_brush);
                                                                                                                if (viewDividerSideBrush != null) {
                                                                                                                    // At this point all twenty-six lookups returned
                                                                                                                    // non-null views. The root itself is cast to
                                                                                                                    // ConstraintLayout, which fails with
                                                                                                                    // ClassCastException if view is of another class.
                                                                                                                    return new ConsumableItemsBinding((ConstraintLayout) view, buttonBuyBrushBar, buttonBuyFilter, buttonBuySideBrush, buttonResetBrushBar, buttonResetFilter, buttonResetSideBrush, guideLineConsumableButton, guideLineConsumableText, guideLineDeviceImageAndContent, imageDevice, imageFilter, imageMainBrush, imageSideBrush, ivWarningBrushBar, ivWarningFilter, ivWarningSideBrush, progressBrushBar, progressFilter, progressSideBrush, textTimeBrushBar, textTimeFilter, textTimeSideBrush, toolbar, viewDividerBrushBar, viewDividerFilter, viewDividerSideBrush);
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Reached only when one of the nested checks failed, since full success returns above;
            // the break leads straight to the throw.
            break missingId;
        }
        // getResourceName converts the int ID into its resource name, so the message is readable
        // rather than a bare number.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    /**
     * For callers without a parent, such as an activity that sets the returned root as its content
     * view.
     */
    @NonNull
    public static ConsumableItemsBinding inflate(@NonNull LayoutInflater inflater) {
        // Passing null and false means the root gets no layout parameters from a parent and is not
        // added anywhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ConsumableItemsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here, so LayoutInflater returns the inflated root itself
        // rather than parent, and bind receives the layout's own root.
        View root = inflater.inflate(R.layout.activity_consumable_items, parent, false);
        // Attaching by hand keeps one code path for bind whether or not a parent exists; a true
        // flag with a null parent throws NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        // Any missing child found here throws after the root may already have been added to
        // parent.
        return bind(root);
    }
}
