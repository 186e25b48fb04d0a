package com.dorrinia.android.robohome.views.device

import app.map2.MapPoint
import app.ui.widget.LoadingDialog

class PartitionsLoadedHandler(private val dialog: LoadingDialog, private val activity: DeviceActivity) : Function1<List<List<MapPoint>>, Unit> {
    /**
     * The path the cloud computed from the picture is shown on the map and sent to the robot.
     */
    override fun invoke(partitions: List<List<MapPoint>>) {
        dialog.dismiss()
        activity.setRegionPoints(partitions)
        if (partitions.isNotEmpty()) activity.viewModel.sendSweepTracks(ArrayList(partitions))
    }
}
