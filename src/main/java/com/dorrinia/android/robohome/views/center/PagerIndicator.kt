/*
 * Shows one radio button per page as a centred row of dots. setPageCount rebuilds the buttons,
 * setCheckedIndex checks one of them, and highlightPage swaps the child backgrounds between normal
 * and selected drawables. These methods share pageCount, which sets the valid index range, and the
 * buttons list, which mirrors the group's children.
 */
package com.dorrinia.android.robohome.views.center

import ai.taldabex.android.vacuum.R
import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.core.content.ContextCompat
import androidx.core.view.get

class PagerIndicator : RadioGroup {
    private var pageCount = 1
    private val buttons = ArrayList<RadioButton>()
    private var currentIndex = 0

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * The property initializers above run first, so the group starts with one button before any
     * setPageCount call.
     */
    init {
        gravity = Gravity.CENTER_HORIZONTAL
        rebuildButtons()

    }

    private fun rebuildButtons() {
        removeAllViews()
        buttons.clear()
        if (pageCount > 0) {
            // Each button is 40×40 pixels with a 5-pixel margin on every side, which leaves 10
            // pixels between neighbours.
            val btnW = 40
            val pad = 5
            val ly = ViewGroup.MarginLayoutParams(btnW, btnW)
            ly.setMargins(pad, pad, pad, pad)
            for (i in 0 until pageCount) {
                val btn = createButton()
                addView(btn, i, ly)
                buttons.add(btn)
            }
        }

    }

    private fun createButton(): RadioButton {
        val btn = RadioButton(context)
        val tintState = arrayOf(
            intArrayOf(-android.R.attr.state_enabled),
            intArrayOf(
                android.R.attr.state_enabled
            )
        )
        val colors = intArrayOf(
            R.drawable.page_indicator_normal,
            R.drawable.page_indicator_selected
        )
        val tintList = ColorStateList(tintState, colors)
        // A transparent button drawable and a null background hide the stock radio circle, so the
        // look comes from highlightPage.
        btn.buttonDrawable = ContextCompat.getDrawable(
            context,
            android.R.color.transparent
        )
        btn.background = null
        btn.buttonTintList = tintList
        return btn
    }

    /**
     * Children are read by index, so this relies on the group holding pageCount children. For
     * example, with 3 pages and position 1, child 1 gets the selected drawable. A position outside
     * the range leaves every child normal.
     */
    fun highlightPage(position: Int) {
        for (i in 0 until pageCount) {
            if (position == i) {
                this[i].setBackgroundResource(R.drawable.page_indicator_selected)
            } else {
                this[i].setBackgroundResource(R.drawable.page_indicator_normal)
            }
        }
    }

    fun setPageCount(pageCount: Int) {
        // A count of zero is allowed and leaves the group with no buttons.
        require(pageCount >= 0) { "Page count should not be negative." }
        this.pageCount = pageCount
        rebuildButtons()
    }

    fun setCheckedIndex(index: Int) {
        // Valid indexes run from 0 to pageCount - 1, so with zero pages every index throws.
        if (index < 0 || index >= pageCount) {
            throw IllegalArgumentException("Illegal index.")
        }
        currentIndex = index
        for (i in 0 until pageCount) {
            // Every button is set, so only the button at index stays checked.
            buttons[i].isChecked = i == index
        }
    }
}
