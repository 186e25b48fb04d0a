/*
 * Setters for walls, zones, virtual walls, region points, the selection rect, robot and charger
 * poses, path points, the viewport and the map mode, plus refresh and clearSelection. The pose and
 * selection-rect parameters are nullable.
 */
package com.dorrinia.android.robohome.views.controls.map_view

import android.graphics.RectF
import app.map2.Line
import app.map2.PointF
import app.map2.Pose
import app.mqtt.model.RegionMqttModel
import app.mqtt.model.SmartAreaData

interface MapViewCallbacks {
    fun setWalls(list: ArrayList<RegionMqttModel>)
    fun setEditEnabled(enabled: Boolean)
    fun setSelectionRect(bounds: RectF?)
    fun setRegionPoints(points: List<List<PointF>>)
    fun clearSelection()
    fun setRobotPose(pose: Pose?)
    fun setChargerPose(pose: Pose?)
    fun setVirtualWalls(lines: ArrayList<Line>)
    fun setPathPoints(pathPoints: List<SmartAreaData>)
    fun setViewport(size: RectF)
    fun setVirtualWallList(list: List<Line>)
    fun setZones(localZones: List<RegionMqttModel>)
    fun refresh()
    fun setMapMode(mode: Int)
}
