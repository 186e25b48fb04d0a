/*
 * Binds each language of a fixed list to a row and tracks which row carries the selection mark;
 * rows report taps through the listener, and setSelectedLanguage moves the mark.
 */
package com.dorrinia.android.robohome.views.account.language

import ai.taldabex.android.vacuum.R
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.robot.LocaleManager

internal class LanguageAdapter(
    private val data: ArrayList<LocaleManager.Language>,
    private val currentLang: LocaleManager.Language,
    private val languageItemClick: LanguageClickListener
) :
    RecyclerView.Adapter<LanguageViewHolder>() {
    /**
     * Starts at currentLang; currentLang itself never changes and only sets the language that
     * descriptions are written in.
     */
    private var selectedLanguage: LocaleManager.Language = currentLang

    override fun onBindViewHolder(holder: LanguageViewHolder, position: Int) {
        val language = data[position]
        holder.bind(language,currentLang)
        holder.updateSelection(selectedLanguage)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LanguageViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.activity_set_language_recycler_view_item, parent, false)
        return LanguageViewHolder(view, languageItemClick)
    }

    fun setSelectedLanguage(lang: LocaleManager.Language) {
        this.selectedLanguage = lang
        // Rebinds every row so the previously marked one clears as well.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return data.size
    }
}
