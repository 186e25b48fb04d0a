/*
 * Shows one cell per device in a RecyclerView, plus one extra cell after the last device.
 * onBindViewHolder fills a device cell and makes a tap open DeviceActivity with that device's id
 * as an extra. The trailing position has no device, so it is blanked instead. setDevices replaces
 * the list the positions are read from.
 */
package com.dorrinia.android.robohome.views.center

import ai.taldabex.android.vacuum.R
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorrinia.android.common_models.moshi.DeviceMoshi
import com.dorrinia.android.robohome.views.device.DeviceActivity
import listeners.DeviceItemListener

internal class DeviceCenterAdapter(private val itemListener: DeviceItemListener) :
    RecyclerView.Adapter<DeviceViewHolder>() {
    private var devices: List<DeviceMoshi> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(
                R.layout.control_activity_device_center_cell,
                parent,
                false
            ) as ViewGroup
        return DeviceViewHolder(view)
    }

    override fun onBindViewHolder(holder: DeviceViewHolder, position: Int) {
        // getItemCount reports one more than the list size, so the last position falls to the else
        // branch. With three devices, position 3 is that case.
        if (position < devices.size) {
            val d = devices[position]
            holder.setListener(itemListener)
            holder.bindDevice(d)
            // A tap on the robot's page opens its control screen.
            holder.itemView.setOnClickListener {
                it.context.startActivity(Intent(it.context, DeviceActivity::class.java).putExtra("INTENT.INTENT_DEVICE_ID", d.deviceId))
            }
        } else {
            // Clearing the click listener and hiding the content keeps a reused holder from
            // showing or opening the device it held before.
            holder.itemView.setOnClickListener(null)
            holder.hideContent()
        }

    }

    override fun onViewRecycled(holder: DeviceViewHolder) {
        holder.hideContent()
    }

    override fun getItemCount(): Int {
        // The +1 is the trailing cell with no device, so an empty list still yields one cell.
        return devices.size + 1
    }

    fun setDevices(devices: List<DeviceMoshi>) {
        this.devices = devices
    }
}
