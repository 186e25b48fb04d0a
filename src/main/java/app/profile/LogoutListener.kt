package app.profile

/**
 * Told when the logout row's button is tapped.
 */
interface LogoutListener {
    fun onLogoutClicked()
}
