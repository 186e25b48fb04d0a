/*
 * Draws sweep, forbidden and mop-forbidden rectangles on top of a map, and lets the user add,
 * select, move, resize, rotate, retype and delete them. Incoming RegionMqttModel points are map
 * locations. They are converted to layout pixels and wrapped in RPRegionRect objects, kept in
 * `regions` (editable) and `previewRegions` (display only). Every pan, centre, rotate and scale of
 * the map is replayed on those pixel points so the shapes follow the map. Touch gestures change
 * the selected region's display points, index, mode and WallState. The getter methods then convert
 * display points back to locations and split regions by state into added, adjusted, deleted and
 * pending lists. `editMode` decides which regions are drawn and which touches are handled.
 */
package com.dorrinia.android.robohome.views.controls.map_view

import ai.taldabex.android.vacuum.R
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.Rect
import android.view.MotionEvent
import app.map2.MapCanvas
import app.map2.PointF
import app.mqtt.model.RegionMqttModel
import app.mqtt.model.RegionType
import app.robot.BuildFlavor
import app.ui.AppHelper
import java.lang.ref.WeakReference
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * The gesture listener is held weakly and its onToggled is called with whether a region is
 * selected after a press, after removeSelected and after a tap outside the selection.
 */
@SuppressLint("ViewConstructor")
class RegionView(
    context: Context,
    mapData: WeakReference<MapCanvas>,
    private val gestureListener: WeakReference<SelectionListener>
) : MapBaseView(context, mapData) {
    /**
     * Editable regions in drawing and hit-test order. removeSelected only re-flags an entry as
     * DELETED or NON_EXISTING and leaves it in the list, so getDeletedRegions can still report it
     * later.
     */
    private val regions = ArrayList<RPRegionRect>()
    /**
     * Display-only regions from setPreviewRegions. They follow pan, centre, rotate and scale like
     * `regions`, but they are never hit-tested, and onDraw strokes them only when
     * shouldShowSweepingRegion is on and editMode is NONE or FORBIDDEN.
     */
    private val previewRegions = ArrayList<RPRegionRect>()
    /**
     * The sweep fill uses alpha 76 of 255 (about 30% opacity) and the stroke is fully opaque. The
     * colour is picked from the build theme once, at construction.
     */
    private val sweepFillPaint: Paint
    private val sweepStrokePaint: Paint

    /**
     * Used for FORBIDDEN and MOP_FORBIDDEN regions alike, since onDraw picks sweep paints only for
     * SWEEP models and forbid paints for everything else.
     */
    private val forbidFillPaint: Paint
    private val forbidStrokePaint: Paint
    private val iconPaint: Paint

    /**
     * A single path reused for every outline and count badge in onDraw. It is reset before each
     * shape, so nothing from the previous region leaks into the next one.
     */
    private val circlePath: Path
    private val whitePaint: Paint
    /**
     * Base count-text size in pixels (13 × density). onDraw sets countPaint.textSize to this times
     * scaleFactor on every frame, so this base must stay unscaled.
     */
    private val labelTextSize: Float
    private val countPaint: Paint
    private val labelPaint: Paint
    private val countTextBounds = Rect()
    /**
     * Scratch text and bounds reused by onDraw for the count badge and the selected region's name.
     * They are overwritten on every draw.
     */
    private var countText: String = ""
    private val nameBounds = Rect()
    private var nameText: String = ""

    /**
     * The selection as it was at ACTION_DOWN. ACTION_UP compares it with selectedRegion, so that a
     * tap only cycles the count or toggles the type of a region that was already selected before
     * the gesture began.
     */
    private var selectedRegion: RPRegionRect? = null
    private var pressedRegion: RPRegionRect? = null

    /**
     * The kind of gesture in progress. It is chosen at ACTION_DOWN or on the first ACTION_MOVE and
     * kept until UP/CANCEL resets it to NONE, so a drag that leaves the handle area keeps zooming
     * or rotating.
     */
    private var touchAction = TouchAction.NONE
    /**
     * The previous map centre. centerOn translates regions by the difference between this and the
     * new centre.
     */
    private var lastCenterLocation: PointF = PointF(0f, 0f)

    /**
     * Running product of every factor passed to scaleRegions; for example, 2 then 1.5 gives 3.
     * Only onDraw reads it, to size the count badge, its text and the mop-forbidden icon. scaleTo
     * does not change it.
     */
    private var scaleFactor: Float = 1f

    init {
        sweepFillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            color = if (BuildFlavor.instance.isGreenTheme) Color.argb(76, 0x1E, 0xE5, 0x74) else Color.argb(76, 0x5E, 0x99, 0xFF)
        }
        sweepStrokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = 2F * resources.displayMetrics.density
            color = if (BuildFlavor.instance.isGreenTheme) Color.argb(255, 0x1E, 0xE5, 0x74) else Color.argb(255, 0x5E, 0x99, 0xFF)
        }
        forbidFillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            color = Color.argb(76, 0xFF, 0x51, 0x6E)
        }
        forbidStrokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = 2F * resources.displayMetrics.density
            color = Color.argb(255, 0xFF, 0x51, 0x6E)
        }
        iconPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        circlePath = Path().apply {
            fillType = Path.FillType.EVEN_ODD
        }
        whitePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            color = Color.WHITE
        }
        labelTextSize = 13 * resources.displayMetrics.density
        countPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = labelTextSize
            color = if (BuildFlavor.instance.isGreenTheme) Color.argb(255, 0x1E, 0xE5, 0x74) else Color.argb(255, 0x5E, 0x99, 0xFF)
        }
        labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = 17 * resources.displayMetrics.density
            color = Color.BLACK
        }
        // Clears the will-not-draw flag, so the framework calls onDraw even if the base class or
        // its defaults would skip drawing for this view.
        setWillNotDraw(false)
        setBackgroundColor(Color.TRANSPARENT)
    }

    /**
     * Scales every region about the current centre in rotated layout coordinates. The preview list
     * is scaled too, so both stay aligned with the map.
     */
    fun scaleRegions(scale: Float) {
        scaleFactor *= scale
        val scaleCoordinate = centerLocation.rotatedLayoutCoordinate()
        regions.forEach {
            it.scale(scale, scaleCoordinate)
        }
        previewRegions.forEach {
            it.scale(scale, scaleCoordinate)
        }
    }


    // Rebuilds the regions from the given models, keeping locally added ones while editing
    fun updateRegions(polygons: ArrayList<RegionMqttModel>) {
        // While editing, regions the user added locally survive a refresh from the robot. Outside
        // editing, every old region is dropped and only the incoming models remain.
        val internalRegions = ArrayList<RPRegionRect>()
        if (editMode != MapToolMode.NONE) {
            // keep only regions that were added locally
            internalRegions.addAll(regions.filter {
                it.state == WallState.ADDED
            })
        }
        // Read once and used for every converted point, so all regions in this refresh share the
        // same offset.
        val offset = layoutOffsetF
        polygons.forEach { region ->
            var centerLine = region.points.map {
                physicalToLayout(it.copy(), offset)
            }.toTypedArray()
            // update existing
            val existingRegions = regions.filter { existing ->
                // either check for equality against internal/local regions
                (existing.model.id != null && existing.model.id == region.id) ||
                        // OR if it's Added then compare position as well
                        (existing.state == WallState.ADDED && existing.model.points[0] == region.points[0] &&
                                existing.model.points[1] == region.points[1] &&
                                existing.model.points[2] == region.points[2] &&
                                existing.model.points[3] == region.points[3])
            }
            // Only the first match is used. The match passes on its index and isAdjusted flag. If
            // the user had adjusted it, the match also passes on its on-screen points instead of
            // the server's, so a region dragged but not yet sent keeps its dragged position. The
            // replacement is always EXISTING, so a locally added region that the robot echoes back
            // with an id stops being reported by getAddedRegions.
            if (existingRegions.isNotEmpty()) {
                val existing = existingRegions[0]
                if (existing.isAdjusted) {
                    centerLine = existing.displayPoints
                }
                val rp = RPRegionRect(context, region, centerLine, WallState.EXISTING).apply {
                    index = existing.index
                    // keep the adjusted flag of the previous region
                    isAdjusted = existing.isAdjusted
                    mode = region.type
                }
                // Removal only finds something when the match was an ADDED region already copied
                // into internalRegions above. Without this step, that region would appear twice,
                // once as ADDED and once as EXISTING.
                internalRegions.remove(existing)
                internalRegions.add(rp)
            } else {
                internalRegions.add(
                    RPRegionRect(context, region, centerLine, WallState.EXISTING)
                )
            }
        }
        regions.clear()
        regions.addAll(internalRegions)
        // Orders regions as FORBIDDEN, then SWEEP, then MOP_FORBIDDEN; for example, lhs FORBIDDEN
        // always compares as -1 against a different mode. Because onDraw paints in list order,
        // mop-forbidden shapes end up on top. sortWith is stable, so regions of the same mode keep
        // their order.
        regions.sortWith { lhs, rhs ->
            when {
                lhs?.mode == rhs?.mode -> 0
                lhs?.mode == RegionType.SWEEP -> {
                    when (rhs?.mode) {
                        RegionType.FORBIDDEN -> 1
                        RegionType.MOP_FORBIDDEN -> -1
                        else -> 0
                    }
                }
                lhs?.mode == RegionType.FORBIDDEN -> -1
                lhs?.mode == RegionType.MOP_FORBIDDEN -> 1
                else -> 0
            }
        }
        invalidate()
    }

    /**
     * Replaces the whole preview set. Every preview is EXISTING and carries no local index or
     * adjustment from earlier previews.
     */
    fun setPreviewRegions(regions: List<RegionMqttModel>) {
        previewRegions.clear()

        val offset = layoutOffsetF
        regions.forEach { region ->
            val centerLine = region.points.map {
                physicalToLayout(it, offset)
            }.toTypedArray()
            val rp = RPRegionRect(context, region, centerLine, WallState.EXISTING)
            previewRegions.add(rp)
        }
        invalidate()
    }

    /**
     * Caps each type at 10 live regions, ignoring DELETED and NON_EXISTING ones. A new region is
     * the middle third of the view's width and 200 px tall around its vertical centre; for
     * example, a 900×1600 view gives x 300–600 and y 700–900.
     */
    fun addRegion(type: RegionType) {
        val regionCount = regions.filter {
            it.mode == type && it.state != WallState.DELETED && it.state != WallState.NON_EXISTING
        }
        // FORBIDDEN and MOP_FORBIDDEN both hit the forbid warning, since only SWEEP picks the
        // region message.
        if (regionCount.size >= 10) {
            AppHelper.showToast(
                this.context,
                if (type == RegionType.SWEEP) {
                    R.string.activity_device_warning_max_ten_region
                } else {
                    R.string.activity_device_warning_max_ten_forbid
                }
            )
            return
        }

        // The corners are listed as top-left, bottom-left, bottom-right, top-right. That order
        // matters, because onDraw and the touch code put the resize handle on point 2 and the
        // rotate handle on point 3.
        val x1 = width / 3f
        val x2 = 2 * (width / 3f)
        val y1 = (height / 2f) - 100
        val y2 = (height / 2f) + 100

        val topLeft = PointF(x1, y1)
        val bottomLeft = PointF(x1, y2)
        val bottomRight = PointF(x2, y2)
        val topRight = PointF(x2, y1)

        // The model stores map locations from pixelToLocation, while the RPRegionRect below gets
        // the same corners as pixels. Both describe one rectangle at the current offset.
        val offset = layoutOffsetF
        val pointA = topLeft.pixelToLocation(offset)
        val pointB = bottomLeft.pixelToLocation(offset)
        val pointC = bottomRight.pixelToLocation(offset)
        val pointD = topRight.pixelToLocation(offset)

        // The suffix is one more than the number of regions whose model has that type, deleted
        // ones included; for example, two sweep models give the name suffix 3. The non-sweep
        // branch counts FORBIDDEN models only.
        val polygonName: String
        if (type == RegionType.SWEEP) {
            val count = regions.count {
                it.model.type == RegionType.SWEEP
            }
            polygonName = "${context.getString(R.string.activity_device_text_default_region_name)}${count + 1}"
        } else {
            val count = regions.count {
                it.model.type == RegionType.FORBIDDEN
            }
            polygonName = "${context.getString(R.string.activity_device_text_default_forbid_name)}${count + 1}"
        }
        // The model starts with no id. That is how later code tells a local region from one the
        // robot knows. number starts at 1 for sweep and 0 otherwise.
        val rpRegion = RegionMqttModel(
            id = null,
            label = polygonName,
            points = arrayOf(
                pointA,
                pointB,
                pointC,
                pointD
            ),
            type = type,
            radius = 0f,
            number = if (type == RegionType.SWEEP) 1 else 0
        )
        val newRegion = RPRegionRect(
            context,
            rpRegion,
            arrayOf(
                topLeft,
                bottomLeft,
                bottomRight,
                topRight
            ), WallState.ADDED
        )
        // The new region is selected at once, so its handles and name are drawn. Its ADDED state
        // makes getAddedRegions report it.
        regions.add(newRegion)
        selectedRegion = newRegion
        this.invalidate()
    }

    /**
     * Only drops the reference. It neither redraws nor notifies the gesture listener.
     */
    fun clearSelection() {
        this.selectedRegion = null
    }

    /**
     * Entering SWEEP mode resets every sweep region's index to 1, whatever count it had before.
     */
    var editMode: MapToolMode = MapToolMode.NONE
        set(value) {
            field = value
            if (field == MapToolMode.SWEEP) {
                regions.filter {
                    it.model.type == RegionType.SWEEP
                }.forEach {
                    it.index = 1
                }
            }
        }

    /**
     * Returns the model's label, not the name edited through setSelectedRegionLabel. The edited
     * name reaches the robot only through the getters that build models from `name`.
     */
    fun getSelectedRegionLabel() = this.selectedRegion?.model?.label

    fun setSelectedRegionLabel(label: String) {
        this.selectedRegion?.name = label
    }

    /**
     * Compares against model labels of every region in the list, whatever its state.
     */
    fun hasRegionNamed(name: String) = regions.map { it.model.label }.contains(name)

    fun clearRegions() {
        this.regions.clear()
        this.selectedRegion = null
        this.invalidate()
    }

    /**
     * When false, onDraw skips mop-forbidden regions, ACTION_DOWN refuses to select them, and
     * ACTION_UP does not toggle forbidden regions between the two forbidden types.
     */
    var supportMopForbidden = false

    /**
     * Controls whether previewRegions are drawn, and only in NONE or FORBIDDEN mode.
     */
    var shouldShowSweepingRegion = false

    /**
     * Hides mop-forbidden regions when false, except while editMode is FORBIDDEN, so they can
     * still be edited.
     */
    var shouldShowMopForbidden = true

    /**
     * Returns the stored models unchanged, so a deleted region is reported with its id and its
     * original points, not with any on-screen edits.
     */
    fun getDeletedRegions(type: RegionType) = regions.filter {
        it.state == WallState.DELETED && it.model.type == type
    }.map { it.model }


    /**
     * Reports EXISTING regions of this type that were moved, resized, rotated or retyped. Their
     * display points are converted back to locations, the rotation is sent in the radius field and
     * the current index is sent in number.
     */
    fun getAdjustedExistingRegions(type: RegionType): List<RegionMqttModel> {
        val adjustedRegions = regions.filter {
            it.state == WallState.EXISTING && it.mode == type && it.isAdjusted
        }
        val offset = layoutOffsetF
        return adjustedRegions.map {
            RegionMqttModel(
                id = it.model.id,
                label = it.name,
                type = type,
                points = it.displayPoints.map {
                    it.pixelToLocation(offset)
                }.toTypedArray(),
                number = it.index,
                radius = it.rotation
            )
        }
    }

    /**
     * The converted points are also written into each region's own model. updateRegions matches
     * ADDED regions against incoming data by those four points, so this is what lets a later
     * refresh recognise the robot's echo of a region sent from here.
     */
    fun getAddedRegions(type: RegionType): List<RegionMqttModel> {
        val addedRegions = regions.filter {
            it.state == WallState.ADDED && it.mode == type
        }
        val offset = layoutOffsetF
        return addedRegions.map {
            val points = it.displayPoints.map { displayFn ->
                displayFn.pixelToLocation(offset)
            }.toTypedArray()
            it.model.points[0] = points[0]
            it.model.points[1] = points[1]
            it.model.points[2] = points[2]
            it.model.points[3] = points[3]
            RegionMqttModel(
                id = null,
                label = it.name,
                points = points,
                type = type,
                number = it.index,
                radius = it.rotation
            )
        }
    }

    /**
     * An EXISTING region becomes DELETED, so getDeletedRegions reports it for removal. Any other
     * state, such as a local ADDED region, becomes NON_EXISTING and is simply no longer drawn,
     * selected or reported.
     */
    fun removeSelected() {
        this.selectedRegion?.let {
            it.state =
                if (it.state == WallState.EXISTING) WallState.DELETED else WallState.NON_EXISTING
        }
        this.selectedRegion = null
        gestureListener.get()?.onToggled(false)
        invalidate()
    }

    /**
     * Sweep regions with a count above 0 are the ones to clean. The tap cycling in onTouchEvent
     * uses 0 to mean skip.
     */
    fun getSweepPendingRegions(): List<RegionMqttModel> {
        val pendingRegions = regions.filter {
            it.mode == RegionType.SWEEP && it.index > 0
        }
        val offset = layoutOffsetF
        return pendingRegions.map {
            RegionMqttModel(
                id = it.model.id,
                label = it.name,
                points = it.displayPoints.map { point->
                    point.pixelToLocation(offset)
                }.toTypedArray(),
                type = it.model.type,
                radius = it.rotation,
                number = it.index
            )
        }
    }

    /**
     * Throws away local additions and NON_EXISTING entries, brings DELETED regions back as
     * EXISTING, and restores geometry, name, count and type from each model. This discards every
     * unsent edit.
     */
    fun resetRegions() {
        // Keep only existing and deleted regions and restore them from their models
        val existingRegions = regions.filter { it.state == WallState.EXISTING || it.state == WallState.DELETED }
        val updatedRegions = ArrayList<RPRegionRect>()
        existingRegions.forEach { region ->
            region.state = WallState.EXISTING
            updatedRegions.add(region)
        }
        regions.clear()
        regions.addAll(updatedRegions)
        regions.forEach { region ->
            region.rotation = region.model.radius
            region.displayPoints = arrayOf<PointF>(
                region.model.points[0].copy().locationToPixel(),
                region.model.points[1].copy().locationToPixel(),
                region.model.points[2].copy().locationToPixel(),
                region.model.points[3].copy().locationToPixel()
            )
            region.name = region.model.label
            region.isAdjusted = false
            region.index = region.model.number
            region.mode = region.model.type
        }
        selectedRegion = null
        this.invalidate()
    }

    /**
     * The delta between the old and new centre in rotated layout coordinates is applied to every
     * region; for example, an old centre at (100,200) and a new one at (130,180) translate regions
     * by (-30,20). The base class is updated first, so centerLocation already holds the new
     * centre.
     */
    override fun centerOn(location: PointF) {
        super.centerOn(location)

        lastCenterLocation.rotatedLayoutCoordinate().also { lastCenter ->
            val thisCenter = centerLocation.rotatedLayoutCoordinate()
            lastCenterLocation = centerLocation
            val difX = lastCenter.xCoordinate - thisCenter.xCoordinate
            val difY = lastCenter.yCoordinate - thisCenter.yCoordinate
            regions.forEach {
                it.translate(difX, difY)
            }
            previewRegions.forEach {
                it.translate(difX, difY)
            }
        }
    }

    /**
     * super runs first, so centerLocation is read after the base class has applied the rotation.
     * Regions and previews then turn by the same angle about that point.
     */
    override fun rotateBy(angle: Float) {
        super.rotateBy(angle)
        centerLocation.rotatedLayoutCoordinate().also { centerCoordinate ->
            regions.forEach {
                it.rotate(angle, centerCoordinate)
            }
            previewRegions.forEach {
                it.rotate(angle, centerCoordinate)
            }
        }
    }

    /**
     * In NONE, SHOW and SCHEDULE, regions are rebuilt from their models at the new scale. In the
     * editing modes the method returns early, because rebuilding from models would overwrite
     * points the user has moved but not sent.
     */
    override fun scaleTo(scale: Float) {
        super.scaleTo(scale)
        // Regions are only rebuilt from their models when not being edited
        if (editMode != MapToolMode.NONE && editMode != MapToolMode.SHOW && editMode != MapToolMode.SCHEDULE) {
            return
        }
        regions.forEach { region ->
            region.displayPoints = arrayOf<PointF>(
                region.model.points[0].copy().locationToPixel(),
                region.model.points[1].copy().locationToPixel(),
                region.model.points[2].copy().locationToPixel(),
                region.model.points[3].copy().locationToPixel()
            )
        }
        previewRegions.forEach { region ->
            region.displayPoints = arrayOf<PointF>(
                region.model.points[0].copy().locationToPixel(),
                region.model.points[1].copy().locationToPixel(),
                region.model.points[2].copy().locationToPixel(),
                region.model.points[3].copy().locationToPixel()
            )
        }
        invalidate()
    }

    /**
     * Regions are painted in list order, then previews, then the selected region's handles and
     * name on top.
     */
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        canvas?.let {
            regions.forEach { region ->
                if (region.state == WallState.DELETED || region.state == WallState.NON_EXISTING) {
                    // Skip Deleted;
                    return@forEach
                }
                // Sweep regions are only drawn in SWEEP, SCHEDULE or SHOW mode, so forbidden
                // editing and the plain map show no cleaning areas.
                if (region.model.type == RegionType.SWEEP && (
                                editMode != MapToolMode.SWEEP &&
                                editMode != MapToolMode.SCHEDULE &&
                                editMode != MapToolMode.SHOW)) {
                    return@forEach
                }
                if (region.mode == RegionType.MOP_FORBIDDEN && !supportMopForbidden) {
                    // Skip mop forbidden regions if they are not supported
                    return@forEach
                }
                if (region.mode == RegionType.MOP_FORBIDDEN && !shouldShowMopForbidden && editMode != MapToolMode.FORBIDDEN) {
                    return@forEach
                }

                // The type is read from the model here, while the mop-forbidden checks above and
                // below use the region's current mode. A region toggled to MOP_FORBIDDEN keeps the
                // forbid paints from its FORBIDDEN model.
                val strokePaint = if (region.model.type == RegionType.SWEEP) sweepStrokePaint else forbidStrokePaint
                val fillPaint = if (region.model.type == RegionType.SWEEP) sweepFillPaint else forbidFillPaint
                circlePath.reset()
                circlePath.moveTo(region.displayPoints[0].xCoordinate, region.displayPoints[0].yCoordinate)
                circlePath.lineTo(region.displayPoints[1].xCoordinate, region.displayPoints[1].yCoordinate)
                circlePath.lineTo(region.displayPoints[2].xCoordinate, region.displayPoints[2].yCoordinate)
                circlePath.lineTo(region.displayPoints[3].xCoordinate, region.displayPoints[3].yCoordinate)
                circlePath.lineTo(region.displayPoints[0].xCoordinate, region.displayPoints[0].yCoordinate)
                // The stroke is drawn before the fill, so the translucent fill lies over the inner
                // half of the outline.
                it.drawPath(circlePath, strokePaint)
                it.drawPath(circlePath, fillPaint)

                // The count badge is a circle of radius 12 × scaleFactor × density; for example,
                // density 3 and scale 1.5 give 54 px. The "xN" text is centred on it by
                // subtracting half its measured width and adding half its height to the baseline.
                if (region.model.type == RegionType.SWEEP &&
                    (editMode == MapToolMode.SHOW || editMode == MapToolMode.SCHEDULE)
                ) {
                    circlePath.reset()
                    circlePath.addCircle(
                        region.center.xCoordinate,
                        region.center.yCoordinate,
                        12F * scaleFactor * resources.displayMetrics.density,
                        Path.Direction.CCW
                    )
                    it.drawPath(circlePath, sweepStrokePaint)
                    it.drawPath(circlePath, whitePaint)

                    countText = "x${region.index}"
                    // Scale the count text with the map
                    countPaint.textSize = labelTextSize * scaleFactor
                    // Measure and draw the dynamic text
                    countPaint.getTextBounds(countText, 0, countText.length, countTextBounds)
                    it.drawText(
                        countText,
                        region.center.xCoordinate - countTextBounds.width() / 2,
                        region.center.yCoordinate + (countTextBounds.height() / 2),
                        countPaint
                    )
                }

                // The icon's scale follows the map, capped at 5 / density; for example, at density
                // 2.5 the cap is 2, so scaleFactor 3 draws it at 2×. A scaled bitmap is created
                // for each mop-forbidden region on every frame and centred on the region.
                if (region.mode == RegionType.MOP_FORBIDDEN) {
                    val bitmap = RPRegionRect.mopForbiddenBitmap
                    val maxSizeFactor = 5F / resources.displayMetrics.density
                    val sizeFactor = if (scaleFactor > maxSizeFactor) {
                        maxSizeFactor
                    } else {
                        scaleFactor
                    }
                    Bitmap.createScaledBitmap(
                        bitmap,
                        (bitmap.width * sizeFactor).roundToInt(),
                        (bitmap.height * sizeFactor).roundToInt(),
                        true
                    ).also { iconBmp ->
                        it.drawBitmap(iconBmp,
                            region.center.xCoordinate - (iconBmp.width / 2f),
                            region.center.yCoordinate - (iconBmp.height / 2f),
                            iconPaint
                        )
                    }
                }
            }

            // Previews reuse the sweep paints and are drawn only outside the sweep editing and
            // viewing modes, so they never overlap the editable sweep regions.
            if (shouldShowSweepingRegion &&
                (editMode == MapToolMode.NONE ||
                        editMode == MapToolMode.FORBIDDEN)
            ) {
                previewRegions.forEach { region ->
                    circlePath.reset()
                    circlePath.moveTo(region.displayPoints[0].xCoordinate, region.displayPoints[0].yCoordinate)
                    circlePath.lineTo(region.displayPoints[1].xCoordinate, region.displayPoints[1].yCoordinate)
                    circlePath.lineTo(region.displayPoints[2].xCoordinate, region.displayPoints[2].yCoordinate)
                    circlePath.lineTo(region.displayPoints[3].xCoordinate, region.displayPoints[3].yCoordinate)
                    circlePath.lineTo(region.displayPoints[0].xCoordinate, region.displayPoints[0].yCoordinate)
                    it.drawPath(circlePath, sweepStrokePaint)
                    it.drawPath(circlePath, sweepFillPaint)
                }
            }
            // Draw the selected region's handles and name on top
            if (editMode != MapToolMode.NONE &&
                editMode != MapToolMode.SCHEDULE &&
                editMode != MapToolMode.SHOW) {
                // The resize handle sits on corner 2 and the rotate handle on corner 3, each
                // centred on its corner. The name is centred across the view width, with its
                // baseline 20 px below the text height from the top.
                selectedRegion?.let { selectedRegion->
                    it.drawBitmap(
                        selectedRegion.zoomHandle,
                        selectedRegion.displayPoints[2].xCoordinate - selectedRegion.zoomHandle.width/2,
                        selectedRegion.displayPoints[2].yCoordinate - selectedRegion.zoomHandle.width/2,
                        iconPaint
                    )
                    it.drawBitmap(
                        selectedRegion.rotateHandle,
                        selectedRegion.displayPoints[3].xCoordinate - selectedRegion.rotateHandle.width/2,
                        selectedRegion.displayPoints[3].yCoordinate - selectedRegion.rotateHandle.width/2,
                        iconPaint
                    )

                    nameText = selectedRegion.name

                    // Measure the text bounds
                    labelPaint.getTextBounds(nameText, 0, nameText.length, nameBounds)
                    val x = width / 2f - nameBounds.width() / 2f
                    val y = nameBounds.height() + 20f
                    it.drawText(nameText, x, y, labelPaint)
                }
            }
        }
    }

    /**
     * (0,0) means no gesture is in progress. ACTION_UP/CANCEL always resets both values to this.
     * downPoint anchors the 10 px drag threshold and lastTouch supplies the per-move deltas.
     */
    private var lastTouch: PointF = PointF(0f, 0f)
    private var downPoint: PointF = PointF(0f, 0f)

    companion object {
        // Upper bound for tap cycling of a sweep count. Going past it wraps to 0; for example,
        // with 2 the count goes 1, 2, 0, 1.
        private val MAX_INDEX = if (BuildFlavor.instance.hasExtendedSweepCount) 5 else 2
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        if (editMode == MapToolMode.NONE) {
            this.selectedRegion = null
            return false
        }
        if (ev == null) {
            return false
        }
        return ev.pointerCount > 0 && let {
            val touchX = ev.getX(0)
            val touchY = ev.getY(0)
            when (ev.action and MotionEvent.ACTION_MASK) {
                // A press on the selected region or its handles keeps that region and picks the
                // action. After the UP reset lastTouch is (0,0), so a plain press on the body
                // normally gives NONE, and the first ACTION_MOVE then decides between zoom, rotate
                // and move.
                MotionEvent.ACTION_DOWN -> {
                    this.pressedRegion = this.selectedRegion
                    val squareSelected = this.pressedRegion?.zoomHandleRect?.contains(
                        touchX,
                        touchY
                    ) == true
                    val rotateSelected = this.pressedRegion?.rotateHandleRect?.contains(
                        touchX,
                        touchY
                    ) == true
                    val touchedRegion = if (this.pressedRegion != null && (
                                this.pressedRegion!!.containsPoint(touchX, touchY) ||
                                        squareSelected || rotateSelected
                                )
                    ) {
                        touchAction = if (squareSelected) {
                            TouchAction.ZOOM
                        } else if (rotateSelected) {
                            TouchAction.ROTATE
                        } else if (lastTouch.xCoordinate == 0f && lastTouch.yCoordinate == 0f) {
                            TouchAction.NONE
                        } else {
                            TouchAction.MOVE
                        }
                        this.pressedRegion
                    } else {
                        // Only regions belonging to the current mode, and not deleted, can be hit.
                        // Since `regions` is sorted, the first match is taken in FORBIDDEN, SWEEP,
                        // MOP_FORBIDDEN order.
                        val hitRegion = regions.firstOrNull { region ->
                            if (((
                                        (editMode == MapToolMode.SWEEP ||
                                                editMode == MapToolMode.SCHEDULE ||
                                                editMode == MapToolMode.SHOW) && region.mode == RegionType.SWEEP
                                        )
                                || (editMode == MapToolMode.FORBIDDEN && (region.mode == RegionType.FORBIDDEN || region.mode == RegionType.MOP_FORBIDDEN)))
                                && region.containsPoint(touchX, touchY) &&
                                region.state != WallState.DELETED && region.state != WallState.NON_EXISTING) {
                                return@firstOrNull true
                            }
                            false
                        }
                        // in schedule mode a tap cycles the sweep count without changing the selection
                        if (editMode == MapToolMode.SCHEDULE) {
                            hitRegion?.let { region ->
                                if (region.mode == RegionType.SWEEP) {
                                    region.index++
                                    if (region.index > MAX_INDEX) {
                                        region.index = 0
                                    }
                                }
                            }
                        } else {
                            // Returns before the listener or lastTouch is touched, so an
                            // unsupported mop-forbidden hit behaves like a miss for this view.
                            if (hitRegion?.mode == RegionType.MOP_FORBIDDEN && !supportMopForbidden) {
                                // skip MOP Forbidden Regions from selection for removal
                                return false
                            }
                            selectedRegion = hitRegion
                        }
                        hitRegion
                    }
                    // The return value claims the gesture only when a region was touched.
                    // Otherwise the event is left for the map to pan or zoom.
                    gestureListener.get()?.onToggled(touchedRegion != null)

                    lastTouch.xCoordinate = touchX
                    lastTouch.yCoordinate = touchY
                    downPoint.xCoordinate = touchX
                    downPoint.yCoordinate = touchY
                    return touchedRegion != null
                }
                MotionEvent.ACTION_POINTER_DOWN -> {
                    false
                }
                MotionEvent.ACTION_MOVE -> {
                    // if In Schedule/Show mode there's no need to drag/resize/rotate!!
                    if (selectedRegion != null && editMode != MapToolMode.SCHEDULE && editMode != MapToolMode.SHOW) {
                        // The handle rectangles are tested only while no action has been chosen.
                        // Once the action is ZOOM or ROTATE it stays in force even when the finger
                        // leaves the handle.
                        selectedRegion?.let { region ->
                            if ((region.zoomHandleRect.contains(
                                    touchX,
                                    touchY
                                ) && touchAction == TouchAction.NONE) || touchAction == TouchAction.ZOOM
                            ) {
                                this.touchAction = TouchAction.ZOOM

                                region.adjustCorners(touchX, touchY)
                            } else if ((region.rotateHandleRect.contains(
                                    touchX,
                                    touchY
                                ) && touchAction == TouchAction.NONE) || touchAction == TouchAction.ROTATE
                            ) {
                                this.touchAction = TouchAction.ROTATE

                                val oldLine = lastTouch

                                val center = region.center

                                // The rotation angle is the angle between the centre-to-last-touch
                                // vector and the centre-to-touch vector, taken from acos of their
                                // normalised dot product. If either vector has zero length, the
                                // division is 0/0, acos returns NaN, and the step is treated as 0.
                                val vectorA_x = oldLine.xCoordinate - center.xCoordinate
                                val vectorA_y = oldLine.yCoordinate - center.yCoordinate
                                val vectorB_x = touchX - center.xCoordinate
                                val vectorB_y = touchY - center.yCoordinate

                                val dotProduct = vectorA_x * vectorB_x + vectorA_y * vectorB_y
                                val lengthA = sqrt(vectorA_x.pow(2) + vectorA_y.pow(2))
                                val lengthB = sqrt(vectorB_x.pow(2) + vectorB_y.pow(2))
                                var radians =
                                    acos(dotProduct / (lengthA * lengthB)) // Angle in radians
                                if (radians.isNaN()) {
                                    radians = 0f
                                }
                                // The sign of the cross product gives the rotation direction
                                val cross =
                                    center.xCoordinate * oldLine.yCoordinate + oldLine.xCoordinate * touchY + center.yCoordinate * touchX - center.yCoordinate * oldLine.xCoordinate - oldLine.yCoordinate * touchX - center.xCoordinate * touchY

                                region.applyRotation(
                                    if (cross > 0) {
                                        radians
                                    } else {
                                        -radians
                                    }
                                )

                            } else if (abs(downPoint.xCoordinate - ev.x) >= 10 || abs(downPoint.yCoordinate - ev.y) >= 10) {
                                this.touchAction = TouchAction.MOVE
                                region.isAdjusted = true
                                val xDif = touchX - lastTouch.xCoordinate
                                val yDif = touchY - lastTouch.yCoordinate
                                region.displayPoints.forEach { point ->
                                    point.xCoordinate += xDif
                                    point.yCoordinate += yDif
                                }
                            } else {
                                // TOUCH pointer didn't change region location or size
                                lastTouch.xCoordinate = touchX
                                lastTouch.yCoordinate = touchY
                                return false
                            }

                            // lastTouch is updated after every applied step, so zoom, rotate and
                            // move all work on the change since the previous event, not since the
                            // press.
                            lastTouch.xCoordinate = touchX
                            lastTouch.yCoordinate = touchY
                            return true
                        }
                    }
                    false
                }
                MotionEvent.ACTION_POINTER_UP -> {
                    false
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    // Only taps (no action chosen) are handled here. A tap outside the selection
                    // deselects it. A tap on a region that was already selected cycles a sweep
                    // count or, when supported, flips FORBIDDEN and MOP_FORBIDDEN and marks the
                    // region adjusted, so getAdjustedExistingRegions reports the new type.
                    if (selectedRegion != null && touchAction == TouchAction.NONE) {
                        selectedRegion?.let { region ->
                            if (!region.containsPoint(touchX, touchY)) {
                                selectedRegion = null
                                gestureListener.get()?.onToggled(false)
                            } else {
                                // only react to a tap on the region that was already selected on press
                                if (selectedRegion == pressedRegion) {
                                    if (region.mode == RegionType.SWEEP) {
                                        region.index++
                                        if (region.index > MAX_INDEX) {
                                            region.index = 0
                                        }
                                    } else if (
                                        (region.mode == RegionType.FORBIDDEN || region.mode == RegionType.MOP_FORBIDDEN)
                                        && supportMopForbidden
                                    ) {
                                        region.isAdjusted = true
                                        if (region.mode == RegionType.FORBIDDEN) {
                                            region.mode = RegionType.MOP_FORBIDDEN
                                        } else {
                                            region.mode = RegionType.FORBIDDEN
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Returning to (0,0) and NONE is what the next ACTION_DOWN relies on to treat
                    // the following press as a fresh gesture.
                    lastTouch.xCoordinate = 0f
                    lastTouch.yCoordinate = 0f
                    downPoint.xCoordinate = 0f
                    downPoint.yCoordinate = 0f
                    touchAction = TouchAction.NONE
                    false
                }
                else -> false
            }
        }
    }

    /**
     * Regions and previews are moved by the same pixel amount as the map pan, so they stay on the
     * same map spot.
     */
    override fun panBy(trans: Point) {
        super.panBy(trans)
        val dx = trans.x.toFloat()
        val dy = trans.y.toFloat()
        regions.forEach {
            it.translate(dx, dy)
        }
        previewRegions.forEach {
            it.translate(dx, dy)
        }
    }
}
