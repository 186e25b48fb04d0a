/*
 * Three phases of an MQTT connection, kept from shrinking or renaming by @Keep.
 */
package com.dorrinia.android.mqttservice

import androidx.annotation.Keep

@Keep
enum class MqttConnectionState {
    DISCONNECTED, CONNECTING, CONNECTED
}
