/*
 * Builds a toolbar in code from a styled attribute set. It has a centered title, at most one left
 * control, and either right text or up to two right icons, and it reports taps to a
 * TitleBarListener as TitleBarAction values. The init block reads the attributes into private
 * fields, creates the title view and picks the side controls by precedence. Each add* helper
 * creates its child once and reuses it on later calls. The public setters update those fields and
 * toggle visibility so that left text, left image and back button exclude one another, as do right
 * text and the right icon container.
 */
package com.dorrinia.android.robohome.views.controls

import ai.taldabex.android.vacuum.R
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Typeface
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import app.styleables.StyleableIds
import app.ui.widget.TitleBarAction
import app.ui.widget.TitleBarListener

/**
 * All children sit directly in the FrameLayout and are placed by gravity. The title is centered,
 * left controls are start-aligned with a start margin, and right controls are end-aligned, so side
 * controls don't shift the title.
 */
@SuppressLint("CustomViewStyleable")
class CenterToolbar @JvmOverloads constructor(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    // Kotlin callers assign the property, others call setDelegate: the setter's JVM name keeps
    // the two apart.
    @set:JvmName("assignDelegate")
    var delegate: TitleBarListener? = null
    /**
     * Stored as a String; setTitle(CharSequence) stores the string form here but gives the view
     * the original text.
     */
    var title: String? = null
        @JvmName("assignTitle")
        set(value) {
            field = value
            // The title attribute is read in init before the view exists.
            if (this::titleView.isInitialized) titleView.text = value ?: ""
        }
    private var backButton: ImageView? = null
    /**
     * Read by addBackButton and addLeftText to decide visibility, and cleared by addLeftImage and
     * setLeftButtonText so that only one left control shows.
     */
    private var backButtonVisible = false
    private lateinit var titleView: TextView
    private var leftText: String? = null
    private var leftTextButton: TextView? = null
    private var leftImageButton: ImageView? = null
    private var rightTextButton: TextView? = null
    private var rightText: String? = null
    /**
     * After init these icon ids hold -1 for "none"; the initializer value 0 is only seen before
     * init assigns them.
     */
    private var rightImage1Res: Int = 0
    private var rightImage2Res: Int = 0
    private var leftImageRes: Int = 0
    private var rightImageButton1: ImageView? = null
    private var rightImageButton2: ImageView? = null
    /**
     * Holds both right icons and is created only by addRightButton1, so addRightButton2 depends on
     * it existing.
     */
    private var rightButtonContainer: LinearLayout? = null

    /**
     * Reads every attribute in one pass and recycles the TypedArray in finally, so it is released
     * even if a read throws. The background color defaults to white and the title color to black.
     */
    init {
        var color2 = Color.WHITE
        var color3 = Color.BLACK
        val a = context.theme.obtainStyledAttributes(attrs, StyleableIds.CenterToolbar, 0, 0)
        try {
            title = a.getString(7)
            backButtonVisible = a.getBoolean(6, false)
            leftText = a.getString(4)
            rightText = a.getString(5)
            // getResourceId returns the -1 default when an icon attribute is absent.
            rightImage1Res = a.getResourceId(1, -1)
            color2 = a.getColor(0, color2)
            // If neither icon is set, both ids end as -1 and no right button is added below.
            val tempIcon2 = a.getResourceId(2, -1)
            // with only one icon given, it takes the first right button
            if (rightImage1Res == -1) {
                rightImage1Res = tempIcon2
                rightImage2Res = -1
            } else {
                rightImage2Res = tempIcon2
            }
            color3 = a.getColor(8, color3)
            leftImageRes = a.getResourceId(3, -1)
        } finally {
            a.recycle()
        }

        titleView = TextView(context)
        titleView.textSize = 17f
        titleView.setTypeface(titleView.typeface, Typeface.BOLD)
        titleView.setTextColor(color3)
        // With maxEms 10, single line and END ellipsize, a long title is cut to about 10 ems and
        // ends in an ellipsis.
        titleView.maxEms = 10
        titleView.isSingleLine = true
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.text = title ?: ""
        run {
            val iconLayoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            iconLayoutParams.gravity = Gravity.CENTER
            addView(titleView, iconLayoutParams)
        }

        // Left precedence: non-empty text wins, then an icon, then the back button.
        // TextUtils.isEmpty treats null and an empty string alike.
        if (!TextUtils.isEmpty(leftText)) {
            addLeftText()
        } else {
            if (leftImageRes != -1) {
                addLeftImage()
            } else if (backButtonVisible) {
                addBackButton()
            }
        }
        // Right precedence: non-empty text wins over icons. The second icon is added only after
        // the first because addRightButton2 needs the container made by addRightButton1.
        if (!TextUtils.isEmpty(rightText)) {
            addRightText()
        } else {
            if (rightImage1Res != -1) {
                addRightButton1()
                if (rightImage2Res != -1) {
                    addRightButton2()
                }
            }
        }
        setBackgroundColor(color2)       //set background color
    }

    /**
     * Creates the back arrow on the first call with 2dp padding and a 12dp start margin. Every
     * call then syncs its visibility with backButtonVisible.
     */
    private fun addBackButton() {
        if (backButton == null) {
            backButton = ImageView(context)
            backButton!!.setImageResource(R.mipmap.control_toolbar_back)
            // applyDimension scales dp by display density, and toInt truncates: 2dp at density 3.0
            // gives 6 px.
            val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, resources.displayMetrics).toInt()
            backButton!!.setPadding(padding, padding, padding, padding)
            backButton!!.setOnClickListener { notifyBackButton() }
            run {
                val straightLayoutParams = LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
                straightLayoutParams.gravity = Gravity.CENTER_VERTICAL
                straightLayoutParams.marginStart = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, resources.displayMetrics).toInt()
                addView(backButton, straightLayoutParams)
            }
        }
        backButton!!.visibility = if (backButtonVisible) View.VISIBLE else View.GONE
    }

    /**
     * Ensures the container exists, hides the right text and creates the first icon inside the
     * container once. It then loads rightImage1Res unless that is -1.
     */
    private fun addRightButton1() {
        if (rightButtonContainer == null) {
            rightButtonContainer = LinearLayout(context)
            rightButtonContainer!!.orientation = LinearLayout.HORIZONTAL
            // RTL direction lays children out from the right, so the first icon added is rightmost
            // and the second appears to its left.
            rightButtonContainer!!.layoutDirection = View.LAYOUT_DIRECTION_RTL

            val straightLayoutParams = LayoutParams(WRAP_CONTENT, WRAP_CONTENT)

            straightLayoutParams.gravity = Gravity.CENTER_VERTICAL or Gravity.END
            straightLayoutParams.marginEnd = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, resources.displayMetrics).toInt()
            addView(rightButtonContainer, straightLayoutParams)
        }
        rightTextButton?.visibility = View.GONE
        if (rightImageButton1 == null) {
            rightImageButton1 = ImageView(context)
            val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, resources.displayMetrics).toInt()
            rightImageButton1!!.setPadding(padding, padding, padding, padding)
            rightImageButton1!!.setOnClickListener { notifyRightButton1() }
            run {
                val lp = LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
                lp.gravity = Gravity.CENTER_HORIZONTAL
                // Each icon gets 5dp on both sides, so two adjacent icons end up 10dp apart.
                val divider = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, resources.displayMetrics).toInt()
                lp.setMargins(divider, 0, divider, 0)
                rightButtonContainer?.addView(rightImageButton1, lp)
            }
        }
        if (this.rightImage1Res != -1) {
            rightImageButton1!!.setImageResource(this.rightImage1Res)
        }
    }

    /**
     * Does nothing when the container is missing, so it has an effect only after addRightButton1
     * has run.
     */
    private fun addRightButton2() {
        if (rightButtonContainer == null) {
            return
        }
        if (rightImageButton2 == null) {
            rightImageButton2 = ImageView(context)
            val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, resources.displayMetrics).toInt()
            rightImageButton2!!.setPadding(padding, padding, padding, padding)
            rightImageButton2!!.setOnClickListener { notifyRightButton2() }
            run {
                val lp = LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
                lp.gravity = Gravity.CENTER_HORIZONTAL
                val divider = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, resources.displayMetrics).toInt()
                lp.setMargins(divider, 0, divider, 0)
                rightButtonContainer?.addView(rightImageButton2, lp)
            }
        }
        if (this.rightImage2Res != -1) {
            rightImageButton2!!.setImageResource(this.rightImage2Res)
        }
    }

    /**
     * Creates the accent-colored left label once. The label stays GONE while backButtonVisible is
     * true, so the label and the back arrow don't show together.
     */
    private fun addLeftText() {
        if (leftTextButton == null) {
            leftTextButton = TextView(context)
            leftTextButton!!.textSize = 15f
            leftTextButton!!.setTypeface(leftTextButton!!.typeface, Typeface.BOLD)
            leftTextButton!!.setTextColor(context.resources.getColor(R.color.colorAccent))
            leftTextButton!!.isSingleLine = true
            leftTextButton!!.setOnClickListener { notifyLeftText() }
            leftTextButton!!.text = if (leftText == null) "" else leftText
            run {
                val straightLayoutParams = LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
                straightLayoutParams.gravity = Gravity.CENTER_VERTICAL
                straightLayoutParams.marginStart = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, resources.displayMetrics).toInt()
                addView(leftTextButton, straightLayoutParams)
            }
        }
        leftTextButton!!.visibility = if (backButtonVisible) View.GONE else View.VISIBLE
    }

    /**
     * On first creation this builds a square icon and clears backButtonVisible, hiding the back
     * button and the left text. It then decodes leftImageRes and passes any non-null bitmap to
     * setLeftImage, which shows it as a circle.
     */
    private fun addLeftImage() {
        if (leftImageButton == null) {
            leftImageButton = ImageView(context)
            leftImageButton!!.setOnClickListener { notifyLeftButton() }
            val value = TypedValue()
            context.theme.resolveAttribute(android.R.attr.actionBarSize, value, true)
            // The side is the theme's action bar height minus 18dp. For example, at density 3.0 an
            // action bar size of 168 px gives 168 - 54 = 114 px.
            val size = (TypedValue.complexToDimensionPixelSize(value.data, resources.displayMetrics) - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18f, resources.displayMetrics)).toInt()
            run {
                val straightLayoutParams = LayoutParams(size, size)
                straightLayoutParams.gravity = Gravity.CENTER_VERTICAL
                straightLayoutParams.marginStart = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, resources.displayMetrics).toInt()
                addView(leftImageButton, straightLayoutParams)
            }
            backButtonVisible = false
            backButton?.visibility = View.GONE
            leftTextButton?.visibility = View.GONE

        }
        val bitmap = BitmapFactory.decodeResource(resources, leftImageRes)
        if (bitmap != null) setLeftImage(bitmap)

    }

    /**
     * Creates the end-aligned right label once, then hides the icon container so that text and
     * icons don't show together.
     */
    private fun addRightText() {
        if (rightTextButton == null) {
            rightTextButton = TextView(context)
            rightTextButton!!.textSize = 15f
            rightTextButton!!.setTypeface(rightTextButton!!.typeface, Typeface.BOLD)
            rightTextButton!!.setTextColor(context.resources.getColor(R.color.colorAccent))
            rightTextButton!!.isSingleLine = true
            rightTextButton!!.setOnClickListener { notifyRightText() }
            rightTextButton!!.text = if (rightText == null) "" else rightText

            run {
                val straightLayoutParams = LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
                straightLayoutParams.gravity = Gravity.CENTER_VERTICAL or Gravity.END
                straightLayoutParams.marginEnd = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, resources.displayMetrics).toInt()
                addView(rightTextButton, straightLayoutParams)
            }
        }
        rightButtonContainer?.visibility = View.GONE
    }

    /**
     * Each notify method forwards one TitleBarAction to the delegate; while no delegate is set,
     * taps are dropped.
     */
    private fun notifyBackButton() {
        delegate?.onTitleBarAction(TitleBarAction.BACK)
    }

    private fun notifyRightButton1() {
        delegate?.onTitleBarAction(TitleBarAction.RIGHT_BUTTON_ONE)
    }

    private fun notifyRightButton2() {
        delegate?.onTitleBarAction(TitleBarAction.RIGHT_BUTTON_TWO)
    }

    private fun notifyLeftButton() {
        delegate?.onTitleBarAction(TitleBarAction.LEFT_BUTTON)
    }

    private fun notifyLeftText() {
        delegate?.onTitleBarAction(TitleBarAction.LEFT_TEXT)
    }

    private fun notifyRightText() {
        delegate?.onTitleBarAction(TitleBarAction.RIGHT_TEXT)
    }


    /**
     * Returns the right label view itself, which stays null until right text has been added.
     */
    fun getRightButtonText(): TextView? {
        return rightTextButton
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, this.left, this.top, this.right, this.bottom)
    }

    /**
     * Showing the back button hides the left text. Hiding it shows the left text and hides the
     * left image. The button is created only the first time it is shown.
     */
    fun setBackButtonVisibility(visible: Boolean) {
        backButtonVisible = visible
        if (visible) {
            leftTextButton?.visibility = View.GONE
        } else {
            leftTextButton?.visibility = View.VISIBLE
            leftImageButton?.visibility = View.GONE
        }
        if (backButton == null && backButtonVisible) {
            addBackButton()
        }
        backButton?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Setter for Java callers, with the same effect as assigning delegate.
     */
    fun setDelegate(delegate: TitleBarListener?) {
        this.delegate = delegate
    }

    fun setLeftButtonText(res: Int) {
        setLeftButtonText(context.getString(res))
    }

    /**
     * Wraps the bitmap in a circular RoundedBitmapDrawable.
     */
    fun setLeftImage(bitmap: Bitmap) {
        if (leftImageButton == null) {
            addLeftImage()
            return
        }
        val drawable = RoundedBitmapDrawableFactory.create(resources, bitmap)
        drawable.isCircular = true
        leftImageButton?.setImageDrawable(drawable)
    }

    /**
     * Besides hiding the right text, this re-shows the icon container, which addRightText or
     * setRightButtonText may have hidden.
     */
    fun setRightButton1Image(res: Int) {
        this.rightImage1Res = res
        if (rightTextButton != null) {
            rightTextButton!!.visibility = View.GONE
        }
        if (rightImageButton1 == null) {
            addRightButton1()
        }
        rightButtonContainer?.visibility = View.VISIBLE
        rightImageButton1?.setImageResource(res)
    }

    /**
     * Leaves container visibility as it is. If no container exists yet, addRightButton2 creates
     * nothing and the image is not applied.
     */
    fun setRightButton2Image(res: Int) {
        this.rightImage2Res = res
        if (rightTextButton != null) {
            rightTextButton!!.visibility = View.GONE
        }
        if (rightImageButton2 == null) {
            addRightButton2()
        }
        rightImageButton2?.setImageResource(res)
    }

    fun setRightButtonText(res: Int) {
        setRightButtonText(context.getString(res))
    }

    fun setRightButtonVisibility(visible: Boolean) {
        if (visible) {
            this.rightTextButton?.visibility = View.GONE
        } else {
            this.rightTextButton?.visibility = View.VISIBLE
        }
    }

    fun setRightImage1Visibility(visible: Boolean) {
        if (visible) {
            this.rightImageButton1?.visibility = View.VISIBLE
        } else {
            this.rightImageButton1?.visibility = View.GONE
        }
    }

    fun setTextTitleColor(@ColorInt color: Int) {
        titleView.setTextColor(color)
    }

    /**
     * The title setter already updates the view from the string form. Setting the CharSequence
     * afterwards keeps any styled spans.
     */
    fun setTitle(text: CharSequence) {
        this.title = text.toString()
        titleView.text = text
    }

    /**
     * Clears backButtonVisible before addLeftText runs, because addLeftText would otherwise create
     * the label as GONE.
     */
    fun setLeftButtonText(text: String) {
        backButtonVisible = false
        backButton?.visibility = GONE
        leftImageButton?.visibility= GONE
        leftText = text
        if (leftTextButton == null) {
            addLeftText()
        }
        leftTextButton?.visibility = View.VISIBLE
        leftTextButton?.text = text
    }

    /**
     * Hides the icon container and shows the label, creating the label on first use.
     */
    fun setRightButtonText(text: String) {
        rightButtonContainer?.visibility = GONE
        rightText = text
        if (rightTextButton == null) {
            addRightText()
        }
        rightTextButton?.visibility = View.VISIBLE
        rightTextButton?.text = text
    }

    /**
     * getText rather than getString keeps styled resource text as a CharSequence.
     */
    fun setTitle(resId: Int) {
        setTitle(context.getText(resId))
    }

    companion object
}
