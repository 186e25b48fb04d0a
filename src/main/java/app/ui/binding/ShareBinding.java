/*
 * Binds the widget_share layout to final fields: five ConstraintLayouts, four ImageViews and one
 * TextView. inflate creates the layout detached, adds it to the parent only if asked, and hands it
 * to bind. bind looks up the ten children in a fixed order and builds the object only when all are
 * present; otherwise it throws with the first missing ID.
 */
package app.ui.binding;

import ai.taldabex.android.vacuum.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

public final class ShareBinding {
  /**
   * Set by the constructor from the view given to bind, which must be a ConstraintLayout.
   */
  private final ConstraintLayout rootView;

  public final ConstraintLayout googleShareLayout;

  public final ImageView googleShareIcon;

  public final ConstraintLayout momentLayout;

  public final ConstraintLayout sinaLayout;

  public final ConstraintLayout wechatLayout;

  public final ImageView wechatIcon;

  public final ImageView wechatMomentIcon;

  public final TextView wechatMomentText;

  public final ImageView weiboIcon;

  public final ConstraintLayout zhShareLayout;

  /**
   * Parameters follow the lookup order in bind. Five are ConstraintLayout and four are ImageView,
   * so two neighbours of the same type can be swapped in a call without a compile error.
   */
  private ShareBinding(ConstraintLayout rootView, ConstraintLayout googleShareLayout,
      ImageView googleShareIcon, ConstraintLayout momentLayout, ConstraintLayout sinaLayout,
      ConstraintLayout wechatLayout, ImageView wechatIcon, ImageView wechatMomentIcon,
      TextView wechatMomentText, ImageView weiboIcon, ConstraintLayout zhShareLayout) {
    this.rootView = rootView;
    this.googleShareLayout = googleShareLayout;
    this.googleShareIcon = googleShareIcon;
    this.momentLayout = momentLayout;
    this.sinaLayout = sinaLayout;
    this.wechatLayout = wechatLayout;
    this.wechatIcon = wechatIcon;
    this.wechatMomentIcon = wechatMomentIcon;
    this.wechatMomentText = wechatMomentText;
    this.weiboIcon = weiboIcon;
    this.zhShareLayout = zhShareLayout;
  }

  public static ShareBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflated with attachToRoot false; the parent only supplies layout params unless
    // attachToParent asks for addView, which requires a non-null parent.
    View root = inflater.inflate(R.layout.widget_share, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ShareBinding bind(View rootView) {
    // Every child view is required; the first one missing is reported by its resource name.
    int id;
    missingId: {
      // Lookups run in ID-name order from google_share_constraint to zh_share_constraint. A layout
      // missing both wechat_iv and zh_share_constraint reports wechat_iv, because the first null
      // ends the search.
      id = R.id.google_share_constraint;
      ConstraintLayout googleShareLayout = ViewBindings.findChildViewById(rootView, id);
      if (googleShareLayout == null) {
        break missingId;
      }

      id = R.id.google_share_iv;
      ImageView googleShareIcon = ViewBindings.findChildViewById(rootView, id);
      if (googleShareIcon == null) {
        break missingId;
      }

      id = R.id.moment_constraint;
      ConstraintLayout momentLayout = ViewBindings.findChildViewById(rootView, id);
      if (momentLayout == null) {
        break missingId;
      }

      id = R.id.sina_constraint;
      ConstraintLayout sinaLayout = ViewBindings.findChildViewById(rootView, id);
      if (sinaLayout == null) {
        break missingId;
      }

      id = R.id.wechat_constraint;
      ConstraintLayout wechatLayout = ViewBindings.findChildViewById(rootView, id);
      if (wechatLayout == null) {
        break missingId;
      }

      id = R.id.wechat_iv;
      ImageView wechatIcon = ViewBindings.findChildViewById(rootView, id);
      if (wechatIcon == null) {
        break missingId;
      }

      id = R.id.wechat_moment_iv;
      ImageView wechatMomentIcon = ViewBindings.findChildViewById(rootView, id);
      if (wechatMomentIcon == null) {
        break missingId;
      }

      id = R.id.wechat_moment_tv;
      TextView wechatMomentText = ViewBindings.findChildViewById(rootView, id);
      if (wechatMomentText == null) {
        break missingId;
      }

      id = R.id.weibo_iv;
      ImageView weiboIcon = ViewBindings.findChildViewById(rootView, id);
      if (weiboIcon == null) {
        break missingId;
      }

      id = R.id.zh_share_constraint;
      ConstraintLayout zhShareLayout = ViewBindings.findChildViewById(rootView, id);
      if (zhShareLayout == null) {
        break missingId;
      }

      // Reached only when all ten lookups returned non-null; the cast needs a ConstraintLayout
      // root.
      return new ShareBinding((ConstraintLayout) rootView, googleShareLayout, googleShareIcon,
          momentLayout, sinaLayout, wechatLayout, wechatIcon, wechatMomentIcon, wechatMomentText,
          weiboIcon, zhShareLayout);
    }
    // The resolved name is appended to a fixed prefix, so the message carries the full resource
    // name of the single missing view that stopped the lookups.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
