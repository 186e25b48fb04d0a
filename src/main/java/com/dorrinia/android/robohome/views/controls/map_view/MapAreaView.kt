/*
 * Overlays the tiled map with per-area icons, labels and clean-order circles, and tracks which
 * areas are selected for cleaning. The area list from setAreas is indexed in areasById, and
 * selectAreaAt and toggleAreaAt turn a world point into an area id through the MapCanvas cell
 * grid. The selection is also passed to the child MapTileView tiles, which do the colouring.
 * Selection order lives in selectedAreaList, and rebuildSelectedMap renumbers cleanOrder from it,
 * so the circles drawn in onDraw and the lists from smartSweep and scheduleSmartSweep follow that
 * order. Name, fan and mop edits change only the selected area and record it in editedAreas, which
 * stays null until setAreas runs, so earlier edits are not recorded.
 */
package com.dorrinia.android.robohome.views.controls.map_view

import ai.taldabex.android.vacuum.R
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import com.dorrinia.android.common_models.moshi.ScheduleRegionData
import com.dorrinia.android.common_models.moshi.ScheduleSmartSweepInfo
import com.dorrinia.android.common_models.moshi.SmartSweepInfo
import app.map2.MapCanvas
import app.map2.PointF
import app.mqtt.model.CleaningMode
import app.mqtt.model.FanSpeed
import app.mqtt.model.SmartAreaData
import app.mqtt.model.SmartSweepModel
import app.mqtt.model.SweepFanMode
import alexa.radiansToDegrees
import java.lang.ref.WeakReference
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.roundToInt

/**
 * The ViewConstructor lint check is suppressed because the view takes a WeakReference to the
 * MapCanvas and can only be built from code, not inflated from XML.
 */
@SuppressLint("ViewConstructor")
class MapAreaView(context: Context, mapData: WeakReference<MapCanvas>) :
    MapBaseView(context, mapData) {


    /**
     * Read-only view of the edited areas; null until setAreas has been called.
     */
    val editedSmartAreaProperties: List<SmartAreaData>?
        get() = editedAreas
    /**
     * Areas changed through setSelectedName, setSelectedFanMode or setSelectedMopMode; onDraw
     * draws these in place of the matching entry in areas, matched by id.
     */
    private var editedAreas: ArrayList<SmartAreaData>? = null
    /**
     * List passed to setAreas; onDraw returns early while it is null.
     */
    private var areas:List<SmartAreaData>? = null

    /**
     * Child tiles in creation order; getOrCreateTile searches this list, so it holds at most one
     * tile per index.
     */
    private val tiles = ArrayList<MapTileView>()
    /**
     * Same objects as areas, keyed by id; count, showOrder and cleanOrder are changed here.
     * setAreas adds or overwrites entries but never removes them.
     */
    private var areasById:LinkedHashMap<Int,SmartAreaData>  = LinkedHashMap()
    /**
     * Selected areas keyed by id; rebuildSelectedMap rebuilds it from selectedAreaList, so its
     * iteration order is the clean order.
     */
    private var selectedAreasById:LinkedHashMap<Int,SmartAreaData>  = LinkedHashMap()

    /**
     * Selected areas in the order they were chosen; rebuildSelectedMap numbers cleanOrder from
     * this list.
     */
    private var selectedAreaList:ArrayList<SmartAreaData>  = ArrayList()

    /**
     * Text size is 17 dp converted to pixels. The same paint is also passed to drawBitmap for the
     * mode icons.
     */
    private val textPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = 17f * resources.displayMetrics.density
        color = Color.BLACK
    }

    /**
     * Setting this redraws at once, so the icons appear or disappear without waiting for another
     * invalidate.
     */
    var showSmartAreaProperties: Boolean = false
        set(value) {
            field = value
            invalidate()
        }


    var showSmartAreaCleanOrder: Boolean = false
        set(value) {
            field = value
            invalidate()
        }
    /**
     * Rebuilt from selectedAreasById on every read, so callers get a new list each time.
     */
    val smartSweep: ArrayList<SmartSweepModel>
        get() {
            return this.buildSweepRegions()
        }

    /**
     * Renames the selected area and records it in editedAreas; does nothing while no area is
     * selected.
     */
    fun setSelectedName(name: String) {
        selectedArea?.label=name
        selectedArea?.let {
            if (editedAreas?.contains(it) == false){
                editedAreas?.add(it)
            }

        }

    }
    val selectedAreaName: String?
        get() {
            return selectedArea?.label
        }
    /**
     * Replaces the drawn list and starts a new, empty editedAreas, which drops earlier edits.
     */
    fun setAreas(data: List<SmartAreaData>) {

        this.areas=data
        data.forEach {
            this.areasById[it.id]= it
        }
        this.editedAreas=ArrayList()

    }



    /**
     * Wraps one ScheduleRegionData (id and count) per selected area, in selectedAreasById order,
     * inside a new SmartSweepInfo.
     */
    val scheduleSmartSweep: ScheduleSmartSweepInfo
        get() {

            val smartSweep = SmartSweepInfo()
            val scheduleRegionList=ArrayList<ScheduleRegionData>()
            this.selectedAreasById.values.forEach { area ->
                scheduleRegionList.add(ScheduleRegionData(area.id,area.count))

            }


            smartSweep.rooms = scheduleRegionList

            val scheduleSmartSweepInfo = ScheduleSmartSweepInfo()
            scheduleSmartSweepInfo.smartSweep = smartSweep

            return scheduleSmartSweepInfo;
        }





    /**
     * Restores a saved schedule: list position gives the clean order. For example, regions [7, 3]
     * give area 7 order 1 and area 3 order 2. Every regionId must already be in areasById, or the
     * !! throws a NullPointerException.
     */
    fun applySchedule(data: List<ScheduleRegionData>) {

        data.forEachIndexed { index, scheduleRegionData ->


            areasById[scheduleRegionData.regionId]?.count= scheduleRegionData.count
            areasById[scheduleRegionData.regionId]?.cleanOrder= index+1
            areasById[scheduleRegionData.regionId]?.showOrder= true
            selectedAreasById[scheduleRegionData.regionId]= areasById[scheduleRegionData.regionId]!!
            selectedAreaList.add( areasById[scheduleRegionData.regionId]!!)


            // Only regions with count 1 are highlighted on the tiles. If the MapCanvas reference
            // is gone, the return skips just this entry; the counts above are already applied.
            if (scheduleRegionData.count ==  1)
            {
                // Highlight selected
                val mapData = mapData.get() ?: return@forEachIndexed
                val bounds = mapData.toRect(mapData.bounds)

                tiles.forEach {
                    it.updateArea(bounds, scheduleRegionData.regionId,TrackDisplayState.Selected)
                }
            }

        }
    }
    /**
     * Fan mode of the selected area, or null when nothing is selected.
     */
    val selectedAreaFanMode: SweepFanMode?
        get() {
            return selectedArea?.sweepMode
        }

    val selectedAreaMopMode: FanSpeed?
        get() {
            return selectedArea?.mopMode
        }

    /**
     * Bitmaps drawn for areas whose mode is INHERIT, supplied through setSweepFanMode and
     * setMopMode; nothing is drawn while they are null.
     */
    private var sweepFanModeBitmap : Bitmap? = null
    private var mopModeBitmap: Bitmap? = null

    /**
     * Decoded once when the view is built; a sweep mode without an entry here draws no fan icon.
     */
    private val fanModeBitmaps: Map<SweepFanMode,Bitmap> = mapOf(
        SweepFanMode.SILENCE to
            BitmapFactory.decodeResource(resources, R.mipmap.activity_device_fan_mode_1),
        SweepFanMode.NORMAL to
            BitmapFactory.decodeResource(resources, R.mipmap.activity_device_fan_mode_2),
        SweepFanMode.HIGH to
            BitmapFactory.decodeResource(resources, R.mipmap.activity_device_fan_mode_3),
        SweepFanMode.FULL to
            BitmapFactory.decodeResource(resources, R.mipmap.activity_device_fan_mode_4)
    )

    /**
     * Mop icons for each explicit FanSpeed; INHERIT uses mopModeBitmap instead.
     */
    private val mopModeBitmaps: Map<FanSpeed,Bitmap> = mapOf(
        FanSpeed.NONE to
            BitmapFactory.decodeResource(resources, R.mipmap.activity_device_mop_mode_none),
        FanSpeed.SLOW to
            BitmapFactory.decodeResource(resources, R.mipmap.activity_device_mop_mode_slow),
        FanSpeed.NORMAL to
            BitmapFactory.decodeResource(resources, R.mipmap.activity_device_mop_mode_normal),
        FanSpeed.FAST to
            BitmapFactory.decodeResource(resources, R.mipmap.activity_device_mop_mode_fast),
        FanSpeed.MAX to
            BitmapFactory.decodeResource(resources, R.mipmap.activity_device_mop_mode_max)
    )
    /**
     * Scratch rect reused by onDraw to measure the label, so no allocation happens per frame.
     */
    private val textBounds = Rect()

    var showSmartSweep: Boolean = false
        set(value) {
            field = value
            invalidate()
        }

    private var selectedArea: SmartAreaData? = null
    /**
     * EVEN_ODD fill type; the path is drawn with a stroke-only paint, so only the ring outline
     * shows.
     */
    private val circlePath = Path().also {
        it.fillType = Path.FillType.EVEN_ODD
    }

    /**
     * Scales both the circle radius and the order text size in onDraw.
     */
    private var circleScale = 1f
    private val circlePaint = Paint(Paint.ANTI_ALIAS_FLAG).also {
        it.style = Paint.Style.STROKE
        it.strokeWidth = 1.5f * resources.displayMetrics.density
        it.color = Color.argb(0xff, 0x60, 0x62, 0x66)
    }
    private val orderTextSize = 13f * resources.displayMetrics.density
    private val orderTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).also {
        it.textSize= orderTextSize
        it.color = Color.argb(0xff, 0x60, 0x62, 0x66)
    }

    private val orderTextBounds = Rect()

    /**
     * setWillNotDraw(false) is needed because a ViewGroup skips onDraw by default, and this view
     * draws its overlays there.
     */
    init {
        setWillNotDraw(false)
        setBackgroundColor(Color.TRANSPARENT)
    }


    /**
     * Linear search by index. A new tile covers TILE_SIZE cells from index times TILE_SIZE; for
     * example, index (1, 2) gives Rect(512, 1024, 1024, 1536). It is added as a child and laid out
     * right away.
     */
    private fun getOrCreateTile(index: Point): MapTileView {
        for (tile in tiles) {
            if (tile.index == index) {
                return tile
            }
        }

        val tileBounds =
            Rect(index.x * TILE_SIZE, index.y * TILE_SIZE, 0, 0)
        tileBounds.right = tileBounds.left + TILE_SIZE
        tileBounds.bottom = tileBounds.top + TILE_SIZE

        val tile =
            MapTileView(context, mapData, index, tileBounds, mapScale, MapDisplayMode.DYEING_MAP)
        tiles.add(tile)
        addView(tile)

        val layoutRect = layoutRectForLogicalRect(tileBounds)
        tile.layout(
            layoutRect.left.roundToInt(),
            layoutRect.top.roundToInt(),
            layoutRect.right.roundToInt(),
            layoutRect.bottom.roundToInt()
        )

        return tile
    }

    /**
     * On every invalidate, each tile is laid out again and given the current scale and rotation.
     * The pivot is set to the view centre plus mapTranslation, in tile-local coordinates, so every
     * tile rotates and zooms about the same point.
     */
    override fun invalidate() {
        super.invalidate()

        val layoutOffset = layoutOffset
        tiles.forEach {
            val tileBounds =
                Rect(
                    it.index.x * TILE_SIZE,
                    it.index.y * TILE_SIZE,
                    0,
                    0
                )
            tileBounds.right = tileBounds.left + TILE_SIZE
            tileBounds.bottom = tileBounds.top + TILE_SIZE

            val layoutRect = layoutRect(tileBounds, layoutOffset)
            it.layout(
                layoutRect.left.roundToInt(),
                layoutRect.top.roundToInt(),
                layoutRect.right.roundToInt(),
                layoutRect.bottom.roundToInt()
            )
            it.setScale(mapScale)
            it.pivotX = width / 2 - it.x + mapTranslation.x
            it.pivotY = height / 2 - it.y + mapTranslation.y
            it.rotation = mapRotation.radiansToDegrees()
        }
    }

    /**
     * Draws overlays on top of the tiles. Properties and the selected label are drawn only when
     * showSmartAreaProperties is set; order circles only when showSmartAreaCleanOrder is set.
     */
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas ?: return

        val areas=this.areas ?:return
        if (showSmartAreaProperties){
            areas.forEach { areaProperty ->
                var showingProperty=this.editedAreas?.firstOrNull { it.id==areaProperty.id }?:areaProperty

                // Areas with a NaN centre have no position to draw at and are skipped.
                if (showingProperty.areaCenter.xCoordinate.isNaN() ||showingProperty.areaCenter.yCoordinate.isNaN())
                {
                    return@forEach
                }
                val playoutCoordinate =  layoutRotatedCoordinateForPhysicalCoordinate(showingProperty.areaCenter)

                // INHERIT draws the bitmap supplied from outside; any other mode looks up its own
                // icon.
                if (showingProperty.sweepMode == SweepFanMode.INHERIT) {
                    sweepFanModeBitmap?.let { bitmap ->
                        val sizeX = bitmap.width  / 5  * 4f
                        val sizeY = bitmap.height / 5 * 4f


                        val bounds = RectF(
                            playoutCoordinate.xCoordinate - (sizeX / 2) - 3,
                            playoutCoordinate.yCoordinate - (sizeY / 2),
                            playoutCoordinate.xCoordinate + (sizeX / 2) - 3,
                            playoutCoordinate.yCoordinate + (sizeY / 2)
                        )
                        canvas.drawBitmap(
                            bitmap,
                            Rect(0, 0, bitmap.width, bitmap.height),
                            bounds,
                            textPaint
                        )
                    }

                }else{
                    fanModeBitmaps[showingProperty.sweepMode]?.let { bitmap ->
                        val sizeX = bitmap.width  /5  * 4f
                        val sizeY = bitmap.height / 5 * 4f

                        val bounds = RectF(
                            playoutCoordinate.xCoordinate - (sizeX / 2) - 3,
                            playoutCoordinate.yCoordinate - (sizeY / 2),
                            playoutCoordinate.xCoordinate + (sizeX / 2) - 3,
                            playoutCoordinate.yCoordinate + (sizeY / 2)
                        )
                        canvas.drawBitmap(
                            bitmap,
                            Rect(0, 0, bitmap.width, bitmap.height),
                            bounds,
                            textPaint
                        )
                    }

                }

                // The mop icon sits to the right of the fan icon, starting sizeX/2 + 3 px right of
                // the centre and sizeX wide.
                if (showingProperty.mopMode == FanSpeed.INHERIT) {
                    mopModeBitmap?.let { bitmap ->
                        val sizeX = bitmap.width  /5 * 4f
                        val sizeY = bitmap.height / 5 * 4f

                    val bounds = RectF(
                        playoutCoordinate.xCoordinate + (sizeX / 2) + 3,
                        playoutCoordinate.yCoordinate - (sizeY / 2),
                        playoutCoordinate.xCoordinate + (sizeX / 2) + 3 + sizeX,
                        playoutCoordinate.yCoordinate + (sizeY / 2)
                    )
                    canvas.drawBitmap(
                        bitmap,
                        Rect(0, 0, bitmap.width, bitmap.height),
                        bounds,
                        textPaint
                    )
                }

                }else{
                    mopModeBitmaps[showingProperty.mopMode]?.let { bitmap ->
                        val sizeX = bitmap.width  /5  * 4f
                        val sizeY = bitmap.height /5  * 4f

                        val bounds = RectF(
                            playoutCoordinate.xCoordinate + (sizeX / 2) + 3,
                            playoutCoordinate.yCoordinate - (sizeY / 2),
                            playoutCoordinate.xCoordinate + (sizeX / 2) + 3 + sizeX,
                            playoutCoordinate.yCoordinate + (sizeY / 2)
                        )
                        canvas.drawBitmap(
                            bitmap,
                            Rect(0, 0, bitmap.width, bitmap.height),
                            bounds,
                            textPaint
                        )
                    }
                    }

            }

            // The selected area's label is centred horizontally near the top; y is the text height
            // plus 20 px, so the baseline clears the top edge.
            selectedArea?.label?.let { text ->
                textPaint.getTextBounds(text, 0, text.length, textBounds)

                val x = width / 2f - textBounds.width() / 2f
                val y = textBounds.height() + 20f

                canvas.drawText(text, x, y, textPaint)
            }
        }
        // The position comes from the edited copy, but showOrder and cleanOrder are read from
        // areasById.
        if (showSmartAreaCleanOrder){
            areas.forEach { areaProperty ->
                val showingProperty=this.editedAreas?.firstOrNull { it.id==areaProperty.id}?:areaProperty

                if (showingProperty.areaCenter.xCoordinate.isNaN() ||showingProperty.areaCenter.yCoordinate.isNaN())
                {
                    return@forEach
                }

                val playoutCoordinate =  layoutRotatedCoordinateForPhysicalCoordinate(showingProperty.areaCenter)

                var currentArea=areasById[areaProperty.id]
                if (currentArea!=null ) {
                    if (currentArea.showOrder)
                    {
                        // draw circle
                        circlePath.reset()
                        // Radius is 12 dp times circleScale.
                        circlePath.addCircle(playoutCoordinate.xCoordinate, playoutCoordinate.yCoordinate, (circleScale * 12f * resources.displayMetrics.density), android.graphics.Path.Direction.CCW)
                        canvas.drawPath(circlePath, circlePaint)
                        val text=areasById[areaProperty.id]?.cleanOrder.toString()
                        orderTextPaint.textSize= orderTextSize*circleScale
                        orderTextPaint.getTextBounds(text, 0, text.length, orderTextBounds)
                        // The number is centred in the circle using its measured bounds: x moves
                        // left by half the width, and the baseline moves down by half the height.
                        canvas.drawText(text, playoutCoordinate.xCoordinate-orderTextBounds.width()/2,playoutCoordinate.yCoordinate+orderTextBounds.height()/2, orderTextPaint)
                    }

                }


            }

        }
    }

    /**
     * Asks every tile to clear its selected areas; selection state in this view is left unchanged.
     */
    fun refreshTiles() {
        tiles.forEach {
            it.clearSelectedAreas()
        }
    }

    /**
     * Finds the tiles a field overlaps and marks the field on each, creating tiles as needed.
     * Example: left 600, top 100, width 500, height 300 gives start (1, 0) and length (1, 1).
     * Right 1100 ≥ 2×512, so x becomes 2; bottom 400 < 512, so y stays 1. Tiles (1, 0) and (2, 0)
     * are updated.
     */
    fun applyModeToField(field: Rect, mode: TrackDisplayState) {
        val tileStartIndex = floorTileIndex(Point(field.left, field.top))
        val tileLength = ceilTileIndex(Point(field.width(), field.height()))
        if (field.right >= (tileStartIndex.x + tileLength.x) * TILE_SIZE) {
            tileLength.x++
        }
        if (field.bottom >= (tileStartIndex.y + tileLength.y) * TILE_SIZE) {
            tileLength.y++
        }

        for (y in 0 until tileLength.y) {
            for (x in 0 until tileLength.x) {
                val index =
                    Point(x + tileStartIndex.x, y + tileStartIndex.y)
                val tile = getOrCreateTile(index)
                tile.updateArea(
                    field,
                    dyeingMapEditMode = mode
                )
            }
        }

        invalidate()
    }
    /**
     * Rounds up, so any partial tile counts; 513 cells gives 2.
     */
    private fun ceilTileIndex(p: Point) = Point(
        ceil(p.x / TILE_SIZE.toDouble()).toInt(),
        ceil(p.y / TILE_SIZE.toDouble()).toInt()
    )

    /**
     * Rounds down, giving the tile that holds a cell coordinate; 600 gives 1.
     */
    private fun floorTileIndex(p: Point) = Point(
        floor(p.x / TILE_SIZE.toDouble()).toInt(),
        floor(p.y / TILE_SIZE.toDouble()).toInt()
    )


    /**
     * The map cell under the point holds the area id as a byte. Every tile gets that id to
     * highlight. The selected area is the edited entry if there is one, or else a copy of the
     * original, so later setters change only that copy. Returns false for cell value 0 or a
     * missing map.
     */
    fun selectAreaAt(world: PointF): Boolean {

        val map = mapData.get() ?: return false
        val point = map.worldToCell(world.xCoordinate, world.yCoordinate)
        val data = map.getCell(point.xCoordinate.toInt(), point.yCoordinate.toInt())


        val bounds = map.toRect(map.bounds)


        tiles.forEach {
            it.updateArea(bounds, data.toInt())
        }
        val current=this.editedAreas?.firstOrNull{it.id==data.toInt()}
        if (current!=null ) {
            selectedArea=current
        }
        else{
            selectedArea=this.areas?.firstOrNull{it.id==data.toInt()}?.copy()
        }


        return data!=0.toByte()
    }


    /**
     * Like selectAreaAt, but it also flips the area in or out of the cleaning selection and keeps
     * the clean order numbered.
     */
    fun toggleAreaAt(world: PointF): Boolean {

        val map = mapData.get() ?: return false
        val point = map.worldToCell(world.xCoordinate, world.yCoordinate)
        val data = map.getCell(point.xCoordinate.toInt(), point.yCoordinate.toInt())


        val bounds = map.toRect(map.bounds)


        tiles.forEach {
            it.updateArea(bounds, data.toInt(),TrackDisplayState.Selected)
        }
        val current=this.editedAreas?.firstOrNull{it.id==data.toInt()}
        if (current!=null ) {
            selectedArea=current
        }
        else{
            selectedArea=this.areas?.firstOrNull{it.id==data.toInt()}?.copy()
        }
        selectedArea?.let {


            // Count 1 means the area is already selected, so this tap removes it. Any other count
            // adds it with count 1 at the end of the order.
            if (areasById[it.id]?.count==1)
            {
                areasById[it.id]?.count=0
                areasById[it.id]?.showOrder=false
                selectedAreasById.remove(it.id)
                if (selectedAreasById.size>0)
                {
                    // The list is rebuilt from the map's remaining values, which keeps their
                    // relative order.
                    selectedAreaList=valuesToList(selectedAreasById)
                }else{
                    selectedAreaList.clear()
                }

                areasById[it.id]?.cleanOrder=0
                // Renumbers the remaining areas. For example, removing the first of three makes
                // the others 1 and 2.
                rebuildSelectedMap()
            }else{
                areasById[it.id]?.count=1
                areasById[it.id]?.showOrder=true
                selectedAreasById[it.id]= it
                selectedAreasById[it.id]?.count=1
                selectedAreaList.add(it)
                rebuildSelectedMap()


            }

        }


        return data!=0.toByte()
    }

    /**
     * Clears counts, orders and selections in this view only; tile colouring is reset separately
     * through refreshTiles or resetAreaStatus.
     */
    fun resetSelection() {



        areasById.values.forEach {
            it.count=0
            it.showOrder=false
            it.cleanOrder=0
        }
        selectedAreasById.clear()
        selectedAreaList.clear()

    }

    /**
     * Drops all tiles and child views; applyModeToField creates them again on demand.
     */
    fun clearTiles() {
        tiles.clear()
        this.removeAllViews()
    }

    /**
     * Passes the id-to-value map to every tile in the Sweeping state. Returns false only when the
     * MapCanvas reference is gone.
     */
    fun applySweeping(data: HashMap<Int,Int>) : Boolean {
        val map = mapData.get() ?: return false
        val bounds = map.toRect(map.bounds)
        data.entries.forEach { entry ->
            tiles.forEach{
                it.updateArea(bounds,0,TrackDisplayState.Sweeping, data)
            }
        }

        return true
    }

    /**
     * One SmartSweepModel (id and count) per selected area, in clean order.
     */
    private fun buildSweepRegions():ArrayList<SmartSweepModel>{
        var sweepRegions:ArrayList<SmartSweepModel> = ArrayList()
        selectedAreasById.entries.forEach { (index, data) ->
            sweepRegions.add(SmartSweepModel(data.id,data.count))
        }

        return sweepRegions
    }

    /**
     * Updates every tile over the whole map bounds with area 0 and clears the selected area.
     */
    fun resetAreaStatus() {
        val map = mapData.get() ?: return
        val bounds = map.toRect(map.bounds)

        tiles.forEach {
             it.updateArea(bounds, 0)
        }
        selectedArea=null
    }
    /**
     * Sets the fan mode on the selected area and records it in editedAreas.
     */
    fun setSelectedFanMode(mode: SweepFanMode) {
        selectedArea?.sweepMode=mode
        selectedArea?.let {
            if (editedAreas?.contains(it) == false){
                editedAreas?.add(it)
            }

        }
    }

    /**
     * The mop level also decides the clean mode: NONE means vacuum only, and any other level means
     * mop and vacuum.
     */
    fun setSelectedMopMode(mode: FanSpeed) {
        selectedArea?.mopMode=mode
        if (mode==FanSpeed.NONE){
            selectedArea?.cleanMode=CleaningMode.VACUUM_MODE
        }else{
            selectedArea?.cleanMode=CleaningMode.MOP_AND_VACUUM
        }
        selectedArea?.let {
            if (editedAreas?.contains(it) == false){
                editedAreas?.add(it)
            }

        }
    }

    /**
     * Icon drawn for areas whose mop mode is INHERIT; onDraw picks it up on the next redraw.
     */
    fun setMopMode(bitmap: Bitmap) {
        this.mopModeBitmap=bitmap
    }

    /**
     * Icon drawn for areas whose fan mode is INHERIT.
     */
    fun setSweepFanMode(bitmap: Bitmap) {
        this.sweepFanModeBitmap=bitmap
    }

    /**
     * Copies the map values into a new list in iteration order.
     */
    private fun valuesToList(data: LinkedHashMap<Int,SmartAreaData>) :ArrayList<SmartAreaData>{
        var result:ArrayList<SmartAreaData> = ArrayList()
        data.values.forEach { value ->
            result.add(value)
        }
        return result
    }
    /**
     * Renumbers from selectedAreaList starting at 1. For example, [area 5, area 2] gives area 5
     * order 1 and area 2 order 2, updating both the new map and areasById. The new map then
     * replaces selectedAreasById.
     */
    private fun rebuildSelectedMap(){
        var newItems: LinkedHashMap <Int,SmartAreaData> = LinkedHashMap<Int,SmartAreaData>()
        var i=0
        selectedAreaList.forEach {area ->
            i+=1
            newItems.put(area.id,area)
            newItems[area.id]?.cleanOrder=i
            areasById[area.id]?.cleanOrder=i
            newItems[area.id]?.showOrder=true
        }
        this.selectedAreasById.clear()
        this.selectedAreasById=newItems
    }

    companion object {
        // Edge length of one map tile in map cells
        private const val TILE_SIZE = 512
    }

}
