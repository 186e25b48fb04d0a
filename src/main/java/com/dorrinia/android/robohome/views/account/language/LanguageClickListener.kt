/*
 * Callback through which a tapped language row reports its language.
 */
package com.dorrinia.android.robohome.views.account.language

import app.robot.LocaleManager

internal interface LanguageClickListener {
    fun onLanguageSelected(language: LocaleManager.Language)
}
