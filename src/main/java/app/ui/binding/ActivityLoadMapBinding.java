/*
 * Holds typed references to the load-map screen's views. inflate builds the view tree from the
 * layout and hands it to bind, which looks up each required child by id and either returns a
 * binding or throws, naming the first id not found. getRoot returns the view that inflate produced
 * or bind received.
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

import com.dorrinia.android.robohome.views.controls.CenterToolbar;

/**
 * Binding for the load-map screen: the title bar above the container that holds the pager and
 * the map detail.
 */
public final class ActivityLoadMapBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CenterToolbar toolbar;

  @NonNull
  public final FrameLayout fragmentContainerLoadMap;

  private ActivityLoadMapBinding(@NonNull ConstraintLayout rootView, @NonNull CenterToolbar toolbar,
      @NonNull FrameLayout fragmentContainerLoadMap) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.fragmentContainerLoadMap = fragmentContainerLoadMap;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoadMapBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and no attaching, the root gets no parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoadMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attach false so the inflater still builds layout params from it;
    // attaching, when asked, is done by addView afterwards.
    View root = inflater.inflate(R.layout.activity_load_map, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoadMapBinding bind(@NonNull View rootView) {
    // Breaking out of the block reports the id of the first missing view.
    int id;
    missingId: {
      id = R.id.toolbar_load_map;
      CenterToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.fragment_container_load_map;
      FrameLayout fragmentContainerLoadMap = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainerLoadMap == null) {
        break missingId;
      }

      // The cast requires the bound root to be a ConstraintLayout; any other view type throws
      // ClassCastException here.
      return new ActivityLoadMapBinding((ConstraintLayout) rootView, toolbar,
          fragmentContainerLoadMap);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
