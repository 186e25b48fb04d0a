/*
 * Describes what a ChoiceDialogView shows: titled text, or image choices.
 */
package app.choice

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

sealed class DialogContent {
    class TextContent(val title: String, val content: String) : DialogContent()
    /**
     * selectedIndex is matched against each Choice.index, not the item's position in the list.
     */
    class ChoiceContent(val items: ArrayList<Choice>, val selectedIndex: Int) : DialogContent()

    data class Choice(
            val index: Int,
            @StringRes val description: Int,
            @DrawableRes val selectedImage: Int,
            @DrawableRes val unselectedImage: Int
    )
}
