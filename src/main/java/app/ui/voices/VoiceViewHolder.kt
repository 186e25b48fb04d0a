/*
 * Caches the voice name text, the use button and the in-use label of one list row, looked up once
 * when the holder is created so binding skips findViewById.
 */
package app.ui.voices

import ai.taldabex.android.vacuum.R
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class VoiceViewHolder(view: ViewGroup) : RecyclerView.ViewHolder(view) {
    val voiceNameView: TextView
    val useButton: Button
    val inUseView: TextView

    init {
        voiceNameView = view.findViewById(R.id.text_voice_name)
        useButton = view.findViewById(R.id.button_use)
        inUseView = view.findViewById(R.id.text_in_use)
    }
}
