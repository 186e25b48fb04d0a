/*
 * Draws a list of door lines over the map and lets the user add, drag and remove them by touch.
 * Each door keeps a physical Line, its starting Line and layout positions that onDraw recomputes
 * from the physical points on every draw. onTouchEvent picks activeDoor when a touch hits an
 * endpoint icon, moves that endpoint on each move with snapToNeighbor pulling it onto nearby
 * endpoints, and clears it on up or cancel. setDoors merges incoming lines with locally added
 * doors, and getCurrentSmartDoors reports the physical lines of doors still in ADDED or EXISTING
 * state.
 */
package com.dorrinia.android.robohome.views.controls.map_view

import ai.taldabex.android.vacuum.R
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.MotionEvent
import app.map2.Line
import app.map2.MapCanvas
import app.map2.PointF
import app.robot.BuildFlavor
import app.ui.AppHelper
import java.lang.ref.WeakReference
import kotlin.math.pow
import kotlin.math.sqrt

@SuppressLint("ViewConstructor")
class SmartDoorView(context: Context, mapData: WeakReference<MapCanvas>): MapBaseView(context, mapData) {
  private val paint: Paint
  private var doors = ArrayList<VirtualWallLine>()
  /**
   * Door whose endpoint is being dragged; null while no drag is in progress, so touches are then
   * hit-tested against icons.
   */
  private var activeDoor: VirtualWallLine? = null

  init {
    paint = Paint(Paint.ANTI_ALIAS_FLAG)
    paint.style = Paint.Style.STROKE
    paint.color = if (BuildFlavor.instanceLazy.isAlternateTheme) Color.argb(255, 30, 229, 116) else Color.argb(255, 94, 153, 255)
    // Stroke width is 2 dp in pixels, so a display density of 3 gives a 6 px line.
    paint.strokeWidth = 2f * resources.displayMetrics.density
    // Clears the no-draw flag so onDraw runs for this view.
    setWillNotDraw(false)
    setBackgroundColor(Color.TRANSPARENT)
  }

  // Snaps the dragged endpoint onto a nearby endpoint of another door
  private fun snapToNeighbor(wall: VirtualWallLine, isStartPoint: Boolean) {
    // The snap radius is the start icon's width in pixels, so with a 48 px icon any endpoint
    // closer than 48 px snaps.
    val distance = wall.startIcon.width.toFloat()
    for (other in doors) {
      // Skips the dragged door itself, matched by its Line, and removed doors that are not drawn.
      if (other.originalPhysicalPosition == wall.originalPhysicalPosition) { continue }
      if (other.state == LineState.DELETED || other.state == LineState.NON_EXISTING) { continue }
      if (isStartPoint) {
        val d1 = distance(wall.startPosition, other.startPosition)
        val d2 = distance(wall.startPosition, other.endPosition)
        if (d1 < distance) {
          // The endpoint moves onto the neighbour only when this distance is smaller than the one
          // recorded on the previous move. Moving away inside the radius keeps the raw touch
          // point. The recorded value is updated either way, and the first door in range ends the
          // search.
          if (wall.selectedDistance > d1) {
            wall.startPosition = other.startPosition.copy()
            wall.physicalPosition.startPoint = other.physicalPosition.startPoint.copy()
          }
          wall.selectedDistance = d1
          return
        }
        if (d2 < distance) {
          if (wall.selectedDistance > d2) {
            wall.startPosition = other.endPosition.copy()
            wall.physicalPosition.startPoint = other.physicalPosition.endPoint.copy()
          }
          wall.selectedDistance = d2
          return
        }
      } else {
        // The end point works the same way but records its distance in closestDistance.
        val d1 = distance(wall.endPosition, other.startPosition)
        val d2 = distance(wall.endPosition, other.endPosition)
        if (d1 < distance) {
          if (wall.closestDistance > d1) {
            wall.endPosition = other.startPosition.copy()
            wall.physicalPosition.endPoint = other.physicalPosition.startPoint.copy()
          }
          wall.closestDistance = d1
          return
        }
        if (d2 < distance) {
          if (wall.closestDistance > d2) {
            wall.endPosition = other.endPosition.copy()
            wall.physicalPosition.endPoint = other.physicalPosition.endPoint.copy()
          }
          wall.closestDistance = d2
          return
        }
      }
    }
    // With no neighbour in range, both recorded distances are reset, so the next approach snaps at
    // once.
    wall.selectedDistance = Float.MAX_VALUE
    wall.closestDistance = Float.MAX_VALUE
  }

  /**
   * Matches on the door's original Line, not its edited one, and returns the first match or null.
   */
  private fun findItem(line: Line): VirtualWallLine? {
    for (wall in doors) {
      if (wall.originalPhysicalPosition == line) { return wall }
    }
    return null
  }

  private fun distance(p1: PointF, p2: PointF): Float {
    // Euclidean distance in layout pixels, e.g. (0,0) to (3,4) gives 5.
    return sqrt((p1.xCoordinate - p2.xCoordinate).pow(2).toFloat() + (p1.yCoordinate - p2.yCoordinate).pow(2).toFloat())
  }

  fun getCurrentSmartDoors(): List<Line> {
    val doors = mutableListOf<Line>()
    for (door in this.doors) {
      // DELETED and NON_EXISTING doors are left out, so removed doors are not reported.
      if (door.state == LineState.ADDED || door.state == LineState.EXISTING) {
        doors.add(door.physicalPosition)
      }
    }
    return doors
  }

  override fun onDraw(canvas: Canvas?) {
    super.onDraw(canvas)
    if (canvas == null) { return }
    val layoutOffset = layoutOffsetF
    for (door in doors) {
      if (door.state == LineState.DELETED || door.state == LineState.NON_EXISTING) { continue }
      // Layout points are rebuilt from the physical points with the current offset, so the drawing
      // follows map panning and scaling.
      door.startPosition = physicalToLayout(door.physicalPosition.startPoint, layoutOffset)
      door.endPosition = physicalToLayout(door.physicalPosition.endPoint, layoutOffset)
      canvas.drawLine(door.startPosition.xCoordinate, door.startPosition.yCoordinate, door.endPosition.xCoordinate, door.endPosition.yCoordinate, paint)
      // Icons are centred on the point by subtracting half their size, e.g. a 40 px icon at x=100
      // is drawn from x=80.
      canvas.drawBitmap(door.startIcon, door.startPosition.xCoordinate - door.startIcon.width / 2, door.startPosition.yCoordinate - door.startIcon.height / 2, paint)
      canvas.drawBitmap(door.endIcon, door.endPosition.xCoordinate - door.endIcon.width / 2, door.endPosition.yCoordinate - door.endIcon.height / 2, paint)
      // The remove icon sits at the midpoint of the line.
      canvas.drawBitmap(door.removeIcon, (door.startPosition.xCoordinate + door.endPosition.xCoordinate) / 2f - door.removeIcon.width / 2, (door.startPosition.yCoordinate + door.endPosition.yCoordinate) / 2f - door.removeIcon.height / 2, paint)
    }
  }

  override fun onTouchEvent(event: MotionEvent?): Boolean {
    if (event == null) { return false }
    if (event.pointerCount <= 0) { return false }
    // Only the first pointer is used.
    val touchX = event.getX(0)
    val touchY = event.getY(0)
    val eventAction = event.action and MotionEvent.ACTION_MASK
    // The first door in list order whose start, end or remove icon contains the touch wins, tested
    // in that order.
    if (activeDoor == null) {
      for (door in doors) {
        if (door.state == LineState.DELETED || door.state == LineState.NON_EXISTING) { continue }
        if (door.startIconRect.contains(touchX, touchY)) {
          activeDoor = door
          door.endpoint = Endpoint.START
          break
        } else if (door.endIconRect.contains(touchX, touchY)) {
          activeDoor = door
          door.endpoint = Endpoint.END
          break
        } else if (door.removeIconRect.contains(touchX, touchY)) {
          // The state changes only on ACTION_UP, but every event over the remove icon is consumed
          // so the gesture keeps arriving. An ADDED door becomes NON_EXISTING and an EXISTING one
          // becomes DELETED.
          if (eventAction == MotionEvent.ACTION_UP) {
            if (door.state == LineState.ADDED) {
              door.state = LineState.NON_EXISTING
            } else if (door.state == LineState.EXISTING) {
              door.state = LineState.DELETED
            }
          }
          invalidate()
          return true
        }
      }
    }
    if (activeDoor != null) {
      if (eventAction == MotionEvent.ACTION_DOWN) {
        activeDoor!!.selectedDistance = Float.MAX_VALUE
        activeDoor!!.closestDistance = Float.MAX_VALUE
        return true
      } else if (eventAction == MotionEvent.ACTION_MOVE) {
        // Without a recorded endpoint the move is consumed and nothing changes.
        when (activeDoor!!.endpoint ?: return true) {
          Endpoint.START -> {
            activeDoor!!.startPosition = PointF(touchX, touchY)
            // The physical point is computed back from the touch, so getCurrentSmartDoors reports
            // the dragged position.
            activeDoor!!.physicalPosition.startPoint = physicalPixelRotatedForLayoutCoordinate(activeDoor!!.startPosition)
            snapToNeighbor(activeDoor!!, true)
          }
          Endpoint.END -> {
            activeDoor!!.endPosition = PointF(touchX, touchY)
            activeDoor!!.physicalPosition.endPoint = physicalPixelRotatedForLayoutCoordinate(activeDoor!!.endPosition)
            snapToNeighbor(activeDoor!!, false)
          }
        }
        invalidate()
        return true
      }
    }
    // Up or cancel ends the drag and resets the snap state for the next gesture.
    if (eventAction == MotionEvent.ACTION_UP || eventAction == MotionEvent.ACTION_CANCEL) {
      activeDoor?.selectedDistance = Float.MAX_VALUE
      activeDoor?.closestDistance = Float.MAX_VALUE
      activeDoor?.endpoint = null
      activeDoor = null
    }
    return false
  }

  fun addDoor() {
    // The limit of 50 counts every door in the list, including DELETED and NON_EXISTING ones.
    if (doors.size >= 50) {
      AppHelper.showAlert(context, R.string.activity_device_warning_smart_doors_limit)
      return
    }
    val layoutOffset = layoutOffsetF
    // The new door spans one third to two thirds of the width at half height, e.g. a 900x600 view
    // gives (300,300) to (600,300).
    val pixelStartPoint = PointF(width / 3.0f, height / 2.0f)
    val pixelEndPoint = PointF(width / 3.0f * 2.0f, height / 2.0f)
    val locationStartPoint = pixelToLocation(pixelStartPoint, layoutOffset)
    val locationEndPoint = pixelToLocation(pixelEndPoint, layoutOffset)
    val door = Line(startPoint = locationStartPoint, endPoint = locationEndPoint)
    doors.add(VirtualWallLine(context, door, pixelStartPoint, pixelEndPoint, LineState.ADDED))
    invalidate()
  }

  /**
   * Drops every door, including locally ADDED ones.
   */
  fun clearDoors() {
    doors.clear()
    invalidate()
  }

  /**
   * Keeps local ADDED doors, then reuses the door whose original Line equals each incoming line,
   * keeping its state and edits, and otherwise creates an EXISTING door. Doors that are neither
   * ADDED nor in data are dropped.
   */
  fun setDoors(data: List<Line>) {
    val doors = mutableListOf<VirtualWallLine>()
    doors.addAll(this.doors.filter { it.state == LineState.ADDED })
    val layoutOffset = layoutOffsetF
    for (spot in data) {
      val item = findItem(spot)
      if (item != null) {
        // The identity check keeps a reused door from being added twice, e.g. an ADDED door
        // already kept or a line repeated in data.
        if (doors.none { it === item }) doors.add(item)
        continue
      }
      val pixelStartPoint = physicalToLayout(spot.startPoint, layoutOffset)
      val pixelEndPoint = physicalToLayout(spot.endPoint, layoutOffset)
      doors.add(VirtualWallLine(context, spot, pixelStartPoint, pixelEndPoint, LineState.EXISTING))
    }
    // The list is replaced only after the loop, so findItem searched the previous doors.
    this.doors.clear()
    this.doors.addAll(doors)
    invalidate()
  }
}
