/*
 * Holds typed references to a ConstraintLayout root, a fragment container, a close image and a
 * title text, found in one pass so callers avoid repeated lookups. inflate builds the layout and
 * hands its root to bind. bind checks the three ids in turn and throws, naming the first absent
 * one, before any holder is made.
 */
package app.ui.binding;

import ai.taldabex.android.vacuum.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBindings;

public final class AddNewDeviceBinding {
  private final ConstraintLayout rootView;

  public final FragmentContainerView fragmentContainer;

  public final ImageView imageClose;

  public final TextView textTitle;

  private AddNewDeviceBinding(ConstraintLayout rootView, FragmentContainerView fragmentContainer,
      ImageView imageClose, TextView textTitle) {
    this.rootView = rootView;
    this.fragmentContainer = fragmentContainer;
    this.imageClose = imageClose;
    this.textTitle = textTitle;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static AddNewDeviceBinding inflate(LayoutInflater inflater) {
    // Uses no parent, so the root stays detached and takes no layout params from a parent.
    return inflate(inflater, null, false);
  }

  public static AddNewDeviceBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_add_new_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AddNewDeviceBinding bind(View rootView) {
    // id keeps the last looked-up view id so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.fragment_container;
      FragmentContainerView fragmentContainer = (FragmentContainerView) ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.image_close;
      ImageView imageClose = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageClose == null) {
        break missingId;
      }

      id = R.id.text_title;
      TextView textTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      // Reached only when all three lookups succeeded. The cast throws ClassCastException if the
      // root is not a ConstraintLayout.
      return new AddNewDeviceBinding((ConstraintLayout) rootView, fragmentContainer, imageClose,
          textTitle);
    }
    // getResourceName turns the numeric id back into its full package:type/entry name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
