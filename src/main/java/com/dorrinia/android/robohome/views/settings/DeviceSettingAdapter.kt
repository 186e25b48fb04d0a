/*
 * Builds the list of device setting rows once, in the constructor, from the caller's isOwner flag,
 * the presenter's robot state and BuildFlavor flags, and binds each row to a GenericCell. The
 * presenter is held through a WeakReference, so every lookup is null-safe, and a cleared reference
 * just drops the optional rows or alert marks. setContext must be called before a consumable alert
 * is bound. setDeviceName supplies the text for the name, find-me and unbind rows.
 */
package com.dorrinia.android.robohome.views.settings

import ai.taldabex.android.vacuum.R
import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.devicesettings.DeviceSettingsPresenter
import app.robot.BuildFlavor
import app.mqtt.model.RobotStatus
import app.ui.widget.GenericCell
import app.ui.widget.GenericCell.CellListener
import app.ui.widget.GenericCell.CellType
import java.lang.ref.WeakReference

/**
 * Row order is fixed by init. With isOwner false, the robot offline, isHelpHidden true and the
 * other optional flavor flags off, items holds 17 entries; isOwner true adds firmware update,
 * share device and a divider, for 20.
 */
internal class DeviceSettingAdapter(isOwner: Boolean,
                                    private val viewModel: WeakReference<DeviceSettingsPresenter>,
                                    private val itemsListener: CellListener
) : RecyclerView.Adapter<SettingViewHolder>() {

    private val items: ArrayList<CellType> = arrayListOf()
    private var deviceName: String? = null
    /**
     * Read only when a consumable alert is bound, and null until setContext is called.
     */
    private var context: Context? = null

    fun setContext(context: Context) {
        this.context = context
    }

    init {
        items.add(CellType.DEVICE_NAME)
        items.add(CellType.DEVICE_INFO)
        if (isOwner) {
            items.add(CellType.FIRMWARE_UPDATE)
        }

        items.add(CellType.DIVIDER)
        items.add(CellType.SWEEP_RESULT)
        items.add(CellType.CONSUMABLE)

        items.add(CellType.DEVICE_VOICE)
        // The GOOGLE_HOME row checks ownership on the robot itself rather than the isOwner
        // argument, and needs the robot online at construction. items changes nowhere else, so the
        // row is not added if the robot comes online later.
        if (viewModel.get()?.isRobotOnline() == true) {
            if (viewModel.get()?.robotRef?.get()?.isOwner() == true) items.add(CellType.GOOGLE_HOME)
        }


        BuildFlavor.instance.apply {
            if (isGoogle && isSpecialModel) {
                items.add(CellType.GOOGLE_ASSISTANT)
            }
        }

        items.add(CellType.DIVIDER)
        items.add(CellType.SCHEDULE)
        items.add(CellType.DO_NOT_DISTURB)
        items.add(CellType.CHILD_SAFETY_LOCK)
        items.add(CellType.SMART_PRESSURIZATION)
        items.add(CellType.SWEEP_PARTITION)
        items.add(CellType.FIND_ME)
        items.add(CellType.LOAD_MAP)
        items.add(CellType.CLEAR_MAP)

        items.add(CellType.DIVIDER)
        // The help block brings its own trailing divider, so hiding help also drops that divider.
        if (!BuildFlavor.instance.isHelpHidden) {
            items.add(CellType.HELP)
            if (BuildFlavor.instance.isTesla) {
                items.add(CellType.REPORT_BUG)
            }
            items.add(CellType.DIVIDER)
        }
        if (isOwner) {
            items.add(CellType.SHARE_DEVICE)
            items.add(CellType.DIVIDER)
        }
        items.add(CellType.UNBIND)
    }

    fun setDeviceName(deviceName: String) {
        this.deviceName = deviceName
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SettingViewHolder {
        // viewType is not used. Every row is a GenericCell and binding decides its content, so any
        // holder can serve any position.
        return SettingViewHolder(GenericCell(parent.context))
    }

    override fun onBindViewHolder(holder: SettingViewHolder, position: Int) {
        val cellType = items[position]
        // Only FIND_ME and UNBIND get the device name as their bound value; every other cell
        // except DEVICE_NAME gets null.
        val value = when(cellType) {
            CellType.FIND_ME,
            CellType.UNBIND -> { deviceName }
            else -> null
        }
        when(cellType) {
            CellType.DEVICE_NAME -> {
                holder.cellItem.bind(cellType)
                holder.cellItem.setTitle(R.string.activity_device_setting_item_device_name)
                holder.cellItem.setDescriptionText(deviceName.toString())
            }
            CellType.FIRMWARE_UPDATE -> {
                // Offline or connecting clears the update mark; otherwise it follows
                // shouldUpdateFirmware. A cleared presenter or robot reference also gives false.
                if (viewModel.get()?.robotRef?.get()?.getStateSubject()?.value == RobotStatus.OFFLINE || (viewModel.get()?.robotRef?.get()?.getStateSubject()?.value == RobotStatus.CONNECTING)) {
                    holder.cellItem.bind(CellType.FIRMWARE_UPDATE, false)
                } else if (viewModel.get()?.robotRef?.get()?.getDeviceState()?.shouldUpdateFirmware == true) {
                    holder.cellItem.bind(CellType.FIRMWARE_UPDATE, true)
                } else holder.cellItem.bind(CellType.FIRMWARE_UPDATE, false)
            }
            CellType.CONSUMABLE -> {
                // consumableAlert is used as a string resource id. When it is null, the row is
                // bound like an ordinary cell with its null value.
                viewModel.get()?.consumableAlert?.let {
                    // show alert message
                    holder.cellItem.bind(cellType, true)
                    holder.cellItem.setDescriptionText(context!!.resources.getString(it))
                } ?: holder.cellItem.bind(cellType, value)
            }
            else -> holder.cellItem.bind(cellType, value)
        }
        // The listener is set on every bind, whichever row type the recycled holder showed before.
        holder.cellItem.setListener(itemsListener)
    }
}
