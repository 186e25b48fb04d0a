/*
 * Display states a schedule view can be told to show or hide.
 */
package app.schedule

/**
 * @suppress
 */
interface SweepScheduleView {

    fun showEmpty()

    fun showLoading()

    fun showError()

    fun hideLoading()

    fun showSchedules()

    fun showRetry()

}
