/*
 * Provisions Wi-Fi credentials on a Bluetooth LE device through one GATT service, using a state
 * field that every gattCallback handler checks before acting. connect() opens GATT; after service
 * discovery, three characteristics are read in a chain and the listener receives the network
 * names, leaving the state at WAITING_SET_WIFI. provisionWifi() must follow: it enables
 * notifications, writes one type/length/value payload and waits for a one-byte result
 * notification. Every GATT call is posted 300 ms later on the main looper. Unexpected drops
 * reconnect and resume from the current state, and disconnect() resets everything.
 */
package app.device3

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.content.res.Resources
import android.os.Build
import android.os.Handler
import com.dorrinia.android.common_models.utils.ComparisonResult
import com.dorrinia.android.robohome.BaseApplication
import alexa.AppVersionConfig
import app.context.UserRepository
import app.version.VersionComparator
import logging.Logger
import org.json.JSONArray
import org.json.JSONException
import java.lang.ref.WeakReference
import java.nio.ByteBuffer
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

/**
 * The listener is held weakly, and every report goes through listenerRef.get()?, so events are
 * silently dropped once the listener has been collected.
 */
class BleWifiProvisioner(private val listenerRef: WeakReference<DeviceListener>) {
    companion object {
        /**
         * All five characteristics live in this one service: WIFI_AUTH receives the credential
         * payload, NOTIFY carries the result byte, DEVICE_INFO, DEVICE_DATA and WIFI_LIST are read
         * in that order during setup, and CLIENT_CONFIG is the descriptor written to turn
         * notifications on.
         */
        private val SERVICE_UUID: UUID = UUID.fromString("00001848-0000-1000-8000-00805f9b34fb")
        private val WIFI_AUTH_UUID: UUID = UUID.fromString("00002aea-0000-1000-8000-00805f9b34fb")
        private val NOTIFY_UUID: UUID = UUID.fromString("00002aeb-0000-1000-8000-00805f9b34fb")
        private val DEVICE_INFO_UUID: UUID = UUID.fromString("00002aec-0000-1000-8000-00805f9b34fb")
        private val DEVICE_DATA_UUID: UUID = UUID.fromString("00002aed-0000-1000-8000-00805f9b34fb")
        private val WIFI_LIST_UUID: UUID = UUID.fromString("00002aee-0000-1000-8000-00805f9b34fb")
        private val CLIENT_CONFIG_UUID: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    }

    private var gatt: BluetoothGatt? = null
    /**
     * Created by connect(), filled in by the read chain, and nulled by disconnect(); the reconnect
     * path compares it by identity to tell whether a newer connect() replaced it.
     */
    var deviceInfo: PendingConfigDevice? = null
        private set
    /**
     * These flags are set in parseDeviceInfo from the firmware version and decide which optional
     * entries writeWifiAuthInfo adds. disconnect() does not clear them, and each is recomputed
     * only when its threshold in AppVersionConfig is non-null.
     */
    private var supportsWifiList: Boolean = false
    private var needsUtcTime: Boolean = false
    private var needsLocale: Boolean = false
    private var needsRegion: Boolean = false
    private var needsTimezone: Boolean = false
    private var wifiSsid: String? = null
    private var wifiPassword: String? = null
    /**
     * Moves NONE → FETCHING_BASIC_DATA → WAITING_SET_WIFI → WRITING_WIFI_AUTH_INFO →
     * WAITING_CONNECT_RESULT; the callbacks and the reconnect logic read it to decide whether to
     * act and where to resume.
     */
    private var state = WifiSetupStep.NONE
    private val mainHandler = Handler(BaseApplication.getInstance().mainLooper)

    /**
     * Needs the gatt that onConnectionStateChange stored on connect; with none, the device data is
     * reported lost and everything is reset.
     */
    fun provisionWifi(ssid: String, password: String?) {
        val gatt = gatt
        if (gatt == null) {
            listenerRef.get()?.onStateChanged(ProvisionErrorType.DEVICE_DATA_LOSS)
            disconnect()
            return
        }

        // The state is set before notifications are enabled, so a connection drop from here on
        // makes discovery resume at the notification and auth-write step instead of repeating the
        // reads.
        state = WifiSetupStep.WRITING_WIFI_AUTH_INFO
        wifiSsid = ssid
        wifiPassword = password

        enableNotifications(gatt)
    }

    fun connect(device: BluetoothDevice) {
        deviceInfo = PendingConfigDevice(device)
        state = WifiSetupStep.FETCHING_BASIC_DATA
        // autoConnect is false; gattCallback drives the rest of the flow.
        device.connectGatt(BaseApplication.getInstance(), false, gattCallback)
    }

    fun disconnect() {
        gatt?.disconnect()
        gatt?.close()

        // With the state at NONE, every gattCallback handler returns early, and the pending
        // reconnect check gives up.
        state = WifiSetupStep.NONE
        gatt = null
        wifiSsid = null
        wifiPassword = null
        deviceInfo = null
    }

    private fun enableNotifications(gatt: BluetoothGatt) {
        val characteristic = gatt.getService(SERVICE_UUID)?.getCharacteristic(NOTIFY_UUID)
        if (characteristic == null) {
            listenerRef.get()?.onStateChanged(ProvisionErrorType.INVALID_DEVICE)
            disconnect()
            return
        }

        // The order is: wait 300 ms, enable notifications and write the descriptor, wait another
        // 300 ms, then write the auth payload. The payload write therefore starts about 600 ms
        // after this call.
        mainHandler.postDelayed({
            gatt.setCharacteristicNotification(characteristic, true)
            // The robot only notifies once its client configuration descriptor is switched on.
            characteristic.getDescriptor(CLIENT_CONFIG_UUID)?.let { descriptor ->
                descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                gatt.writeDescriptor(descriptor)
            }
            mainHandler.postDelayed({ writeWifiAuthInfo(gatt) }, 300)
        }, 300)
    }

    private val gattCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int, newState: Int) {
            // Once disconnect() has run, connection events are ignored, and this also stops the
            // reconnect loop.
            if (gatt == null || state == WifiSetupStep.NONE) {
                return
            }

            refreshGatt(gatt)

            when (newState) {
                BluetoothProfile.STATE_CONNECTED -> {
                    this@BleWifiProvisioner.gatt = gatt
                    // After a reconnect, discovery runs again and the current state decides where
                    // to resume. Either the reads start over, or the notification and auth write
                    // are repeated.
                    mainHandler.postDelayed({
                        // In WAITING_SET_WIFI or WAITING_CONNECT_RESULT, a reconnect only stores
                        // the new gatt and starts no discovery.
                        if (state == WifiSetupStep.FETCHING_BASIC_DATA || state == WifiSetupStep.WRITING_WIFI_AUTH_INFO) {
                            gatt.discoverServices()
                        }
                    }, 300)
                }
                BluetoothProfile.STATE_DISCONNECTED -> {
                    // The old handle is closed at once. The device reference is captured now so
                    // the delayed block can tell whether the same session is still active.
                    gatt.close()
                    val droppedDevice = deviceInfo
                    mainHandler.postDelayed({
                        // The reconnect is skipped if disconnect() ran (state NONE) or if
                        // connect() was called for another device in the meantime. In that case
                        // deviceInfo holds a new PendingConfigDevice, and !== compares identity.
                        if (state == WifiSetupStep.NONE || deviceInfo !== droppedDevice) {
                            return@postDelayed
                        }
                        // this is the callback object itself, so the new connection feeds back
                        // into the same handlers and state.
                        deviceInfo?.bluetooth?.connectGatt(
                            BaseApplication.getInstance(),
                            false,
                            this
                        )
                    }, 300)
                }
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt?, status: Int) {
            if (state == WifiSetupStep.NONE || gatt == null) {
                return
            }

            // DEVICE_INFO is required even when resuming the auth write, so a device that lacks it
            // is rejected on every discovery.
            val characteristic =
                gatt.getService(SERVICE_UUID)?.getCharacteristic(DEVICE_INFO_UUID)
            if (characteristic == null || status != BluetoothGatt.GATT_SUCCESS) {
                listenerRef.get()?.onStateChanged(ProvisionErrorType.INVALID_DEVICE)
                disconnect()
                return
            }

            // This is the resume path after a drop during provisioning: notifications are enabled
            // again and the payload is rewritten instead of reading the metadata again.
            if (state == WifiSetupStep.WRITING_WIFI_AUTH_INFO) {
                enableNotifications(gatt)
                return
            }

            mainHandler.postDelayed({ gatt.readCharacteristic(characteristic) }, 300)
        }

        override fun onCharacteristicRead(
            gatt: BluetoothGatt?,
            characteristic: BluetoothGattCharacteristic?,
            status: Int
        ) {
            if (state == WifiSetupStep.NONE || characteristic == null || gatt == null) {
                return
            }

            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Each successful read starts the next one: DEVICE_INFO goes to
                // readDeviceMetadata, which reads DEVICE_DATA; that goes to parseDeviceInfo, which
                // may read WIFI_LIST.
                if (characteristic.uuid.compareTo(DEVICE_INFO_UUID) == 0) {
                    readDeviceMetadata(gatt, characteristic)
                    return
                }

                if (characteristic.uuid.compareTo(DEVICE_DATA_UUID) == 0) {
                    parseDeviceInfo(gatt, characteristic)
                    return
                }

                // A WIFI_LIST read is ignored unless the firmware version enabled
                // supportsWifiList.
                if (supportsWifiList && characteristic.uuid.compareTo(WIFI_LIST_UUID) == 0) {
                    parseWifiListJson(gatt, characteristic)
                }
            } else {
                // A failed read at any stage of the chain ends the session as an invalid device.
                listenerRef.get()?.onStateChanged(ProvisionErrorType.INVALID_DEVICE)
                disconnect()
            }
        }

        override fun onCharacteristicChanged(
            gatt: BluetoothGatt?,
            characteristic: BluetoothGattCharacteristic?
        ) {
            // Notifications that arrive before the auth write has succeeded are ignored.
            if (state != WifiSetupStep.WAITING_CONNECT_RESULT || gatt == null || characteristic == null) {
                return
            }

            handleResultNotification(gatt, characteristic)
        }

        override fun onCharacteristicWrite(
            gatt: BluetoothGatt?,
            characteristic: BluetoothGattCharacteristic?,
            status: Int
        ) {
            if (gatt == null || characteristic == null) {
                return
            }

            if (state == WifiSetupStep.WRITING_WIFI_AUTH_INFO && characteristic.uuid.compareTo(
                    WIFI_AUTH_UUID
                ) == 0
            ) {
                // A successful write only arms the wait for the result. A failed one rebuilds and
                // rewrites the payload after 300 ms, and each failure schedules another attempt.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    state = WifiSetupStep.WAITING_CONNECT_RESULT
                } else {
                    mainHandler.postDelayed({ writeWifiAuthInfo(gatt) }, 300)
                }
            }
        }
    }

    private fun handleResultNotification(
        gatt: BluetoothGatt,
        characteristic: BluetoothGattCharacteristic
    ) {
        if (characteristic.uuid.compareTo(NOTIFY_UUID) != 0) {
            return
        }

        val data = characteristic.value
        if (data.isNotEmpty()) {
            // The first byte is the result: 0 means success, 1 means the device could not join the
            // network, and 2 means the credentials were rejected. Any other value, or an empty
            // payload, gets no listener call but still ends the session below.
            when (data[0].toInt()) {
                0 -> listenerRef.get()?.onCompleted()
                1 -> listenerRef.get()?.onStateChanged(ProvisionErrorType.UNABLE_TO_CONNECT_WIFI)
                2 -> listenerRef.get()?.onStateChanged(ProvisionErrorType.INVALID_WIFI_AUTH_INFO)
            }
        }
        // The session always ends after the first result notification, whatever its value.
        disconnect()
    }

    private fun readDeviceMetadata(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
        if (deviceInfo == null) {
            listenerRef.get()?.onStateChanged(ProvisionErrorType.DEVICE_DATA_LOSS)
            disconnect()
            return
        }
        try {
            // The value is read as two big-endian longs (16 bytes) that form the UUID. A shorter
            // value throws BufferUnderflowException, which is reported as invalid metadata.
            val buffer = ByteBuffer.wrap(characteristic.value)
            val id = UUID(buffer.long, buffer.long)
            deviceInfo?.deviceId = id
            // The device's advertised name may be null.
            deviceInfo?.deviceName = gatt.device.name

            val nextCharacteristic =
                gatt.getService(SERVICE_UUID)?.getCharacteristic(DEVICE_DATA_UUID)
            if (nextCharacteristic == null) {
                listenerRef.get()?.onStateChanged(ProvisionErrorType.INVALID_DEVICE)
                disconnect()
                return
            }
            mainHandler.postDelayed({ gatt.readCharacteristic(nextCharacteristic) }, 300)
        } catch (ignore: Exception) {
            listenerRef.get()?.onStateChanged(ProvisionErrorType.INVALID_DEVICE_METADATA)
            disconnect()
        }
    }

    // Clears the cached GATT services through the hidden refresh() method.
    private fun refreshGatt(gatt: BluetoothGatt) {
        try {
            val localMethod = gatt.javaClass.getMethod("refresh")
            localMethod.isAccessible = true
            localMethod.invoke(gatt)
        } catch (e: Exception) {
            Logger.logException(e)
        }

    }

    private fun parseDeviceInfo(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
        if (deviceInfo == null) {
            listenerRef.get()?.onStateChanged(ProvisionErrorType.DEVICE_DATA_LOSS)
            disconnect()
            return
        }
        try {
            // The value is a comma-separated list, e.g. "3,Maker,12,ModelX,1.0,2.4.1" gives
            // manufacturer id 3, model id 12, hardware 1.0 and software 2.4.1. Fields beyond the
            // sixth are ignored, and a non-numeric id throws NumberFormatException, which is
            // reported as invalid metadata.
            val info = String(characteristic.value, charset("UTF-8")).split(",")
            if (info.size >= 6) {
                deviceInfo?.manufacturerId = info[0].toInt()
                deviceInfo?.manufacturerName = info[1]
                deviceInfo?.modelId = info[2].toInt()
                deviceInfo?.modelName = info[3]
                deviceInfo?.hardwareVersion = info[4]
                deviceInfo?.softwareVersion = info[5]

                val firmwareVersion = AppVersionConfig.instance.updateUrl
                if (firmwareVersion != null) {
                    // Each flag below is set the same way. The software version is compared with a
                    // threshold from AppVersionConfig, and the flag becomes true unless the
                    // comparison reports ASCENDING.
                    this.needsUtcTime = VersionComparator.compare(info[5], firmwareVersion) != ComparisonResult.ASCENDING
                }

                val wifiFirmwareVersion = AppVersionConfig.instance.minVersion
                if (wifiFirmwareVersion != null) {
                    this.supportsWifiList =
                        VersionComparator.compare(info[5], wifiFirmwareVersion) != ComparisonResult.ASCENDING
                }

                val localeFirmwareVersion = AppVersionConfig.instance.releaseNotes
                if (localeFirmwareVersion != null) {
                    this.needsLocale =
                        VersionComparator.compare(info[5], localeFirmwareVersion) != ComparisonResult.ASCENDING
                }

                val regionFirmwareVersion = AppVersionConfig.instance.privacyUrl
                if (regionFirmwareVersion != null) {
                    this.needsRegion =
                        VersionComparator.compare(info[5], regionFirmwareVersion) != ComparisonResult.ASCENDING
                }

                val timezoneFirmwareVersion = AppVersionConfig.instance.regionCode
                if (timezoneFirmwareVersion != null) {
                    this.needsTimezone =
                        VersionComparator.compare(info[5], timezoneFirmwareVersion) != ComparisonResult.ASCENDING
                }
                // Without list support, or without the WIFI_LIST characteristic, the listener gets
                // an empty list and the flow still moves on to waiting for credentials.
                if (supportsWifiList) {
                    val nextCharacteristic =
                        gatt.getService(SERVICE_UUID)?.getCharacteristic(WIFI_LIST_UUID)
                    if (nextCharacteristic == null) {
                        state = WifiSetupStep.WAITING_SET_WIFI
                        listenerRef.get()?.onNamesReceived(ArrayList())
                    } else {
                        mainHandler.postDelayed({ gatt.readCharacteristic(nextCharacteristic) }, 300)
                    }
                } else {
                    state = WifiSetupStep.WAITING_SET_WIFI
                    listenerRef.get()?.onNamesReceived(ArrayList())
                }
            } else {
                listenerRef.get()?.onStateChanged(ProvisionErrorType.INVALID_DEVICE_METADATA)
                disconnect()
            }
        } catch (ignore: Exception) {
            listenerRef.get()?.onStateChanged(ProvisionErrorType.INVALID_DEVICE_METADATA)
            disconnect()
        }
    }

    private fun parseWifiListJson(
        gatt: BluetoothGatt,
        characteristic: BluetoothGattCharacteristic
    ) {
        if (deviceInfo == null) {
            listenerRef.get()?.onStateChanged(ProvisionErrorType.DEVICE_DATA_LOSS)
            disconnect()
            return
        }
        try {
            // The payload is expected to be a JSON array. getString turns each element into a
            // string, e.g. ["Home","Office"] gives two names.
            val results = JSONArray(String(characteristic.value, charset("UTF-8")))
            val arrayList: ArrayList<String> = ArrayList()
            for (index in 0 until results.length()) {
                arrayList.add(results.getString(index))
            }
            listenerRef.get()?.onNamesReceived(arrayList)
            state = WifiSetupStep.WAITING_SET_WIFI
        } catch (e: JSONException) {
            Logger.logException(e)
            listenerRef.get()?.onNamesReceived(ArrayList())
            state = WifiSetupStep.WAITING_SET_WIFI
        }
    }

    // Payload: total length byte, then type/length/value entries.
    private fun writeWifiAuthInfo(gatt: BluetoothGatt) {
        val ssid = wifiSsid
        val password = wifiPassword
        // A null SSID means provisionWifi never stored one, or disconnect() cleared it before this
        // delayed call ran.
        if (ssid == null) {
            listenerRef.get()?.onStateChanged(ProvisionErrorType.INVALID_WIFI_AUTH_INFO)
            disconnect()
            return
        }

        val ssidData = ssid.toByteArray(Charsets.UTF_8)
        val characteristic = gatt.getService(SERVICE_UUID)?.getCharacteristic(WIFI_AUTH_UUID)
        if (characteristic == null) {
            listenerRef.get()?.onStateChanged(ProvisionErrorType.INVALID_DEVICE)
            disconnect()
            return
        }

        // Entry types are 0x01 SSID, 0x02 password, 0x04 UTC time, 0x05 country, 0x06 region and
        // 0x07 time zone. Each entry is a type byte, a length byte and the UTF-8 bytes.
        val bytes = arrayListOf<Byte>()
        bytes.add(0x01)
        // toByte keeps only the low 8 bits of the length, so a byte count above 255 does not fit
        // this one-byte field.
        bytes.add(ssidData.size.toByte())
        bytes.addAll(ssidData.asList())

        // A null or empty password adds no 0x02 entry at all.
        if (!password.isNullOrEmpty()) {
            val passwordData = password.toByteArray(Charsets.UTF_8)
            bytes.add(0x02)
            bytes.add(passwordData.size.toByte())
            bytes.addAll(passwordData.toList())
        }

        if (needsUtcTime) {
            val current = Calendar.getInstance().time
            // Locale.UK and the UTC zone give a fixed 19-byte form such as "2000-01-02T03:04:05",
            // whatever the phone's locale or zone.
            val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.UK).also {
                it.timeZone = TimeZone.getTimeZone("UTC")
            }
            val timestamp = formatter.format(current).toByteArray(Charsets.UTF_8)
            bytes.add(0x04)
            bytes.add(timestamp.size.toByte())
            bytes.addAll(timestamp.toList())
        }

        if (needsLocale) {
            var country: String? = null
            // From Android N on, the first entry of the system locale list is used. The older
            // single locale is used only below N or when the list is empty.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val locales = Resources.getSystem().configuration.locales
                if (!locales.isEmpty()) {
                    country = locales[0].country
                }
            }

            if (country == null) {
                country = Resources.getSystem().configuration.locale.country
            }

            // An empty country code leaves out the 0x05 entry.
            if (!country.isNullOrEmpty()) {
                val countryBytes = country.toByteArray(Charsets.UTF_8)
                bytes.add(0x05)
                bytes.add(countryBytes.size.toByte())
                bytes.addAll(countryBytes.toList())
            }
        }

        if (needsRegion) {
            // The value is "frankfurt" only when the primary repository has no valid access token
            // and is migrated; in every other case it is "legacy".
            val region = if (!UserRepository.getPrimaryRepository().hasValidAccessToken && UserRepository.getPrimaryRepository().isMigrated) {
                "frankfurt"
            } else {
                "legacy"
            }

            val regionBytes = region.toByteArray(Charsets.UTF_8)
            bytes.add(0x06)
            bytes.add(regionBytes.size.toByte())
            bytes.addAll(regionBytes.toList())
        }

        if (needsTimezone) {
            // The time zone is sent as its ID, e.g. "Europe/Paris" adds 0x07, 12, then those 12
            // bytes.
            val timezone = TimeZone.getDefault().id
            val timezoneBytes = timezone.toByteArray(Charsets.UTF_8)
            bytes.add(0x07)
            bytes.add(timezoneBytes.size.toByte())
            bytes.addAll(timezoneBytes.toList())
        }

        // The leading byte counts itself too. For SSID "Home" and password "pw1234" with no
        // extras, the entries take 2+4+2+6 = 14 bytes, the buffer is 15 bytes long and buffer[0]
        // is 15.
        val buffer = ByteArray(bytes.size + 1)
        buffer[0] = (bytes.size + 1).toByte()
        var index = 1

        for (byte in bytes) {
            buffer[index++] = byte
        }

        characteristic.value = buffer
        // The write's outcome comes back in onCharacteristicWrite, which either arms the result
        // wait or retries.
        mainHandler.postDelayed({ gatt.writeCharacteristic(characteristic) }, 300)
    }
}
