package app.ui.voices

/**
 * An implementation receives one name string.
 */
interface NameCallback {
    fun onName(name: String)
}
