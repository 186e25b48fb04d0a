/*
 * Renders one rectangular tile of a shared map into a cached bitmap and draws it at an adjustable
 * scale. updateArea is the entry point: when the changed field overlaps this tile's area, it reads
 * the tile's bytes from the weakly held MapCanvas. It then picks a TileRenderer function by
 * display mode, and for the dyeing map by TrackDisplayState, stores the resulting bitmap and posts
 * an invalidate. onDraw then scales the canvas and draws the cached bitmap. Each renderer maps one
 * byte per pixel to an ARGB colour and builds an ARGB_8888 bitmap of the given size.
 */
package com.dorrinia.android.robohome.views.controls.map_view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import android.graphics.Rect
import android.view.View
import app.map2.MapCanvas
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference
import kotlin.math.absoluteValue

@SuppressLint("ViewConstructor")
class MapTileView(
    context: Context,
    private val mapData: WeakReference<MapCanvas>,
    val index: Point,
    private val area: Rect,
    private var scale: Float,
    private val type: MapDisplayMode
) : View(context) {

    /**
     * Last rendered tile; it stays null until the first successful updateArea, and it is reset to
     * null when Sweeping mode runs without a map.
     */
    private var tileBitmap: Bitmap? = null
    private val paint = Paint();
    /**
     * Area values currently toggled on in Selected mode; only the keys are read, and the stored 0
     * is never used.
     */
    private val selectedAreas = HashMap<Int, Int>()

    init {
        // A plain View skips onDraw unless this flag is cleared.
        setWillNotDraw(false)
        paint.isAntiAlias = true
        // Filtering is off so scaled-up pixels keep hard edges instead of blending neighbouring
        // areas together.
        paint.isFilterBitmap = false
    }

    fun clearSelectedAreas() {
        selectedAreas.clear()
    }

    /**
     * Re-renders only if field overlaps area; runBlocking waits for the launched job, so the
     * caller is blocked until tileBitmap has been replaced. If the MapCanvas has been collected or
     * returns no data, the old bitmap is kept.
     */
    fun updateArea(
        field: Rect,
        tileValue: Int = 0,
        dyeingMapEditMode: TrackDisplayState = TrackDisplayState.Normal,
        map: HashMap<Int, Int>? = null
    ) {
        runBlocking {
            if (Rect.intersects(area, field)) {
                withContext(Dispatchers.Default) {
                    launch {
                        val data = mapData.get()?.readField(area)
                        if (data != null) {
                            // Width and height are taken as absolute values, so a rect with
                            // swapped edges still yields a positive bitmap size.
                            val size = Point(area.width().absoluteValue, area.height().absoluteValue)
                            val newBitmap: Bitmap? = when (type) {
                                MapDisplayMode.EXPLORE_MAP -> TileRenderer.renderOccupancy(data, size)
                                MapDisplayMode.SWEEP_MAP -> TileRenderer.renderFlags(data, size)
                                MapDisplayMode.DYEING_MAP -> {
                                    when (dyeingMapEditMode) {
                                        TrackDisplayState.Normal -> {
                                            TileRenderer.renderBitmap(data, size, tileValue)
                                        }
                                        // Each call flips tileValue in or out of the set, so two
                                        // calls with the same value leave it unselected; the flip
                                        // happens only when the tile overlaps field and data was
                                        // read.
                                        TrackDisplayState.Selected -> {
                                            // Toggle the selection of the given area
                                            if (selectedAreas.containsKey(tileValue)) {
                                                selectedAreas.remove(tileValue)
                                            } else {
                                                selectedAreas[tileValue] = 0
                                            }
                                            TileRenderer.renderSelected(data, size, selectedAreas)
                                        }
                                        // With a null map this branch yields null, which clears
                                        // tileBitmap and leaves the tile blank.
                                        TrackDisplayState.Sweeping -> {
                                            map?.let {
                                                // 显示 所有被选择的房间（正常）  其他的房间蒙层半透明
                                                TileRenderer.renderSelectedDimmed(data, size, it)
                                            }

                                        }
                                    }
                                }
                            }
                            // postInvalidate is used because this runs on a Default dispatcher
                            // thread, not the UI thread.
                            tileBitmap = newBitmap
                            postInvalidate()
                        }
                    }
                }
            }
        }
    }

    /**
     * Does not invalidate, so the new scale shows only on the next draw.
     */
    fun setScale(newScale: Float) {
        scale = newScale
    }

    override fun onDraw(canvas: Canvas?) {
        // Scaling before drawing stretches the bitmap, which is rendered at the tile's own pixel
        // size, to the current zoom.
        canvas?.scale(scale, scale)
        tileBitmap?.let {
            canvas?.drawBitmap(it, 0f, 0f, paint)
        }

        super.onDraw(canvas)
    }

    companion object TileRenderer {

        /**
         * Area values pick a colour by value modulo 6, so 7 gives index 1, green, and 0 is
         * transparent. A non-zero tileValue turns every other area into the fixed grey. Bytes are
         * read signed, so values above 127 become negative, the index is negative, and getOrElse
         * gives 0, a fully transparent pixel.
         */
        fun renderBitmap(
            buffer: ByteArray,
            size: Point,
            tileValue: Int = 0
        ): Bitmap {

            val value = arrayOf(
                0x320000FF, // Blue
                0x3200FF00, // Green
                0x32FF0000, // Red
                0x3200FFFF, // Cyan
                0x32FFFF00, // Yellow
                0x32FF00FF, // Magenta
            )
            val bitmapPixels = IntArray(buffer.size) { i ->
                when (val y = buffer[i].toInt()) {
                    0 -> 0x00FFFFFF
                    // Areas other than the given one are greyed out
                    else -> if (tileValue != 0 && y != tileValue) 0x32CDCFD8 else value.getOrElse(y % 6) { 0 }
                }
            }

            // buffer must hold at least size.x * size.y bytes, one per pixel in row order, or
            // createBitmap throws.
            return Bitmap.createBitmap(bitmapPixels, size.x, size.y, Bitmap.Config.ARGB_8888)
        }

        /**
         * Masks each byte to 0..255: 0 stays transparent, 1..127 becomes -1, which is opaque
         * white, and 128..255 becomes one fixed opaque colour.
         */
        fun renderOccupancy(buffer: ByteArray, size: Point): Bitmap {
            fun convert(y: Int) = when (y) {
                0 -> 0
                in 1..127 -> -1
                else -> 0xFFB7C9DE.toInt()
            }

            val bitmapPixels = IntArray(buffer.size) { i ->
                convert(buffer[i].toInt() and 0xFF)
            }

            return Bitmap.createBitmap(bitmapPixels, size.x, size.y, Bitmap.Config.ARGB_8888)
        }

        /**
         * Uses the same palette indexing as renderBitmap, but selected areas take the 0x99-alpha
         * variants, so they stand out over the 0x32-alpha unselected ones.
         */
        fun renderSelected(buffer: ByteArray, size: Point, selectedAreas: HashMap<Int, Int>): Bitmap {

            val selectedValue = arrayOf(
                0x990000FF.toInt(), // Blue
                0x9900FF00.toInt(), // Green
                0x99FF0000.toInt(), // Red
                0x9900FFFF.toInt(), // Cyan
                0x99FFFF00.toInt(), // Yellow
                0x99FF00FF.toInt(), // Magenta
            )
            val value = arrayOf(
                0x320000FF, // Blue
                0x3200FF00, // Green
                0x32FF0000, // Red
                0x3200FFFF, // Cyan
                0x32FFFF00, // Yellow
                0x32FF00FF, // Magenta
            )
            val bitmapPixels = IntArray(buffer.size) { i ->
                when (val y = buffer[i].toInt()) {
                    0x00 -> 0x00FFFFFF
                    in (selectedAreas.keys) -> selectedValue.getOrElse(y % 6) { 0 }

                    else -> value.getOrElse(y % 6) { 0 }
                }
            }

            return Bitmap.createBitmap(bitmapPixels, size.x, size.y, Bitmap.Config.ARGB_8888)
        }

        /**
         * Selected areas keep their normal palette colour, while all other non-zero areas share
         * one translucent colour, so only the selection stays distinguishable.
         */
        fun renderSelectedDimmed(
            buffer: ByteArray,
            size: Point,
            selectedAreas: HashMap<Int, Int>
        ): Bitmap {

            val value = arrayOf(
                0x320000FF, // Blue
                0x3200FF00, // Green
                0x32FF0000, // Red
                0x3200FFFF, // Cyan
                0x32FFFF00, // Yellow
                0x32FF00FF, // Magenta
            )
            val bitmapPixels = IntArray(buffer.size) { i ->
                when (val y = buffer[i].toInt()) {
                    0x00 -> 0x00FFFFFF
                    in (selectedAreas.keys) -> value.getOrElse(y % 6) { 0 }
                    else -> 0x32FFFFFF
                }
            }

            return Bitmap.createBitmap(bitmapPixels, size.x, size.y, Bitmap.Config.ARGB_8888)
        }

        /**
         * A pixel is left transparent when its flags report selectable or not editable; only
         * editable, non-selectable pixels get the translucent fill.
         */
        fun renderFlags(buffer: ByteArray, size: Point): Bitmap {
            val bitmapPixels = IntArray(buffer.size) { i ->
                val flags = StateFlags(buffer[i].toInt() and 0xFF)
                when {
                    flags.isSelectable() || !flags.isEditable() -> 0
                    else -> 0x40D6D6D6
                }
            }

            return Bitmap.createBitmap(bitmapPixels, size.x, size.y, Bitmap.Config.ARGB_8888)
        }
    }
}
