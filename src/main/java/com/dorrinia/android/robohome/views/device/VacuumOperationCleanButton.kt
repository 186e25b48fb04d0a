/*
 * A custom text button that paints a filled oval in a themed color behind its text and, while a
 * finger is down, a blurred copy of that oval underneath as a shadow. Each layout pass rebuilds
 * both bitmaps in order: the oval first, then the shadow made from it. Touch handling sets a
 * pressed flag that onDraw reads. Lifting the finger inside the view notifies a listener held
 * through a weak reference. Bitmap building blocks the calling thread while the work runs on the
 * default dispatcher.
 */
package com.dorrinia.android.robohome.views.device

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.RectF
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import app.styleables.StyleableIds
import java.lang.ref.WeakReference
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class VacuumOperationCleanButton constructor(
        context: Context,
        attributeSet: AttributeSet?,
        defStyleAttr: Int
) : AppCompatTextView(context, attributeSet, defStyleAttr), View.OnTouchListener {
	interface ClickListener {

		fun onClicked(button: VacuumOperationCleanButton)
	}

	companion object

	/**
	 * Held weakly so the button doesn't keep its listener alive; once the listener is collected,
	 * clicks are ignored.
	 */
	private var clickListener: WeakReference<ClickListener>? = null

	private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }

	private val shadowPaint =
		Paint(Paint.ANTI_ALIAS_FLAG).apply {
			colorFilter = ColorMatrixColorFilter(
					ColorMatrix().apply {
						setScale(1f, 1f, 1f, 1f)
					}
			)
		}

	private val bounds = RectF()
	private var backgroundImage: Bitmap? = null
	private var shadowImage: Bitmap? = null

	private var strokeWidth = 0

	/**
	 * Index 0 is the fill color and index 1 the stroke width in pixels, defaulting to 10.
	 * strokeWidth is assigned here, so it must stay declared above this property or its own
	 * initializer would reset it to 0 afterwards.
	 */
	private val color = context.theme.obtainStyledAttributes(
			attributeSet, StyleableIds.vacuumOperationCleanButton, defStyleAttr, 0).run {
		try {
			strokeWidth = getDimensionPixelSize(1, 10)
			getColor(0, resources.getColor(android.R.color.holo_blue_dark)).also {
				fillPaint.color = it
			}
		} finally {
			recycle()
		}
	}

	private var pressed: Boolean = false

	init {
		setOnTouchListener(this)
	}

	constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

	override fun layout(left: Int, top: Int, right: Int, bottom: Int) {
		super.layout(left, top, right, bottom)

		// The oval is shrunk by strokeWidth to leave room for the blur in the larger shadow
		// bitmap; a 200x100 view with stroke 10 gives a 190x90 oval.
		bounds.set(0f, 0f, (width - strokeWidth).toFloat(), (height - strokeWidth).toFloat())
		createBackgroundImage()
		// The shadow is derived from the finished oval, so it is skipped when no background
		// exists.
		backgroundImage?.let { createShadowImage(it) }
	}

	override fun onDraw(canvas: Canvas?) {
		if (null == canvas) {
			super.onDraw(canvas)
			return
		}

		if (pressed) {
			shadowImage?.run {
				canvas.drawBitmap(this, 0f, 0f, shadowPaint)
			}
		}

		backgroundImage?.run {
			// A half-stroke offset centers the 190x90 oval in the 200x100 view, where the shadow
			// draws its own copy.
			canvas.drawBitmap(this, strokeWidth / 2f, strokeWidth / 2f, fillPaint)
		}

		super.onDraw(canvas)
	}

	override fun onTouch(v: View?, event: MotionEvent?): Boolean {
		if (null == event) {
			return false
		}

		// Masking strips the pointer-index bits. ACTION_MOVE leaves pressed unchanged.
		when (event.action and MotionEvent.ACTION_MASK) {
			MotionEvent.ACTION_DOWN -> {
				pressed = true
			}
			MotionEvent.ACTION_UP -> {
				pressed = false
				// The bounds check is strict, so a release exactly on an edge (x == 0) does not
				// count as a click.
				if (event.x > 0 && event.x < width && event.y > 0 && event.y < height) {
					clickListener?.get()?.onClicked(this)
				}
			}
			MotionEvent.ACTION_CANCEL -> {
				pressed = false
			}
		}

		invalidate()
		// Consuming every event keeps the gesture coming to this view, so ACTION_UP arrives.
		return true
	}

	fun setListener(listener: WeakReference<ClickListener>) {
		this.clickListener = listener
	}

	override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
		// Takes both spec sizes as given, whatever the mode or text size.
		setMeasuredDimension(
				MeasureSpec.getSize(widthMeasureSpec),
				MeasureSpec.getSize(heightMeasureSpec)
		)
	}

	// Blocks the caller until the oval has been drawn on the default dispatcher.
	private fun createBackgroundImage(): Job = runBlocking {
		withContext(Dispatchers.Default) {
			launch {
				backgroundImage = Bitmap.createBitmap(
						bounds.width().toInt(),
						bounds.height().toInt(),
						Bitmap.Config.ARGB_8888
				).also {
					Canvas(it).apply {
						drawOval(bounds, fillPaint)
					}
				}
			}
		}
	}

	// Blocks the caller until the blurred shadow has been rendered on the default dispatcher.
	private fun createShadowImage(src: Bitmap): Job = runBlocking {
		withContext(Dispatchers.Default) {
			launch {
				shadowImage = Bitmap.createBitmap(
						src.width + strokeWidth,
						src.height + strokeWidth,
						Bitmap.Config.ARGB_8888
				).apply {
					eraseColor(Color.TRANSPARENT)

					Canvas(this).run {
						drawBitmap(src, strokeWidth / 2f, strokeWidth / 2f, fillPaint)
					}

					// Radius is 6dp capped at 25, the blur intrinsic's maximum; density 3 gives
					// 18, density 5 gives 30 capped to 25.
					val radius = min(25f, resources.displayMetrics.density * 6)
					val rs = RenderScript.create(this@VacuumOperationCleanButton.context)

					val blurIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))

					// The blur reads from this bitmap and its output is copied back into it, so
					// the shadow is blurred in place.
					val inAlloc = Allocation.createFromBitmap(rs, this)
					val outAlloc = Allocation.createTyped(rs, inAlloc.type)

					blurIntrinsic.setRadius(radius)
					blurIntrinsic.setInput(inAlloc)
					blurIntrinsic.forEach(outAlloc)

					outAlloc.copyTo(this)

					// All RenderScript objects are released each time, since a new context is
					// created per layout.
					inAlloc.destroy()
					outAlloc.destroy()
					blurIntrinsic.destroy()
					rs.destroy()
				}
			}
		}
	}
}
