/*
 * Receives the gestures that TouchGestureDetector finds: pixel move deltas, taps, zoom ratios and
 * rotation changes in radians.
 */
package com.dorrinia.android.robohome.views.controls.map_view

import android.view.MotionEvent

interface GestureListener {
    fun onMove(x: Float, y: Float)
    fun onTap(event: MotionEvent)
    fun onZoom(scale: Float)
    fun onRotate(degree: Float)
}
