/*
 * Wraps the inflated account screen and hands out its toolbar, list and fragment container as
 * typed fields. Both inflate overloads expand R.layout.activity_account and pass the result to
 * bind. bind looks up all three children by ID and builds the object only when each one is
 * present. Otherwise it throws a NullPointerException that names the missing ID.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.dorrinia.android.robohome.views.controls.CenterToolbar;

/**
 * Objects come only from bind through the private constructor, so every public field is non-null
 * once an instance exists.
 */
public final class AccountBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CenterToolbar toolbar;

  @NonNull
  public final RecyclerView recycleView;

  @NonNull
  public final FrameLayout layoutFragmentContainer;

  private AccountBinding(@NonNull ConstraintLayout rootView, @NonNull CenterToolbar toolbar,
      @NonNull RecyclerView recycleView, @NonNull FrameLayout layoutFragmentContainer) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.recycleView = recycleView;
    this.layoutFragmentContainer = layoutFragmentContainer;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AccountBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has nothing to build layout params from, so the root's layout_
    // attributes are not applied and the view stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the call returns the layout's own root rather than the parent,
    // which bind needs; parent still supplies layout params, and attachToParent true with a null
    // parent fails at addView.
    View root = inflater.inflate(R.layout.activity_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccountBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the ID of the first missing one is reported.
    int id;
    missingId: {
      id = R.id.account_navToolbar;
      // The generic lookup casts to CenterToolbar, so a child of another class under
      // R.id.account_navToolbar throws ClassCastException here rather than returning null.
      CenterToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.account_recycleView;
      RecyclerView recycleView = ViewBindings.findChildViewById(rootView, id);
      if (recycleView == null) {
        break missingId;
      }

      id = R.id.layout_fragment_container;
      FrameLayout layoutFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (layoutFragmentContainer == null) {
        break missingId;
      }

      return new AccountBinding((ConstraintLayout) rootView, toolbar, recycleView,
          layoutFragmentContainer);
    }
    // Reached only through a break: if the toolbar is found but the list is not, id still holds
    // R.id.account_recycleView, so that name is reported and layout_fragment_container is never
    // searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
