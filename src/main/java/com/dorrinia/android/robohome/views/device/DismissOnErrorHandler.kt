/*
 * An error callback that dismisses the loading dialog and drops the throwable.
 */
package com.dorrinia.android.robohome.views.device

import app.ui.widget.LoadingDialog

class DismissOnErrorHandler(private val dialog: LoadingDialog) : Function1<Throwable, Unit> {
    override fun invoke(it: Throwable) = dialog.dismiss()
}
