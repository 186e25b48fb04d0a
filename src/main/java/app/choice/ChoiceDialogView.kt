/*
 * Builds a bottom-anchored dialog in code, either a message or a row of image choices, and reports
 * the answer to a ChoiceListener. The constructor stacks a fixed set of views: cancel button, gap,
 * confirm button, divider and content area. setContent then fills the content area with centered
 * title and detail text, or with a packed row of ChoiceItemView tiles. Tapping a tile selects it
 * and clears the others, and a confirm tap reads the selected tile's index back from the content
 * area's children. The stored content tells the confirm handler whether a selection applies.
 */
package app.choice

import ai.taldabex.android.vacuum.R
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.CHAIN_PACKED
import androidx.constraintlayout.widget.ConstraintSet.END
import androidx.constraintlayout.widget.ConstraintSet.HORIZONTAL
import androidx.constraintlayout.widget.ConstraintSet.LEFT
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet.RIGHT
import androidx.constraintlayout.widget.ConstraintSet.START
import androidx.constraintlayout.widget.ConstraintSet.TOP
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.children
import java.lang.ref.WeakReference
import kotlin.math.ceil

class ChoiceDialogView : ConstraintLayout, View.OnClickListener {
    constructor(context: Context) : this(context, null, 0, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        setBackgroundColor(Color.parseColor("#6f808080"))
        cancelButton = Button(context, null, 0, androidx.appcompat.R.style.Widget_AppCompat_Button_Borderless).apply {
            id = View.generateViewId()
            setText(R.string.button_cancel)
            setBackgroundColor(Color.WHITE)
            setOnClickListener(this@ChoiceDialogView)
            // Each height is a dp value converted to pixels and rounded up: 44dp at density 2.75
            // is exactly 121px, and any fractional result goes up to the next whole pixel.
            layoutParams = ConstraintLayout.LayoutParams(LayoutParams.MATCH_PARENT, ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44f, resources.displayMetrics).toDouble()).toFloat().toInt()).apply {
            }
        }.also {
            addView(it)
        }
        val gap = View(context).apply {
            id = View.generateViewId()
            setBackgroundColor(Color.parseColor("#cccccc"))
            layoutParams = ConstraintLayout.LayoutParams(LayoutParams.MATCH_PARENT, ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, resources.displayMetrics).toDouble()).toFloat().toInt()).apply {
            }
        }.also {
            addView(it)
        }
        confirmButton = Button(context, null, 0, androidx.appcompat.R.style.Widget_AppCompat_Button_Borderless).apply {
            id = View.generateViewId()
            setText(android.R.string.ok)
            setBackgroundColor(Color.WHITE)
            setOnClickListener(this@ChoiceDialogView)
            layoutParams = ConstraintLayout.LayoutParams(LayoutParams.MATCH_PARENT, ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44f, resources.displayMetrics).toDouble()).toFloat().toInt()).apply {
            }
        }.also {
            addView(it)
        }
        val buttonDivider = View(context).apply {
            id = View.generateViewId()
            setBackgroundColor(Color.parseColor("#cccccc"))
            // Rounding up keeps the 0.5dp divider visible: at density 1.0 it is 0.5px, which ceil
            // turns into 1px rather than 0.
            layoutParams = ConstraintLayout.LayoutParams(LayoutParams.MATCH_PARENT, ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f, resources.displayMetrics).toDouble()).toFloat().toInt()).apply {
            }
        }.also {
            addView(it)
        }
        contentLayout = ConstraintLayout(context).apply {
            id = View.generateViewId()
            background = ResourcesCompat.getDrawable(resources, R.drawable.app2_device_bottom_dialog_content_background, null)
            layoutParams = ConstraintLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
            }
        }.also {
            addView(it)
        }
        // stack everything from the bottom up: cancel, gap, confirm, divider, content
        (ConstraintSet()).also {
            // Cloning first keeps the sizes from the layout params, so only vertical links are
            // added, and nothing is tied to the parent top, so the stack hugs the bottom edge.
            it.clone(this)
            it.connect(cancelButton.id, BOTTOM, PARENT_ID, BOTTOM)
            it.connect(gap.id, BOTTOM, cancelButton.id, TOP)
            it.connect(confirmButton.id, BOTTOM, gap.id, TOP)
            it.connect(buttonDivider.id, BOTTOM, confirmButton.id, TOP)
            it.connect(contentLayout.id, BOTTOM, buttonDivider.id, TOP)
            it.applyTo(this)
        }

    }

    private val contentLayout: ConstraintLayout
    private val cancelButton: Button
    private val confirmButton: Button
    /**
     * Held weakly, so this view does not keep the listener alive; once nothing else references it,
     * callbacks are silently dropped.
     */
    private var listener: WeakReference<ChoiceListener>? = null
    /**
     * Set by setContent; onClick checks it so that only ChoiceContent makes confirm report a
     * selected index.
     */
    private var content: DialogContent? = null

    /**
     * The tile whose Choice.index equals selectedIndex starts selected. For example, with indices
     * 0, 1 and 2 and selectedIndex 1, the second tile shows its selected image. A selectedIndex
     * that matches no item leaves every tile unchosen, so confirming without a tap reports null.
     */
    private fun buildChoices(list: ArrayList<DialogContent.Choice>, selectedIndex: Int) {
        var last: Int? = null
        val dialogConstraintSet = ConstraintSet()
        dialogConstraintSet.clone(contentLayout)
        val margin = ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, resources.displayMetrics).toDouble()).toFloat().toInt()
        var i = 0
        list.forEach {
            i++
            ChoiceItemView(context).apply {
                id = View.generateViewId()
                // Assigned before setChoiceSelected, which returns early without changing the
                // image while choice is null.
                this@apply.choice = it
                textView.text = resources.getString(it.description)
                imageView.setImageBitmap(BitmapFactory.decodeResource(resources, it.unselectedImage))
                layoutParams = ConstraintLayout.LayoutParams(0, 0).apply {
                }
                setOnClickListener(this@ChoiceDialogView)
                if (it.index == selectedIndex) {
                    setChoiceSelected(true)
                }
            }.also {
                contentLayout.addView(it)
                // Width is the tile's padded image slot and height its summed caption, image and
                // margin height, both computed in ChoiceItemView's constructor.
                dialogConstraintSet.constrainWidth(it.id, it.paddedImageSize)
                dialogConstraintSet.constrainHeight(it.id, it.totalHeight)
                dialogConstraintSet.connect(it.id, BOTTOM, PARENT_ID, BOTTOM)
                // link each item to the previous one to form a chain
                if (last != null) {
                    // ConstraintLayout treats links in both directions as a chain; a one-way link
                    // would only place this tile after the previous one.
                    dialogConstraintSet.connect(it.id, START, last!!, END, margin)
                    dialogConstraintSet.connect(last!!, END, it.id, START)
                } else {
                    dialogConstraintSet.connect(it.id, START, PARENT_ID, START)
                }
                // Only the last tile is tied to the parent end, which closes the chain; a single
                // tile is tied to both parent edges.
                if (i == list.size) {
                    dialogConstraintSet.connect(it.id, END, PARENT_ID, END)
                }
                last = it.id
            }
        }
        // The chain takes every child of the content area in insertion order. An empty list leaves
        // no children, and then first() throws NoSuchElementException.
        val anchors = IntArray(contentLayout.childCount)
        contentLayout.children.forEachIndexed { index, view -> anchors[index] = view.id }
        val weights = FloatArray(contentLayout.childCount)
        weights.fill(0.0f)
        // Zero weights with CHAIN_PACKED keep the tiles at their set widths and group them,
        // margins included, centered between the parent's edges.
        dialogConstraintSet.createHorizontalChain(contentLayout.children.first().id, LEFT, contentLayout.children.last().id, RIGHT, anchors, weights, CHAIN_PACKED)
        dialogConstraintSet.applyTo(contentLayout)
    }

    private fun addTextContent(title: String, content: String) {
        val titleView = TextView(context).apply {
            id = View.generateViewId()
            text = title
            setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.textNormal))
            setTextColor(resources.getColor(R.color.textBlack))
            layoutParams = ConstraintLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            }
        }.also {
            contentLayout.addView(it)
        }
        val detailView = TextView(context).apply {
            id = View.generateViewId()
            text = content
            setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.textNormal))
            setTextColor(resources.getColor(R.color.textGray))
            layoutParams = ConstraintLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            }
        }.also {
            contentLayout.addView(it)
        }
        (ConstraintSet()).also {
            it.clone(contentLayout)
            it.connect(detailView.id, BOTTOM, PARENT_ID, BOTTOM)
            it.centerHorizontally(detailView.id, HORIZONTAL)
            it.connect(titleView.id, BOTTOM, detailView.id, TOP, ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, resources.displayMetrics).toDouble()).toFloat().toInt())
            it.centerHorizontally(titleView.id, HORIZONTAL)
            it.applyTo(contentLayout)
        }
    }

    /**
     * Replaces the default cancel and OK texts with the child lock strings; it must run after
     * construction, since the constructor sets the defaults.
     */
    fun updateLabels() {
        confirmButton.setText(R.string.activity_device_child_lock_open)
        cancelButton.setText(R.string.activity_device_child_lock_close)
    }

    /**
     * The two buttons are told apart by id and tiles by type; any other view, or null, is ignored.
     */
    override fun onClick(v: View?) {
        if (v != null && v.id == cancelButton.id) {
            listener?.get()?.onCancel()
        } else if (v != null && v.id == confirmButton.id) {
            var selectedValue: Int? = null
            if (content is DialogContent.ChoiceContent) {
                // The first chosen tile wins; if no tile is chosen, or the content is text, the
                // listener gets null.
                selectedValue = ((contentLayout.children.find {
                    it is ChoiceItemView && it.isChosen
                } as? ChoiceItemView)?.choice?.index)
            }
            listener?.get()?.onConfirm(selectedValue)
        } else if (v is ChoiceItemView) {
            v.setChoiceSelected(true)
            contentLayout.children.filter {
                it is ChoiceItemView && it != v
            }.forEach {
                (it as ChoiceItemView).setChoiceSelected(false)
            }
        }

    }

    /**
     * Consumes every touch that reaches the backdrop, so none passes to views behind the dialog;
     * performClick fires for each event, not only on release.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        performClick()
        return true
    }

    /**
     * Views are only added, never removed, so a second call places new content on top of the
     * earlier content.
     */
    fun setContent(content: DialogContent) {
        this.content = content
        if (content is DialogContent.TextContent) {
            addTextContent(content.title, content.content)
        } else if (content is DialogContent.ChoiceContent) {
            buildChoices(content.items, content.selectedIndex)
        }
    }

    fun setListener(listener: ChoiceListener) {
        this.listener = WeakReference(listener)
    }
}
