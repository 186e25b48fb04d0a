/*
 * Callback that receives each TitleBarAction reported by a title bar.
 */
package app.ui.widget

interface TitleBarListener {
    fun onTitleBarAction(action: TitleBarAction)
}
