/*
 * Binds the EditText, ImageView and CenterToolbar of the activity_nickname_app2 layout to final
 * fields. inflate builds the hierarchy detached, attaches it to the parent only when asked, and
 * passes it to bind. bind resolves the three children in order and returns an instance only when
 * all are found; otherwise it throws with the missing view's resource name.
 */
package app.ui.binding;

import ai.taldabex.android.vacuum.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.dorrinia.android.robohome.views.controls.CenterToolbar;

public final class NicknameBinding {
  private final ConstraintLayout rootView;

  public final EditText nicknameEdit;

  public final ImageView modifyIcon;

  public final CenterToolbar toolbar;

  private NicknameBinding(ConstraintLayout rootView, EditText nicknameEdit, ImageView modifyIcon,
      CenterToolbar toolbar) {
    this.rootView = rootView;
    this.nicknameEdit = nicknameEdit;
    this.modifyIcon = modifyIcon;
    this.toolbar = toolbar;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience form for a root with no container; the result is not attached to anything.
   */
  public static NicknameBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static NicknameBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_nickname_app2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static NicknameBinding bind(View rootView) {
    // Every child view is required; the first one missing is reported by its resource name.
    int id;
    // Checks run nickname_edit, then nickname_modify_iv, then nickname_toolbar; if only the
    // toolbar is missing, the first two lookups still run before the throw.
    missingId: {
      id = R.id.nickname_edit;
      EditText nicknameEdit = ViewBindings.findChildViewById(rootView, id);
      if (nicknameEdit == null) {
        break missingId;
      }

      id = R.id.nickname_modify_iv;
      ImageView modifyIcon = ViewBindings.findChildViewById(rootView, id);
      if (modifyIcon == null) {
        break missingId;
      }

      id = R.id.nickname_toolbar;
      CenterToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root.
      return new NicknameBinding((ConstraintLayout) rootView, nicknameEdit, modifyIcon, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as a NullPointerException whose message carries the full resource name of the view
    // that was not found.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
