package com.dorrinia.android.robohome.views.device

import app.map2.MapPoint
import app.ui.widget.LoadingDialog

class PartitionsLoadedHandler(private val dialog: LoadingDialog) : Function1<List<List<MapPoint>>, Unit> {
    /**
     * The partitions are not used here; their arrival only closes the dialog.
     */
    override fun invoke(partitions: List<List<MapPoint>>) {
        dialog.dismiss()
    }
}
