/*
 * Binds the share-message fragment layout to an object that exposes its empty-state layout, image
 * and tip text, a RecyclerView and a SwipeRefreshLayout. inflate creates the tree, using the
 * parent only for layout params, attaches it when asked and calls bind. bind resolves five
 * children by id in order and throws for the first one missing.
 */
package app.ui.binding;

import ai.taldabex.android.vacuum.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBindings;

/**
 * Despite its name, this class is a view-binding holder and not a fragment: it only keeps view
 * references and has no lifecycle code.
 */
public final class ShareInvitationFragment {

  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout emptyLayout;

  @NonNull
  public final ImageView emptyImage;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final TextView emptyTipText;

  private ShareInvitationFragment(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout emptyLayout, @NonNull ImageView emptyImage,
      @NonNull RecyclerView recyclerView, @NonNull SwipeRefreshLayout swipeRefresh,
      @NonNull TextView emptyTipText) {
    this.rootView = rootView;
    this.emptyLayout = emptyLayout;
    this.emptyImage = emptyImage;
    this.recyclerView = recyclerView;
    this.swipeRefresh = swipeRefresh;
    this.emptyTipText = emptyTipText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShareInvitationFragment inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates the fragment_share_message layout; attachToRoot is false, so the returned view is
    // the new root, which bind expects.
    View root = inflater.inflate(R.layout.fragment_share_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShareInvitationFragment bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is set before every lookup so that, after a break, the error below names the view that
      // was not found, e.g. iv_no_share_message when only the empty layout was found.
      id = R.id.constraint_share_message_empty;
      ConstraintLayout emptyLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (emptyLayout == null) {
        break missingId;
      }

      id = R.id.iv_no_share_message;
      ImageView emptyImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (emptyImage == null) {
        break missingId;
      }

      id = R.id.recycler_view_share_message;
      RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.swipe_refresh_layout_share_message;
      SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.text_share_message_empty_tip;
      TextView emptyTipText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (emptyTipText == null) {
        break missingId;
      }

      // Reached only when all five lookups returned non-null; the root must also be a
      // ConstraintLayout, or this cast throws.
      return new ShareInvitationFragment((ConstraintLayout) rootView, emptyLayout, emptyImage,
          recyclerView, swipeRefresh, emptyTipText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
