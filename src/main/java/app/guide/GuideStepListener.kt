/*
 * Callback contract for a guide: a step chosen by index, or dismissal.
 */
package app.guide

interface GuideStepListener {
    fun onStepSelected(index: Int)
    fun onGuideDismissed()
}
