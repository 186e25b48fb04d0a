/*
 * Collects the six status icons of a device-status widget layout (dnd, lock, smart booster, smart
 * partition, sweep direction and wind speed) into one holder. inflate creates the layout and calls
 * bind, which resolves each icon by id in a fixed order and constructs the holder only once all
 * six are found. A missing icon aborts with a NullPointerException naming its resource id. The
 * icons are public final fields, and the root is kept in a private field set by the constructor.
 */
package app.ui.binding;

import ai.taldabex.android.vacuum.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

public final class DeviceStatusBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView dndIcon;

  @NonNull
  public final ImageView lockIcon;

  @NonNull
  public final ImageView smartBoosterIcon;

  @NonNull
  public final ImageView smartPartitionIcon;

  @NonNull
  public final ImageView sweepDirectionIcon;

  @NonNull
  public final ImageView windSpeedIcon;

  /**
   * Private; instances come only from bind, which guarantees that every argument is non-null.
   */
  private DeviceStatusBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView dndIcon,
      @NonNull ImageView lockIcon, @NonNull ImageView smartBoosterIcon,
      @NonNull ImageView smartPartitionIcon, @NonNull ImageView sweepDirectionIcon,
      @NonNull ImageView windSpeedIcon) {
    this.rootView = rootView;
    this.dndIcon = dndIcon;
    this.lockIcon = lockIcon;
    this.smartBoosterIcon = smartBoosterIcon;
    this.smartPartitionIcon = smartPartitionIcon;
    this.sweepDirectionIcon = sweepDirectionIcon;
    this.windSpeedIcon = windSpeedIcon;
  }

  @NonNull
  public static DeviceStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the returned view is the widget's own root, which bind
    // expects; parent only lends layout params.
    View root = inflater.inflate(R.layout.widget_device_status_app2, parent, false);
    // Attaching requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeviceStatusBinding bind(@NonNull View rootView) {
    // Breaking out of the block reports the id of the first missing view.
    int id;
    missingId: {
      // Lookups run in the order below, and that order decides which id the error names when
      // several are missing. For example, with both device_lock_iv and device_wind_speed_iv
      // absent, only device_lock_iv is reported.
      id = R.id.device_dnd_iv;
      ImageView dndIcon = ViewBindings.findChildViewById(rootView, id);
      if (dndIcon == null) {
        break missingId;
      }

      id = R.id.device_lock_iv;
      ImageView lockIcon = ViewBindings.findChildViewById(rootView, id);
      if (lockIcon == null) {
        break missingId;
      }

      id = R.id.device_smart_booster_iv;
      ImageView smartBoosterIcon = ViewBindings.findChildViewById(rootView, id);
      if (smartBoosterIcon == null) {
        break missingId;
      }

      id = R.id.device_smart_partition_iv;
      ImageView smartPartitionIcon = ViewBindings.findChildViewById(rootView, id);
      if (smartPartitionIcon == null) {
        break missingId;
      }

      id = R.id.device_sweep_direction_iv;
      ImageView sweepDirectionIcon = ViewBindings.findChildViewById(rootView, id);
      if (sweepDirectionIcon == null) {
        break missingId;
      }

      id = R.id.device_wind_speed_iv;
      ImageView windSpeedIcon = ViewBindings.findChildViewById(rootView, id);
      if (windSpeedIcon == null) {
        break missingId;
      }

      // The cast requires the widget root to be a ConstraintLayout; otherwise ClassCastException
      // is thrown after all six icons were found.
      return new DeviceStatusBinding((ConstraintLayout) rootView, dndIcon, lockIcon,
          smartBoosterIcon, smartPartitionIcon, sweepDirectionIcon, windSpeedIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
