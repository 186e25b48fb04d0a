/*
 * Lets the user pick an app language from a vertical, divider-separated list and apply it with a
 * restart. The LanguageSettings view model supplies the list and holds the chosen language. A row
 * tap writes the choice into the view model and moves the adapter's check mark, and the toolbar's
 * right text saves the choice and asks to restart. The row index of the language the list was
 * built with survives recreation through the saved-state bundle.
 */
package com.dorrinia.android.robohome.views.account.language

import ai.taldabex.android.vacuum.R
import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.activity.BaseActivity
import app.language.LanguageSettings
import app.robot.LocaleManager
import app.ui.AppHelper
import app.ui.binding.ActivitySetLanguageBinding
import app.ui.widget.TitleBarAction
import app.ui.widget.TitleBarListener
import com.dorrinia.android.robohome.views.controls.CenterToolbar

class LanguageActivity : BaseActivity(), TitleBarListener {
    private lateinit var toolBar: CenterToolbar
    private lateinit var recyclerView: RecyclerView
    private lateinit var languageViewModel: LanguageSettings
    private lateinit var languageAdapter: LanguageAdapter
    /**
     * Index within the view model's languages of the language the adapter was built with; only
     * onCreate sets it, and it is -1 when that language is not in the list.
     */
    private var descriptionLanguageIndex = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivitySetLanguageBinding.inflate(layoutInflater)
        setContentView(binding.root)
        toolBar = binding.toolbar
        recyclerView = binding.languageRecyclerView
        toolBar.setDelegate(this)

        languageViewModel = ViewModelProvider(this).get(LanguageSettings::class.java)

        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = RecyclerView.VERTICAL
        recyclerView.layoutManager = layoutManager
        recyclerView.addItemDecoration(
            DividerItemDecoration(
                this,
                DividerItemDecoration.VERTICAL
            )
        )
        val languages = languageViewModel.languages
        // A saved index of 2 picks languages[2]; no bundle, or a saved -1, fails the takeIf and
        // falls back to the view model's current language.
        val language = savedInstanceState?.getInt("description_language", -1)
            ?.takeIf { it >= 0 }?.let { languages[it] } ?: languageViewModel.language
        descriptionLanguageIndex = languages.indexOf(language)
        // The adapter keeps this language fixed as the one its rows describe other languages in,
        // while the listener only moves the selection mark.
        languageAdapter = LanguageAdapter(languages, language, object : LanguageClickListener {
            @SuppressLint("SyntheticAccessor")
            override fun onLanguageSelected(lang: LocaleManager.Language) {
                languageViewModel.language = lang
                languageAdapter.setSelectedLanguage(lang)
            }

        })
        recyclerView.adapter = languageAdapter
        toolBar.setRightButtonText(R.string.fragment_reset_pwd_done)
    }

    private fun confirmLanguageRestart(dialogInterface: DialogInterface, id: Int) {
        languageViewModel.restartApp()
        finish()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("description_language", descriptionLanguageIndex)
    }

    override fun onDestroy() {
        super.onDestroy()
        languageViewModel.release()
    }

    override fun onStart() {
        super.onStart()
        // Re-syncs the mark with the view model each time the activity becomes visible, since a
        // retained view model can hold a later choice than the adapter's starting language.
        languageAdapter.setSelectedLanguage(languageViewModel.language)
    }

    override fun onTitleBarAction(element: TitleBarAction) {
        // Saving happens before the alert is shown; the restart and finish only follow when the
        // alert's callback runs. Back finishes without saving.
        if (element == TitleBarAction.RIGHT_TEXT) {
            languageViewModel.saveLanguage()
            AppHelper.showAlert(
                this,
                R.string.warning_restart_app_change_language,
                this::confirmLanguageRestart
            )
        } else if (element == TitleBarAction.BACK) {
            finish()
        }
    }



}
