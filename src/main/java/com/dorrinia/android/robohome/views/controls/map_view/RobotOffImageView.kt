/*
 * An image view that sets its image to the robot-off mipmap in its init block, which runs before
 * either constructor body; the one-argument constructor passes null attributes and style 0.
 */
package com.dorrinia.android.robohome.views.controls.map_view

import ai.taldabex.android.vacuum.R
import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class RobotOffImageView : AppCompatImageView {

    init {
        setImageResource(R.mipmap.activity_device_robot_off)
    }

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {

    }

}
