package app.ui.voices

/**
 * Visible only within this module; an implementation receives one name string.
 */
internal interface NameCallback {
    fun onName(name: String)
}
