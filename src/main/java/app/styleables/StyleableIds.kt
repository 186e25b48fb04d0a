package app.styleables

import ai.taldabex.android.vacuum.R

/**
 * Attribute sets of the custom views, for obtainStyledAttributes. The callers read each value by
 * its index in these arrays, so the order here is the one they rely on.
 */
object StyleableIds {

    // 0 background colour, 1/2 right icons, 3 left image, 4 left text, 5 right text,
    // 6 back button visible, 7 title, 8 title colour
    val CenterToolbar: IntArray
        get() = intArrayOf(
            R.attr.toolbarBackgroundColor,
            R.attr.toolbarRightIcon1,
            R.attr.toolbarRightIcon2,
            R.attr.toolbarLeftIcon,
            R.attr.toolbarLeftText,
            R.attr.toolbarRightText,
            R.attr.toolbarBackVisible,
            R.attr.toolbarTitle,
            R.attr.toolbarTitleColor
        )

    // 0 disable touch, 1 hide robot, 2 hide dock
    val MapView: IntArray
        get() = intArrayOf(R.attr.mapDisableTouch, R.attr.mapHideRobot, R.attr.mapHideDock)

    // 0 title, 1 description, 2 arrow direction, 3 arrow visible
    val GenericCell: IntArray
        get() = intArrayOf(
            R.attr.cellTitle,
            R.attr.cellDescription,
            R.attr.cellArrowDirection,
            R.attr.cellArrowVisible
        )

    // 0 fill colour, 1 stroke width
    val vacuumOperationCleanButton: IntArray
        get() = intArrayOf(R.attr.cleanButtonColor, R.attr.cleanButtonStrokeWidth)
}
