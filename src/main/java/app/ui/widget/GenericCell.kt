/*
 * A reusable settings row with a title, an optional description, a red badge dot, a directional
 * arrow and a switch, configured from XML attributes or by bind with a CellType. The init block
 * reads the styled attributes, inflates the row layout into the cell, caches the child views and
 * sends clicks on the inner parent layout and switch changes to a weakly held CellListener,
 * together with the current cellType. bind first resets every view to a hidden baseline and then
 * applies the title, arrow and extras for the type, so it can be called again on the same cell.
 * Arrow and description visibility are kept in flags that the update helpers push to the views.
 */
package app.ui.widget

import ai.taldabex.android.vacuum.R

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView

import app.styleables.StyleableIds

import java.lang.ref.WeakReference

@SuppressLint("Recycle")
class GenericCell(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs) {
    /**
     * Identifies what a row shows and is passed back to the listener; DIVIDER is also the default,
     * and it makes onMeasure use the divider height.
     */
    enum class CellType {
        DIVIDER,

        AVATAR,
        NICKNAME,
        BIRTHDAY,
        GENDER,
        BIND_ACCOUNT,
        RESET_PASSWORD,
        LANGUAGE,
        PUSH_NOTIFICATION,
        GUIDE,
        HELP,
        ABOUT,
        VERSION,
        CONTACT_US,
        USER_TERM,
        PRIVACY,
        DELETE_ACCOUNT,
        LOGOUT,

        DEVICE_NAME,
        DEVICE_INFO,
        FIRMWARE_UPDATE,
        SWEEP_RESULT,
        CONSUMABLE,
        DEVICE_VOICE,
        PERSONALISE,
        SCHEDULE,
        DO_NOT_DISTURB,
        CHILD_SAFETY_LOCK,
        SMART_PRESSURIZATION,
        SWEEP_PARTITION,
        FIND_ME,
        LOAD_MAP,
        CLEAR_MAP,
        SHARE_DEVICE,
        UNBIND,
        CHANGE_UNIT,
        CHECK_APP_UPDATE,
        GOOGLE_HOME,
        REPORT_BUG,
        GOOGLE_ASSISTANT
    }

    /**
     * Direction of the arrow image; LEFT has no image of its own and is drawn as the right arrow
     * mirrored in updateArrowImage.
     */
    enum class ArrowDirection {
        NONE,

        LEFT,

        TOP,
        RIGHT,
        BOTTOM;

        companion object {
            /**
             * Maps the integer from the styled attribute to a direction, e.g. 3 gives RIGHT; any
             * value outside 0 to 4, including negatives, falls back to NONE.
             */
            fun fromValue(value: Int) = when (value) {
                0 -> NONE
                1 -> LEFT
                2 -> TOP
                3 -> RIGHT
                4 -> BOTTOM
                else -> {
                    NONE
                }
            }
        }
    }

    /**
     * Receives row events; both callbacks carry the cellType set by the last bind, or DIVIDER if
     * bind was never called.
     */
    interface CellListener {
        fun onCellClick(type: CellType)
        fun onSwitchToggled(type: CellType, checked: Boolean)
    }

    private var parent: RelativeLayout
    private var titleView: TextView
    private var redDot: ImageView
    private var descriptionView: TextView
    private var arrowView: ImageView
    private var switchButton: Switch

    /**
     * Last text given to setTitle and setDescriptionText; description is what
     * hideDescriptionIfEmpty checks.
     */
    private var title: String = ""
    private var description: String? = null
    /**
     * Flags that updateArrowVisibility and updateDescriptionVisibility copy onto arrowView and
     * descriptionView; changing a flag has no visible effect until one of those runs.
     */
    private var arrowVisible: Boolean = false
    private var descriptionVisible = false
    private var arrowDirection: ArrowDirection = ArrowDirection.NONE
    /**
     * Readable from outside but changed only by bind.
     */
    var cellType: CellType = CellType.DIVIDER
        private set

    /**
     * Held weakly, so the cell does not keep the listener alive; once the listener is collected,
     * clicks and toggles are dropped, and the caller must hold its own strong reference.
     */
    private var listener: WeakReference<CellListener>? = null

    init {
        // Declared outside the try so the finally block can recycle the TypedArray even if reading
        // an attribute throws; with no AttributeSet it stays null and the defaults remain.
        var attributes: TypedArray? = null
        try {
            attributes = attrs?.run {
                context.theme.obtainStyledAttributes(this, StyleableIds.GenericCell, 0, 0)
            }

            attributes?.let {
                // Index 0 is the title and index 1 the description; a missing title becomes an
                // empty string, while a missing description stays null.
                title = it.getString(0) ?: ""
                description = it.getString(1)
                arrowVisible = it.getBoolean(3, false)
                // Index 2 is an int direction decoded by fromValue; it defaults to 0, which is
                // NONE.
                arrowDirection = ArrowDirection.fromValue(it.getInt(2, 0))
            }
        } finally {
            attributes?.recycle()
        }

        // Inflating with this as root attaches the layout's views to the cell, so the findViewById
        // lookups below must come after this call.
        LayoutInflater.from(context).inflate(
                R.layout.view_generic_cell, this)

        parent = findViewById<View>(R.id.generic_cell_parent) as RelativeLayout
        titleView = findViewById<View>(R.id.generic_cell_title) as TextView
        redDot = findViewById<View>(R.id.generic_cell_reddot) as ImageView
        descriptionView = findViewById<View>(R.id.generic_cell_description) as TextView
        arrowView = findViewById<View>(R.id.generic_cell_arrow) as ImageView
        switchButton = findViewById<View>(R.id.switch_button) as Switch
        // The red dot starts hidden; only bind for CONSUMABLE and FIRMWARE_UPDATE can show it.
        redDot.setVisibility(View.INVISIBLE)

        // Clicks are taken on the inner parent layout, not on the cell itself, and are forwarded
        // with the current cellType.
        parent.setOnClickListener { notifyCellClick(it) }

        // Fires for user taps and also for setSwitchState whenever the checked state actually
        // changes, so listeners see programmatic changes too.
        switchButton.setOnCheckedChangeListener { buttonView, isChecked ->
            notifySwitchChanged(buttonView, isChecked)
        }

        // Runs only once the views exist; it shows the arrow when the XML asked for one, while the
        // description starts hidden because descriptionVisible is still false.
        updateArrowVisibility()
        updateDescriptionVisibility()
    }

    private fun notifyCellClick(view: View) {
        // Reads the weak reference once into a local, so the listener cannot be collected between
        // the null check and the call.
        val listener = listener?.get()
        if (listener != null) {
            listener.onCellClick(cellType)
        }
    }

    private fun notifySwitchChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Same single read of the weak reference as in notifyCellClick, so the check and the call
        // see the same listener.
        val listener = listener?.get()
        if (listener != null) {
            listener.onSwitchToggled(cellType, isChecked)
        }
    }

    /**
     * Does nothing while the arrow is hidden; otherwise it sets the scale first, so LEFT becomes
     * the right image flipped horizontally, and any other direction resets the scale to 1 in case
     * the cell was LEFT before.
     */
    private fun updateArrowImage() = arrowDirection.takeIf { arrowVisible }?.let {
        arrowView.scaleX = if (it == ArrowDirection.LEFT) -1f else 1f
        when (it) {
            ArrowDirection.LEFT -> arrowView.setImageResource(R.mipmap.arrow_go_right)
            ArrowDirection.TOP -> arrowView.setImageResource(R.mipmap.arrow_go_up)
            ArrowDirection.RIGHT -> arrowView.setImageResource(R.mipmap.arrow_go_right)
            ArrowDirection.BOTTOM -> arrowView.setImageResource(R.mipmap.arrow_go_down)
            else -> {
                arrowView.setImageResource(R.mipmap.arrow_go_right)
            }
        }
    }

    /**
     * data is optional and only some types read it: a Boolean true shows the red dot for
     * CONSUMABLE and FIRMWARE_UPDATE, a String supplies the name for FIND_ME and UNBIND, and a
     * String becomes the description for CHANGE_UNIT; other values are ignored.
     */
    fun bind(type: CellType, data: Any? = null) {
        // Fields and views are reset first, so a reused cell keeps nothing from its previous type;
        // every view starts hidden and each branch below shows only what it needs.
        cellType = type
        arrowVisible = false
        description = null
        descriptionView.text = null
        arrowDirection = ArrowDirection.NONE

        titleView.visibility = View.INVISIBLE
        titleView.setTextColor(Color.WHITE)
        redDot.visibility = View.INVISIBLE
        descriptionView.visibility = View.INVISIBLE
        arrowView.visibility = View.INVISIBLE
        switchButton.visibility = View.INVISIBLE
        setBackgroundColor(Color.WHITE)

        // Resources.getColor with a theme argument exists from API 23; older versions use the
        // deprecated one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            titleView.setTextColor(resources.getColor(R.color.textBlack, null))
        } else {
            @Suppress("DEPRECATION")
            titleView.setTextColor(resources.getColor(R.color.textBlack))
        }

        // Goes through the setters so the flags and the views agree after the direct visibility
        // changes above.
        setArrowVisible(false)
        setDescriptionVisible(false)

        when (type) {
            // A divider shows no title and takes its background colour from a resource, replacing
            // the white set above.
            CellType.DIVIDER -> setBackgroundResource(R.color.dividerCellBackground)
            // AVATAR, NICKNAME and LOGOUT keep the reset state, so their title stays hidden until
            // setTitle is called from outside.
            CellType.AVATAR -> {
            }
            CellType.NICKNAME -> {
            }
            CellType.BIRTHDAY -> {
                setTitle(R.string.activity_account_item_birthday)
                setDescriptionVisible(true)
                // Showing the arrow before setting its direction first draws the NONE fallback
                // image, which setArrowDirection then redraws as RIGHT; branches that set the
                // direction first draw nothing until setArrowVisible runs, and both orders end the
                // same.
                setArrowVisible(true)
                setArrowDirection(ArrowDirection.RIGHT)
            }
            CellType.GENDER -> {
                setTitle(R.string.activity_gender_title)
            }
            CellType.BIND_ACCOUNT -> {
                setTitle(R.string.activity_binded_account)
            }
            CellType.RESET_PASSWORD -> {
                setTitle(R.string.activity_account_item_reset_password)
                setArrowVisible(true)
            }
            CellType.LANGUAGE -> {
                setTitle(R.string.activity_language_title)
                setArrowVisible(true)
            }
            CellType.PUSH_NOTIFICATION -> {
                setTitle(R.string.activity_account_item_push_notifications)
                // The switch is the only control shown for this type; its checked state is set
                // separately through setSwitchState.
                switchButton.visibility = View.VISIBLE
            }
            CellType.GUIDE -> {
                setTitle(R.string.activity_account_reset_guide)
            }
            CellType.HELP -> {
                setTitle(R.string.activity_account_item_help)
                setArrowVisible(true)
            }
            CellType.ABOUT -> {
                setTitle(R.string.activity_account_item_about)
                setArrowVisible(true)
            }
            CellType.VERSION -> {
                setTitle(R.string.activity_account_text_version)
            }
            CellType.CONTACT_US -> {
                setTitle(R.string.activity_account_item_contact_us)
                setArrowVisible(true)
            }
            CellType.USER_TERM -> {
                setTitle(R.string.activity_account_item_user_term)
                setArrowVisible(true)
            }
            CellType.PRIVACY -> {
                setTitle(R.string.activity_account_item_privacy_policy)
                setArrowVisible(true)
            }
            CellType.DELETE_ACCOUNT -> {
                setTitle(R.string.activity_account_item_delete_account)
                setArrowVisible(true)
            }
            CellType.LOGOUT -> {
            }
            CellType.DEVICE_NAME -> {
                setTitle(R.string.activity_device_setting_item_device_name)
            }
            CellType.DEVICE_INFO -> {
                setTitle(R.string.activity_device_setting_item_device_info)
                setArrowDirection(ArrowDirection.RIGHT)
                setArrowVisible(true)
            }
            CellType.SWEEP_RESULT -> {
                setTitle(R.string.activity_device_setting_item_sweep_history)
                setArrowDirection(ArrowDirection.RIGHT)
                setArrowVisible(true)
            }
            CellType.CONSUMABLE -> {
                setTitle(R.string.activity_device_setting_item_consumables_status)
                setArrowDirection(ArrowDirection.RIGHT)
                setArrowVisible(true)
                // Only a Boolean true shows the dot; null, false or any other object leaves it
                // hidden.
                redDot.visibility = if (data == true) View.VISIBLE else View.INVISIBLE
            }
            CellType.DEVICE_VOICE -> {
                setTitle(R.string.activity_device_setting_item_device_voice)
                setArrowDirection(ArrowDirection.RIGHT)
                setArrowVisible(true)
            }
            CellType.PERSONALISE -> {
                setTitle(R.string.activity_device_setting_item_personalise_map)
                setArrowDirection(ArrowDirection.RIGHT)
                setArrowVisible(true)
            }
            CellType.SCHEDULE -> {
                setTitle(R.string.activity_device_setting_item_schedule_sweep)
                setArrowDirection(ArrowDirection.RIGHT)
                setArrowVisible(true)
            }
            CellType.DO_NOT_DISTURB -> {
                setTitle(R.string.activity_device_setting_item_do_not_disturb)
                setArrowDirection(ArrowDirection.RIGHT)
                setArrowVisible(true)
            }
            CellType.CHILD_SAFETY_LOCK -> {
                setTitle(R.string.activity_device_setting_item_kids_mode)
                setArrowDirection(ArrowDirection.RIGHT)
                setArrowVisible(true)
            }
            CellType.SMART_PRESSURIZATION -> {
                setTitle(R.string.activity_device_setting_item_adaptive_floor_detection)
                setArrowDirection(ArrowDirection.RIGHT)
                setArrowVisible(true)
            }
            CellType.FIND_ME -> {
                // Any data that is not a String, including null, falls back to the default device
                // name string.
                val name = if (data is String) {
                    data
                } else {
                    context.getString(R.string.activity_device_center_default_device_name)
                }
                // The resource is used as a format string, with the name as its argument.
                val currentTitle = String.format(context.getString(R.string.activity_device_setting_item_find_me), name)
                setTitle(currentTitle)
                setDescriptionText(R.string.activity_device_setting_item_detail_finding)
                // setDescriptionText shows non-blank text, so the view is hidden again here while
                // its text stays set.
                descriptionView.setVisibility(View.INVISIBLE)
                setArrowDirection(ArrowDirection.RIGHT)
                setArrowVisible(true)
            }
            CellType.LOAD_MAP -> {
                setTitle(R.string.activity_device_setting_item_load_map)
                setArrowDirection(ArrowDirection.RIGHT)
                setArrowVisible(true)
            }
            CellType.CLEAR_MAP -> {
                setTitle(R.string.activity_device_setting_item_clear_map)
                setArrowDirection(ArrowDirection.RIGHT)
                setArrowVisible(true)
            }
            CellType.SHARE_DEVICE -> {
                setTitle(R.string.activity_device_setting_item_share_device)
                setArrowDirection(ArrowDirection.RIGHT)
                setArrowVisible(true)
            }
            CellType.UNBIND -> {
                val name = if (data is String) {
                    data
                } else {
                    context.getString(R.string.activity_device_center_default_device_name)
                }
                val unbind = String.format(context.getString(R.string.activity_device_setting_item_unbind_device), name)
                setTitle(unbind)
                // The red title overrides the black colour set during the reset; this type shows
                // no arrow.
                titleView.setTextColor(Color.RED)
            }
            CellType.FIRMWARE_UPDATE -> {
                setTitle(R.string.activity_device_setting_item_firmwar_update)
                setArrowDirection(ArrowDirection.RIGHT)
                setArrowVisible(true)
                redDot.visibility = if (data == true) View.VISIBLE else View.INVISIBLE
            }
            CellType.SWEEP_PARTITION -> {
                setTitle(R.string.activity_sweep_partition_title)
                setArrowDirection(ArrowDirection.RIGHT)
                setArrowVisible(true)
            }
            CellType.CHANGE_UNIT -> {
                setTitle(R.string.activity_account_item_area_unit)
                setArrowDirection(ArrowDirection.RIGHT)
                setArrowVisible(true)
                // The unit text is written straight to descriptionView and made visible without
                // going through setDescriptionText, so the description field stays null.
                data?.takeIf { it is String }?.run {
                    descriptionView.text = this as String
                    descriptionView.visibility = View.VISIBLE
                }
            }
            CellType.CHECK_APP_UPDATE -> {
                setTitle(R.string.activity_account_item_check_update)
                setArrowDirection(ArrowDirection.RIGHT)
                setArrowVisible(true)
            }
            CellType.GOOGLE_HOME -> {
                setTitle(R.string.activity_device_setting_item_google_home)
                setArrowDirection(ArrowDirection.RIGHT)
                setArrowVisible(true)
            }
            CellType.REPORT_BUG -> {
                setTitle(R.string.activity_contact_us_text_technical_support)
                setArrowDirection(ArrowDirection.RIGHT)
                setArrowVisible(true)
            }
            CellType.GOOGLE_ASSISTANT -> {
                setTitle(R.string.activity_google_assistant_title)
                setArrowDirection(ArrowDirection.RIGHT)
                setArrowVisible(true)
            }
        }
    }

    /**
     * Keeps arrowView in step with arrowVisible and refreshes the image only when the arrow is
     * shown.
     */
    private fun updateArrowVisibility() {
        if (arrowVisible) {
            arrowView.visibility = View.VISIBLE
            updateArrowImage()
        } else {
            arrowView.visibility = View.INVISIBLE
        }
    }

    private fun updateDescriptionVisibility() {
        if (descriptionVisible) {
            descriptionView.visibility = View.VISIBLE
        } else {
            descriptionView.visibility = View.INVISIBLE
        }
    }

    /**
     * Unlike descriptionVisible, this follows the text: null, empty or whitespace-only text hides
     * the description, and anything else shows it.
     */
    private fun hideDescriptionIfEmpty() {
        if (description.isNullOrBlank()) {
            descriptionView.visibility = View.INVISIBLE
        } else {
            descriptionView.visibility = View.VISIBLE
        }
    }

    fun setArrowVisible(visible: Boolean) {
        arrowVisible = visible
        updateArrowVisibility()
    }

    fun setDescriptionVisible(visible: Boolean) {
        descriptionVisible = visible
        updateDescriptionVisibility()
    }

    /**
     * super measures the children first; then the cell's height is replaced by a fixed dimension
     * chosen by cellType, so content never changes the row height.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (cellType == CellType.DIVIDER) {
            setMeasuredDimension(widthMeasureSpec, getResources().getDimensionPixelSize(R.dimen.generic_cell_divider_height))
        } else {
            setMeasuredDimension(widthMeasureSpec, getResources().getDimensionPixelSize(R.dimen.generic_cell_default_height))
        }
    }

    /**
     * Stores the direction even while the arrow is hidden; it is drawn the next time
     * setArrowVisible(true) runs.
     */
    fun setArrowDirection(direction: ArrowDirection) {
        arrowDirection = direction
        updateArrowImage()
    }

    fun setDescriptionText(resId: Int) {
        setDescriptionText(context.getText(resId))
    }

    /**
     * Visibility comes from the new text, not from the flag, so this can override an earlier
     * setDescriptionVisible call.
     */
    fun setDescriptionText(description: CharSequence) {
        this.description = description.toString()
        hideDescriptionIfEmpty()
        descriptionView.text = this.description
    }

    /**
     * Replaces any earlier listener; only a weak reference is kept.
     */
    fun setListener(listener: CellListener) {
        this.listener = WeakReference(listener)
    }

    fun setSwitchState(switchOn: Boolean) {
        switchButton.setChecked(switchOn)
    }

    fun setTitle(resId: Int) {
        setTitle(context.getText(resId))
    }

    /**
     * Setting any title makes the title view visible, undoing the hidden state from bind.
     */
    fun setTitle(title: CharSequence) {
        titleView.visibility = View.VISIBLE
        this.title = title.toString()
        titleView.text = this.title
    }

    /**
     * Constructor for cells created in code; with null attributes the init block keeps every
     * default.
     */
    constructor(context: Context) : this(context, null)
}
