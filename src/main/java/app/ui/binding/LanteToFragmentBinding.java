/*
 * Inflates fragment_random_share and holds typed references to twenty-nine views under a
 * ConstraintLayout root. These are row containers for allow time, authority, start time, end time
 * and user limit, each row with a text, a description and an arrow view, plus a period text for
 * allow time, four dividers, a share container and image, a not-joined text and an exit button.
 * inflate hands the view to bind, which resolves every id in a fixed order and throws a
 * NullPointerException naming the first one that yields no view. When all are found, bind passes
 * them to the private constructor, whose parameter order differs from the lookup order.
 */
package app.ui.binding;

import ai.taldabex.android.vacuum.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

public final class LanteToFragmentBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * allowTimeConstraint, authorityConstraint and the three row containers declared after the
   * constructor are all assigned from lookups typed as ConstraintLayout. Each of those ids must
   * name a ConstraintLayout, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final ConstraintLayout allowTimeConstraint;

  @NonNull
  public final ConstraintLayout authorityConstraint;

  /**
   * Bound from random_allow_time_period, the only id in this class that starts with random_ but
   * not random_share_. Searches for the random_share_ prefix miss it.
   */
  @NonNull
  public final TextView allowTimePeriod;

  @NonNull
  public final ImageView allowTimeArrow;

  @NonNull
  public final TextView allowTimeDesc;

  @NonNull
  public final TextView allowTimeText;

  @NonNull
  public final ImageView authorityArrow;

  @NonNull
  public final TextView authorityDesc;

  @NonNull
  public final TextView authorityText;

  /**
   * Bound from random_share_constraint. It is checked after the authority row views and before the
   * dividers.
   */
  @NonNull
  public final ConstraintLayout shareConstraint;

  /**
   * The four divider fields are plain Views. bind requires only that their ids exist, not any
   * particular widget class.
   */
  @NonNull
  public final View dividerAuthority;

  @NonNull
  public final View dividerStartTime;

  @NonNull
  public final View dividerUserLimit;

  @NonNull
  public final View dividerView;

  @NonNull
  public final ImageView endTimeArrow;

  @NonNull
  public final TextView endTimeDesc;

  /**
   * Bound from random_share_end_time_tv rather than an id ending in _text. startTimeText likewise
   * comes from random_share_start_time_tv. Renaming those ids in the layout means changing the
   * matching lookups in bind.
   */
  @NonNull
  public final TextView endTimeText;

  /**
   * Declared as Button, so the view under random_share_exit_share_btn must be a Button or a
   * subclass. An ImageView or plain View there throws ClassCastException during bind.
   */
  @NonNull
  public final Button exitShareButton;

  @NonNull
  public final ImageView shareImage;

  @NonNull
  public final TextView shareNotJoinText;

  @NonNull
  public final ImageView startTimeArrow;

  @NonNull
  public final TextView startTimeDesc;

  @NonNull
  public final TextView startTimeText;

  @NonNull
  public final ImageView userLimitArrow;

  @NonNull
  public final TextView userLimitDesc;

  @NonNull
  public final TextView userLimitText;

  /**
   * Takes rootView, then the twenty-six views in field declaration order, and then
   * endTimeConstraint, startTimeConstraint and userLimitConstraint last. Many neighbouring
   * parameters share a type, such as allowTimeDesc and allowTimeText or dividerStartTime and
   * dividerUserLimit. A swap in the call in bind still compiles but silently binds fields to the
   * wrong views.
   */
  private LanteToFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout allowTimeConstraint,
      @NonNull ConstraintLayout authorityConstraint,
      @NonNull TextView allowTimePeriod, @NonNull ImageView allowTimeArrow,
      @NonNull TextView allowTimeDesc, @NonNull TextView allowTimeText,
      @NonNull ImageView authorityArrow, @NonNull TextView authorityDesc,
      @NonNull TextView authorityText, @NonNull ConstraintLayout shareConstraint,
      @NonNull View dividerAuthority, @NonNull View dividerStartTime,
      @NonNull View dividerUserLimit, @NonNull View dividerView,
      @NonNull ImageView endTimeArrow, @NonNull TextView endTimeDesc, @NonNull TextView endTimeText,
      @NonNull Button exitShareButton, @NonNull ImageView shareImage,
      @NonNull TextView shareNotJoinText, @NonNull ImageView startTimeArrow,
      @NonNull TextView startTimeDesc, @NonNull TextView startTimeText,
      @NonNull ImageView userLimitArrow, @NonNull TextView userLimitDesc,
      @NonNull TextView userLimitText, @NonNull ConstraintLayout endTimeConstraint, @NonNull ConstraintLayout startTimeConstraint,
                                      @NonNull ConstraintLayout userLimitConstraint) {
    this.rootView = rootView;
    this.allowTimeConstraint = allowTimeConstraint;
    this.authorityConstraint = authorityConstraint;
    this.allowTimePeriod = allowTimePeriod;
    this.allowTimeArrow = allowTimeArrow;
    this.allowTimeDesc = allowTimeDesc;
    this.allowTimeText = allowTimeText;
    this.authorityArrow = authorityArrow;
    this.authorityDesc = authorityDesc;
    this.authorityText = authorityText;
    this.shareConstraint = shareConstraint;
    this.dividerAuthority = dividerAuthority;
    this.dividerStartTime = dividerStartTime;
    this.dividerUserLimit = dividerUserLimit;
    this.dividerView = dividerView;
    this.endTimeArrow = endTimeArrow;
    this.endTimeDesc = endTimeDesc;
    this.endTimeText = endTimeText;
    this.exitShareButton = exitShareButton;
    this.shareImage = shareImage;
    this.shareNotJoinText = shareNotJoinText;
    this.startTimeArrow = startTimeArrow;
    this.startTimeDesc = startTimeDesc;
    this.startTimeText = startTimeText;
    this.userLimitArrow = userLimitArrow;
    this.userLimitDesc = userLimitDesc;
    this.userLimitText = userLimitText;
    // The last three assignments cover the final fields declared below the constructor. Every
    // final field must be assigned exactly once here, whatever its declaration position, or
    // compilation fails.
    this.endTimeConstraint = endTimeConstraint;
    this.startTimeConstraint = startTimeConstraint;
    this.userLimitConstraint = userLimitConstraint;
  }

  /**
   * These three row containers sit after the constructor in the source but are ordinary blank
   * finals set by it. In bind they are looked up third to fifth yet passed last.
   */
  @NonNull
  public final ConstraintLayout endTimeConstraint;
  @NonNull
  public final ConstraintLayout startTimeConstraint;
  @NonNull
  public final ConstraintLayout userLimitConstraint;

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LanteToFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // No one-argument overload exists, so callers always pass parent and the flag explicitly.
    // parent may be null only when attachToParent is false, since addView is then called on it.
    View root = inflater.inflate(R.layout.fragment_random_share, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LanteToFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first missing view.
    int id;
    missingId: {
      // All twenty-nine ids are checked in alphabetical order of their names: the five
      // fragment_random_share_ row containers first, then the random_ ids. The first id that
      // returns null ends the search, and no later id is looked up.
      id = R.id.fragment_random_share_allow_time_constraint;
      ConstraintLayout allowTimeConstraint = ViewBindings.findChildViewById(rootView, id);
      if (allowTimeConstraint == null) {
        break missingId;
      }

      id = R.id.fragment_random_share_authority_constraint;
      ConstraintLayout authorityConstraint = ViewBindings.findChildViewById(rootView, id);
      if (authorityConstraint == null) {
        break missingId;
      }

      // Worked case: if both this row container and random_share_end_time_tv are missing, this
      // check fails first because it comes earlier. The message names
      // fragment_random_share_end_time_constraint, and the text view's absence is not reported.
      id = R.id.fragment_random_share_end_time_constraint;
      ConstraintLayout endTimeConstraint = ViewBindings.findChildViewById(rootView, id);
      if (endTimeConstraint == null) {
        break missingId;
      }

      id = R.id.fragment_random_share_start_time_constraint;
      ConstraintLayout startTimeConstraint = ViewBindings.findChildViewById(rootView, id);
      if (startTimeConstraint == null) {
        break missingId;
      }

      id = R.id.fragment_random_share_user_limit_constraint;
      ConstraintLayout userLimitConstraint = ViewBindings.findChildViewById(rootView, id);
      if (userLimitConstraint == null) {
        break missingId;
      }

      // Reached only when all five row containers exist. From here on, lookups follow the
      // alphabetical order of the random_ ids, not the visual order of the rows.
      id = R.id.random_allow_time_period;
      TextView allowTimePeriod = ViewBindings.findChildViewById(rootView, id);
      if (allowTimePeriod == null) {
        break missingId;
      }

      id = R.id.random_share_allow_time_arrow;
      ImageView allowTimeArrow = ViewBindings.findChildViewById(rootView, id);
      if (allowTimeArrow == null) {
        break missingId;
      }

      id = R.id.random_share_allow_time_desc;
      TextView allowTimeDesc = ViewBindings.findChildViewById(rootView, id);
      if (allowTimeDesc == null) {
        break missingId;
      }

      id = R.id.random_share_allow_time_text;
      TextView allowTimeText = ViewBindings.findChildViewById(rootView, id);
      if (allowTimeText == null) {
        break missingId;
      }

      id = R.id.random_share_authority_arrow;
      ImageView authorityArrow = ViewBindings.findChildViewById(rootView, id);
      if (authorityArrow == null) {
        break missingId;
      }

      id = R.id.random_share_authority_desc;
      TextView authorityDesc = ViewBindings.findChildViewById(rootView, id);
      if (authorityDesc == null) {
        break missingId;
      }

      id = R.id.random_share_authority_text;
      TextView authorityText = ViewBindings.findChildViewById(rootView, id);
      if (authorityText == null) {
        break missingId;
      }

      id = R.id.random_share_constraint;
      ConstraintLayout shareConstraint = ViewBindings.findChildViewById(rootView, id);
      if (shareConstraint == null) {
        break missingId;
      }

      id = R.id.random_share_divider_authority;
      View dividerAuthority = ViewBindings.findChildViewById(rootView, id);
      if (dividerAuthority == null) {
        break missingId;
      }

      id = R.id.random_share_divider_start_time;
      View dividerStartTime = ViewBindings.findChildViewById(rootView, id);
      if (dividerStartTime == null) {
        break missingId;
      }

      id = R.id.random_share_divider_user_limit;
      View dividerUserLimit = ViewBindings.findChildViewById(rootView, id);
      if (dividerUserLimit == null) {
        break missingId;
      }

      id = R.id.random_share_divider_view;
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      id = R.id.random_share_end_time_arrow;
      ImageView endTimeArrow = ViewBindings.findChildViewById(rootView, id);
      if (endTimeArrow == null) {
        break missingId;
      }

      id = R.id.random_share_end_time_desc;
      TextView endTimeDesc = ViewBindings.findChildViewById(rootView, id);
      if (endTimeDesc == null) {
        break missingId;
      }

      id = R.id.random_share_end_time_tv;
      TextView endTimeText = ViewBindings.findChildViewById(rootView, id);
      if (endTimeText == null) {
        break missingId;
      }

      // Cast to Button at this assignment. The id may exist and still fail here with
      // ClassCastException instead of the NullPointerException below, if it names another view
      // class.
      id = R.id.random_share_exit_share_btn;
      Button exitShareButton = ViewBindings.findChildViewById(rootView, id);
      if (exitShareButton == null) {
        break missingId;
      }

      id = R.id.random_share_iv;
      ImageView shareImage = ViewBindings.findChildViewById(rootView, id);
      if (shareImage == null) {
        break missingId;
      }

      id = R.id.random_share_not_join;
      TextView shareNotJoinText = ViewBindings.findChildViewById(rootView, id);
      if (shareNotJoinText == null) {
        break missingId;
      }

      id = R.id.random_share_start_time_arrow;
      ImageView startTimeArrow = ViewBindings.findChildViewById(rootView, id);
      if (startTimeArrow == null) {
        break missingId;
      }

      id = R.id.random_share_start_time_desc;
      TextView startTimeDesc = ViewBindings.findChildViewById(rootView, id);
      if (startTimeDesc == null) {
        break missingId;
      }

      id = R.id.random_share_start_time_tv;
      TextView startTimeText = ViewBindings.findChildViewById(rootView, id);
      if (startTimeText == null) {
        break missingId;
      }

      id = R.id.random_share_user_limit_arrow;
      ImageView userLimitArrow = ViewBindings.findChildViewById(rootView, id);
      if (userLimitArrow == null) {
        break missingId;
      }

      id = R.id.random_share_user_limit_desc;
      TextView userLimitDesc = ViewBindings.findChildViewById(rootView, id);
      if (userLimitDesc == null) {
        break missingId;
      }

      id = R.id.random_share_user_limit_text;
      TextView userLimitText = ViewBindings.findChildViewById(rootView, id);
      if (userLimitText == null) {
        break missingId;
      }

      // The three row containers go last to match the constructor's trailing parameters, not their
      // lookup position. Any reordering of the constructor's parameter list must be mirrored in
      // this argument list.
      return new LanteToFragmentBinding((ConstraintLayout) rootView, allowTimeConstraint,
              authorityConstraint,
              allowTimePeriod, allowTimeArrow,
              allowTimeDesc, allowTimeText,
              authorityArrow, authorityDesc, authorityText, shareConstraint,
              dividerAuthority, dividerStartTime, dividerUserLimit, dividerView,
              endTimeArrow, endTimeDesc, endTimeText,
              exitShareButton, shareImage, shareNotJoinText,
              startTimeArrow, startTimeDesc, startTimeText,
              userLimitArrow, userLimitDesc, userLimitText, endTimeConstraint, startTimeConstraint, userLimitConstraint);
    }
    // getResourceName returns a package:type/entry string, so a missing random_share_iv yields a
    // message ending in id/random_share_iv. An id unknown to the resources would make this call
    // itself throw before the NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
