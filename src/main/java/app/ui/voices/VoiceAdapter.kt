/*
 * Shows a list of voices, with each name in the app's current language, and marks the selected
 * voice. Taps on a row's use button are reported by voice id. setVoices replaces the backing list
 * and redraws it, and onBindViewHolder compares each row with selectedVoiceId to choose between
 * the use button and the in-use marker. A click looks up the tapped row when it happens and passes
 * its voiceId to the weakly held NameCallback, so the tap is dropped once that callback has been
 * collected.
 */
package app.ui.voices

import ai.taldabex.android.vacuum.R
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.robot.LocaleManager
import com.dorrinia.android.common_models.moshi.VoiceMoshi
import com.dorrinia.android.robohome.BaseApplication
import java.lang.ref.WeakReference

class VoiceAdapter (clickListener: WeakReference<NameCallback>) : RecyclerView.Adapter<VoiceViewHolder>() {
    private val listener = clickListener
    /**
     * Only setVoices changes this list, so bound positions index straight into it.
     */
    private var voices = ArrayList<VoiceMoshi>()
    private var selectedVoiceId: String? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VoiceViewHolder {
        val binding = LayoutInflater.from(parent.context)
            .inflate(R.layout.view_device_voice, parent, false) as ViewGroup
        val holder = VoiceViewHolder(binding)
        // The listener is attached once per holder, not on every bind, so it must look up the
        // row's position at click time rather than capture the voice that was bound.
        holder.useButton.setOnClickListener {
            onItemClick(holder, this, it)
        }
        return holder
    }

    override fun onBindViewHolder(holder: VoiceViewHolder, position: Int) {
        if (position >= voices.size)
            return
        val voice = voices[position]
        // Name lookup example: with German active and germanVoiceName null, the chain falls back
        // to englishVoiceName and then to voiceName. The when is an expression with no else, so
        // every Language value needs its own branch.
        holder.voiceNameView.text = (when (
            LocaleManager.getInstance(BaseApplication.getInstance()).getLanguage()) {
            LocaleManager.Language.CHINESE -> voice.properties?.chineseVoiceName
            LocaleManager.Language.CZECH -> voice.properties?.czechVoiceName
            LocaleManager.Language.ENGLISH -> voice.properties?.englishVoiceName
            LocaleManager.Language.FRENCH -> voice.properties?.frenchVoiceName
            LocaleManager.Language.GERMAN -> voice.properties?.germanVoiceName
            LocaleManager.Language.ITALIAN -> voice.properties?.italianVoiceName
            LocaleManager.Language.JAPANESE -> voice.properties?.japaneseVoiceName
            LocaleManager.Language.KOREAN -> voice.properties?.koreanVoiceName
            LocaleManager.Language.POLISH -> voice.properties?.polishVoiceName
            LocaleManager.Language.SPANISH -> voice.properties?.spanishVoiceName
            LocaleManager.Language.GREEK -> voice.properties?.greekVoiceName
            LocaleManager.Language.CROATIAN -> voice.properties?.croatianVoiceName
            LocaleManager.Language.HUNGARIAN -> voice.properties?.hungarianVoiceName
            LocaleManager.Language.ROMANIAN -> voice.properties?.romanianVoiceName
            LocaleManager.Language.SLOVAK -> voice.properties?.slovakVoiceName
            LocaleManager.Language.SLOVENIAN -> voice.properties?.slovenianVoiceName
            LocaleManager.Language.THAI -> voice.properties?.thaiVoiceName
        }
                ?: voice.properties?.englishVoiceName ?: voice.voiceName).toString()

        val inUse = selectedVoiceId == voice.voiceId
        // INVISIBLE rather than GONE keeps the space of both views reserved, so a row keeps its
        // layout whichever state it shows.
        holder.useButton.visibility = if (inUse) View.INVISIBLE else View.VISIBLE
        holder.inUseView.visibility = if (inUse) View.VISIBLE else View.INVISIBLE
    }

    fun setVoices(newVoices: List<VoiceMoshi>) {
        voices.clear()
        voices.addAll(newVoices)
        notifyDataSetChanged()
    }

    /**
     * This only stores the id; rows pick it up the next time they are bound, for example after
     * setVoices.
     */
    fun setSelectedVoiceId(selectedVoiceId: String?) {
        this.selectedVoiceId = selectedVoiceId
    }

    override fun getItemCount(): Int {
        return voices.size
    }

    private fun onItemClick(holder: VoiceViewHolder, adapter: VoiceAdapter, view: View) {
        val position = holder.bindingAdapterPosition
        // NO_POSITION occurs when the holder is not bound to an adapter position, such as while a
        // data change is pending. The size check covers a list that was replaced after the layout.
        if (position == RecyclerView.NO_POSITION || position >= adapter.voices.size)
            return
        val voice = adapter.voices[position]
        val listener = adapter.listener.get()
        listener?.onName(voice.voiceId)
    }
}
