package app.map

/**
 * Delegate of the feature-state widget: shows the warning built from the active features.
 */
interface ActivityCallbackF {
    fun showFeatureStateWarning(warning: String)
}
