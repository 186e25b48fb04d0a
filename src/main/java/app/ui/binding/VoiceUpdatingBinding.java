/*
 * Binds the fragment_voice_updating layout to its ProgressBar and TextView. inflate builds the
 * layout and passes the root to bind, which finds progress_voice and then text_voice_changing and
 * constructs the binding only when both exist; getRoot returns the ConstraintLayout root.
 */
package app.ui.binding;

import ai.taldabex.android.vacuum.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

public final class VoiceUpdatingBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar progressVoice;

  @NonNull
  public final TextView textVoiceChanging;

  private VoiceUpdatingBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar progressVoice, @NonNull TextView textVoiceChanging) {
    this.rootView = rootView;
    this.progressVoice = progressVoice;
    this.textVoiceChanging = textVoiceChanging;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VoiceUpdatingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attaching here keeps the return value the layout root; attaching is done by addView when
    // asked.
    View root = inflater.inflate(R.layout.fragment_voice_updating, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VoiceUpdatingBinding bind(@NonNull View rootView) {
    // The id being looked up is kept so a missing view can be named in the exception.
    int id;
    // progress_voice is checked first, so if both views are absent the exception names
    // progress_voice.
    missingId: {
      id = R.id.progress_voice;
      ProgressBar progressVoice = ViewBindings.findChildViewById(rootView, id);
      if (progressVoice == null) {
        break missingId;
      }

      id = R.id.text_voice_changing;
      TextView textVoiceChanging = ViewBindings.findChildViewById(rootView, id);
      if (textVoiceChanging == null) {
        break missingId;
      }

      // rootView must be a ConstraintLayout or this cast throws ClassCastException.
      return new VoiceUpdatingBinding((ConstraintLayout) rootView, progressVoice, textVoiceChanging);
    }
    // Converts the missing view's id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
