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

/**
 * The explored map, drawn as tiles of TILE_SIZE cells like [SweepMapView], beneath all other
 * layers of [MapView].
 */
@SuppressLint("ViewConstructor")
class MapTileContainer(context: Context, mapData: WeakReference<MapCanvas>) : MapBaseView(context, mapData) {
  companion object {
    const val TILE_SIZE = 512 // pixel
  }

  private val tiles = ArrayList<MapTileView>()

  init {
    setWillNotDraw(false)
    setBackgroundColor(Color.TRANSPARENT)
  }

  private fun tileArea(index: Point) = Rect(index.x * TILE_SIZE,
    index.y * TILE_SIZE,
    (index.x + 1) * TILE_SIZE,
    (index.y + 1) * TILE_SIZE)

  private fun getOrCreateTile(index: Point): MapTileView {
    for (tile in tiles) {
      if (tile.index == index) { return tile }
    }
    val area = tileArea(index)
    val tile = MapTileView(context, mapData, index, area, mapScale, MapDisplayMode.EXPLORE_MAP)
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
      val frame = layoutRect(tileArea(tile.index), offset)
      tile.layout(frame.left.roundToInt(), frame.top.roundToInt(), frame.right.roundToInt(), frame.bottom.roundToInt())
      tile.setScale(mapScale)
      tile.pivotX = width / 2 - tile.x + mapTranslation.x
      tile.pivotY = height / 2 - tile.y + mapTranslation.y
      tile.rotation = mapRotation.radiansToDegrees()
      tile.invalidate()
    }
  }

  fun clearTiles() {
    tiles.clear()
    removeAllViews()
  }

  /**
   * Renders again every tile the cell rectangle touches, creating the missing ones.
   */
  fun refreshRegion(field: Rect, mode: TrackDisplayState = TrackDisplayState.Normal) {
    val left = floor(field.left.toDouble() / TILE_SIZE).toInt()
    val top = floor(field.top.toDouble() / TILE_SIZE).toInt()
    val right = ceil(field.right.toDouble() / TILE_SIZE).toInt()
    val bottom = ceil(field.bottom.toDouble() / TILE_SIZE).toInt()
    for (y in top until maxOf(bottom, top + 1)) {
      for (x in left until maxOf(right, left + 1)) {
        getOrCreateTile(Point(x, y)).updateArea(field, 0, mode)
      }
    }
    invalidate()
  }
}
