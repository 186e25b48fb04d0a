/*
 * Stacks a tile view of the main map, several optional overlay layers and the robot and dock icons
 * in one FrameLayout, and keeps them aligned on the same center, zoom and rotation. Center and
 * scale changes fan out to every layer through setCenterInternal and setScaleInternal. Gestures
 * from TouchGestureDetector arrive through onZoom, onMove, onRotate and onTap and are passed on to
 * each layer as zoom, pan and rotate calls. initLayers has to run before any layer exists; until
 * then most setters do nothing, because the layer fields are still null. setCenter and setScale
 * only set targets after their first call, so updateAnimation must be called repeatedly for those
 * targets to take effect.
 */
package com.dorrinia.android.robohome.views.controls.map_view

import ai.taldabex.android.vacuum.R
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Point
import android.graphics.RectF
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.dorrinia.android.common_models.moshi.ScheduleRegionData
import com.dorrinia.android.common_models.moshi.ScheduleSmartSweepInfo
import app.map.VacuumImageControlMode
import app.device3.TrackQueue
import app.map2.Line
import app.map2.MapCanvas
import app.map2.PointF
import app.map2.Pose
import app.mqtt.model.FanSpeed
import app.mqtt.model.RegionMqttModel
import app.mqtt.model.RegionType
import app.mqtt.model.SmartAreaData
import app.mqtt.model.SmartSweepModel
import app.mqtt.model.SweepFanMode
import app.styleables.StyleableIds
import alexa.radiansToDegrees
import java.lang.ref.WeakReference
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Receives gesture callbacks (onZoom, onMove, onRotate, onTap) and the region-selection callback
 * onToggled, which reports to the EditListener given to initLayers.
 */
class MapView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    android.widget.FrameLayout(context, attrs, defStyleAttr), GestureListener,
    SelectionListener {

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    /**
     * Weak reference to the main canvas, set only by initLayers. It is used for world-to-cell
     * conversion and dock placement; callers that need it return early once the canvas has been
     * collected.
     */
    var mapData: WeakReference<MapCanvas>? = null
        private set

    /**
     * Also read from the XML attribute at index 0 in init. When it is true, the touch listener
     * returns false so the parent gets the events.
     */
    var disableTouch: Boolean = false


    /**
     * Animated robot heading in radians, eased toward robotRadians. rotationDelta is the total
     * user rotation gesture, and the robot icon shows the sum of the two.
     */
    private var rotation: Float = 0f
    private var rotationDelta: Float = 0f
    /**
     * Current and target world centers. targetCenterX is what updateAnimation eases centerX
     * toward.
     */
    private var centerX: PointF? = null
    private var targetCenterX: PointF? = null
    private var centerInit = false
    /**
     * Map zoom in pixels per map unit, starting at twice the density. At density 3 it starts at 6
     * and is clamped by onZoom to the range 1.5 to 15.
     */
    private var scale: Float = resources.displayMetrics.density * 2
    /**
     * Ratio of the edit canvas scale to the main canvas scale. It converts main-canvas cells and
     * zoom for the sweep layer and stays 1 until updateMapScale sees a different ratio.
     */
    private var mapScale: Float = 1.0f
    private val maxScale: Float = resources.displayMetrics.density * 5
    private val minScale: Float = resources.displayMetrics.density * .5f
    /**
     * Set true by the first setScale. After that, instant setScale calls only move the target.
     * reset does not clear it.
     */
    private var targetScaleX = scale
    private var scaleInit = false

    /**
     * The detector holds this view only weakly and calls back into the GestureListener overrides
     * below.
     */
    private val touchHandler = TouchGestureDetector(WeakReference(this))
    private var dockImage: ImageView
    private var robotImage: RobotOffImageView

    /**
     * Target heading set by setRobotRotation and approached by smoothAngle in updateAnimation.
     */
    private var robotRadians = 0f
    private var vacuumMode: VacuumImageControlMode? = null

    private var listenerRef: WeakReference<EditListener>? = null

    private var scrollView: MapTileContainer? = null
    private var secondMapData: WeakReference<MapCanvas>? = null
    private var sweepLayer: SweepMapView? = null
    private var thirdMapData: WeakReference<MapCanvas>? = null
    private var smartAreaView: MapAreaView? = null
    private var pathView: RobotTrackView? = null
    private var virtualWallView: VirtualWallView? = null
    private var regionView: RegionView? = null
    private var smartDoorView: SmartDoorView? = null
    private var drawingTrackView: TrackDrawingView? = null
    private var dockPose: Pose? = null

    private var spotTarget: PointF? = null
    private var spotImage: ImageView? = null

    /**
     * Decides what onTap does: place a spot marker, select a smart area, or toggle a smart area.
     */
    private var gestureMode: MapEditMode = MapEditMode.NORMAL

    init {

        val robotOff = RobotOffImageView(context)
        robotImage = robotOff
        val dock = ImageView(context)
        dockImage = dock
        // The MapView styleable is read by index: 0 is disableTouch, 1 hides the robot and 2 hides
        // the dock.
        val a = context.theme.obtainStyledAttributes(
            attrs,
            StyleableIds.MapView, 0, 0
        )
        var isHideDock = false
        var isHideRobot = false
        try {
            isHideDock = a.getBoolean(2, false)
            isHideRobot = a.getBoolean(1, false)
            disableTouch = a.getBoolean(0, false)
        } finally {
            a.recycle()
        }

        val params = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        params.gravity = Gravity.CENTER

        dock.setImageResource(R.mipmap.activity_device_dock)
        // The dock is added before the robot, so the robot icon draws above the dock. Both start
        // centered.
        addView(dockImage, params)
        addView(robotOff, params)
        setRobotHidden(isHideRobot)
        setDockHidden(isHideDock)
    }


    fun setDockHidden(isHidden: Boolean) {
        dockImage.visibility = if (isHidden) View.GONE else View.VISIBLE
    }

    fun hideSmartArea() {
        smartAreaView?.visibility = View.GONE
    }

    /**
     * The smart door view always gets the opposite visibility of the wall, region and path layers.
     */
    fun setLayersVisible(shouldShowLayers: Boolean) {
        if (shouldShowLayers) {
            smartDoorView?.visibility = View.GONE
            virtualWallView?.visibility = View.VISIBLE
            regionView?.visibility = View.VISIBLE
            pathView?.visibility = View.VISIBLE
        } else {
            smartDoorView?.visibility = View.VISIBLE
            virtualWallView?.visibility = View.GONE
            regionView?.visibility = View.GONE
            pathView?.visibility = View.GONE
        }
    }

    fun setPathHidden(isHidden: Boolean) {
        if (isHidden) {
            pathView?.visibility = View.GONE
        } else {
            pathView?.visibility = View.VISIBLE
        }
    }

    fun setSmartDoorHidden(isHidden: Boolean) {
        smartDoorView?.visibility = if (isHidden) View.GONE else View.VISIBLE
    }

    @SuppressLint("ClickableViewAccessibility")
    fun initLayers(
        mapData: WeakReference<MapCanvas>,
        editCanvas: WeakReference<MapCanvas>? = null,
        smartAreaCanvas: WeakReference<MapCanvas>? = null,
        pathQueue: WeakReference<TrackQueue>? = null,
        listener: WeakReference<EditListener>? = null
    ) {
        // Only the first call builds layers. Later calls are ignored, even with different canvases
        // or listener.
        if (scrollView != null)
            return
        listenerRef = listener
        this.mapData = mapData
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )

        val scroll = MapTileContainer(context, mapData)
        scrollView = scroll

        // The tile container goes to index 0. Each later layer is inserted at baseIndex, directly
        // above the previous one, which pushes the dock and robot icons added in init to the top
        // of the stack.
        addView(scroll, 0, params)

        var baseIndex = 1
        editCanvas?.let { edit ->
            secondMapData = edit
            val layer = SweepMapView(context, mapData, edit)
            sweepLayer = layer
            addView(layer, baseIndex, params)
            // The sweep layer stays invisible until setTrackVisible(true).
            layer.visibility = View.INVISIBLE
            baseIndex += 1
        }

        smartAreaCanvas?.let { area ->
            thirdMapData = area
            val view = MapAreaView(context, area)
            smartAreaView = view
            addView(view, baseIndex, params)
            baseIndex += 1

            // The door view shares the smart area canvas with MapAreaView.
            val doorView = SmartDoorView(context, area)
            smartDoorView = doorView
            addView(doorView, baseIndex, params)
            baseIndex += 1
        }

        val trackView = TrackDrawingView(context, mapData)
        drawingTrackView = trackView
        addView(trackView, baseIndex, params)
        baseIndex += 1

        val region = RegionView(context, mapData, WeakReference(this))
        regionView = region
        addView(region, baseIndex, params)
        baseIndex += 1

        val wall = VirtualWallView(context, mapData)
        virtualWallView = wall
        addView(wall, baseIndex, params)
        baseIndex += 1

        // The robot track layer exists only when a queue is given, so the path setters do nothing
        // otherwise.
        pathQueue?.let { queue ->
            val path = RobotTrackView(context, mapData, queue)
            pathView = path
            addView(path, baseIndex, params)
        }

        setOnTouchListener { _, event ->
            if (disableTouch) {
                return@setOnTouchListener false
            }
            // Every new gesture first tells the listener that editing is finished, then the full
            // event stream is consumed by returning true.
            if (event.action == MotionEvent.ACTION_DOWN) {
                listenerRef?.get()?.onEditFinished()
            }

            touchHandler.onTouchEvent(event)
            return@setOnTouchListener true
        }
    }

    /**
     * Uses the same region view call as removeSelectedRegion.
     */
    fun beginRegionEdit() {
        regionView?.removeSelected()
    }

    fun endRegionEdit() {
        regionView?.clearSelection()
    }

    fun finishVirtualWallEdit() {
        virtualWallView?.commitWalls()
    }

    fun stopDrawingTrack() {
        drawingTrackView?.commitEditedTracks()
        drawingTrackView?.drawingTrackEditEnabled = false
    }

    /**
     * The first call, or any call with isInstant false, moves the layers immediately. A later call
     * with isInstant true only stores the target, and updateAnimation then eases toward it.
     */
    fun setCenter(center: PointF, isInstant: Boolean) {
        if (isInstant && centerInit) {
            targetCenterX = center
        } else {
            setCenterInternal(center)
            targetCenterX = center
            centerInit = true
        }
    }

    /**
     * Same rule as setCenter, applied to the zoom in pixels per map unit.
     */
    fun setScale(pixelMeters: Float, isInstant: Boolean) {
        if (isInstant && scaleInit) {
            targetScaleX = pixelMeters
        } else {
            setScaleInternal(pixelMeters)
            targetScaleX = pixelMeters
            scaleInit = true
        }
    }

    /**
     * Does nothing unless both canvases have non-empty bounds and scales and a center has been
     * set. Example: base scale 0.05 and edit scale 0.1 give mapScale 2, so the sweep layer centers
     * on half the main cell coordinates and zooms to twice the main scale. It re-centers only when
     * the ratio changes.
     */
    fun updateMapScale() {
        val main = mapData?.get()?.bounds ?: return
        if (main.isEmpty)
            return
        val second = secondMapData?.get()?.bounds ?: return
        if (second.isEmpty)
            return
        val baseScale = mapData?.get()?.scale?.xCoordinate ?: return
        val editScale = secondMapData?.get()?.scale?.xCoordinate ?: return
        val c = centerX ?: return
        val cell = mapData?.get()?.worldToCell(c.xCoordinate, c.yCoordinate) ?: return
        val newScale = editScale / baseScale
        if (newScale != mapScale) {
            mapScale = newScale
            sweepLayer?.centerOn(PointF(cell.xCoordinate / mapScale, cell.yCoordinate / mapScale))
            sweepLayer?.zoomTo(scale * mapScale)
        }
    }

    fun setSmartAreaCleanOrderVisible(order: Boolean) {
        smartAreaView?.showSmartAreaCleanOrder = order
    }

    fun setDrawingImage(image: Bitmap) {
        drawingTrackView?.setDrawingPicture(image)
    }

    fun showSmartArea() {
        smartAreaView?.visibility = View.VISIBLE
    }

    /**
     * While smart area properties are shown, the wall, region and path layers are hidden, and the
     * reverse when they are not.
     */
    fun setSmartAreaPropertiesShown(enabled: Boolean) {
        smartAreaView?.showSmartAreaProperties = enabled
        val visibility = if (enabled) View.GONE else View.VISIBLE
        virtualWallView?.visibility = visibility
        regionView?.visibility = visibility
        pathView?.visibility = visibility
    }

    fun showSmartAreaLayers() {
        smartAreaView?.visibility = View.VISIBLE
        virtualWallView?.visibility = View.VISIBLE
        regionView?.visibility = View.VISIBLE
        pathView?.visibility = View.GONE
    }

    fun showAllLayers() {
        smartAreaView?.visibility = View.VISIBLE
        virtualWallView?.visibility = View.VISIBLE
        regionView?.visibility = View.VISIBLE
        pathView?.visibility = View.VISIBLE
    }

    /**
     * Showing the layer also refreshes its tiles over the whole edit canvas bounds.
     */
    fun setTrackVisible(visible: Boolean) {
        sweepLayer?.visibility = if (visible) View.VISIBLE else View.INVISIBLE
        if (visible) {
            secondMapData?.get()?.bounds?.let { zoomLayerToField(it) }
        }
    }

    /**
     * Each call covers 10% of the remaining gap in scale and center and snaps when the gap is
     * under 0.01. Example: scale 6 toward 8 gives 6.2, then 6.38. Heading snaps within 0.2
     * degrees. setScaleInternal re-zooms every layer on every call, even when the scale is already
     * at its target.
     */
    fun updateAnimation() {
        val d = 0.01f
        val newScale = smoothValue(scale, targetScaleX, d)
        setScaleInternal(newScale)
        if (centerInit) {
            val c1 = centerX
            val c2 = targetCenterX
            if (c1 != null && c2 != null) {
                val x = smoothValue(c1.xCoordinate, c2.xCoordinate, d)
                val y = smoothValue(c1.yCoordinate, c2.yCoordinate, d)
                setCenterInternal(PointF(x, y))
            }
        }
        applyRotation(smoothAngle(rotation, robotRadians, Math.toRadians(.2).toFloat()))
        updateDockPosition()
    }

    /**
     * Converts the world rect to main-canvas coordinates before asking the tile container to
     * refresh it.
     */
    fun zoomScrollToField(
        field: RectF,
        mode: TrackDisplayState = TrackDisplayState.Normal
    ) {
        val data = mapData?.get() ?: return
        scrollView?.refreshRegion(data.toRect(field), mode)
    }

    /**
     * centerX is stored even when the canvas has been collected, but then no layer moves. The
     * world point is converted once to main-canvas cells and shared by most layers. The sweep
     * layer divides the cells by mapScale. The smart area view uses its own canvas's conversion
     * and gets the raw world point when that canvas is unset or collected.
     */
    private fun setCenterInternal(center: PointF) {
        centerX = center
        val data = mapData?.get() ?: return
        val cell = data.worldToCell(center.xCoordinate, center.yCoordinate)
        scrollView?.centerOn(cell)
        regionView?.centerOn(cell)
        pathView?.centerOn(cell)
        virtualWallView?.centerOn(cell)

        smartDoorView?.centerOn(cell)
        drawingTrackView?.centerOn(cell)
        sweepLayer?.centerOn(PointF(cell.xCoordinate / mapScale, cell.yCoordinate / mapScale))
        thirdMapData?.get()?.let { third ->
            val thirdCell = third.worldToCell(center.xCoordinate, center.yCoordinate)
            smartAreaView?.centerOn(thirdCell)
        } ?: smartAreaView?.centerOn(center)
    }

    /**
     * The icons are scaled by pixelMeters / density / 2, so they are at natural size at the
     * initial scale. Example: density 3 and pixelMeters 12 give 2.0. Only the sweep layer's zoom
     * is multiplied by mapScale.
     */
    private fun setScaleInternal(pixelMeters: Float) {
        scale = pixelMeters
        val densityScale = pixelMeters / resources.displayMetrics.density / 2
        robotImage.scaleX = densityScale
        robotImage.scaleY = densityScale
        dockImage.scaleX = densityScale
        dockImage.scaleY = densityScale

        scrollView?.zoomTo(pixelMeters)
        sweepLayer?.zoomTo(mapScale * pixelMeters)
        smartAreaView?.zoomTo(pixelMeters)
        pathView?.zoomTo(pixelMeters)
        virtualWallView?.zoomTo(pixelMeters)
        regionView?.zoomTo(pixelMeters)
        smartDoorView?.zoomTo(pixelMeters)
        drawingTrackView?.zoomTo(pixelMeters)
    }

    /**
     * The dock is shown only when a pose exists and either coordinate is below 88888. It is placed
     * through the tile container's layout mapping, or at the robot icon's position when the map is
     * empty, and centered by subtracting half its size. If there is no tile container, visibility
     * is left unchanged.
     */
    private fun updateDockPosition() {
        if (dockPose == null) {
            dockImage.visibility = GONE
        }
        dockPose?.let { pose ->
            if (pose.x < 88888f || pose.y < 88888f) {
                val view = scrollView ?: return
                val data = mapData?.get()
                // With an empty map the dock is drawn at the robot's position
                val isMapEmpty = data != null && data.isEmpty
                val point = if (isMapEmpty) {
                    PointF(robotImage.x, robotImage.y)
                } else {
                    view.locationToLayout(PointF(pose.x, pose.y))
                }
                dockImage.x = point.xCoordinate - dockImage.width / 2
                dockImage.y = point.yCoordinate - dockImage.height / 2
                dockImage.visibility = View.VISIBLE
            } else {

                dockImage.visibility = GONE
            }
        }
    }

    /**
     * The robot icon shows the eased heading plus the user's rotation gesture, converted to
     * degrees.
     */
    private fun applyRotation(value: Float) {
        rotation = value
        val v = rotation + rotationDelta
        robotImage.rotation = v.radiansToDegrees()
    }

    /**
     * Moves 10% of the way per call and returns the target exactly once within the threshold.
     * Example: 0 toward 1 gives 0.1, 0.19, 0.271 and so on.
     */
    private fun smoothValue(value: Float, target: Float, threshold: Float): Float {
        val diff = target - value
        return if (abs(diff) < threshold) target else value + diff * .1f
    }

    /**
     * Steps along the shortest arc. Example: value 6.2 and target 0.1 give a difference of 0.183
     * rather than -6.1, so the next value is about 6.218. Kotlin's % keeps the sign of the
     * dividend, so the result can be negative; angleDiff handles that on the next call.
     */
    private fun smoothAngle(value: Float, target: Float, threshold: Float): Float {
        val diffAngle = angleDiff(target, value)
        return if (abs(diffAngle) < threshold) {
            target
        } else {
            (value + diffAngle * .1f) % (Math.PI * 2).toFloat()
        }
    }

    /**
     * A single correction of plus or minus 2π brings the difference into the range -π to π only
     * when the raw difference lies between -3π and 3π.
     */
    private fun angleDiff(target: Float, value: Float): Float {
        var diff = target - value
        if (diff.toDouble() > Math.PI) diff -= (Math.PI * 2).toFloat()
        else if (diff.toDouble() < -Math.PI) diff += (Math.PI * 2).toFloat()
        return diff
    }

    /**
     * The scale is clamped to [minScale, maxScale]. When clamping happens, regions are not scaled
     * by factor because the real zoom change differs from it. setScale with false applies at once
     * and resets the target, so updateAnimation does not pull the zoom back.
     */
    override fun onZoom(factor: Float) {
        scale *= factor
        var update = true
        when {
            scale < minScale -> {
                scale = minScale
                update = false
            }

            scale > maxScale -> {
                scale = maxScale
                update = false
            }
        }
        setScale(scale, false)
        if (update) {
            regionView?.scaleRegions(factor)
        }
        spotImage?.let {
            it.scaleX = scale / resources.displayMetrics.density / 2
            it.scaleY = scale / resources.displayMetrics.density / 2
        }
    }

    /**
     * Layers get the pan rounded to whole pixels, while the robot and spot icons move by the exact
     * float amount. The dock is recomputed from the tile container's layout.
     */
    override fun onMove(dx: Float, dy: Float) {
        val vector = Point(dx.roundToInt(), dy.roundToInt())
        robotImage.x += dx
        robotImage.y += dy
        scrollView?.panBy(vector)
        sweepLayer?.panBy(vector)
        smartAreaView?.panBy(vector)
        pathView?.panBy(vector)
        virtualWallView?.panBy(vector)
        regionView?.panBy(vector)
        smartDoorView?.panBy(vector)
        drawingTrackView?.panBy(vector)
        spotImage?.let {
            it.x += dx
            it.y += dy
        }
        updateDockPosition()
    }

    /**
     * In SPOT mode the previous marker is removed, the tap is stored as a world location, and a
     * new marker is centered on the tap using the unscaled bitmap size; the bitmap is decoded
     * again on every tap. In SMART_AREA mode the listener receives the result of selecting the
     * area at the tap. In SMART_SWEEP mode the area is toggled, except while the vacuum mode is a
     * smart-partition choose or edit mode. Other modes ignore taps.
     */
    override fun onTap(event: MotionEvent) {
        if (gestureMode == MapEditMode.SPOT) {
            val scroll = scrollView ?: return
            spotImage?.let { removeView(it) }
            val x = event.x
            val y = event.y
            spotTarget = scroll.pixelPointToLocation(PointF(x, y))
            val bitmap =
                BitmapFactory.decodeResource(resources, R.mipmap.activity_device_spot_area)
            val image = ImageView(context)
            image.setImageBitmap(bitmap)
            image.scaleX = scale / resources.displayMetrics.density / 2
            image.scaleY = scale / resources.displayMetrics.density / 2
            image.x = x - bitmap.width / 2
            image.y = y - bitmap.height / 2
            addView(image, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
            spotImage = image
        } else if (gestureMode == MapEditMode.SMART_AREA) {
            val area = smartAreaView ?: return
            val x = event.x
            val y = event.y
            area.pixelPointToLocation(PointF(x, y)).let { location ->
                listenerRef?.get()?.onEditModeChanged(area.selectAreaAt(location))
            }
        } else if (gestureMode == MapEditMode.SMART_SWEEP) {
            if (vacuumMode != VacuumImageControlMode.SMART_PARTITION_AREA_CHOOSE
                && vacuumMode != VacuumImageControlMode.SMART_PARTITION_EDIT
            ) {
                val area = smartAreaView ?: return
                val x = event.x
                val y = event.y
                area.pixelPointToLocation(PointF(x, y)).let { location ->
                    area.toggleAreaAt(location)
                }
            }
        }
    }

    fun setDrawingTracks(data: List<List<PointF>>) {
        drawingTrackView?.setTracks(data)
    }

    /**
     * The gesture angle accumulates in rotationDelta. The spot marker is re-placed from its stored
     * world target rather than rotated in place, so it stays on the same map point.
     */
    override fun onRotate(dr: Float) {
        rotationDelta += dr
        robotImage.rotation = (rotation + rotationDelta).radiansToDegrees()
        scrollView?.rotateBy(dr)
        sweepLayer?.rotateBy(dr)
        smartAreaView?.rotateBy(dr)
        pathView?.rotateBy(dr)
        virtualWallView?.rotateBy(dr)
        regionView?.rotateBy(dr)
        smartDoorView?.rotateBy(dr)
        drawingTrackView?.rotateBy(dr)
        spotImage?.let { image ->
            scrollView?.let { view ->
                spotTarget?.let { target ->
                    val loc = view.locationToLayout(target)
                    image.x = loc.xCoordinate - image.width / 2
                    image.y = loc.yCoordinate - image.height / 2
                    image.rotation = rotationDelta.radiansToDegrees()
                }
            }
        }
        updateDockPosition()
    }

    override fun onToggled(isSelected: Boolean) {
        listenerRef?.get()?.onSelectionChanged(isSelected)
    }

    fun resetSmartDoors() {
        smartDoorView?.addDoor()
    }

    /**
     * Forwards the index to the robot track layer, if initLayers created one.
     */
    fun setPathIndex(index: Int) {
        pathView?.setTrackIndex(index)
    }

    // The width is in screen pixels.
    fun setPathWidth(width: Float, isReplayPointVisible: Boolean) {
        pathView?.setLineWidth(width)
        pathView?.setReplayPointVisible(isReplayPointVisible)
    }

    fun resetVirtualWalls() {
        virtualWallView?.addWall()
    }

    fun zoomSmartAreaToField(
        field: RectF,
        mode: TrackDisplayState = TrackDisplayState.Normal
    ) {
        val data = thirdMapData?.get() ?: return
        smartAreaView?.applyModeToField(data.toRect(field), mode)
    }

    fun addRegion(type: RegionType) {
        regionView?.addRegion(type)
    }

    fun removeSelectedRegion() {
        regionView?.removeSelected()
    }

    fun addVirtualWall() {
        virtualWallView?.addWall()
    }

    fun addSmartDoor() {
        smartDoorView?.addDoor()
    }

    /**
     * Besides resetting, this turns off both track editing and picture drawing.
     */
    fun resetDrawingTrack(isSweeping: Boolean) {
        drawingTrackView?.resetDrawing(isSweeping)
        drawingTrackView?.drawingTrackEditEnabled = false
        drawingTrackView?.drawingWithPicture = false
    }

    fun setSelectedAreaFanMode(mode: SweepFanMode) {
        smartAreaView?.setSelectedFanMode(mode)
    }

    fun setRegions(regions: ArrayList<RegionMqttModel>) {
        regionView?.updateRegions(regions)

    }

    fun setSmartAreaCounts(data: HashMap<Int, Int>) {
        smartAreaView?.applySweeping(data)
    }

    fun clearSmartArea() {
        smartAreaView?.refreshTiles()
        smartAreaView?.resetSelection()
    }

    fun setSelectedAreaMopMode(mode: FanSpeed) {
        smartAreaView?.setSelectedMopMode(mode)
    }

    fun clearRegions() {
        regionView?.clearRegions()
    }

    fun setSelectedAreaName(name: String) {
        smartAreaView?.setSelectedName(name)
    }

    fun hasRegionName(name: String): Boolean {
        val view = regionView ?: return false
        return view.hasRegionNamed(name)
    }

    fun setSmartAreaProperties(data: List<SmartAreaData>) {
        smartAreaView?.setAreas(data)
    }

    fun setDrawingTrackActive() {
        drawingTrackView?.clearDrawing(true)
    }

    fun setSmartDoors(doors: List<Line>) {
        smartDoorView?.setDoors(doors)
    }

    /**
     * Clearing centerInit makes the next setCenter apply immediately. With isInstant true, the
     * dock pose is also forgotten, so the next updateDockPosition hides the dock, and the robot
     * icon is re-centered in the view.
     */
    fun reset(isInstant: Boolean) {
        scrollView?.clearTiles()
        sweepLayer?.clearTiles()
        smartAreaView?.clearTiles()
        pathView?.reset()
        virtualWallView?.clearWalls()
        regionView?.resetRegions()
        smartDoorView?.clearDoors()
        drawingTrackView?.clearDrawing(true)

        centerInit = false

        spotImage?.let {
            removeView(it)
        }
        spotImage = null
        if (isInstant) {
            dockPose = null
            robotImage.rotation = 0f
            robotImage.x = width / 2f - robotImage.width / 2f
            robotImage.y = height / 2f - robotImage.height / 2f
            dockImage.rotation = 0f
            dockImage.x = width / 2f
            dockImage.y = height / 2f
        }
    }

    fun setScheduleRegions(data: List<ScheduleRegionData>) {
        smartAreaView?.applySchedule(data)
    }

    fun resetSmartArea() {
        smartAreaView?.resetAreaStatus()
    }

    fun zoomLayerToField(field: RectF) {
        val data = secondMapData?.get() ?: return
        sweepLayer?.updateTiles(data.toRect(field))
    }

    fun clearSmartDoors() {
        smartDoorView?.clearDoors()
    }

    /**
     * These three getters return an empty list until initLayers has created the region view.
     */
    fun getRegionsOfType(type: RegionType): List<RegionMqttModel> {
        return regionView?.getDeletedRegions(type) ?: arrayListOf()
    }

    fun getPendingRegionsOfType(type: RegionType): List<RegionMqttModel> {
        return regionView?.getAdjustedExistingRegions(type) ?: arrayListOf()
    }

    fun getSelectedRegionsOfType(type: RegionType): List<RegionMqttModel> {
        return regionView?.getAddedRegions(type) ?: arrayListOf()
    }

    fun setRegionsHighlight(regions: List<RegionMqttModel>) {
        regionView?.setPreviewRegions(regions)
    }

    /**
     * Only the stored location is cleared; any spot marker view stays on screen.
     */
    fun clearSpotTarget() {
        spotTarget = null
    }

    fun setVirtualWalls(walls: ArrayList<Line>) {
        virtualWallView?.setWalls(walls)
    }

    fun setPathEditable(editable: Boolean) {
        pathView?.setReplayPointVisible(editable)
    }

    val scheduleSmartSweep: ScheduleSmartSweepInfo
        get() = smartAreaView?.scheduleSmartSweep ?: ScheduleSmartSweepInfo()

    fun getScrollMapView(): MapTileContainer? {
        return scrollView
    }

    fun setDockPose(pose: Pose) {
        dockPose = pose
        updateDockPosition()
    }

    fun setDrawingEditEnabled(isActive: Boolean) {
        drawingTrackView?.drawingEditEnabled = isActive
    }

    fun setDrawingTrackEnabled(isEnabled: Boolean) {
        drawingTrackView?.drawingTrackEditEnabled = isEnabled
    }

    fun setSelectedRegionName(name: String) {
        regionView?.setSelectedRegionLabel(name)
    }

    fun setIsDrawingTrackSweeping(isSweeping: Boolean) {
        drawingTrackView?.drawingTrackSweeping = isSweeping
    }

    fun setIsDrawingWithPicture(withPicture: Boolean) {
        drawingTrackView?.drawingWithPicture = withPicture
    }

    /**
     * Any mode change removes the current spot marker from the view.
     */
    fun setMapGestureMode(mode: MapEditMode) {
        gestureMode = mode
        spotImage?.let { removeView(it) }
    }

    fun setMopForbiddenFeatureSupport(supported: Boolean) {
        regionView?.supportMopForbidden = supported
    }

    fun setMopMode(mode: Bitmap) {
        smartAreaView?.setMopMode(mode)
    }

    fun setRegionEditMode(mode: MapToolMode) {
        regionView?.editMode = mode
    }

    /**
     * Wrapping with % keeps the sign, so -7 becomes about -0.717. updateAnimation then approaches
     * it along the shortest arc.
     */
    fun setRobotRotation(rad: Float) {
        robotRadians = rad % (Math.PI * 2).toFloat()
    }

    fun setShowMopForbidden(shouldShow: Boolean) {
        regionView?.shouldShowMopForbidden = shouldShow
    }

    fun setVirtualWallsVisible(visible: Boolean) {
        virtualWallView?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setRegionsVisible(visible: Boolean) {
        regionView?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setShowSweepingRegion(shouldShow: Boolean) {
        regionView?.shouldShowSweepingRegion = shouldShow
    }

    fun setSweepFanMode(mode: Bitmap) {
        smartAreaView?.setSweepFanMode(mode)
    }

    fun setVacuumImageControlMode(mode: VacuumImageControlMode) {
        vacuumMode = mode
    }

    fun setVirtualWallEditMode(mode: EditMode) {
        virtualWallView?.setEditMode(mode)
    }

    val smartSweep: ArrayList<SmartSweepModel>?
        get() = smartAreaView?.smartSweep
    val sweepPendingRegions: List<RegionMqttModel>
        get() = regionView?.getSweepPendingRegions() ?: arrayListOf()

    val selectedAreaMopMode: FanSpeed?
        get() = smartAreaView?.selectedAreaMopMode

    val selectedAreaName: String?
        get() = smartAreaView?.selectedAreaName
    val editedDrawingTracks: ArrayList<List<PointF>>?
        get() = drawingTrackView?.editedTracks
    fun setRobotHidden(isHidden: Boolean) {
        robotImage.visibility = if (isHidden) GONE else VISIBLE
    }
    val selectedRegionName get() = regionView?.getSelectedRegionLabel()

    val editedSmartAreaProperties: List<SmartAreaData>?
        get() = smartAreaView?.editedSmartAreaProperties

    val selectedAreaFanMode: SweepFanMode?
        get() = smartAreaView?.selectedAreaFanMode

    val currentVirtualWalls get() = virtualWallView?.getCurrentVirtualWalls()
    val regionEditMode get() = regionView?.editMode
    val drawingTrackBitmap: Bitmap?
        get() = drawingTrackView?.drawingTrackPicture
    val spotTargetLocation: PointF?
        get() = spotTarget
    /**
     * Counts only smart sweep entries whose number is above zero, and returns 0 before a smart
     * area view exists.
     */
    val smartSweepSelectedCount: Int
        get() = smartSweep?.count { it.number > 0 } ?: 0
    val currentSmartDoors get() = smartDoorView?.getCurrentSmartDoors()

    companion object

}
