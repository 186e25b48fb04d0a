/*
 * Binds one row of a device list RecyclerView, choosing among three layouts by viewType: a
 * trailing add-device text, a device card, or an add icon for an empty list. For a card, bind
 * hands the DeviceMoshi to a per-holder DeviceControlPresenter and subscribes to its battery,
 * title, subtitle and robot-state streams, while bindIndicators subscribes to the streams behind
 * the small feature icons; every handler runs on the Android main thread. All these subscriptions
 * go into one CompositeDisposable, and bind clears it first, so bindIndicators has to be called
 * after bind or its subscriptions are disposed. Clicks go to a weakly held DeviceActionListener,
 * and clearViews drops the card view references and disposes the subscriptions.
 */
package app.device2

import ai.taldabex.android.vacuum.R
import alexa.errorHandler
import android.graphics.BitmapFactory
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.devicecontrol.DeviceControlPresenter
import app.device3.DeviceColor
import app.device3.DeviceRegistry
import app.mqtt.model.RobotStatus
import app.mqtt.model.SilenceModeStatus
import app.mqtt.model.SweepDirection
import app.mqtt.model.SweepFanMode
import app.mqtt.model.SweepType
import com.dorrinia.android.common_models.moshi.DeviceMoshi
import app.rx.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import java.lang.ref.WeakReference

/**
 * viewType is fixed at construction and decides which views init looks up. For any value other
 * than 1, 2 or 3 no view is found, every view field stays null, and all later ?. calls on them do
 * nothing. The listener is held through a WeakReference, so once it has been collected get()
 * returns null and clicks are dropped without effect.
 */
class DeviceViewHolder(
    view: View,
    private val viewType: Int,
    private val listener: WeakReference<DeviceActionListener>
) : RecyclerView.ViewHolder(view) {

    /**
     * Presenter owned by this holder. Every click handler and subscription reads the device from
     * it, so a card's clicks only reach the listener after bind has handed it a device.
     */
    val viewModel = DeviceControlPresenter()

    /**
     * Battery subscription, kept in its own field so bind can dispose the previous one before
     * subscribing again; it is also added to disposables.
     */
    private var batteryDisposable: Disposable? = null
    /**
     * Holds every subscription made by bind and bindIndicators. bind calls clear(), which disposes
     * the held subscriptions but leaves the container usable; clearViews calls dispose(), after
     * which RxJava disposes anything added to it at once.
     */
    private val disposables = CompositeDisposable()

    /**
     * View references stay null unless the matching viewType branch in init looks them up, and
     * clearViews sets the card views back to null.
     */
    private var addIcon: ImageView? = null
    private var deviceIcon: ImageView? = null
    private var deviceNameText: TextView? = null
    private var shareButton: ImageView? = null
    private var settingsIcon: ImageView? = null
    private var statusText: TextView? = null
    private var fromOwnerText: TextView? = null
    private var statusIcon: ImageView? = null
    private var actionButton: Button? = null
    private var childLockIcon: ImageView? = null
    private var smartBoosterIcon: ImageView? = null
    private var dndIcon: ImageView? = null
    private var smartPartitionIcon: ImageView? = null
    private var windSpeedIcon: ImageView? = null
    private var sweepDirectionIcon: ImageView? = null
    /**
     * State subscription, disposed before each bind resubscribes; it is null when the presenter
     * has no live device reference to observe.
     */
    private var stateDisposable: Disposable? = null
    private var rootLayout: ConstraintLayout? = null
    private var addLastText: TextView? = null

    /**
     * Looks up only the views of the chosen layout and wires their clicks once per holder. The
     * handlers read the current device at click time, so they follow whatever device was last
     * bound to this recycled holder.
     */
    init {
        when (viewType) {
            1 -> { // last item: "add device" text
                // The same onAddDevice callback is reached from this text and from the add icon of
                // viewType 3.
                addLastText = itemView.findViewById(R.id.add_device_item_last_text)

                addLastText?.setOnClickListener { v ->
                    run {
                        // If the listener has been collected, get() is null and the click does
                        // nothing.
                        listener.get()?.onAddDevice()
                    }
                }
            }

            2 -> { // device card
                deviceIcon = itemView.findViewById(R.id.fragment_device_recyclerview_item_iv)
                deviceNameText = itemView.findViewById(R.id.fragment_device_recyclerview_item_device_name)
                shareButton = itemView.findViewById(R.id.fragment_device_recyclerview_item_device_share)
                settingsIcon = itemView.findViewById(R.id.fragment_device_recyclerview_item_set_iv)
                statusText = itemView.findViewById(R.id.fragment_device_recyclerview_item_device_status_text)
                fromOwnerText = itemView.findViewById(R.id.fragment_device_recyclerview_item_from_owner)
                statusIcon = itemView.findViewById(R.id.fragment_device_recyclerview_item_device_status_iv)
                actionButton = itemView.findViewById(R.id.fragment_device_recyclerview_item_btn)
                childLockIcon = itemView.findViewById(R.id.device_item_child_lock_iv)
                dndIcon = itemView.findViewById(R.id.device_item_dnd_iv)
                smartBoosterIcon = itemView.findViewById(R.id.device_item_smart_booster_iv)
                windSpeedIcon = itemView.findViewById(R.id.device_item_wind_speed_iv)
                sweepDirectionIcon = itemView.findViewById(R.id.device_item_sweep_direction_iv)
                smartPartitionIcon = itemView.findViewById(R.id.device_item_smart_partition_iv)
                // The card's root layout takes whole-card clicks, which select the bound device.
                rootLayout = itemView.findViewById(R.id.fragment_device_root)

                rootLayout?.setOnClickListener { v ->
                    run {
                        // The device is read from the presenter when clicked, not captured in
                        // init; a click before any bind is ignored because the device is still
                        // null.
                        val device = viewModel.device
                        if (device != null) {
                            listener.get()?.onDeviceSelected(device)
                        }
                    }
                }

                shareButton?.setOnClickListener { v ->
                    run {
                        val device = viewModel.device
                        if (device != null) {
                            // The share button reports the bound device through onDeviceRemoved.
                            listener.get()?.onDeviceRemoved(device)
                        }
                    }
                }
                settingsIcon?.setOnClickListener { v ->
                    run {
                        val device = viewModel.device
                        if (device != null) {
                            // The settings icon reports the bound device through onDeviceUpdated.
                            listener.get()?.onDeviceUpdated(device)
                        }
                    }
                }
                actionButton?.setOnClickListener { v ->
                    run {
                        // The row index comes from itemView.tag; if the tag is missing or is not
                        // an Int, the safe cast yields null and the click is dropped.
                        val index = itemView.tag as? Int
                        if (index != null) {
                            listener.get()?.onItemSelected(index)
                        }
                    }
                }
            }

            3 -> { // empty list: "add device" icon
                addIcon = itemView.findViewById(R.id.fragment_not_device_recyclerview_item_add_iv)

                addIcon?.setOnClickListener { v ->
                    run {
                        listener.get()?.onAddDevice()
                    }
                }
            }
        }
    }

    /**
     * Returns itemView, the root view passed to the constructor.
     */
    fun getItemView(): View {
        return itemView
    }

    /**
     * Walks the presenter's weak device reference to the current value of its state subject; a
     * null at any step (no reference, collected device, no subject, no value yet) yields true.
     * Only OFFLINE and CONNECTING give false, so for example FIRMWARE_UPDATING counts as
     * controllable here while isOnline returns false for it.
     */
    fun isControllable(): Boolean {
        return viewModel.deviceRef?.get()?.run {
            getStateSubject()
        }?.run {
            value
        }?.run {
            return@run this != RobotStatus.OFFLINE && this != RobotStatus.CONNECTING
        } ?: true
    }

    /**
     * Follows the same chain as isControllable but defaults to false when any step is null, and
     * also treats FIRMWARE_UPDATING, SPEECH_UPDATING, RECOVER_LOCALIZATION and UNKNOWN as not
     * online. For example, SWEEPING gives true, CONNECTING gives false.
     */
    fun isOnline(): Boolean {
        return viewModel.deviceRef?.get()?.run {
            getStateSubject()
        }?.run {
            value
        }?.run {
            return@run this != RobotStatus.OFFLINE && this != RobotStatus.CONNECTING &&
                    this != RobotStatus.FIRMWARE_UPDATING && this != RobotStatus.SPEECH_UPDATING &&
                    this != RobotStatus.RECOVER_LOCALIZATION && this != RobotStatus.UNKNOWN
        } ?: false
    }

    /**
     * Shows the share button when isOwner() is true or when there is no live device to ask, and
     * hides it with GONE, freeing its space, only when the device reports it is not the owner.
     */
    fun updateShareVisibility() {
        if (viewModel.deviceRef?.get()?.run {
                isOwner()
            } ?: true) {
            shareButton?.setVisibility(View.VISIBLE)
        } else {
            shareButton?.setVisibility(View.GONE)
        }
    }

    /**
     * A null name falls back to the default vacuum name from string resources.
     */
    fun setDeviceName(name: String?) {
        deviceNameText?.text = name
            ?: itemView.context.getString(R.string.activity_device_center_default_vacuum_name)
    }

    /**
     * Only asks the presenter to refresh its sweep notifications; it disposes no subscription and
     * touches no view.
     */
    fun release() {
        viewModel.refreshSweepNotifications()
    }

    /**
     * Nulls the card view references so that any later subscription callback or ?. call on them
     * becomes a no-op, then disposes every subscription held in disposables.
     */
    fun clearViews() {
        statusText = null
        fromOwnerText = null
        statusIcon = null
        deviceIcon = null
        deviceNameText = null
        shareButton = null
        settingsIcon = null
        actionButton = null
        childLockIcon = null
        dndIcon = null
        smartBoosterIcon = null
        windSpeedIcon = null
        sweepDirectionIcon = null
        smartPartitionIcon = null
        rootLayout = null

        disposables.dispose()
    }

    /**
     * Subscribes the card's feature icons to presenter streams. Each stream getter may return
     * null, and a null stream leaves its icon untouched. This must run after bind, since bind
     * clears disposables. Images are decoded from mipmap resources on each matching emission, and
     * smart partition is read once rather than observed, so it only changes on the next call.
     */
    fun bindIndicators() {
        val context = itemView.context

        // loadingState drives the child-lock icon: true shows it and sets its image, false hides
        // it with GONE.
        viewModel.loadingState?.observeOn(AndroidSchedulers.mainThread())?.run {
            disposables.add(subscribeBy(
                onError = errorHandler,
                onNext = {
                    if (it) {
                        // The bitmap is decoded again on every true emission, replacing the image
                        // even when it is already shown.
                        childLockIcon?.visibility = View.VISIBLE
                        childLockIcon?.setImageBitmap(
                            BitmapFactory.decodeResource(context.resources,
                                R.mipmap.child_lock_icon)
                        )
                    } else {
                        childLockIcon?.visibility = View.GONE
                    }
                }
            ))
        }

        // getCachedBooleanData drives the smart-booster icon the same way: true shows it, false
        // hides it.
        viewModel.getCachedBooleanData()?.observeOn(AndroidSchedulers.mainThread())?.run {
            disposables.add(subscribeBy(
                onError = errorHandler,
                onNext = {
                    if (it) {
                        smartBoosterIcon?.visibility = View.VISIBLE
                        smartBoosterIcon?.setImageBitmap(
                            BitmapFactory.decodeResource(context.resources,
                                R.mipmap.smart_booster_icon)
                        )
                    } else {
                        smartBoosterIcon?.visibility = View.GONE
                    }
                })
            )
        }

        // take(1) reacts only to the first map-info emission and then opens a lasting subscription
        // to the same stream, which carries the later updates. Because the outer subscription
        // completes after one item, each call to bindIndicators makes at most one inner
        // subscription.
        viewModel.getMapInfo()?.take(1)?.observeOn(AndroidSchedulers.mainThread())?.run {
            disposables.add(subscribeBy(
                onError = errorHandler,
                onNext = { info ->
                    viewModel.getMapInfo()?.observeOn(AndroidSchedulers.mainThread())?.run {
                        disposables.add(subscribeBy(
                            onError = errorHandler,
                            onNext = {
                                when (it.status) {
                                    // OFF and ON_BUT_OUT_OF_TIME hide the DND icon; any status
                                    // other than the three named leaves it as it was.
                                    SilenceModeStatus.OFF,
                                    SilenceModeStatus.ON_BUT_OUT_OF_TIME -> dndIcon?.visibility =
                                        View.GONE
                                    // This branch shows the icon and sets its image.
                                    SilenceModeStatus.ON_AND_IN_TIME -> {
                                        dndIcon?.visibility = View.VISIBLE
                                        dndIcon?.setImageBitmap(
                                            BitmapFactory.decodeResource(context.resources,
                                                R.mipmap.dnd_mode_icon)
                                        )
                                    }
                                    else -> {}
                                }
                            }
                        ))
                    }
                }
            ))
        }

        // getRemainingTime emits a code that is compared with the SweepFanMode codes to pick the
        // fan-speed image. This handler never changes the icon's visibility, and an unmatched code
        // keeps the previous image.
        viewModel.getRemainingTime()?.observeOn(AndroidSchedulers.mainThread())?.run {
            disposables.add(subscribeBy(
                onError = errorHandler,
                onNext = {
                    when (it) {
                        SweepFanMode.NORMAL.code -> {
                            windSpeedIcon?.setImageBitmap(
                                BitmapFactory.decodeResource(context.resources,
                                    R.mipmap.wind_speed_standard_icon)
                            ) // standard
                        }
                        SweepFanMode.HIGH.code -> {
                            windSpeedIcon?.setImageBitmap(
                                BitmapFactory.decodeResource(context.resources,
                                    R.mipmap.wind_speed_strong_icon)
                            ) // strong
                        }
                        SweepFanMode.FULL.code -> {
                            windSpeedIcon?.setImageBitmap(
                                BitmapFactory.decodeResource(context.resources,
                                    R.mipmap.wind_speed_full_icon)
                            ) // Full speed
                        }
                        SweepFanMode.SILENCE.code -> {
                            windSpeedIcon?.setImageBitmap(
                                BitmapFactory.decodeResource(context.resources,
                                    R.mipmap.wind_speed_silence_icon)
                            ) // quiet
                        }
                        else -> {}
                    }
                }
            ))
        }

        // getCachedIntegerData emits a code compared with the SweepDirection codes: HORIZONTAL and
        // VERTICAL share one image, NET has its own, and any other code keeps the previous image.
        viewModel.getCachedIntegerData()?.observeOn(AndroidSchedulers.mainThread())?.run {
            disposables.add(subscribeBy(
                onError = errorHandler,
                onNext = {
                    when (it) {
                        SweepDirection.HORIZONTAL.code, SweepDirection.VERTICAL.code -> {
                            sweepDirectionIcon?.setImageBitmap(
                                BitmapFactory.decodeResource(context.resources,
                                    R.mipmap.sweep_direction_gong_icon)
                            )
                        }
                        SweepDirection.NET.code -> {
                            sweepDirectionIcon?.setImageBitmap(
                                BitmapFactory.decodeResource(context.resources,
                                    R.mipmap.sweep_direction_jing_icon)
                            )
                        }
                        else -> {}
                    }
                }
            ))
        }

        // Read once from the presenter at call time; there is no subscription, so later changes
        // show only after bindIndicators runs again.
        if (viewModel.isSmartPartitionEnabled()) {
            smartPartitionIcon?.visibility = View.VISIBLE
            smartPartitionIcon?.setImageBitmap(
                BitmapFactory.decodeResource(context.resources, R.mipmap.smart_partition_icon)
            )
        } else {
            smartPartitionIcon?.visibility = View.GONE
        }
    }

    /**
     * Binds a device to the card: clears old subscriptions, hands the device to the presenter,
     * sets its image, then subscribes to the battery, subtitle, title and robot-state streams.
     * bindDevice runs before any presenter stream or deviceRef is read below.
     */
    fun bind(device: DeviceMoshi) {
        val context = itemView.context
        // clear() disposes the previous device's subscriptions, including those made by
        // bindIndicators, while keeping the container for the new ones.
        disposables.clear()

        viewModel.bindDevice(device)

        // manufacturerId and modelId are forced non-null and throw if either is missing. The
        // colour comes from the device's "color" property, which may be absent, and the image is
        // set only when the registry returns a bitmap.
        DeviceRegistry.instance.getDeviceBitmap(
            device.manufacturerId!!,
            device.modelId!!,
            DeviceColor.fromName(device.properties?.get("color"))
        )?.run { deviceIcon?.setImageBitmap(this) }

        // If the old battery subscription was still in the container, clear() above has already
        // disposed it; disposing it again has no further effect.
        batteryDisposable?.dispose()
        // Each battery value picks an icon. While the robot state is CHARGING, the charging icon
        // is shown whatever the level; otherwise the level selects a 20-point band, e.g. 57 falls
        // in 41..60 and shows battery_60, and 20 shows battery_20. Values outside 0..100 match no
        // band and leave the icon unchanged.
        viewModel.batteryValue.observeOn(AndroidSchedulers.mainThread()).apply {
            batteryDisposable = subscribeBy(
                onNext = {
                    if ((viewModel.deviceRef?.get()?.run {
                            getStateSubject()
                        }?.run {
                            value
                        }) == RobotStatus.CHARGING) statusIcon?.setImageBitmap(
                        BitmapFactory.decodeResource(context.resources,
                            R.mipmap.battery_is_charging)
                    ) else when (it) {
                        in 0..20 -> statusIcon?.setImageBitmap(
                            BitmapFactory.decodeResource(context.resources, R.mipmap.battery_20)
                        )
                        in 21..40 -> statusIcon?.setImageBitmap(
                            BitmapFactory.decodeResource(context.resources, R.mipmap.battery_40)
                        )
                        in 41..60 -> statusIcon?.setImageBitmap(
                            BitmapFactory.decodeResource(context.resources, R.mipmap.battery_60)
                        )
                        in 61..80 -> statusIcon?.setImageBitmap(
                            BitmapFactory.decodeResource(context.resources, R.mipmap.battery_80)
                        )
                        in 81..100 -> statusIcon?.setImageBitmap(
                            BitmapFactory.decodeResource(context.resources, R.mipmap.battery_full)
                        )
                    }
                }
            )
            // Added to disposables too, so clear() and clearViews also stop it; the !! holds
            // because it was assigned just above.
            disposables.add(batteryDisposable!!)
        }

        // Latest subtitle, shared with the title handler below through this captured local; each
        // subtitle emission replaces it.
        var someoneNickname = ""
        // The subtitle only feeds someoneNickname and updates no view itself. Both streams are
        // delivered on the main thread, so the title handler uses whatever subtitle arrived before
        // it ran.
        viewModel.subtitleText.observeOn(AndroidSchedulers.mainThread()).subscribeBy(
            onNext = {
                someoneNickname = it
            }
        ).run { disposables.add(this) }

        // An empty title hides the owner line with GONE; otherwise the title is shown with the
        // first occurrence of the nickname coloured. For title "Shared by owner1" and nickname
        // "owner1", indexOf gives 10 and the span covers 10 until 16. If the nickname does not
        // occur, the text is shown without colour.
        viewModel.titleText.observeOn(AndroidSchedulers.mainThread()).subscribeBy(
            onNext = {
                if (it.isEmpty()) {
                    fromOwnerText?.visibility = View.GONE
                } else {
                    fromOwnerText?.visibility = View.VISIBLE
                    // Highlight the owner's nickname inside the source text
                    val text = SpannableStringBuilder(it)
                    // SPAN_EXCLUSIVE_INCLUSIVE lets the span grow over text inserted at its end
                    // but not at its start. indexOf is evaluated three times on the same unchanged
                    // strings, so all three results agree.
                    if (it.indexOf(someoneNickname) >= 0) text.setSpan(
                        ForegroundColorSpan(context.resources.getColor(R.color.sweep_normal_bg)),
                        it.indexOf(someoneNickname), it.indexOf(someoneNickname) +
                                someoneNickname.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                    )
                    fromOwnerText?.text = text
                }
            }
        ).run { disposables.add(this) }

        // The previous state subscription is disposed before the new one replaces it.
        stateDisposable?.dispose()
        // If the presenter has no device reference, the reference has been collected, or there is
        // no state subject, the whole chain yields null: stateDisposable becomes null, nothing is
        // added, and the status text and button keep what they last showed.
        stateDisposable = (viewModel.deviceRef?.get()?.run {
            getStateSubject()
        }?.run {
            observeOn(AndroidSchedulers.mainThread()).run {
                subscribeBy(
                    onNext = {
                        val sweepMopMode = (viewModel.deviceRef?.get()?.run {
                            getDeviceState().sweepMopMode
                        } ?: SweepType.SWEEP)
                        when (it) {
                            RobotStatus.ONLINE, RobotStatus.IDLE -> {
                                statusText?.text =
                                    statusText?.context?.getString(R.string.device_status_idle)
                                actionButton?.background = ContextCompat.getDrawable(context,
                                    R.drawable.start_sweep_button_bg)
                                actionButton?.text =
                                    context.resources.getString(R.string.activity_device_button_start_clean)
                            }
                            RobotStatus.OFFLINE -> {
                                statusText?.text =
                                    statusText?.context?.getString(R.string.device_status_offline)
                                actionButton?.background = ContextCompat.getDrawable(context,
                                    R.drawable.sweep_bg_disable)
                                actionButton?.text =
                                    context.resources.getString(R.string.activity_device_button_start_clean)
                            }
                            // Besides the text, CHARGING also sets the charging battery icon, so
                            // it appears as soon as the state changes instead of waiting for the
                            // next battery value.
                            RobotStatus.CHARGING -> {
                                statusText?.text =
                                    statusText?.context?.getString(R.string.device_status_charging)
                                statusIcon?.setImageBitmap(
                                    BitmapFactory.decodeResource(context.resources,
                                        R.mipmap.battery_is_charging)
                                )
                                actionButton?.background = ContextCompat.getDrawable(context,
                                    R.drawable.start_sweep_button_bg)
                                actionButton?.text =
                                    context.resources.getString(R.string.activity_device_button_start_clean)
                            }
                            RobotStatus.BATTERY_FULL -> {
                                statusText?.text =
                                    statusText?.context?.getString(R.string.device_status_charging_finished)
                                actionButton?.background = ContextCompat.getDrawable(context,
                                    R.drawable.start_sweep_button_bg)
                                actionButton?.text =
                                    context.resources.getString(R.string.activity_device_button_start_clean)
                            }
                            // CHARGING_FOR_SWEEP keeps the enabled background but labels the
                            // button pause, unlike plain CHARGING.
                            RobotStatus.CHARGING_FOR_SWEEP -> {
                                statusText?.text =
                                    statusText?.context?.getString(R.string.device_status_low_battery_charging)
                                actionButton?.background = ContextCompat.getDrawable(context,
                                    R.drawable.start_sweep_button_bg)
                                actionButton?.text =
                                    context.resources.getString(R.string.activity_device_control_button_pause)
                            }
                            RobotStatus.BACK_TO_CHARGE -> {
                                statusText?.text =
                                    statusText?.context?.getString(R.string.device_status_low_battery_backing_to_charge)
                                actionButton?.text =
                                    context.resources.getString(R.string.activity_device_control_button_pause)
                                actionButton?.background = ContextCompat.getDrawable(context,
                                    R.drawable.start_sweep_button_bg)
                            }
                            RobotStatus.BACK_HOME -> {
                                statusText?.text =
                                    statusText?.context?.getString(R.string.device_status_back_home)
                                actionButton?.text =
                                    context.resources.getString(R.string.activity_device_button_start_clean)
                                actionButton?.background = ContextCompat.getDrawable(context,
                                    R.drawable.start_sweep_button_bg)
                            }
                            // MOP mode selects the mopping text; any other mode, including the
                            // SWEEP fallback, selects the cleaning text.
                            RobotStatus.SWEEPING -> {
                                statusText?.text = statusText?.context?.getString(
                                    if (sweepMopMode == SweepType.MOP) R.string.device_status_mopping else R.string.device_status_cleaning
                                )
                                actionButton?.text =
                                    context.resources.getString(R.string.activity_device_control_button_pause)
                                actionButton?.background = ContextCompat.getDrawable(context,
                                    R.drawable.start_sweep_button_bg)
                            }
                            // The same mode choice picks between the paused mopping and paused
                            // cleaning texts.
                            RobotStatus.SWEEPING_PAUSED -> {
                                statusText?.text = statusText?.context?.getString(
                                    if (sweepMopMode == SweepType.MOP) R.string.device_status_mopping_paused else R.string.device_status_cleaning_paused
                                )
                                actionButton?.text =
                                    context.resources.getString(R.string.activity_device_control_button_resume)
                                actionButton?.background = ContextCompat.getDrawable(context,
                                    R.drawable.start_sweep_button_bg)
                            }
                            RobotStatus.RECOVER_LOCALIZATION -> {
                                statusText?.text =
                                    statusText?.context?.getString(R.string.device_status_relocalizing)
                                actionButton?.text =
                                    context.resources.getString(R.string.activity_device_button_start_clean)
                                actionButton?.background = ContextCompat.getDrawable(context,
                                    R.drawable.start_sweep_button_bg)
                            }
                            RobotStatus.MANUAL_MOVE -> {
                                statusText?.text =
                                    statusText?.context?.getString(R.string.device_status_move_to)
                                actionButton?.text =
                                    context.resources.getString(R.string.activity_device_button_start_clean)
                                actionButton?.background = ContextCompat.getDrawable(context,
                                    R.drawable.start_sweep_button_bg)
                            }
                            // UNKNOWN keeps the enabled background here even though isOnline
                            // reports it as not online.
                            RobotStatus.UNKNOWN -> {
                                statusText?.text =
                                    statusText?.context?.getString(R.string.device_status_unknown)
                                actionButton?.text =
                                    context.resources.getString(R.string.activity_device_button_start_clean)
                                actionButton?.background = ContextCompat.getDrawable(context,
                                    R.drawable.start_sweep_button_bg)
                            }
                            RobotStatus.SWEEP_SPOT -> {
                                statusText?.text =
                                    statusText?.context?.getString(R.string.device_status_sweep_spot)
                                actionButton?.text =
                                    context.resources.getString(R.string.activity_device_control_button_pause)
                                actionButton?.background = ContextCompat.getDrawable(context,
                                    R.drawable.start_sweep_button_bg)
                            }
                            RobotStatus.SWEEP_SPOT_PAUSED -> {
                                statusText?.text =
                                    statusText?.context?.getString(R.string.device_status_sweep_spot_paused)
                                actionButton?.text =
                                    context.resources.getString(R.string.activity_device_control_button_resume)
                                actionButton?.background = ContextCompat.getDrawable(context,
                                    R.drawable.start_sweep_button_bg)
                            }
                            // BACK_HOME_PAUSED offers start clean rather than resume, unlike the
                            // other paused states.
                            RobotStatus.BACK_HOME_PAUSED -> {
                                statusText?.text =
                                    statusText?.context?.getString(R.string.device_status_back_home_paused)
                                actionButton?.text =
                                    context.resources.getString(R.string.activity_device_button_start_clean)
                                actionButton?.background = ContextCompat.getDrawable(context,
                                    R.drawable.start_sweep_button_bg)
                            }
                            RobotStatus.REGION_SWEEP -> {
                                statusText?.text =
                                    statusText?.context?.getString(R.string.device_status_region_cleaning)
                                actionButton?.text =
                                    context.resources.getString(R.string.activity_device_control_button_pause)
                                actionButton?.background = ContextCompat.getDrawable(context,
                                    R.drawable.start_sweep_button_bg)
                            }
                            RobotStatus.REGION_SWEEP_PAUSED -> {
                                statusText?.text =
                                    statusText?.context?.getString(R.string.device_status_region_cleaning_paused)
                                actionButton?.text =
                                    context.resources.getString(R.string.activity_device_control_button_resume)
                                actionButton?.background = ContextCompat.getDrawable(context,
                                    R.drawable.start_sweep_button_bg)
                            }
                            RobotStatus.SMART_SWEEP -> {
                                statusText?.text =
                                    statusText?.context?.getString(R.string.device_status_smart_sweep_cleaning)
                                actionButton?.text =
                                    context.resources.getString(R.string.activity_device_control_button_pause)
                                actionButton?.background = ContextCompat.getDrawable(context,
                                    R.drawable.start_sweep_button_bg)
                            }
                            RobotStatus.SMART_SWEEP_PAUSE -> {
                                statusText?.text =
                                    statusText?.context?.getString(R.string.device_status_smart_sweep_paused)
                                actionButton?.text =
                                    context.resources.getString(R.string.activity_device_control_button_resume)
                                actionButton?.background = ContextCompat.getDrawable(context,
                                    R.drawable.start_sweep_button_bg)
                            }
                            RobotStatus.DRAWING_SWEEP -> {
                                statusText?.text =
                                    statusText?.context?.getString(R.string.device_status_drawing_cleaning)
                                actionButton?.text =
                                    context.resources.getString(R.string.activity_device_control_button_pause)
                                actionButton?.background = ContextCompat.getDrawable(context,
                                    R.drawable.start_sweep_button_bg)
                            }
                            RobotStatus.DRAWING_SWEEP_PAUSED -> {
                                statusText?.text =
                                    statusText?.context?.getString(R.string.device_status_drawing_cleaning_paused)
                                actionButton?.text =
                                    context.resources.getString(R.string.activity_device_control_button_resume)
                                actionButton?.background = ContextCompat.getDrawable(context,
                                    R.drawable.start_sweep_button_bg)
                            }
                            // FIRMWARE_UPDATING keeps the enabled background and start-clean
                            // label; isControllable treats it as controllable while isOnline does
                            // not.
                            RobotStatus.FIRMWARE_UPDATING -> {
                                statusText?.text =
                                    statusText?.context?.getString(R.string.device_status_firmware_updating)
                                actionButton?.text =
                                    context.resources.getString(R.string.activity_device_button_start_clean)
                                actionButton?.background = ContextCompat.getDrawable(context,
                                    R.drawable.start_sweep_button_bg)
                            }
                            RobotStatus.SPEECH_UPDATING -> {
                                statusText?.text =
                                    statusText?.context?.getString(R.string.device_status_changing_voice)
                                actionButton?.text =
                                    context.resources.getString(R.string.activity_device_button_start_clean)
                                actionButton?.background = ContextCompat.getDrawable(context,
                                    R.drawable.start_sweep_button_bg)
                            }
                            // CONNECTING shares the disabled background with OFFLINE; these are
                            // the two states isControllable reports as not controllable.
                            RobotStatus.CONNECTING -> {
                                statusText?.text =
                                    statusText?.context?.getString(R.string.device_status_connecting)
                                actionButton?.text =
                                    context.resources.getString(R.string.activity_device_button_start_clean)
                                actionButton?.background = ContextCompat.getDrawable(context,
                                    R.drawable.sweep_bg_disable)
                            }
                            RobotStatus.AUTO_EXPLORING -> {
                                statusText?.text =
                                    statusText?.context?.getString(R.string.device_status_auto_exploring)
                                // auto exploring
                                actionButton?.text =
                                    context.resources.getString(R.string.activity_device_control_button_pause)
                                // pause
                                actionButton?.background = ContextCompat.getDrawable(context,
                                    R.drawable.start_sweep_button_bg)
                            }
                            RobotStatus.AUTO_EXPLORING_PAUSED -> {
                                statusText?.text =
                                    statusText?.context?.getString(R.string.device_status_auto_exploring_paused)
                                // auto exploring paused
                                actionButton?.text =
                                    context.resources.getString(R.string.activity_device_control_button_resume)
                                // resume
                                actionButton?.background = ContextCompat.getDrawable(context,
                                    R.drawable.start_sweep_button_bg)
                            }
                            RobotStatus.EDGE_SWEEPING -> {
                                statusText?.text =
                                    statusText?.context?.getString(R.string.device_status_edge_sweeping)
                                // edge sweeping
                                actionButton?.text =
                                    context.resources.getString(R.string.activity_device_control_button_pause)
                                // pause
                                actionButton?.background = ContextCompat.getDrawable(context,
                                    R.drawable.start_sweep_button_bg)
                            }
                            RobotStatus.EDGE_SWEEPING_PAUSED -> {
                                statusText?.text =
                                    statusText?.context?.getString(R.string.device_status_edge_sweeping_paused)
                                // edge sweeping paused
                                actionButton?.text =
                                    context.resources.getString(R.string.activity_device_control_button_resume)
                                // resume
                                actionButton?.background = ContextCompat.getDrawable(context,
                                    R.drawable.start_sweep_button_bg)
                            }
                            else -> {
                                // Any state not listed above reads as offline and gets the
                                // disabled background.
                                statusText?.text =
                                    statusText?.context?.getString(R.string.device_status_offline)
                                actionButton?.text =
                                    context.resources.getString(R.string.activity_device_button_start_clean)
                                // start clean
                                actionButton?.background = ContextCompat.getDrawable(context,
                                    R.drawable.sweep_bg_disable)
                            }
                        }
                    }
                )
            }
        })?.also { disposables.add(it) }
    }
}
