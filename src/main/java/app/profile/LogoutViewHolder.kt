/*
 * Binds the logout row layout and sends taps on its button to the LogoutListener given at
 * construction. Nothing is bound per position.
 */
package app.profile

import android.view.View
import app.ui.binding.LogoutBinding2

class LogoutViewHolder(rootView: View, listener: LogoutListener) : ProfileViewHolder(rootView) {

    init {
        val logoutViewBinding = LogoutBinding2.bind(rootView)
        val logoutButton = logoutViewBinding.logoutButton
        logoutButton.setOnClickListener { listener.onLogoutClicked() }
    }
}
