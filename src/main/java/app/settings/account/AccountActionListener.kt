package app.settings.account

/**
 * The avatar row's action; the adapter implements it and passes it on as an AVATAR cell click.
 */
interface AccountActionListener {
    fun onAvatarClick()
}
