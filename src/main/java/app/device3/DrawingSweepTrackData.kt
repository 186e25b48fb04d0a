/*
 * Pairs a sweepId with its point tracks, a list of PointF lists that starts empty.
 */
package app.device3

import app.map2.PointF

data class DrawingSweepTrackData(
        val sweepId: Int,
        val tracks: ArrayList<ArrayList<PointF>> = arrayListOf()
)
