/*
 * Names the title bar controls that a TitleBarListener is told about.
 */
package app.ui.widget

enum class TitleBarAction {
    BACK,

    LEFT_TEXT,
    LEFT_BUTTON,
    RIGHT_TEXT,

    RIGHT_BUTTON_ONE,
    RIGHT_BUTTON_TWO
}
