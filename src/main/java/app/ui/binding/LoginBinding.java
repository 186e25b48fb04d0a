/*
 * Binds the login screen layout, whose ConstraintLayout root holds a single FrameLayout with id
 * login_root. The one-argument inflate delegates to the three-argument form with no parent. Both
 * end in bind, which throws naming login_root if that frame is absent.
 */
package app.ui.binding;

import ai.taldabex.android.vacuum.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

public final class LoginBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout loginRoot;

  private LoginBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout loginRoot) {
    this.rootView = rootView;
    this.loginRoot = loginRoot;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, attachToParent must stay false, and this overload guarantees that.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // false keeps inflate returning the layout root instead of parent.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginBinding bind(@NonNull View rootView) {
    // Breaking out of the block reports the id of the first missing view.
    int id;
    missingId: {
      id = R.id.login_root;
      // Only views below rootView are searched, not rootView itself.
      FrameLayout loginRoot = ViewBindings.findChildViewById(rootView, id);
      if (loginRoot == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a ConstraintLayout.
      return new LoginBinding((ConstraintLayout) rootView, loginRoot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
