/*
 * Shows a bitmap inset by half the border width and, while a finger is down, a blurred copy of it
 * drawn underneath as a halo. The touch handler flips the pressed state, redraws, and on a release
 * inside the bounds notifies a weakly held listener. The blurred copy is rebuilt at every layout
 * and whenever a new image is set, sized to the measured size. layout fills dstRect, which onDraw
 * then uses, so drawing relies on a layout pass having run.
 */
package com.dorrinia.android.robohome.views.device

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import ai.taldabex.android.vacuum.R
import java.lang.ref.WeakReference
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class VacuumOperationImageButton(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int,
    defStyleRes: Int
) : View(context, attrs, defStyleAttr, defStyleRes), View.OnTouchListener {

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0, 0)

    /**
     * Held weakly, so the view never keeps the listener alive; once it is collected, clicks are
     * silently dropped.
     */
    private var listener: WeakReference<ImageButtonListener>? = null

    private var borderWidth: Int = 0
    private var image: Bitmap? = null
    private var shadowImage: Bitmap? = null
    private var pressed: Boolean = false

    private val srcRect = Rect()
    private val dstRect = RectF()

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val shadowPaint: Paint

    init {

        // Scaling every channel by 1 leaves the blurred pixels unchanged; other factors here would
        // tint or fade the halo.
        shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            val cf = ColorMatrix()
            cf.setScale(
                1f,
                1f,
                1f,
                1f
            )
            colorFilter = ColorMatrixColorFilter(cf)
        }

        val ta = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.VacuumOperationImageButton,
            defStyleAttr,
            defStyleRes
        )

        try {
            // index 1: border width, index 0: image source
            borderWidth = ta.getDimensionPixelSize(1, 10)

            val resId =
                ta.getResourceId(0, -1)
            // -1 marks a missing source; the image then stays null and nothing is drawn until
            // setImageResource is called.
            if (resId != -1) {
                image = BitmapFactory.decodeResource(ta.resources, resId)
            }
        } finally {
            ta.recycle()
        }

        setOnTouchListener(this)

    }

    /**
     * runBlocking holds the calling thread until the launched work on Dispatchers.Default ends, so
     * shadowImage is set when this returns and the returned Job has already completed. Before
     * measurement both sizes are 0, so it returns early and leaves any earlier shadow in place.
     */
    private fun createShadowImage(image: Bitmap): Job {

        return runBlocking {
            withContext(Dispatchers.Default) {
                launch {
                    val width = measuredWidth
                    val height = measuredHeight

                    if (width <= 0 || height <= 0) return@launch

                    shadowImage = Bitmap.createBitmap(
                        width,
                        height, Bitmap.Config.ARGB_8888
                    ).also {
                        it.eraseColor(0)
                    }.also { shadowImage ->
                        val canvas = Canvas(shadowImage)
                        val srcRect = Rect(0, 0, image.width, image.height)
                        // Uses the same half-border inset as dstRect so the blurred copy lines up
                        // under the drawn image.
                        val dstRect = Rect(
                            borderWidth / 2,
                            borderWidth / 2,
                            width - borderWidth / 2,
                            height - borderWidth / 2
                        )
                        canvas.drawBitmap(image, srcRect, dstRect, paint)

                        // Pass through RenderScript to get the blurred image
                        val radius = min(25f, 6.0F * resources.displayMetrics.density)
                        val rs = RenderScript.create(context)
                        val theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))
                        val tmpIn = Allocation.createFromBitmap(rs, shadowImage)
                        val tmpOut = Allocation.createTyped(rs, tmpIn.type)
                        theIntrinsic.setRadius(radius)
                        theIntrinsic.setInput(tmpIn)
                        theIntrinsic.forEach(tmpOut)
                        tmpOut.copyTo(shadowImage)
                        // Each RenderScript object is released once the result has been copied
                        // back into the bitmap.
                        tmpIn.destroy()
                        tmpOut.destroy()
                        theIntrinsic.destroy()
                        rs.destroy()
                    }
                }
            }
        }
    }

    override fun layout(l: Int, t: Int, r: Int, b: Int) {
        super.layout(l, t, r, b)

        // With a border of 10 px the image fills from 5 to width - 5 and from 5 to height - 5.
        val hw = borderWidth / 2.0f
        dstRect.set(
            hw, hw,
            width - hw, height - hw
        )

        // The blur is redone, blocking, on every layout pass.
        image?.let {
            createShadowImage(it)
        }
    }

    override fun onDraw(canvas: Canvas?) {

        val can = canvas ?: return

        // The shadow is as large as the view and drawn first, at the origin, so the image covers
        // its centre.
        if (pressed) {
            shadowImage?.let {
                can.drawBitmap(it, 0f, 0f, shadowPaint)
            }
        }

        image?.let {

            srcRect.set(
                0, 0,
                it.width, it.height
            )

            can.drawBitmap(it, srcRect, dstRect, paint)

        }

        super.onDraw(canvas)
    }


    /**
     * Takes the spec sizes regardless of mode, so wrap_content gets all the space offered.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(
            MeasureSpec.getSize(widthMeasureSpec),
            MeasureSpec.getSize(heightMeasureSpec)
        )
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        val ev = event ?: return false
        // Masking drops the pointer-index bits so multi-touch variants match the plain actions.
        when (ev.action.and(MotionEvent.ACTION_MASK)) {
            MotionEvent.ACTION_DOWN -> {
                pressed = true
            }
            MotionEvent.ACTION_CANCEL -> {
                pressed = false
            }
            MotionEvent.ACTION_UP -> {
                pressed = false
                // this is a click
                if (ev.x > 0.0f && ev.x < width
                    && ev.y > 0.0f && ev.y < height
                ) {
                    // touch point is inside the view
                    listener?.get()?.onClick(this)
                }
            }
        }
        invalidate()
        // Consuming every event keeps ACTION_UP coming to this view after ACTION_DOWN.
        return true
    }


    fun setImageResource(resId: Int) {
        // The shadow is rebuilt synchronously before the redraw is requested.
        image = BitmapFactory.decodeResource(resources, resId).also { image ->
            createShadowImage(image)
        }

        invalidate()
    }

    fun setListener(listener: WeakReference<ImageButtonListener>) {
        this.listener = listener
    }

    interface ImageButtonListener {
        fun onClick(v: VacuumOperationImageButton)
    }

    companion object
}
