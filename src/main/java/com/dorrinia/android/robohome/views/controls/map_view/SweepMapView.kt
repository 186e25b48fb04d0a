/*
 * Shows sweep map data as a grid of 512-pixel square tiles, each a child MapTileView covering one
 * logical rectangle. updateTiles turns a logical field into the range of tile indices it overlaps,
 * creates missing tiles through getOrCreateTile and passes the field to each one. invalidate then
 * lays out every tile from the current offset and applies the base view's scale, rotation and a
 * shared pivot. Tiles are kept both in tiles and as child views, and clearTiles empties both.
 */
package com.dorrinia.android.robohome.views.controls.map_view

import alexa.radiansToDegrees
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import app.map2.MapCanvas
import java.lang.ref.WeakReference
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.roundToInt

@SuppressLint("ViewConstructor")
class SweepMapView(context: Context, mapData: WeakReference<MapCanvas>, private val sweepMapData: WeakReference<MapCanvas>): MapBaseView(context, mapData) {
  companion object {
    const val TILE_SIZE = 512 // pixel
  }

  /**
   * Cache searched linearly by index and kept in step with the child views.
   */
  private val tiles = ArrayList<MapTileView>()

  init {
    setWillNotDraw(false)
    setBackgroundColor(Color.TRANSPARENT)
  }

  private fun ceilToTileIndex(point: Point): Point {
    // Ceiling division, e.g. 1000 or 1024 give 2 and 1025 gives 3.
    val x = ceil(point.x.toDouble() / TILE_SIZE).toInt()
    val y = ceil(point.y.toDouble() / TILE_SIZE).toInt()
    return Point(x, y)
  }

  private fun floorToTileIndex(point: Point): Point {
    // floor rounds negative coordinates down, e.g. -1 maps to tile -1, where integer division
    // would give 0.
    val x = floor(point.x.toDouble() / TILE_SIZE).toInt()
    val y = floor(point.y.toDouble() / TILE_SIZE).toInt()
    return Point(x, y)
  }

  private fun getOrCreateTile(index: Point): MapTileView {
    for (tile in tiles) {
      if (tile.index == index) { return tile }
    }
    // Index (1,2) covers x 512–1024 and y 1024–1536 in logical pixels.
    val area = Rect(index.x * TILE_SIZE,
      index.y * TILE_SIZE,
      (index.x + 1) * TILE_SIZE,
      (index.y + 1) * TILE_SIZE)
    val tile = MapTileView(context, sweepMapData, index, area, mapScale, MapDisplayMode.SWEEP_MAP)
    tiles.add(tile)
    addView(tile)
    val frame = layoutRectForLogicalRect(area)
    tile.layout(frame.left.roundToInt(), frame.top.roundToInt(), frame.right.roundToInt(), frame.bottom.roundToInt())
    return tile
  }

  override fun invalidate() {
    super.invalidate()
    val offset = layoutOffset
    for (tile in tiles) {
      val frame = layoutRect(Rect(tile.index.x * TILE_SIZE,
        tile.index.y * TILE_SIZE,
        (tile.index.x + 1) * TILE_SIZE,
        (tile.index.y + 1) * TILE_SIZE), offset)
      tile.layout(frame.left.roundToInt(), frame.top.roundToInt(), frame.right.roundToInt(), frame.bottom.roundToInt())
      tile.setScale(mapScale)
      // The pivot is the view centre plus the translation, expressed relative to the tile's
      // position, so all tiles scale and rotate around the same point.
      tile.pivotX = width / 2 - tile.x + mapTranslation.x
      tile.pivotY = height / 2 - tile.y + mapTranslation.y
      // View rotation is in degrees, so the radians are converted.
      tile.rotation = mapRotation.radiansToDegrees()
    }
  }

  fun clearTiles() {
    tiles.clear()
    removeAllViews()
  }

  fun updateTiles(field: Rect) {
    val topLeft = floorToTileIndex(Point(field.left, field.top))
    // Columns come from the width, plus one more when the right edge reaches past them. E.g. left
    // 500 and width 600 give start 0 and 2 columns, and right 1100 ≥ 1024 adds a third, covering
    // 0–1536. An edge exactly on a tile boundary also adds a tile.
    val size = ceilToTileIndex(Point(field.width(), field.height()))
    if (field.right >= ((topLeft.x + size.x) * TILE_SIZE)) {
      size.x++
    }
    if (field.bottom >= ((topLeft.y + size.y) * TILE_SIZE)) {
      size.y++
    }
    for (y in 0 until size.y) {
      val yIndex = topLeft.y + y
      for (x in 0 until size.x) {
        val xIndex = topLeft.x + x
        val index = Point(xIndex, yIndex)
        val tile = getOrCreateTile(index)
        // Each tile in range receives the whole field, not just its own part.
        tile.updateArea(field)
      }
    }
    invalidate()
  }
}
