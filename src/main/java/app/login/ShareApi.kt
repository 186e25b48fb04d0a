package app.login

/**
 * A third-party app that signs the user in (WeChat): whether it is installed, and the request
 * that hands sign-in over to it.
 */
interface ShareApi {
    fun isInstalled(): Boolean

    fun sendAuthRequest()
}
