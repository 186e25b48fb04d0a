package app.settings.account

import android.view.View
import app.ui.binding.LogoutBinding

class LogoutViewHolder(view: View, private val listener: AccountMenuListener) : BaseViewHolder(view) {
    init {
        // The clicked view is ignored; any tap on the button calls onLogoutClick.
        LogoutBinding.bind(view).logoutButton.setOnClickListener(
            { v: View? -> listener.onLogoutClick() })
    }
}
