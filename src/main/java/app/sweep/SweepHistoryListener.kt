package app.sweep

/**
 * The cleaning-history host, as the record detail sees it: it shows the task's date as the title.
 */
interface SweepHistoryListener {
    fun setToolbarTitle(title: String)
}
