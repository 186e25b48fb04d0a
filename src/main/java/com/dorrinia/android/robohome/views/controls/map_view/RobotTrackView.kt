package com.dorrinia.android.robohome.views.controls.map_view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import app.device3.TrackQueue
import app.map2.MapCanvas
import java.lang.ref.WeakReference

/**
 * The robot's path from a [TrackQueue], drawn over the map. Points whose x and y are both above
 * 10000 break the line. The host passes the queue's generation in [setTrackIndex] to have the
 * path drawn again.
 */
@SuppressLint("ViewConstructor")
class RobotTrackView(
    context: Context,
    mapData: WeakReference<MapCanvas>,
    private val trackQueue: WeakReference<TrackQueue>
) : MapBaseView(context, mapData) {

    private var trackIndex = 0
    private var replayPointVisible = false
    private val path = Path()
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = resources.displayMetrics.density
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
        color = Color.WHITE
    }
    private val pointPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.argb(255, 0x5E, 0x99, 0xFF)
    }

    init {
        setWillNotDraw(false)
        setBackgroundColor(Color.TRANSPARENT)
    }

    fun reset() {
        trackIndex = 0
        path.reset()
        invalidate()
    }

    fun setTrackIndex(index: Int) {
        trackIndex = index
        invalidate()
    }

    fun setReplayPointVisible(isVisible: Boolean) {
        replayPointVisible = isVisible
        invalidate()
    }

    fun setLineWidth(width: Float) {
        linePaint.strokeWidth = width
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val queue = trackQueue.get() ?: return
        val points = ArrayList(queue.tracks)
        if (points.isEmpty()) return
        val offset = layoutOffsetF
        path.reset()
        var broken = true
        var last: app.map2.PointF? = null
        for (point in points) {
            if (point.x > 10000 && point.y > 10000) {
                broken = true
                continue
            }
            val pixel = physicalToLayout(point, offset)
            if (broken) path.moveTo(pixel.x, pixel.y) else path.lineTo(pixel.x, pixel.y)
            broken = false
            last = pixel
        }
        canvas.drawPath(path, linePaint)
        if (replayPointVisible) {
            last?.let { canvas.drawCircle(it.x, it.y, 4 * resources.displayMetrics.density, pointPaint) }
        }
    }
}
