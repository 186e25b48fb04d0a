/*
 * Wraps activity_device_setting with its settings RecyclerView and CenterToolbar. Both inflate
 * overloads end in bind, which finds the two views in order and throws if either is absent, so a
 * built binding always holds both.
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

public final class DeviceSettingBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView recyclerSettings;

  @NonNull
  public final CenterToolbar toolbar;

  private DeviceSettingBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView recyclerSettings, @NonNull CenterToolbar toolbar) {
    this.rootView = rootView;
    this.recyclerSettings = recyclerSettings;
    this.toolbar = toolbar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeviceSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeviceSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches on its own; addView below does it only when asked, and that path
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_device_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeviceSettingBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.recycler_settings;
      RecyclerView recyclerSettings = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerSettings == null) {
        break missingId;
      }

      // toolbar is looked up only after recycler_settings was found, so when both are absent the
      // error names recycler_settings.
      id = R.id.toolbar;
      CenterToolbar toolbar = (CenterToolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new DeviceSettingBinding((ConstraintLayout) rootView, recyclerSettings, toolbar);
    }
    // getResourceName turns the numeric ID into its full resource name for the message; the method
    // ends in NullPointerException rather than returning a partial binding.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
