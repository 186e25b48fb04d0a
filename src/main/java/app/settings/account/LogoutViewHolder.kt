package app.settings.account

import android.view.View
import app.ui.binding.LogoutBinding

class LogoutViewHolder(view: View, private val listener: LogoutListener) : BaseViewHolder(view) {
    init {
        // The clicked view is ignored; any tap on the button calls onLogout.
        LogoutBinding.bind(view).buttonLogout.setOnClickListener(
            { v: View? -> listener.onLogout() })
    }
}
