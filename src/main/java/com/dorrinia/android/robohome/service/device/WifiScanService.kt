/*
 * Lists the names of nearby Wi-Fi networks and reports details of the current connection.
 * Construction registers a receiver for scan-result broadcasts on the application context.
 * startScan asks WifiManager for a scan, and each results broadcast hands the SSID list to the
 * listener if it is still reachable. stopListening unregisters that receiver, and Android throws
 * if a receiver that is no longer registered is unregistered again.
 */
package com.dorrinia.android.robohome.service.device

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.WifiManager
import android.os.Build
import app.device3.StringListCallback
import app.device3.WifiBand
import com.dorrinia.android.robohome.BaseApplication
import java.lang.ref.WeakReference

class WifiScanService(listener: WeakReference<StringListCallback>) {

    private val listenerRef = listener

    private val wifiScanReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // From Android M on, a false EXTRA_RESULTS_UPDATED means the scan did not complete and
            // scanResults hold old data, so nothing is delivered. Older versions treat every
            // broadcast as fresh.
            val success = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                intent?.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, false) ?: false
            } else {
                true
            }
            if (success) {
                val results = wifiManager.scanResults
                val names = ArrayList<String>(results.size)
                for (scanResult in results) {
                    names.add(scanResult.SSID)
                }
                // The listener is held weakly, so the names are dropped without notice once it has
                // been collected.
                listenerRef.get()?.onStringsReceived(names)
            }
        }
    }

    private val wifiManager = BaseApplication.globalContext.applicationContext
            .getSystemService(Context.WIFI_SERVICE) as WifiManager

    init {
        val intentFilter = IntentFilter()
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
        BaseApplication.globalContext.applicationContext.registerReceiver(wifiScanReceiver, intentFilter)
    }

    fun startScan() {
        @Suppress("DEPRECATION")
        wifiManager.startScan()
    }

    fun stopListening() {
        BaseApplication.globalContext.applicationContext.unregisterReceiver(wifiScanReceiver)
    }

    /**
     * For example, a reported SSID of "Home" in quotes becomes Home, and the placeholder <unknown
     * ssid> gives null.
     */
    fun getConnectedSsid(): String? {
        // Strip the surrounding quotes from the SSID
        var ssid = wifiManager.connectionInfo.ssid
        if (ssid.startsWith("\"")) {
            ssid = ssid.removePrefix("\"")
        }
        if (ssid.endsWith("\"")) {
            ssid = ssid.removeSuffix("\"")
        }
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && ssid == "<unknown ssid>") {
            null
        } else if (ssid == "<unknown ssid>") {
            null
        } else {
            ssid
        }
    }

    fun getWifiBand(): WifiBand {
        val frequency = wifiManager.connectionInfo.frequency
        // The frequency is in MHz, so 2437 falls in the 2.4 GHz range and 5745 in the 5 GHz range.
        // Any value outside both ranges is UNKNOWN.
        return when (frequency) {
            in 2000 .. 3000 -> {
                WifiBand.TYPE_2_4_G
            }
            in 5000 .. 6000 -> {
                WifiBand.TYPE_5_G
            }
            else -> {
                WifiBand.UNKNOWN
            }
        }
    }
}
