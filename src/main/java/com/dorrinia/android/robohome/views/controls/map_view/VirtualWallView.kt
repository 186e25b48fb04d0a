/*
 * Draws virtual wall segments over a map and lets the user edit them by touch. Each wall is kept
 * both in physical map coordinates (adjustedPosition, with originalPhysicalPosition kept for
 * restoring) and in layout pixels (startPosition/endPosition). setWalls loads walls from Lines and
 * addWall creates one in the view's middle. While editMode is not NONE, onTouchEvent drags
 * endpoints with snapToWalls pulling them onto nearby walls, or marks walls removed.
 * getCurrentVirtualWalls reads the edited result, and commitWalls puts positions and states back;
 * each wall's state decides whether it is drawn, hit-tested, returned or dropped.
 */
package com.dorrinia.android.robohome.views.controls.map_view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.MotionEvent
import app.robot.BuildFlavor
import app.map2.Line
import app.map2.MapCanvas
import app.map2.PointF
import java.lang.ref.WeakReference
import kotlin.math.pow
import kotlin.math.sqrt

@SuppressLint("ViewConstructor")
class VirtualWallView(context: Context, mapData: WeakReference<MapCanvas>) : MapBaseView(context, mapData) {

    /**
     * Holds walls in every state; DELETED and NON_EXISTING entries stay here so commitWalls can
     * restore or drop them, but drawing, hit-testing and snapping skip them.
     */
    private var wallItems = ArrayList<VirtualWallLine2>()

    /**
     * Wall whose handle the current gesture grabbed; it is set on a handle hit and cleared on
     * UP/CANCEL or by commitWalls, and while set no other wall is hit-tested.
     */
    private var selectedWall: VirtualWallLine2? = null

    private var editMode: EditMode = EditMode.NONE

    /**
     * Colour depends on the brand flavor; stroke is 2 dp, e.g. 6 px at density 3. The same paint
     * is passed when drawing the handle bitmaps.
     */
    private val linePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = if (BuildFlavor.instance.isGreenBrand) {
            Color.argb(255, 30, 229, 116)
        } else if (BuildFlavor.instance.isOrangeBrand) {
            Color.argb(255, 244, 87, 2)
        } else {
            Color.argb(255, 94, 153, 255)
        }
        strokeWidth = 2 * resources.displayMetrics.density
    }

    init {
        // Clears the will-not-draw flag so onDraw is called for this view.
        setWillNotDraw(false)
        // Colour 0 is fully transparent, so the map beneath stays visible.
        setBackgroundColor(0)
    }

    override fun onDraw(canvas: Canvas?) {

        super.onDraw(canvas)

        if (canvas == null) {
            return
        }

        val offset = this.layoutOffsetF

        for (wall in wallItems) {
            if (wall.state == VirtualWallState.DELETED || wall.state == VirtualWallState.NON_EXISTING) {
                continue
            }
            // Pixel positions are recomputed from physical ones on every draw, so the positions
            // snapToWalls compares follow the current layout offset.
            wall.startPosition = this.physicalToLayout(wall.adjustedPosition.startPoint, offset)
            wall.endPosition = this.physicalToLayout(wall.adjustedPosition.endPoint, offset)

            canvas.drawLine(
                wall.startPosition.xCoordinate,
                wall.startPosition.yCoordinate,
                wall.endPosition.xCoordinate,
                wall.endPosition.yCoordinate,
                linePaint
            )

            // Handles are centred on the endpoints: a 48 px bitmap at x = 100 is drawn from x =
            // 76.
            if (editMode != EditMode.NONE) {
                var bitmap = wall.startHandleBitmap

                canvas.drawBitmap(
                    bitmap, wall.startPosition.xCoordinate - bitmap.width / 2,
                    wall.startPosition.yCoordinate - bitmap.height / 2,
                    linePaint
                )

                bitmap = wall.endHandleBitmap
                canvas.drawBitmap(
                    bitmap, wall.endPosition.xCoordinate - bitmap.width / 2,
                    wall.endPosition.yCoordinate - bitmap.height / 2,
                    linePaint
                )

                // The remove icon sits at the segment midpoint, e.g. between (100,200) and
                // (300,200) it is centred on (200,200).
                if (editMode == EditMode.REMOVE) {
                    bitmap = wall.removeBitmap
                    canvas.drawBitmap(
                        bitmap,
                        (wall.startPosition.xCoordinate + wall.endPosition.xCoordinate) / 2 - bitmap.width / 2,
                        (wall.startPosition.yCoordinate + wall.endPosition.yCoordinate) / 2 - bitmap.height / 2,
                        linePaint
                    )
                }

            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Returning false outside edit mode leaves touches to whatever lies beneath.
        if (editMode == EditMode.NONE) {
            return false
        }

        if (event == null) {
            return false
        }
        // Guards the getX(0)/getY(0) calls below; only the first pointer is ever used.
        val validPointer = event.pointerCount > 0
        if (!validPointer) {
            return false
        }

        val x = event.getX(0)
        val y = event.getY(0)

        // Masking drops the pointer-index bits, so multi-touch variants compare equal to the base
        // action codes.
        val action = event.action and MotionEvent.ACTION_MASK;

        // Hit-testing runs only with nothing selected; the first wall in list order wins, and its
        // start handle is checked before its end handle.
        if (selectedWall == null) {
            for (wall in wallItems) {
                if (wall.state == VirtualWallState.DELETED || wall.state == VirtualWallState.NON_EXISTING) {
                    continue
                }
                if (wall.startHandleRect.contains(x, y)) {
                    selectedWall = wall
                    wall.selectedEndpoint = WallEndpoint.START
                    break
                }
                if (wall.endHandleRect.contains(x, y)) {
                    selectedWall = wall
                    wall.selectedEndpoint = WallEndpoint.END
                    break
                }

                // In REMOVE mode every action on the remove icon is consumed, including DOWN, so
                // the gesture keeps arriving, but the state changes only on ACTION_UP: an ADDED
                // wall becomes NON_EXISTING and an EXISTING one becomes DELETED.
                if (wall.removeHandleRect.contains(x, y)) {
                    if (editMode == EditMode.REMOVE) {

                        if (action == MotionEvent.ACTION_UP) {
                            if (wall.state == VirtualWallState.ADDED) {
                                wall.state = VirtualWallState.NON_EXISTING
                            } else if (wall.state == VirtualWallState.EXISTING) {
                                wall.state = VirtualWallState.DELETED
                            }
                        }
                        invalidate()
                        return true
                    }
                }
            }
        }

        if (selectedWall != null) {
            val selectedTemp = selectedWall ?: return true

            // DOWN resets the snap trackers so the first wall within range during this drag can
            // snap.
            if (action == MotionEvent.ACTION_DOWN) {

                selectedTemp.minX = Float.MAX_VALUE
                selectedTemp.minY = Float.MAX_VALUE
                return true

            } else if (action == MotionEvent.ACTION_MOVE) {

                // No endpoint chosen means nothing to move, but the event is still consumed.
                val selectedEndpoint = selectedTemp.selectedEndpoint ?: return true
                when (selectedEndpoint) {
                    WallEndpoint.START -> {
                        val changedPosition = PointF(x, y)
                        selectedTemp.startPosition = changedPosition
                        // The touch pixel is converted back to physical coordinates so
                        // getCurrentVirtualWalls reports the dragged position; snapToWalls may
                        // overwrite both values right after.
                        selectedTemp.adjustedPosition.startPoint =
                            this.physicalPixelRotatedForLayoutCoordinate(changedPosition)
                        snapToWalls(selectedTemp, true)
                    }
                    WallEndpoint.END -> {
                        val changedPosition = PointF(x, y)
                        selectedTemp.endPosition = changedPosition
                        selectedTemp.adjustedPosition.endPoint =
                            this.physicalPixelRotatedForLayoutCoordinate(changedPosition)
                        snapToWalls(selectedTemp, false)
                    }
                    else -> {
                    }
                }

                invalidate()
                return true

            }
        }

        // UP falls through to here even with a selection, because only DOWN and MOVE return early;
        // the selection and snap trackers are cleared for the next gesture.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            selectedWall?.minX = Float.MAX_VALUE
            selectedWall?.minY = Float.MAX_VALUE
            selectedWall?.selectedEndpoint = null
            selectedWall = null
        }

        // Under Android's rules, a DOWN that hits no handle returns false here, so the rest of
        // that gesture is not delivered to this view.
        return false
    }

    // Snaps the dragged endpoint onto a nearby endpoint of another visible wall,
    // within one handle width.
    private fun snapToWalls(wall: VirtualWallLine2, isStart: Boolean) {

        // The snap radius is the start handle's width in layout pixels, e.g. 60 px.
        val handleBitmap = wall.startHandleBitmap
        val handleW = handleBitmap.width

        // Only the first other visible wall within range counts, and its start point is tried
        // before its end point.
        for (other in wallItems) {
            if (other.state == VirtualWallState.DELETED || other.state == VirtualWallState.NON_EXISTING) {
                continue
            }
            if (other == wall) {
                continue
            }

            if (isStart) {

                val startDistance = pointDistance(wall.startPosition, other.startPosition)
                val endDistance = pointDistance(wall.startPosition, other.endPosition)

                if (startDistance < handleW) {
                    // minX (minY for the end point) holds the previous distance, so a snap happens
                    // only when moving closer: at 20 px it snaps and stores 20, and if the next
                    // move is 25 px away, the point stays at the touch position and 25 is stored.
                    if (wall.minX > startDistance) {
                        wall.startPosition = other.startPosition.copy()
                        wall.adjustedPosition.startPoint = other.adjustedPosition.startPoint.copy()
                    }
                    wall.minX = startDistance
                    return
                }

                if (endDistance < handleW) {
                    if (wall.minX > endDistance) {
                        wall.startPosition = other.endPosition.copy()
                        wall.adjustedPosition.startPoint = other.adjustedPosition.endPoint.copy()
                    }
                    wall.minX = endDistance
                    return
                }

            } else {
                val startDistance = pointDistance(wall.endPosition, other.startPosition)
                val endDistance = pointDistance(wall.endPosition, other.endPosition)

                if (startDistance < handleW) {
                    if (wall.minY > startDistance) {
                        wall.endPosition = other.startPosition.copy()
                        wall.adjustedPosition.endPoint = other.adjustedPosition.startPoint.copy()
                    }
                    wall.minY = startDistance
                    return
                }

                if (endDistance < handleW) {
                    if (wall.minY > endDistance) {
                        wall.endPosition = other.endPosition.copy()
                        wall.adjustedPosition.endPoint = other.adjustedPosition.endPoint.copy()
                    }
                    wall.minY = endDistance
                    return
                }
            }

        }

        // No wall in range, so the trackers are reset and the next approach can snap again.
        wall.minX = Float.MAX_VALUE
        wall.minY = Float.MAX_VALUE
    }

    fun addWall() {

        val offset = this.layoutOffsetF

        // Places the wall horizontally across the middle third: in a 900×600 view it runs from
        // (300,300) to (600,300).
        val pp0 = PointF((width / 3f), (height / 2f))
        val pp1 = PointF((width / 3f * 2f), (height / 2f))

        // Converts to physical coordinates, which become both the original and the adjusted
        // position.
        val v0 = this.pixelToLocation(pp0, offset)
        val v1 = this.pixelToLocation(pp1, offset)

        val newWall = VirtualWallLine2(
            context, Line(startPoint = v0, endPoint = v1), pp0, pp1, VirtualWallState.ADDED
        )

        this.wallItems.add(newWall)
        this.invalidate()
    }

    /**
     * Drops walls in every state, so getCurrentVirtualWalls returns an empty list afterwards.
     */
    fun clearWalls() {
        wallItems.clear()
        this.invalidate()
    }

    /**
     * Redraws so handles and remove icons appear or disappear with the mode.
     */
    fun setEditMode(mode: EditMode) {
        this.editMode = mode
        invalidate()
    }

    // Puts every wall back to its original position, restores deleted walls
    // and drops walls that were added.
    fun commitWalls() {

        val offset = this.layoutOffsetF

        val newWallItems = ArrayList<VirtualWallLine2>()
        for (item in wallItems) {

            // Restores from a copy, so endpoint assignments during a later drag go to
            // adjustedPosition, not to the original.
            item.adjustedPosition = item.originalPhysicalPosition.copy()
            item.startPosition = this.physicalToLayout(item.originalPhysicalPosition.startPoint, offset)
            item.endPosition = this.physicalToLayout(item.originalPhysicalPosition.endPoint, offset)
            item.minX = Float.MAX_VALUE
            item.minY = Float.MAX_VALUE

            when (item.state) {
                VirtualWallState.DELETED -> {
                    item.state = VirtualWallState.EXISTING
                }
                VirtualWallState.ADDED -> {
                    newWallItems.add(item)
                }
                VirtualWallState.NON_EXISTING -> {
                    newWallItems.add(item)
                }
                else -> {

                }
            }

        }
        // ADDED and NON_EXISTING walls are collected first and removed after the loop, not while
        // iterating wallItems.
        this.wallItems.removeAll(newWallItems)
        selectedWall = null
        invalidate()
    }


    /**
     * Replaces the wall list with one built from data: lines matching an existing wall's original
     * position reuse that wall and its edits, and unmatched lines become new EXISTING walls. In
     * edit mode, ADDED walls are kept and DELETED stays DELETED. Any other wall not in data is
     * dropped.
     */
    fun setWalls(data: ArrayList<Line>) {
        val virtualWallItems = ArrayList<VirtualWallLine2>()

        if (editMode != EditMode.NONE) {
            val addedWalls = wallItems.filter { it.state == VirtualWallState.ADDED }
            virtualWallItems.addAll(addedWalls)
        }

        val offset = this.layoutOffsetF

        for (item in data) {

            val physicalItem = this.findItem(item)
            if (physicalItem != null) {
                // Removing first keeps a matched ADDED wall, already carried over above, from
                // being listed twice.
                virtualWallItems.remove(physicalItem)
                if (editMode == EditMode.NONE || physicalItem.state != VirtualWallState.DELETED) {
                    physicalItem.state = VirtualWallState.EXISTING
                }
                virtualWallItems.add(physicalItem)
                continue
            }

            val p0 = this.physicalToLayout(item.startPoint, offset)
            val p1 = this.physicalToLayout(item.endPoint, offset)

            val newWall = VirtualWallLine2(
                context, item, p0, p1, VirtualWallState.EXISTING
            )
            virtualWallItems.add(newWall)

        }
        wallItems.clear()
        wallItems.addAll(virtualWallItems)
        invalidate()
    }

    /**
     * Matches on originalPhysicalPosition, not adjustedPosition, so a dragged wall still matches
     * its source line; the first equal wall is returned.
     */
    private fun findItem(line: Line): VirtualWallLine2? {
        for (item in wallItems) {
            if (item.originalPhysicalPosition == line) {
                return item
            }
        }
        return null
    }


    /**
     * Euclidean distance, e.g. (0,0) to (3,4) gives 5.
     */
    private fun pointDistance(a: PointF, b: PointF): Float {
        val x = (a.xCoordinate - b.xCoordinate)
        val y = (a.yCoordinate - b.yCoordinate)
        return sqrt(x.pow(2f) + y.pow(2f))
    }

    /**
     * Returns only ADDED and EXISTING walls, as their adjustedPosition objects themselves, so it
     * reflects drags and snaps but not restored originals until commitWalls runs.
     */
    fun getCurrentVirtualWalls(): ArrayList<Line> {
        val result = ArrayList<Line>()

        for (item in wallItems) {
            if (!(item.state == VirtualWallState.ADDED || item.state == VirtualWallState.EXISTING)) {
                continue
            }
            result.add(item.adjustedPosition)
        }

        return result
    }

}
