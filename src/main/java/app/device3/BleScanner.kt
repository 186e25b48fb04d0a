/*
 * Runs a Bluetooth LE scan limited to one service UUID and passes each result's device to a weakly
 * held BluetoothListener. startScan begins the scan and posts a stop on the main looper for 30 s
 * later. stopScan ends the scan early and removes that pending stop. The scanning flag is shared
 * by both paths and by the scan callback, so a second startScan during a scan is ignored.
 */
package app.device3

import android.bluetooth.BluetoothManager
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.os.Handler
import android.os.ParcelUuid
import com.dorrinia.android.robohome.BaseApplication
import java.lang.ref.WeakReference

class BleScanner(
    private val listenerRef: WeakReference<BluetoothListener>
) {
    private var scanning = false
    /**
     * Null when the bluetooth system service or its adapter is unavailable; startScan looks it up
     * again in that case.
     */
    private var scanner = findScanner()
    private val handler = Handler(BaseApplication.globalContext.mainLooper)

    fun isScanning(): Boolean = scanning

    private val scanCallback: ScanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult?) {
            result ?: return
            listenerRef.get()?.onDeviceFound(result.device)
        }

        // A failed start clears the flag and the pending stop so the next startScan can begin. It
        // is the only path here that calls onScanStopped.
        override fun onScanFailed(errorCode: Int) {
            scanning = false
            handler.removeCallbacks(stopScanRunnable)
            listenerRef.get()?.onScanStopped()
        }
    }

    /**
     * Timed stop posted by startScan. The scanning check keeps it from stopping a scan that
     * stopScan or a failure has already ended.
     */
    private val stopScanRunnable: Runnable = Runnable {
        if (scanning) {
            scanning = false
            try {
                // The scanner throws IllegalStateException when the adapter is not on; the
                // exception is swallowed here and in startScan and stopScan.
                scanner?.stopScan(scanCallback)
            } catch (e: IllegalStateException) {
            }
        }
    }

    fun startScan() {
        if (scanning) return
        if (scanner == null) scanner = findScanner()
        handler.postDelayed(stopScanRunnable, Companion.SCAN_PERIOD)
        scanning = true
        val filter = ScanFilter.Builder().setServiceUuid(Companion.SERVICE_UUID).build()
        val settings = ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build()
        try {
            scanner?.startScan(listOf(filter), settings, scanCallback)
        } catch (e: IllegalStateException) {
        }
    }

    fun stopScan() {
        if (!scanning) return
        scanning = false
        try {
            scanner?.stopScan(scanCallback)
        } catch (e: IllegalStateException) {
        }
        handler.removeCallbacks(stopScanRunnable)
    }

    companion object {
        private const val SCAN_PERIOD = 30000L
        private val SERVICE_UUID = ParcelUuid.fromString("00001848-0000-1000-8000-00805f9b34fb")

        private fun findScanner(): BluetoothLeScanner? {
            val adapter = (BaseApplication.globalContext.getSystemService("bluetooth") as? BluetoothManager)?.adapter
            return adapter?.bluetoothLeScanner
        }
    }
}
