package app.settings.account

/**
 * The logout row's action; the adapter implements it and passes it on as a LOGOUT cell click.
 */
interface AccountMenuListener {
    fun onLogoutClick()
}
