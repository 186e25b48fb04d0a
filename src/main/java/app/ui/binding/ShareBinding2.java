/*
 * Wraps activity_share and its four named child views: a ShareWidget, a map ImageView, a TextView
 * and a CenterToolbar. inflate builds the tree from the layout and passes the root to bind, which
 * checks each child in declaration order and builds the binding only when all four exist. Callers
 * then use the public fields, while the root is reachable only through getRoot.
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

import com.dorrinia.android.robohome.views.controls.CenterToolbar;
import com.dorrinia.android.robohome.views.share.ShareWidget;
import androidx.viewbinding.ViewBindings;

public final class ShareBinding2 {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ShareWidget constraintShare;

  @NonNull
  public final ImageView mapIv;

  @NonNull
  public final TextView randomWord;

  @NonNull
  public final CenterToolbar toolbar;

  private ShareBinding2(@NonNull ConstraintLayout rootView, @NonNull ShareWidget constraintShare,
      @NonNull ImageView mapIv, @NonNull TextView randomWord, @NonNull CenterToolbar toolbar) {
    this.rootView = rootView;
    this.constraintShare = constraintShare;
    this.mapIv = mapIv;
    this.randomWord = randomWord;
    this.toolbar = toolbar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShareBinding2 inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShareBinding2 inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // parent is handed to the inflater only for layout parameters; attaching happens next, and
    // only when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_share, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShareBinding2 bind(@NonNull View rootView) {
    int id;
    // Lookups run constraint_share, map_iv, random_word, then toolbar; the first null breaks out
    // with id still naming that view, so a missing random_word skips the toolbar lookup entirely.
    missingId: {
      id = R.id.constraint_share;
      ShareWidget constraintShare = (ShareWidget) ViewBindings.findChildViewById(rootView, id);
      if (constraintShare == null) {
        break missingId;
      }

      id = R.id.map_iv;
      ImageView mapIv = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (mapIv == null) {
        break missingId;
      }

      id = R.id.random_word;
      TextView randomWord = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (randomWord == null) {
        break missingId;
      }

      id = R.id.toolbar;
      CenterToolbar toolbar = (CenterToolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Each cast above, and this cast of the root, throws ClassCastException if the layout gives
      // those IDs views of another type.
      return new ShareBinding2((ConstraintLayout) rootView, constraintShare, mapIv, randomWord,
          toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
