package com.dorrinia.android.robohome.views.device

import mapdata.MapPoint
import app.ui.widget.LoadingDialog
import kotlin.jvm.functions.Function1

class PartitionsLoadedHandler(private val dialog: LoadingDialog) : Function1<List<List<MapPoint>>, Unit> {
    /**
     * The partitions are not used here; their arrival only closes the dialog.
     */
    override fun invoke(partitions: List<List<MapPoint>>) {
        dialog.dismiss()
    }
}
