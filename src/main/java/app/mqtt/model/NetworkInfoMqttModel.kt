/*
 * Network-info message tagged NETWORK_INFO that holds ssid, ip and mac, and is compared and hashed
 * on all three fields.
 */
package app.mqtt.model

import org.json.JSONObject

/**
 * All three fields are var and feed equals and hashCode, so changing one while the instance is a
 * hash key makes it unreachable.
 */
class NetworkInfoMqttModel(var ssid: String, var ip: String, var mac: String) : MqttModel(
    ModelType.NETWORK_INFO) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NetworkInfoMqttModel) return false

        if (ssid != other.ssid) return false
        if (ip != other.ip) return false
        if (mac != other.mac) return false

        return true
    }

    override fun hashCode(): Int {
        var result = ssid.hashCode()
        result = 31 * result + ip.hashCode()
        result = 31 * result + mac.hashCode()
        return result
    }

    override fun toString(): String {
        return "NetworkInfoMqttModel(ssid=$ssid, ip=$ip, mac=$mac)"
    }


    companion object{
        /**
         * org.json getString throws JSONException when a key is absent, so a payload lacking ssid,
         * ip or mac surfaces as an exception to the caller.
         */
        fun fromJson(json : JSONObject) : NetworkInfoMqttModel? {
            val ssid = json.getString("ssid") ?: return null
            val ip = json.getString("ip") ?: return null
            val mac = json.getString("mac") ?: return null

            return NetworkInfoMqttModel(ssid, ip, mac)
        }
    }
}
