/*
 * Turns a stream of MotionEvents into move, tap, pinch-zoom and rotate callbacks. onTouchEvent
 * first calls resolveMode, which records the pointer count, moves the current pointer positions
 * into the previous ones and picks a mode from the old and new counts. The masked action then
 * decides which listener method receives the deltas between the previous and current positions.
 * State carries over from one event to the next, so events must arrive in order; ACTION_UP and
 * ACTION_CANCEL clear it through reset. The listener is held weakly, and callbacks are skipped
 * once it is gone.
 */
package com.dorrinia.android.robohome.views.controls.map_view

import android.annotation.SuppressLint
import android.os.SystemClock
import android.view.MotionEvent
import app.map2.PointF
import java.lang.ref.WeakReference
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.pow
import kotlin.math.round
import kotlin.math.sqrt

class TouchGestureDetector(private val gestureListener: WeakReference<GestureListener>) {
    /**
     * Mode from the previous event; resolveMode reads it to keep a drag in MODE_MOVE once it has
     * started.
     */
    private var mode: GestureMode

    // previous or current position of pointer 1
    private val previousFirst: PointF
    // previous or current position of pointer 2
    private val previousSecond: PointF
    // current position of pointer 1
    private val currentFirst: PointF
    // current position of pointer 2
    private val currentSecond: PointF
    // where pointer 1 went down
    private val downFirst = PointF(0f, 0f)
    /**
     * Uptime at the first single-pointer down, used for the tap duration limit.
     */
    private var tapStartTime: Long = 0
    private var lastEventTime: Long = 0
    /**
     * Pointer indexes are captured when a pointer arrives and reused for every later event of the
     * gesture.
     */
    private var primaryPointerIndex = 0
    private var secondPointerIndex = 0
    /**
     * Becomes true once a second pointer goes down, so the gesture can no longer end as a tap.
     */
    private var multiTouchSeen = false
    /**
     * Pointer count of the previous event; resolveMode compares it with the new count to detect
     * fingers arriving or leaving.
     */
    private var pointerCount = 0

    init {
        currentFirst = PointF(0f, 0f)
        previousFirst = PointF(0f, 0f)
        currentSecond = PointF(0f, 0f)
        previousSecond = PointF(0f, 0f)
        mode = GestureMode.MODE_NONE
    }

    /**
     * Called after ACTION_UP and ACTION_CANCEL. multiTouchSeen is cleared by the caller, not here.
     */
    private fun reset() {
        mode = GestureMode.MODE_NONE
        currentFirst.xCoordinate = 0f
        currentFirst.yCoordinate = 0f
        previousFirst.xCoordinate = 0f
        previousFirst.yCoordinate = 0f
        currentSecond.xCoordinate = 0f
        currentSecond.yCoordinate = 0f
        previousSecond.xCoordinate = 0f
        previousSecond.yCoordinate = 0f
        primaryPointerIndex = 0
        secondPointerIndex = 0
        pointerCount = 0
        lastEventTime = 0
        tapStartTime = lastEventTime
    }

    /**
     * Straight-line distance; it is 0 when the points coincide, and directionBetween checks for
     * that before dividing.
     */
    private fun distance(first: PointF, second: PointF): Float {
        val dx = (first.xCoordinate - second.xCoordinate).toDouble()
        val dy = (first.yCoordinate - second.yCoordinate).toDouble()
        return sqrt(dx.pow(2.0).toFloat() + dy.pow(2.0).toFloat())
    }

    /**
     * Unit vector pointing from second to first. Points that coincide give PointF() instead of a
     * division by zero.
     */
    private fun directionBetween(first: PointF, second: PointF): PointF {
        val distance = distance(first, second)

        if (distance == 0f) {
            return PointF()
        } else {
            val dx = (first.xCoordinate - second.xCoordinate) / distance
            val dy = (first.yCoordinate - second.yCoordinate) / distance
            return PointF(dx, dy)
        }
    }

    private fun resolveMode(event: MotionEvent): GestureMode {
        // The old count is saved before it is overwritten. For example, 0 to 1 is a fresh down and
        // 1 to 2 is a second finger arriving.
        val lastPointerCount: Int = this.pointerCount
        this.pointerCount = event.pointerCount
        this.lastEventTime = SystemClock.uptimeMillis()

        if (this.pointerCount == 0) {
            return GestureMode.MODE_NONE
        }

        // MotionEvent's getX, getY and getPointerId throw IllegalArgumentException for an
        // out-of-range pointer index; the catch below turns that into MODE_NONE.
        try {
            when (this.pointerCount) {
                1 -> {
                    if (lastPointerCount == 0) {
                        // Only on a fresh down: the tap timer starts and the primary index is
                        // fixed.
                        this.primaryPointerIndex = event.findPointerIndex(event.getPointerId(0))
                        this.tapStartTime = this.lastEventTime
                    }

                    // Current moves into previous so that onTouchEvent can compute the change
                    // since the last event.
                    this.previousFirst.xCoordinate = this.currentFirst.xCoordinate
                    this.previousFirst.yCoordinate = this.currentFirst.yCoordinate
                    this.currentFirst.xCoordinate = event.getX(this.primaryPointerIndex)
                    this.currentFirst.yCoordinate = event.getY(this.primaryPointerIndex)

                    // On a fresh down, previous equals current, so the first delta is 0; the down
                    // point is also stored for the tap test.
                    if (lastPointerCount == 0) {
                        this.previousFirst.xCoordinate = this.currentFirst.xCoordinate
                        this.previousFirst.yCoordinate = this.currentFirst.yCoordinate
                        this.downFirst.xCoordinate = this.currentFirst.xCoordinate
                        this.downFirst.yCoordinate = this.currentFirst.yCoordinate
                    }

                    // Once moving, a drag stays a move even if it comes back close to the down
                    // point.
                    if (this.mode == GestureMode.MODE_MOVE) {
                        return GestureMode.MODE_MOVE
                    }

                    // A single pointer that barely moved and was released quickly counts as a tap.
                    val distance = this.distance(this.currentFirst, this.downFirst)
                    // ACTION_UP still counts the lifting pointer, so the last event comes through
                    // here too. The distance is from the down point, so a slow drag of many small
                    // steps still becomes a move. A 4 px drag released 300 ms after down is a tap,
                    // and at 600 ms it is not.
                    return if (lastPointerCount == 1 && abs(distance) <= DRAG_MIN && !multiTouchSeen) {
                        if (this.lastEventTime - this.tapStartTime <= TAP_MAX_DURATION_MS) {
                            GestureMode.MODE_TAP
                        } else {
                            GestureMode.MODE_NONE
                        }
                    } else if(lastPointerCount == 1){
                        GestureMode.MODE_MOVE
                    }
                    else {
                        GestureMode.MODE_NONE
                    }
                }
                2 -> {
                    // The second index is captured only when the count goes from 1 to 2.
                    if (lastPointerCount == 1) {
                        this.secondPointerIndex = event.findPointerIndex(event.getPointerId(1))
                    }

                    this.previousFirst.xCoordinate = this.currentFirst.xCoordinate
                    this.previousFirst.yCoordinate = this.currentFirst.yCoordinate
                    this.previousSecond.xCoordinate = this.currentSecond.xCoordinate
                    this.previousSecond.yCoordinate = this.currentSecond.yCoordinate
                    this.currentFirst.xCoordinate = event.getX(this.primaryPointerIndex)
                    this.currentFirst.yCoordinate = event.getY(this.primaryPointerIndex)
                    this.currentSecond.xCoordinate = event.getX(this.secondPointerIndex)
                    this.currentSecond.yCoordinate = event.getY(this.secondPointerIndex)

                    // On the first two-finger event, the second pointer's previous position is
                    // seeded from its current one, so the pinch does not start from a stale point.
                    if (lastPointerCount == 1) {
                        this.previousSecond.xCoordinate = this.currentSecond.xCoordinate
                        this.previousSecond.yCoordinate = this.currentSecond.yCoordinate
                    }

                    return GestureMode.MODE_PINCH_ROTATE
                }
                else -> {
                }
            }
        } catch (exp: IllegalArgumentException) {
            return GestureMode.MODE_NONE
        }

        // Three or more pointers end up here, with no positions updated.
        return GestureMode.MODE_NONE
    }

    /**
     * resolveMode reads a copy made by MotionEvent.obtain; the lint Recycle warning about that
     * copy is suppressed.
     */
    @SuppressLint("Recycle")
    fun onTouchEvent(event: MotionEvent): Boolean {
        val event0 = MotionEvent.obtain(event)

        // The mode is resolved before the action is examined, so the branches below see positions
        // and a mode that already include this event.
        this.mode = this.resolveMode(event0)

        // Masking strips the pointer-index bits, so ACTION_POINTER_DOWN matches whichever finger
        // went down.
        val maskedAction = event.action and MotionEvent.ACTION_MASK

        when (maskedAction) {
            MotionEvent.ACTION_DOWN -> {
                this.multiTouchSeen = false
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                // Rules out a tap until ACTION_UP or ACTION_CANCEL clears this flag.
                this.multiTouchSeen = true
            }
            MotionEvent.ACTION_MOVE -> {
                if (this.mode === GestureMode.MODE_MOVE) {
                    // Delta since the previous event, rounded to whole pixels: a move from x 10.4
                    // to 12.0 reports 2.
                    val distanceX = round((currentFirst.xCoordinate - previousFirst.xCoordinate).toDouble()).toFloat()
                    val distanceY = round((currentFirst.yCoordinate - previousFirst.yCoordinate).toDouble()).toFloat()
                    this.gestureListener.get()?.onMove(distanceX, distanceY)
                } else if (this.mode === GestureMode.MODE_PINCH_ROTATE) {
                    // The zoom is the ratio of the current finger spacing to the previous one:
                    // fingers 100 px apart moving to 110 px give 1.1.
                    val previousDistance = distance(previousFirst, previousSecond)
                    val scale = distance(currentFirst, currentSecond) / previousDistance
                    this.gestureListener.get()?.onZoom(scale)

                    val currentDirection = directionBetween(currentFirst, currentSecond)
                    val previousDirection = directionBetween(previousFirst, previousSecond)

                    // atan2 gives each finger-to-finger direction as an angle in radians. A
                    // direction of (1, 0) followed by (0, 1) gives a change of pi/2, about 1.571.
                    val currentDegree = atan2(currentDirection.yCoordinate.toDouble(), currentDirection.xCoordinate.toDouble()).toFloat()
                    val previousDegree = atan2(previousDirection.yCoordinate.toDouble(), previousDirection.xCoordinate.toDouble()).toFloat()
                    val degree = currentDegree - previousDegree

                    this.gestureListener.get()?.onRotate(degree)
                }
            }
            MotionEvent.ACTION_UP -> {
                // This mode comes from resolveMode on the UP event itself, which still counts the
                // lifting pointer.
                if (this.mode == GestureMode.MODE_TAP) {

                    // The listener receives the original event, not the copy.
                    this.gestureListener.get()?.onTap(event)
                }

                this.multiTouchSeen = false
                this.reset()
            }
            MotionEvent.ACTION_CANCEL -> {
                this.multiTouchSeen = false
                this.reset()
            }
        }

        // Every event is reported as consumed, whether or not it produced a callback.
        return true
    }

    companion object {
        /**
         * Measured in the event's pixel coordinates from the down point.
         */
        private const val DRAG_MIN = 10f
        /**
         * A single-pointer gesture that lasts longer than this from down to up is not a tap.
         */
        private const val TAP_MAX_DURATION_MS = 500L
    }
}
