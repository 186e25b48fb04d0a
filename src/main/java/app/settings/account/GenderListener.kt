/*
 * Callback for a chosen gender; AccountAdapter implements it and forwards the choice upward.
 */
package app.settings.account

import com.dorrinia.android.common_models.enums.GenderEnum

interface GenderListener {
    fun onGenderSelected(gender: GenderEnum)
}
