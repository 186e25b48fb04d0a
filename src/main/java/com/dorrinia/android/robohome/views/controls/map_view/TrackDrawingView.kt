/*
 * Draws cleaning tracks into an off-screen ALPHA_8 bitmap laid out in map coordinates, then maps
 * that bitmap onto the screen using the map's rotation, zoom and pan. It also records finger
 * strokes and lets a picture overlay be grabbed and moved. Track data comes in through setTracks
 * or commitEditedTracks. Each rebuild runs in the same order: clear the bitmap, call
 * resizeEditBitmap to grow the bounds over the points, then call rebuildTrackPath to stroke them
 * in. drawingEditEnabled chooses whether tracks or committed edited strokes are shown, while
 * drawingTrackEditEnabled sends touches into new strokes.
 */
package com.dorrinia.android.robohome.views.controls.map_view

import alexa.radiansToDegrees
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import logging.Logger
import app.map2.MapCanvas
import app.map2.PointF
import java.lang.ref.WeakReference
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.round

@SuppressLint("ViewConstructor")
class TrackDrawingView(context: Context, mapData: WeakReference<MapCanvas>) : MapBaseView(context, mapData), View.OnTouchListener {
    /**
     * Thick stroke used both to draw into the edit bitmap and to tint it in onDraw, since an
     * ALPHA_8 bitmap is drawn in the paint's color.
     */
    private val wideStrokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.style = Paint.Style.STROKE
        color = HIGHLIGHT_COLOR
        strokeWidth = 5.5f * resources.displayMetrics.density
    }
    private var editCanvas: Canvas? = null
    private var editBitmap: Bitmap? = null
    /**
     * Map units covered by one bitmap pixel; set to a quarter of the map's x scale before each
     * use, and left at its previous value when the map is gone.
     */
    private var metersPerPixel = 0.0f

    /**
     * When true, touches are recorded as new strokes, and setTracks skips redrawing so an
     * unfinished drawing survives.
     */
    var drawingTrackEditEnabled = false
    private var trackPictureOverlay: RegionCleanPicture? = null
    /**
     * Gates the picture overlay: onDraw shows it only when the bitmap branch is not taken, and
     * onTouch handles it only when track editing is off.
     */
    var drawingWithPicture = false
    /**
     * Changing this drops uncommitted strokes and rebuilds the bitmap from the newly chosen
     * source: edited strokes when true, tracks when false.
     */
    var drawingEditEnabled: Boolean = false
        set(value) {
            field = value
            clearDrawing()
            resizeEditBitmap()
            rebuildTrackPath()
            invalidate()
        }
    /**
     * Shows the track bitmap even while edit mode is off.
     */
    var drawingTrackSweeping = false
    /**
     * Map-space rectangle covered by the edit bitmap; it is empty after clearEditBitmap, so the
     * next resize treats every point as outside.
     */
    private var bitmapBounds = RectF()
    private val bitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val bitmapMatrix = Matrix()
    private val currentPath = Path()
    /**
     * Converted points of strokes drawn since the last commit, one list per finger-down.
     */
    private val currentStrokes = ArrayList<ArrayList<PointF>>()
    /**
     * Strokes kept by commitEditedTracks; rendered when drawingEditEnabled is true.
     */
    private val editedStrokes = ArrayList<ArrayList<PointF>>()
    private val tracks = ArrayList<List<PointF>>()
    /**
     * Thin stroke for the live finger path; zoomTo rescales its width.
     */
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.style = Paint.Style.STROKE
        color = HIGHLIGHT_COLOR
        strokeWidth = 1f * resources.displayMetrics.density
    }

    /**
     * Erases and recycles the bitmap and resets its bounds, so resizeEditBitmap must run before
     * rebuildTrackPath can draw anything again.
     */
    private fun clearEditBitmap() {
        editCanvas?.drawColor(HIGHLIGHT_COLOR, PorterDuff.Mode.CLEAR)
        editCanvas = null
        if (editBitmap?.isRecycled == false) editBitmap?.recycle()
        editBitmap = null
        bitmapBounds = RectF() //reset
        invalidate()
    }

    /**
     * Strokes every list of the active source into the edit bitmap, each list starting a new
     * subpath; does nothing while editCanvas is null.
     */
    private fun rebuildTrackPath() {
        val path = Path()
        val source = if (!drawingEditEnabled) { tracks } else { editedStrokes }
        source.forEach {
            var addTrackToStart = true
            it.forEach { trackPoint ->
                // 分隔点：之后的点开始新的一段
                if (trackPoint.xCoordinate > 10000f && trackPoint.yCoordinate > 10000f) {
                    addTrackToStart = true
                    return@forEach
                }
                // Points are floored to whole pixels: with 0.0125 per pixel, left 0 and bottom 5,
                // the point (1.0, 2.5) lands at (80, 200).
                mapToBitmapPoint(trackPoint, true)?.let {
                    if (addTrackToStart) {
                        path.moveTo(it.xCoordinate, it.yCoordinate)
                        addTrackToStart = false
                    } else
                        path.lineTo(it.xCoordinate, it.yCoordinate)
                }
            }
        }
        // Draws on top of the existing bits; only a prior clear removes stale lines.
        editCanvas?.drawPath(path, wideStrokePaint)
    }
    /**
     * Grows the bitmap so its bounds cover every point of the active source, keeping the current
     * content; between clears it only grows.
     */
    private fun resizeEditBitmap() {
        mapData.get()?.let {
            metersPerPixel = it.scale.xCoordinate / 4
        }
        // Falls back to 0.0125 when the map is missing on the first call or its scale is zero.
        if (metersPerPixel == 0.0f) {
            metersPerPixel = 0.0125f
        }

        // Starting from the current bounds means starting from an empty rect after a clear, and
        // RectF.union then also encloses (0,0).
        var contentBounds = RectF(bitmapBounds)
        var extended = false
        val source = if (!drawingEditEnabled) { tracks } else { editedStrokes }
        source.forEach { track ->
            track.forEach { point ->
                if (point.xCoordinate > 10000f && point.yCoordinate > 10000f)
                    return@forEach
                if (!bitmapBounds.contains(point.xCoordinate, point.yCoordinate)) {
                    contentBounds.union(point.xCoordinate, point.yCoordinate)
                    extended = true
                }
            }
        }

        if (extended) { // resize
            val grid = 5.0f

            // Bounds snap outward to multiples of 5: left -3.2 and right 7.1 become -5 and 10, and
            // at 0.0125 per pixel that 15-unit width gives 1200 pixels.
            contentBounds.left = floor(contentBounds.left / grid) * grid
            contentBounds.top = floor(contentBounds.top / grid) * grid
            contentBounds.right = ceil(contentBounds.right / grid) * grid
            contentBounds.bottom = ceil(contentBounds.bottom / grid) * grid

            //create new bitmap, copy exist bits into
            val newWidth: Int = ceil((contentBounds.width() / metersPerPixel).toDouble()).toFloat().toInt()
            val newHeight: Int = ceil((contentBounds.height() / metersPerPixel).toDouble()).toFloat().toInt()

            // A zero width or height leaves the old bitmap in place, or no bitmap after a clear,
            // so rebuildTrackPath then draws nothing.
            if (newWidth > 0 && newHeight > 0) {
                val resizedEraseBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ALPHA_8)
                val resizeCanvas = Canvas(resizedEraseBitmap)
                val oldEraseBitmap = editBitmap
                oldEraseBitmap?.run {
                    // Old content is offset so map positions stay put. x is measured from the left
                    // edge and y from the bottom edge, because bitmap y grows downward; a left
                    // edge moving from 0 to -5 shifts the old bits 400 pixels right.
                    val dst_left_x = ((bitmapBounds.left - contentBounds.left) / metersPerPixel).toDouble()
                    val dst_bottom_y = ((contentBounds.bottom - bitmapBounds.bottom) / metersPerPixel).toDouble()
                    resizeCanvas.drawBitmap(this, round(dst_left_x).toFloat(), round(dst_bottom_y).toFloat(), null)
                }

                // Recycled only after its pixels have been copied into the new bitmap.
                oldEraseBitmap?.recycle()
                editBitmap = resizedEraseBitmap
                editCanvas = resizeCanvas
                bitmapBounds = contentBounds
            }
        }
    }

    /**
     * Converts a map point to edit-bitmap pixels relative to bitmapBounds, flipping y against the
     * bottom edge, and uses the same metersPerPixel rule as resizeEditBitmap so the two agree.
     */
    private fun mapToBitmapPoint(point: PointF, floorToPixel: Boolean = false): PointF? {
        mapData.get()?.let {
            metersPerPixel = it.scale.xCoordinate / 4
        }
        if (metersPerPixel == 0.0f) {
            metersPerPixel = 0.0125f
        }

        val x = (point.xCoordinate - bitmapBounds.left) / metersPerPixel
        val y = (bitmapBounds.bottom - point.yCoordinate) / metersPerPixel
        return if (floorToPixel)
            PointF(floor(x), floor(y))
        else
            PointF(x, y)
    }

    /**
     * Stores the given lists by reference in place of earlier tracks. It rebuilds only when track
     * editing is off, since clearDrawing would discard strokes in progress.
     */
    fun setTracks(data: List<List<PointF>>) {
        tracks.clear()
        for (tr: List<PointF> in data) {
            tracks.add(tr)
        }
        if (!drawingTrackEditEnabled) {
            clearDrawing()
            resizeEditBitmap()
            rebuildTrackPath()
            invalidate()
        }
    }

    val drawingTrackPicture: Bitmap?
        get() {
            trackPictureOverlay?.run { return this.picture }
            return null
        }
    /**
     * Returns a new outer list on each call, but the inner stroke lists are the same objects held
     * in editedStrokes.
     */
    val editedTracks: ArrayList<List<PointF>>
        get() {
            val list = ArrayList<List<PointF>>()
            list.addAll(this.editedStrokes)
            return list
        }

    /**
     * Keeps the finger-path width proportional to zoom: the width becomes density times mapScale.
     */
    override fun zoomTo(scale: Float) {
        super.zoomTo(scale)
        // adjust stroke size
        strokePaint.run {
            val newSize = resources.displayMetrics.density * mapScale
            if (newSize != this.strokeWidth) {
                this.strokeWidth = newSize
            }
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (canvas == null) return
        val map = mapData.get() ?: return

        // 绘制当前手绘路径（如果需要）
        if (!currentPath.isEmpty) canvas.drawPath(currentPath, strokePaint)

        // Places the bitmap in four steps: move the map center (in bitmap pixels) to the origin,
        // rotate by the map rotation, scale by mapScale / 4, then move to the view center plus the
        // pan offset. Each post call applies after the previous one.
        if (drawingEditEnabled || drawingTrackSweeping) {
            editBitmap?.run {
                bitmapMatrix.reset()
                // Rotate
                val mapCenter = map.cellToWorld(centerLocation)
                mapToBitmapPoint(mapCenter)?.let {
                    bitmapMatrix.postTranslate(-it.xCoordinate, -it.yCoordinate)
                    bitmapMatrix.postRotate(mapRotation.radiansToDegrees())
                    // Scale
                    bitmapMatrix.postScale(
                        mapScale / 4,
                        mapScale / 4
                    )
                    // Translate
                    bitmapMatrix.postTranslate(mapTranslation.x + this@TrackDrawingView.width / 2, mapTranslation.y + this@TrackDrawingView.height / 2)
                    canvas.drawBitmap(this, bitmapMatrix, wideStrokePaint)
                } ?: return //没有地图中心
            }
        } else {
            if (drawingWithPicture) {
                trackPictureOverlay?.run {
                    // The picture uses its own matrix, while the rotate and zoom handles are drawn
                    // unscaled at their hit rectangles.
                    canvas.drawBitmap(this.picture, matrix, bitmapPaint)
                    canvas.drawBitmap(rotateIcon, rotateRect.left, rotateRect.top, bitmapPaint)
                    canvas.drawBitmap(zoomIcon, zoomRect.left, zoomRect.top, bitmapPaint)
                }
            }
        }
    }

    /**
     * Consumes every event while track editing is on. In picture mode it returns true only while
     * part of the overlay is grabbed, so other touches reach the map.
     */
    override fun onTouch(v: View?, e: MotionEvent?): Boolean {
        if (e == null) return false
        val action = e.action and MotionEvent.ACTION_MASK
        if (drawingTrackEditEnabled) {
            when (action) {
                MotionEvent.ACTION_DOWN -> {
                    // The live path keeps raw screen coordinates, while stored points go through
                    // the base class conversion.
                    currentPath.moveTo(e.x, e.y)
                    currentStrokes.add(arrayListOf())
                    physicalPixelRotatedForLayoutCoordinate(PointF(e.x, e.y)).let {
                        currentStrokes.last().add(it)
                    }
                }
                MotionEvent.ACTION_MOVE -> {
                    currentPath.lineTo(e.x, e.y)
                    physicalPixelRotatedForLayoutCoordinate(PointF(e.x, e.y)).let {
                        // A move with no earlier down has no stroke to extend and is dropped.
                        currentStrokes.lastOrNull()?.add(it)
                    }
                }
                else -> {}
            }
            invalidate()
            return true
        }

        if (drawingWithPicture) {
            when (action) {
                // The hit test order decides what is grabbed: the rotate handle first, then the
                // zoom handle, then the picture itself.
                MotionEvent.ACTION_DOWN -> trackPictureOverlay?.overlayBitmap = if (trackPictureOverlay!!.rotateRect.contains(e.x, e.y)) {
                    trackPictureOverlay!!.rotateIcon
                } else if (trackPictureOverlay!!.zoomRect.contains(e.x, e.y)) {
                    trackPictureOverlay!!.zoomIcon
                } else if (trackPictureOverlay!!.pictureRect.contains(e.x, e.y)) {
                    trackPictureOverlay!!.picture
                } else {
                    null
                }
                MotionEvent.ACTION_MOVE -> trackPictureOverlay?.run {
                    if (this.overlayBitmap == this.rotateIcon) {
                        Logger.debug("move on rotate")
                    } else if (this.overlayBitmap == this.zoomIcon) {
                        this@run.zoomAt(e.x, e.y)
                    } else if (this.overlayBitmap == this.picture) {
                        placeAt(e.x, e.y)
                    }
                }
                // Releasing ungrabs, so this and later events return false until the next down
                // hits the overlay.
                MotionEvent.ACTION_UP -> {
                    trackPictureOverlay?.overlayBitmap = null
                }
            }
            return trackPictureOverlay?.overlayBitmap != null
        }
        return false
    }

    /**
     * Like clearDrawing, but then rebuilds the bitmap from the active source; passing true also
     * empties the edited strokes first.
     */
    fun resetDrawing(clearEditedTracks: Boolean) {
        currentPath.reset()
        currentStrokes.clear()
        if (clearEditedTracks) editedStrokes.clear()
        clearEditBitmap()
        resizeEditBitmap()
        rebuildTrackPath()
    }

    /**
     * Leaves the bitmap released and empty; nothing is drawn until a rebuild.
     */
    fun clearDrawing(clearEditedTracks: Boolean = false) {
        currentPath.reset()
        currentStrokes.clear()
        if (clearEditedTracks) editedStrokes.clear()
        clearEditBitmap()
        invalidate()
    }

    /**
     * Moves uncommitted strokes into editedStrokes and redraws; the rebuilt bitmap shows them only
     * if drawingEditEnabled is true, otherwise it shows tracks.
     */
    fun commitEditedTracks() {
        currentPath.reset()
        editedStrokes.addAll(currentStrokes)
        currentStrokes.clear()
        clearEditBitmap()
        resizeEditBitmap()
        rebuildTrackPath()
    }

    /**
     * Replaces any previous overlay and centers the picture in the view.
     */
    fun setDrawingPicture(picture: Bitmap) {
        // generate a new picture overlay, position to center
        val centerX = width / 2.0f
        val centerY = height / 2.0f
        trackPictureOverlay = RegionCleanPicture(context, picture, PointF(centerX, centerY))
        val dTx = centerX - picture.width / 2.0f
        val dTy = centerY - picture.height / 2.0f
        trackPictureOverlay?.matrix?.postTranslate(dTx, dTy)
        // For a view 1080 wide, centerX is 540; a 200-pixel picture doubled is 400, which is below
        // 540, so it is scaled by 2.7 to 540 pixels.
        val scale = picture.width * 2
        if (scale < centerX) {   // if picture is narrower than a quarter of the view, scale it to half the view width
            val scaleRatio = centerX / picture.width
            trackPictureOverlay?.matrix?.postScale(scaleRatio, scaleRatio, centerX, centerY)
        }
    }

    companion object {
        /**
         * Translucent highlight with alpha 0x66 of 0xff, shared by both stroke paints.
         */
        private val HIGHLIGHT_COLOR = Color.argb(0x66, 0x33, 0xd1, 0xb5)
    }

    init {
        // Clears the will-not-draw flag so onDraw runs, and registers this view as its own touch
        // listener so onTouch sees events first.
        setWillNotDraw(false)
        setOnTouchListener(this)
    }
}
