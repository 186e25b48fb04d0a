/*
 * Wraps fragment_sweep_history_sum: a nested ConstraintLayout, a RecyclerView and ten TextViews
 * under a ConstraintLayout root. The entry points are inflate, which needs an explicit parent and
 * attach flag, and bind, which resolves all twelve children in declaration order and passes them
 * to the private constructor. The result cannot change: every public field is final and checked
 * non-null before construction, and any missing ID ends in NullPointerException instead.
 */
package app.ui.binding;

import ai.taldabex.android.vacuum.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

public final class SweepHistorySumBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This is a ConstraintLayout of its own, found under the root by ID; it is a separate object
   * from rootView, which getRoot returns.
   */
  @NonNull
  public final ConstraintLayout layoutTotalData;

  @NonNull
  public final RecyclerView recyclerHistory;

  @NonNull
  public final TextView textAreaUnit;

  @NonNull
  public final TextView textCountUnit;

  @NonNull
  public final TextView textDataCount;

  @NonNull
  public final TextView textDataTotalArea;

  @NonNull
  public final TextView textDataTotalTime;

  @NonNull
  public final TextView textSweepHistory;

  @NonNull
  public final TextView textTimeUnit;

  @NonNull
  public final TextView textTitleCount;

  @NonNull
  public final TextView textTitleTotalArea;

  @NonNull
  public final TextView textTitleTotalTime;

  /**
   * Arguments arrive by position from bind; with ten TextView parameters in a row, the order in
   * bind's return statement must match this list exactly, or views land in the wrong fields with
   * no compile error.
   */
  private SweepHistorySumBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout layoutTotalData, @NonNull RecyclerView recyclerHistory,
      @NonNull TextView textAreaUnit, @NonNull TextView textCountUnit,
      @NonNull TextView textDataCount, @NonNull TextView textDataTotalArea,
      @NonNull TextView textDataTotalTime, @NonNull TextView textSweepHistory,
      @NonNull TextView textTimeUnit, @NonNull TextView textTitleCount,
      @NonNull TextView textTitleTotalArea, @NonNull TextView textTitleTotalTime) {
    this.rootView = rootView;
    this.layoutTotalData = layoutTotalData;
    this.recyclerHistory = recyclerHistory;
    this.textAreaUnit = textAreaUnit;
    this.textCountUnit = textCountUnit;
    this.textDataCount = textDataCount;
    this.textDataTotalArea = textDataTotalArea;
    this.textDataTotalTime = textDataTotalTime;
    this.textSweepHistory = textSweepHistory;
    this.textTimeUnit = textTimeUnit;
    this.textTitleCount = textTitleCount;
    this.textTitleTotalArea = textTitleTotalArea;
    this.textTitleTotalTime = textTitleTotalTime;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passing true for attachToParent requires a non-null parent, since the root is added with
   * parent.addView after inflation.
   */
  @NonNull
  public static SweepHistorySumBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the call returns the inflated root itself rather than
    // parent, and bind needs that root as its argument.
    View root = inflater.inflate(R.layout.fragment_sweep_history_sum, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SweepHistorySumBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before every lookup and read only after a break, so it names the first
    // absent view; for example, with text_sweep_history missing, seven lookups succeed, id is
    // R.id.text_sweep_history, and the last four never run.
    missingId: {
      id = R.id.layout_total_data;
      ConstraintLayout layoutTotalData = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutTotalData == null) {
        break missingId;
      }

      id = R.id.recycler_history;
      RecyclerView recyclerHistory = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerHistory == null) {
        break missingId;
      }

      id = R.id.text_area_unit;
      TextView textAreaUnit = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textAreaUnit == null) {
        break missingId;
      }

      id = R.id.text_count_unit;
      TextView textCountUnit = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textCountUnit == null) {
        break missingId;
      }

      id = R.id.text_data_count;
      TextView textDataCount = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textDataCount == null) {
        break missingId;
      }

      id = R.id.text_data_total_area;
      TextView textDataTotalArea = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textDataTotalArea == null) {
        break missingId;
      }

      id = R.id.text_data_total_time;
      TextView textDataTotalTime = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textDataTotalTime == null) {
        break missingId;
      }

      id = R.id.text_sweep_history;
      TextView textSweepHistory = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textSweepHistory == null) {
        break missingId;
      }

      id = R.id.text_time_unit;
      TextView textTimeUnit = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textTimeUnit == null) {
        break missingId;
      }

      id = R.id.text_title_count;
      TextView textTitleCount = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textTitleCount == null) {
        break missingId;
      }

      id = R.id.text_title_total_area;
      TextView textTitleTotalArea = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textTitleTotalArea == null) {
        break missingId;
      }

      id = R.id.text_title_total_time;
      TextView textTitleTotalTime = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textTitleTotalTime == null) {
        break missingId;
      }

      // Reached only after all twelve lookups succeed; casting rootView here also requires the
      // layout's root to be a ConstraintLayout.
      return new SweepHistorySumBinding((ConstraintLayout) rootView, layoutTotalData,
          recyclerHistory, textAreaUnit, textCountUnit, textDataCount, textDataTotalArea,
          textDataTotalTime, textSweepHistory, textTimeUnit, textTitleCount, textTitleTotalArea,
          textTitleTotalTime);
    }
    // The message is the fixed prefix joined with the resource name from getResourceName, such as
    // the full name of text_sweep_history in the case above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
