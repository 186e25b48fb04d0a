/*
 * Gathers two buttons, a WebView and a LinearLayout from an inflated layout whose root is cast to
 * ConstraintLayout, and exposes the four as final fields. inflate creates the layout and routes
 * its root through bind. bind is the only path to the private constructor; it checks the ids in
 * order and throws on the first one not found beneath the root.
 */
package app.ui.binding;

import ai.taldabex.android.vacuum.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

public final class GuideWidgetBinding {

  public static GuideWidgetBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.btn_guide_ok;
      Button guideOkButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (guideOkButton == null) {
        break missingId;
      }

      id = R.id.btn_guide_start;
      Button guideStartButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (guideStartButton == null) {
        break missingId;
      }

      // For example, if both buttons are found but guide_guide_webview is not, the break leaves id
      // at this value and the message carries its resource name.
      id = R.id.guide_guide_webview;
      WebView guideWebView = (WebView) ViewBindings.findChildViewById(rootView, id);
      if (guideWebView == null) {
        break missingId;
      }

      id = R.id.guide_linear;
      LinearLayout guideLinearLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (guideLinearLayout == null) {
        break missingId;
      }

      // Reached only after all four checks passed. The root cast throws ClassCastException if the
      // top view is not a ConstraintLayout.
      return new GuideWidgetBinding((ConstraintLayout) rootView, guideOkButton, guideStartButton,
          guideWebView, guideLinearLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static GuideWidgetBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false even when a parent is given, so the parent only shapes
    // layout params. Attaching happens below when attachToParent is set, and then parent must be
    // non-null.
    View root = inflater.inflate(R.layout.widget_guide, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public final Button guideOkButton;

  public final Button guideStartButton;

  public final WebView guideWebView;

  private final ConstraintLayout rootView;

  public final LinearLayout guideLinearLayout;

  private GuideWidgetBinding(ConstraintLayout rootView, Button guideOkButton,
      Button guideStartButton, WebView guideWebView,
      LinearLayout guideLinearLayout) {
    this.rootView = rootView;
    this.guideOkButton = guideOkButton;
    this.guideStartButton = guideStartButton;
    this.guideWebView = guideWebView;
    this.guideLinearLayout = guideLinearLayout;
  }
}
