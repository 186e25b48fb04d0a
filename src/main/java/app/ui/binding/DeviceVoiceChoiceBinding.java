/*
 * Binds the fragment_device_voice_choice layout to eight typed views: a volume container, max and
 * mute images, a SeekBar, a RecyclerView, a no-voice text and two header texts. inflate builds the
 * layout and hands the root to bind. bind finds each view by id in a fixed order and builds the
 * binding only when all are present; otherwise it throws an exception naming the first one
 * missing.
 */
package app.ui.binding;

import ai.taldabex.android.vacuum.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

public final class DeviceVoiceChoiceBinding {
  /**
   * Root of the inflated layout; bind supplies it by casting the view it was given to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageVoiceMax;

  @NonNull
  public final ImageView imageVoiceMute;

  @NonNull
  public final ConstraintLayout layoutVoiceVolume;

  @NonNull
  public final RecyclerView recyclerVoice;

  @NonNull
  public final SeekBar seekBarVolume;

  @NonNull
  public final TextView textNoVoice;

  @NonNull
  public final TextView textVoiceLanguageHeader;

  @NonNull
  public final TextView textVoiceVolumeHeader;

  /**
   * Only bind calls this, after checking all eight views, so every public field is non-null for
   * the life of the binding.
   */
  private DeviceVoiceChoiceBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageVoiceMax, @NonNull ImageView imageVoiceMute,
      @NonNull ConstraintLayout layoutVoiceVolume, @NonNull RecyclerView recyclerVoice,
      @NonNull SeekBar seekBarVolume, @NonNull TextView textNoVoice,
      @NonNull TextView textVoiceLanguageHeader, @NonNull TextView textVoiceVolumeHeader) {
    this.rootView = rootView;
    this.imageVoiceMax = imageVoiceMax;
    this.imageVoiceMute = imageVoiceMute;
    this.layoutVoiceVolume = layoutVoiceVolume;
    this.recyclerVoice = recyclerVoice;
    this.seekBarVolume = seekBarVolume;
    this.textNoVoice = textNoVoice;
    this.textVoiceLanguageHeader = textVoiceLanguageHeader;
    this.textVoiceVolumeHeader = textVoiceVolumeHeader;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeviceVoiceChoiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate is told not to attach so that it returns the layout root rather than parent, while
    // parent still supplies layout parameters.
    View root = inflater.inflate(R.layout.fragment_device_voice_choice, parent, false);
    // Attaching after inflation keeps the view handed to bind the layout root in both cases.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeviceVoiceChoiceBinding bind(@NonNull View rootView) {
    // The id being looked up is kept so a missing view can be named in the exception.
    int id;
    // Lookups run in field order and the first null one breaks out of the block with id still
    // holding its id; nothing after a failed lookup is searched.
    missingId: {
      id = R.id.image_voice_max;
      ImageView imageVoiceMax = ViewBindings.findChildViewById(rootView, id);
      if (imageVoiceMax == null) {
        break missingId;
      }

      id = R.id.image_voice_mute;
      ImageView imageVoiceMute = ViewBindings.findChildViewById(rootView, id);
      if (imageVoiceMute == null) {
        break missingId;
      }

      id = R.id.layout_voice_volume;
      ConstraintLayout layoutVoiceVolume = ViewBindings.findChildViewById(rootView, id);
      if (layoutVoiceVolume == null) {
        break missingId;
      }

      id = R.id.recycler_voice;
      RecyclerView recyclerVoice = ViewBindings.findChildViewById(rootView, id);
      if (recyclerVoice == null) {
        break missingId;
      }

      id = R.id.seek_bar_volume;
      // The found view is cast to SeekBar by this assignment, so a different view class with this
      // id throws ClassCastException rather than reaching the missing-view path.
      SeekBar seekBarVolume = ViewBindings.findChildViewById(rootView, id);
      if (seekBarVolume == null) {
        break missingId;
      }

      id = R.id.text_no_voice;
      TextView textNoVoice = ViewBindings.findChildViewById(rootView, id);
      if (textNoVoice == null) {
        break missingId;
      }

      id = R.id.text_voice_language_header;
      TextView textVoiceLanguageHeader = ViewBindings.findChildViewById(rootView, id);
      if (textVoiceLanguageHeader == null) {
        break missingId;
      }

      id = R.id.text_voice_volume_header;
      TextView textVoiceVolumeHeader = ViewBindings.findChildViewById(rootView, id);
      if (textVoiceVolumeHeader == null) {
        break missingId;
      }

      // Casts the root to ConstraintLayout; a root of any other class throws ClassCastException
      // here.
      return new DeviceVoiceChoiceBinding((ConstraintLayout) rootView, imageVoiceMax, imageVoiceMute,
          layoutVoiceVolume, recyclerVoice, seekBarVolume, textNoVoice, textVoiceLanguageHeader,
          textVoiceVolumeHeader);
    }
    // For example, with every view but text_voice_volume_header present, id holds
    // R.id.text_voice_volume_header here and that view's full resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
