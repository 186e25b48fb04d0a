/*
 * Binds the language-setting screen layout to an object that holds its root, a RecyclerView and a
 * toolbar. inflate builds the tree, and bind finds both children by id and throws if either is
 * absent.
 */
package app.ui.binding;

import ai.taldabex.android.vacuum.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrinia.android.robohome.views.controls.CenterToolbar;
import androidx.viewbinding.ViewBindings;

public final class ActivitySetLanguageBinding {

  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView languageRecyclerView;

  @NonNull
  public final CenterToolbar toolbar;

  private ActivitySetLanguageBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView languageRecyclerView, @NonNull CenterToolbar toolbar) {
    this.rootView = rootView;
    this.languageRecyclerView = languageRecyclerView;
    this.toolbar = toolbar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySetLanguageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySetLanguageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_set_language, parent, false);
    // With attachToParent true, the parent must be non-null, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySetLanguageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The list is looked up first, so if both views are absent the error names
      // language_recycler_view.
      id = R.id.language_recycler_view;
      RecyclerView languageRecyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (languageRecyclerView == null) {
        break missingId;
      }

      // The toolbar field is filled from the id tool_bar_language rather than from an id named
      // toolbar, so renaming that id in the layout means changing this line.
      id = R.id.tool_bar_language;
      CenterToolbar toolbar = (CenterToolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivitySetLanguageBinding((ConstraintLayout) rootView, languageRecyclerView,
          toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
