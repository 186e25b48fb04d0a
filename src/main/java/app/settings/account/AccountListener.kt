/*
 * Receives account screen cell taps and gender choices from AccountAdapter.
 */
package app.settings.account

import com.dorrinia.android.common_models.enums.GenderEnum
import app.ui.widget.GenericCell

interface AccountListener {
    fun onCellClick(type: GenericCell.CellType)
    fun onGenderSelected(gender: GenderEnum)
}
