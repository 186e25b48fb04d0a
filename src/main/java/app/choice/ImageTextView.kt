/*
 * Builds a tile with a square image above a two-line gray caption, with the image's side length
 * given in pixels. The constraints form a vertical chain: the image top sits on the parent, the
 * caption sits below the image, and the caption bottom sits on the parent.
 */
package app.choice

import ai.taldabex.android.vacuum.R
import android.content.Context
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
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet.START
import androidx.constraintlayout.widget.ConstraintSet.TOP
import com.dorrinia.android.robohome.BaseApplication
import java.lang.ref.WeakReference
import kotlin.math.ceil

class ImageTextView(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0, size: Int = largeSize) : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {
    companion object {
        /**
         * Computed once from the application-wide context when the companion is first used, so
         * that context must be ready by then; 48dp and 36dp are rounded up to whole pixels.
         */
        val largeSize = Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48f, BaseApplication.globalContext.resources.displayMetrics).toDouble()).toFloat().toInt()
        val smallSize = ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36f, BaseApplication.globalContext.resources.displayMetrics).toDouble()).toFloat().toInt()
    }

    val textContent: TextView = TextView(context).apply {
        id = View.generateViewId()
        gravity = Gravity.CENTER_HORIZONTAL
        setLines(2)
        setTextColor(resources.getColor(R.color.textGray))
        setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.textExtraSmall))
        layoutParams = ConstraintLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
        }
    }.also {
        addView(it)
    }
    val imageContent: ImageView = ImageView(context).apply {
        id = View.generateViewId()
        // CENTER_CROP fills the whole square and crops whatever part of the image overflows it.
        scaleType = ImageView.ScaleType.CENTER_CROP
        layoutParams = ConstraintLayout.LayoutParams(0, 0).apply {
        }
    }.also {
        addView(it)
    }
    /**
     * Held weakly, so this view does not keep the referenced object alive.
     */
    var buttonType: WeakReference<ButtonKey>? = null

    /**
     * Runs after the two properties above in source order, so their ids already exist when the
     * constraints are built.
     */
    init {
        // square image on top, text below it
        ConstraintSet().also {
            it.clone(this@ImageTextView)
            it.connect(textContent.id, TOP, imageContent.id, BOTTOM)
            it.connect(textContent.id, BOTTOM, PARENT_ID, BOTTOM)
            it.connect(imageContent.id, TOP, PARENT_ID, TOP)
            it.connect(imageContent.id, BOTTOM, textContent.id, TOP)
            it.connect(imageContent.id, START, PARENT_ID, START)
            it.connect(imageContent.id, END, PARENT_ID, END)
            // Both dimensions take the constructor's size, which defaults to largeSize, so the
            // image is always square.
            it.constrainWidth(imageContent.id, size)
            it.constrainHeight(imageContent.id, size)
            it.applyTo(this@ImageTextView)
        }
    }
}
