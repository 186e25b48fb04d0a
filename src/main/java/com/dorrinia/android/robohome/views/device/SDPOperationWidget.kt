/*
 * Hosts back-home and spot-move controls and a steering wheel, and forwards each user action to an
 * ActivityCallbackE held through a weak reference. A tap on either button or on its label ends in
 * requestBackHome or requestSpotMove. Wheel movement becomes a sector number plus horizontal and
 * vertical values passed to steer. The delegate is assigned after construction; while it is null
 * or its target has been collected, actions are dropped silently.
 */
package com.dorrinia.android.robohome.views.device

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.TextView

import app.map.ActivityCallbackE

import app.ui.binding.SdpOperationBinding

import java.lang.ref.WeakReference

class SDPOperationWidget :
        FrameLayout,
        VacuumOperationImageButton.ImageButtonListener,
        SDPSteeringWheelView.OnSteeringListener {

    private val backHomeButton: VacuumOperationImageButton
    private val backHomeText: TextView

    private val spotMoveButton: VacuumOperationImageButton
    private val spotMoveText: TextView

    private val steeringWheel: SDPSteeringWheelView

    /**
     * Held weakly, so the owner must keep its own strong reference to the callback or events stop
     * arriving.
     */
    var delegate: WeakReference<ActivityCallbackE>? = null

    init {
        val binding = SdpOperationBinding.inflate(
                LayoutInflater.from(context),
                this,
                true
        )

        backHomeButton = binding.imageSdpBackHome
        backHomeText = binding.textSdpBackHome
        spotMoveButton = binding.imageSdpSpotMove
        spotMoveText = binding.textSdpSpotMove
        steeringWheel = binding.buttonSdpManualControl

        // Registers this widget as the steering listener, so wheel movement arrives in onSteering.
        steeringWheel
                .setDuration(200)
                .setSteeringListener(this)
                .setInterpolator(OvershootInterpolator())

        backHomeText.setOnClickListener(::handleBackHomeClick)
        spotMoveText.setOnClickListener(::handleSpotMoveClick)

        // The buttons hold weak references to this widget, and their taps come back through
        // onClick.
        backHomeButton.setListener(WeakReference(this))
        spotMoveButton.setListener(WeakReference(this))
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) :
            super(context, attrs, defStyleAttr, defStyleRes)

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0, 0)

    private fun handleBackHomeClick(v: View) {
        requestBackHome()
    }

    private fun handleSpotMoveClick(v: View) {
        requestSpotMove()
    }

    private fun requestBackHome() {
        delegate?.get()?.onBackHomeRequested()
    }

    private fun requestSpotMove() {
        delegate?.get()?.onSpotMoveRequested()
    }

    // Maps the wheel angle to one of four direction sectors (0..3).
    override fun onSteering(
            view: SDPSteeringWheelView?,
            degrees: Int,
            offCenter: Int,
            absoluteOffset: Int,
            relativeValueH: Double,
            relativeValueV: Double
    ) {
        // At a boundary angle the first matching branch wins: ±45 goes to sector 0, -135 to sector
        // 1 and 135 to sector 3. An angle outside -180..180 matches no branch, so no call is sent.
        if (degrees in -45..0 || degrees in 0..45) {
            delegate?.get()?.steer(0, relativeValueH, relativeValueV, true)
        } else if (degrees in -135..-45) {
            // The last argument is false only at exactly -90; for example, -90 gives steer(1, h,
            // v, false) while -91 gives true. Sector 2 does the same at exactly 90.
            delegate?.get()?.steer(1, relativeValueH, relativeValueV, degrees !in arrayOf(-90))
        } else if (degrees in -180..-135 || degrees in 135..180) {
            delegate?.get()?.steer(3, relativeValueH, relativeValueV, true)
        } else if (degrees in 45..135) {
            delegate?.get()?.steer(2, relativeValueH, relativeValueV, degrees !in arrayOf(90))
        }
    }

    /**
     * Dispatches on which cached button was tapped; a tap from any other button is ignored.
     */
    override fun onClick(view: VacuumOperationImageButton) {
        if (view == backHomeButton) {
            requestBackHome()
        } else if (view == spotMoveButton) {
            requestSpotMove()
        }
    }

    companion object
}
