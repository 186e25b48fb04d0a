/*
 * Draws one selectable tile, an icon above a one-line caption, and works out the size it needs so
 * ChoiceDialogView can size it within a chain. The constructor adds both views, pins the caption
 * to the bottom with the icon above it, and totals the height as it goes. setChoiceSelected swaps
 * between the Choice's two images and records the state the dialog reads on confirm.
 */
package app.choice

import ai.taldabex.android.vacuum.R
import android.content.Context
import android.graphics.BitmapFactory
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.END
import androidx.constraintlayout.widget.ConstraintSet.HORIZONTAL
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet.START
import androidx.constraintlayout.widget.ConstraintSet.TOP
import kotlin.math.ceil

internal class ChoiceItemView : ConstraintLayout {
    constructor(context: Context) : this(context, null, 0, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        textView = TextView(context).apply {
            id = View.generateViewId()
            setLines(1)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.textExtraSmall))
            setTextColor(resources.getColor(R.color.textBlack))
            gravity = Gravity.CENTER_HORIZONTAL
            layoutParams = ConstraintLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0).apply {
            }
        }.also {
            addView(it)
        }
        // totalHeight is the caption's line height plus the padded image slot plus the 2dp margin.
        // At density 2.0 the 36dp image is 72px, its slot is ceil(86.4) = 87px and the margin is
        // 4px, so the total is the line height plus 91px.
        totalHeight += textView.lineHeight
        val imageSize = ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36f, resources.displayMetrics).toDouble()).toFloat().toInt()
        imageView = ImageView(context).apply {
            id = View.generateViewId()
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            layoutParams = ConstraintLayout.LayoutParams(imageSize, imageSize).apply {
            }
        }.also {
            addView(it)
        }
        // the image slot is 20% larger than the image itself
        paddedImageSize = ceil((imageSize * 1.2)).toInt()
        totalHeight += ceil((imageSize * 1.2)).toInt()
        val margin = ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, context.resources.displayMetrics).toDouble()).toFloat().toInt()
        totalHeight += margin
        (ConstraintSet()).also {
            it.clone(this)
            it.connect(textView.id, BOTTOM, PARENT_ID, BOTTOM)
            it.connect(textView.id, START, PARENT_ID, START)
            it.connect(textView.id, END, PARENT_ID, END)
            it.connect(imageView.id, BOTTOM, textView.id, TOP, margin)
            it.centerHorizontally(imageView.id, HORIZONTAL)
            it.applyTo(this)
        }
    }
    val textView: TextView
    val imageView: ImageView
    /**
     * Must be set before setChoiceSelected, or the image will not change.
     */
    var choice: DialogContent.Choice? = null
    var isChosen: Boolean = false
        private set
    var totalHeight = 0
        private set
    var paddedImageSize = 0
        private set

    fun setChoiceSelected(value : Boolean) {
        // The flag is stored first, so it changes even when a missing choice makes the return
        // below skip the image update.
        isChosen = value
        if (!value) {
            imageView.setImageBitmap(BitmapFactory.decodeResource(resources, choice?.unselectedImage ?: return))
        } else {
            imageView.setImageBitmap(BitmapFactory.decodeResource(resources, choice?.selectedImage ?: return))
        }
    }
}
