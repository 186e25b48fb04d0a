/*
 * Wraps fragment_sweep_history_detail, whose root must be a ConstraintLayout, and seventeen child
 * views: five ImageButtons, a Guideline, two ImageViews, a MapView, a SeekBar and seven TextViews.
 * Besides bind, inflate is the only way in, and it takes an explicit parent and attach flag. bind
 * resolves every child once, in declaration order, and the private constructor copies them into
 * final public fields, so the set is fixed for the binding's life. A single missing ID stops
 * construction and surfaces as NullPointerException naming that ID.
 */
package app.ui.binding;

import ai.taldabex.android.vacuum.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.dorrinia.android.robohome.views.controls.map_view.MapView;
import androidx.viewbinding.ViewBindings;

public final class SweepHistoryDetailBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton buttonNext;

  @NonNull
  public final ImageButton buttonPause;

  @NonNull
  public final ImageButton buttonPlay;

  @NonNull
  public final ImageButton buttonPrevious;

  @NonNull
  public final ImageButton buttonStop;

  /**
   * This field is bound to guide_line_center_horizontal, not to an ID named guideline, so renaming
   * either side means updating the lookup in bind too.
   */
  @NonNull
  public final Guideline guideline;

  @NonNull
  public final ImageView imageMapBackground;

  @NonNull
  public final ImageView imageSweepState;

  @NonNull
  public final MapView mapView;

  @NonNull
  public final SeekBar sweepHistoryDetailSeekBar;

  @NonNull
  public final TextView textDataArea;

  @NonNull
  public final TextView textDataTime;

  @NonNull
  public final TextView textSweepState;

  @NonNull
  public final TextView textTitleArea;

  @NonNull
  public final TextView textTitleTime;

  @NonNull
  public final TextView textUnitArea;

  @NonNull
  public final TextView textUnitTime;

  /**
   * The parameter order here must match the argument order in bind's return statement; several
   * neighbours share a type, so a swap would still compile while wiring the wrong view to a field.
   */
  private SweepHistoryDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton buttonNext, @NonNull ImageButton buttonPause,
      @NonNull ImageButton buttonPlay, @NonNull ImageButton buttonPrevious,
      @NonNull ImageButton buttonStop, @NonNull Guideline guideline,
      @NonNull ImageView imageMapBackground, @NonNull ImageView imageSweepState,
      @NonNull MapView mapView, @NonNull SeekBar sweepHistoryDetailSeekBar,
      @NonNull TextView textDataArea, @NonNull TextView textDataTime,
      @NonNull TextView textSweepState, @NonNull TextView textTitleArea,
      @NonNull TextView textTitleTime, @NonNull TextView textUnitArea,
      @NonNull TextView textUnitTime) {
    this.rootView = rootView;
    this.buttonNext = buttonNext;
    this.buttonPause = buttonPause;
    this.buttonPlay = buttonPlay;
    this.buttonPrevious = buttonPrevious;
    this.buttonStop = buttonStop;
    this.guideline = guideline;
    this.imageMapBackground = imageMapBackground;
    this.imageSweepState = imageSweepState;
    this.mapView = mapView;
    this.sweepHistoryDetailSeekBar = sweepHistoryDetailSeekBar;
    this.textDataArea = textDataArea;
    this.textDataTime = textDataTime;
    this.textSweepState = textSweepState;
    this.textTitleArea = textTitleArea;
    this.textTitleTime = textTitleTime;
    this.textUnitArea = textUnitArea;
    this.textUnitTime = textUnitTime;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Callers must always choose parent and attachToParent; passing true with a null parent fails at
   * addView with NullPointerException.
   */
  @NonNull
  public static SweepHistoryDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root's layout_ attributes become layout parameters only when parent is non-null, because
    // the inflater uses parent to generate them even without attaching.
    View root = inflater.inflate(R.layout.fragment_sweep_history_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SweepHistoryDetailBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id first and then breaks out on null, so id tracks progress through the
    // seventeen checks. For example, if text_data_area is absent, button_next through
    // sweep_history_detail_seek_bar (ten views) have already been found, id equals
    // R.id.text_data_area at the break, and the six lookups after it never run.
    missingId: {
      id = R.id.button_next;
      ImageButton buttonNext = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (buttonNext == null) {
        break missingId;
      }

      id = R.id.button_pause;
      ImageButton buttonPause = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (buttonPause == null) {
        break missingId;
      }

      id = R.id.button_play;
      ImageButton buttonPlay = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (buttonPlay == null) {
        break missingId;
      }

      id = R.id.button_previous;
      ImageButton buttonPrevious = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (buttonPrevious == null) {
        break missingId;
      }

      id = R.id.button_stop;
      ImageButton buttonStop = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (buttonStop == null) {
        break missingId;
      }

      // A Guideline is a ConstraintLayout helper but is still a View with an ID, so it is found
      // and checked the same way as the others.
      id = R.id.guide_line_center_horizontal;
      Guideline guideline = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.image_map_background;
      ImageView imageMapBackground = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageMapBackground == null) {
        break missingId;
      }

      id = R.id.image_sweep_state;
      ImageView imageSweepState = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageSweepState == null) {
        break missingId;
      }

      id = R.id.map_view;
      // The cast is to the imported MapView class, so the map_view element must be that class or a
      // subclass of it.
      MapView mapView = (MapView) ViewBindings.findChildViewById(rootView, id);
      if (mapView == null) {
        break missingId;
      }

      id = R.id.sweep_history_detail_seek_bar;
      SeekBar sweepHistoryDetailSeekBar = (SeekBar) ViewBindings.findChildViewById(rootView, id);
      if (sweepHistoryDetailSeekBar == null) {
        break missingId;
      }

      id = R.id.text_data_area;
      TextView textDataArea = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textDataArea == null) {
        break missingId;
      }

      id = R.id.text_data_time;
      TextView textDataTime = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textDataTime == null) {
        break missingId;
      }

      id = R.id.text_sweep_state;
      TextView textSweepState = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textSweepState == null) {
        break missingId;
      }

      id = R.id.text_title_area;
      TextView textTitleArea = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textTitleArea == null) {
        break missingId;
      }

      id = R.id.text_title_time;
      TextView textTitleTime = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textTitleTime == null) {
        break missingId;
      }

      id = R.id.text_unit_area;
      TextView textUnitArea = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textUnitArea == null) {
        break missingId;
      }

      id = R.id.text_unit_time;
      TextView textUnitTime = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textUnitTime == null) {
        break missingId;
      }

      // Reached only when all seventeen lookups returned views; the root cast is the last check
      // and throws ClassCastException for a root that is not a ConstraintLayout.
      return new SweepHistoryDetailBinding((ConstraintLayout) rootView, buttonNext, buttonPause,
          buttonPlay, buttonPrevious, buttonStop, guideline, imageMapBackground, imageSweepState,
          mapView, sweepHistoryDetailSeekBar, textDataArea, textDataTime, textSweepState,
          textTitleArea, textTitleTime, textUnitArea, textUnitTime);
    }
    // getResourceName gives the full name of the failed ID, so the message is the fixed prefix
    // followed by that name; a missing view is reported as NullPointerException, never as a null
    // return.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
