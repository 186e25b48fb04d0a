/*
 * Holds one language row: it shows the language's name in its own locale and in the list's
 * description locale, reports taps with the bound language, and shows its icon only when that
 * language is the selected one.
 */
package com.dorrinia.android.robohome.views.account.language

import ai.taldabex.android.vacuum.R
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.robot.LocaleManager

internal class LanguageViewHolder(private val view: View, private val listener: LanguageClickListener) :
    RecyclerView.ViewHolder(view) {

    /**
     * Null until bind runs, so a tap before then is dropped and updateSelection hides the icon.
     */
    private var boundLanguage: LocaleManager.Language? = null

    private val nameText: TextView = itemView.findViewById(R.id.text_language_name)
    private val descText: TextView = itemView.findViewById(R.id.text_language_desc)
    private val selectedIcon: ImageView = itemView.findViewById(R.id.iv_language_item)


    init {

        itemView.setOnClickListener(this::onItemClicked)
        selectedIcon.visibility = View.INVISIBLE


    }

    private fun onItemClicked(view: View) {
        boundLanguage?.let {
            listener.onLanguageSelected(it)
        }
    }

    fun bind(lang: LocaleManager.Language, current: LocaleManager.Language) {
        boundLanguage = lang
        // For a German row described in English, the name reads 'Deutsch' and the description
        // 'German', each with its first letter upper-cased under its own locale.
        val displayName = lang.locale.getDisplayLanguage(lang.locale)
        nameText.text = displayName.capitalize(lang.locale)
        val displayDesc = lang.locale.getDisplayLanguage(current.locale)
        descText.text = displayDesc.capitalize(current.locale)

    }

    fun updateSelection(lang: LocaleManager.Language) {
        boundLanguage?.let {
            selectedIcon.visibility =
                if (it == lang) View.VISIBLE else View.INVISIBLE
        } ?: run {
            selectedIcon.visibility = View.INVISIBLE
        }
    }

}
