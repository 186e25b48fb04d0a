package app.map

/**
 * Delegate of the operation bar: back home, the more-functions panel, and clean/pause/resume.
 */
interface ActivityCallbackD {
    fun onBackHome()
    fun onMoreFunc()
    fun onCleanClicked()
}
