/*
 * Runs the Alexa discovery event flow: findRefreshToken pulls a stored token from a device's
 * properties, refreshAccessToken trades it at the OAuth token endpoint for an access_token kept in
 * refreshToken, and the two report senders post AddOrUpdateReport or DeleteReport events
 * authenticated with that kept value. refreshAccessToken must succeed before either sender is
 * called, since both require refreshToken to be non-null. Each call builds its own OkHttpClient
 * and runs execute() synchronously, so callers must be on a thread that may block on network I/O.
 */
package alexa

import app.device3.DeviceManager
import java.util.UUID
import org.json.JSONObject
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

object AlexaApi {
    /**
     * Despite its name, holds the access_token parsed from the last successful refresh; it stays
     * null until then, and a failed refresh keeps the previous value.
     */
    private var refreshToken: String? = null

    fun findRefreshToken(): String? {
        // Scans the devices in map iteration order and takes the first one whose properties hold
        // the key; the result is null when none does.
        val device = DeviceManager.getInstance().devices
                .values.find {
                    it.device?.properties?.containsKey("alexa_refreash_token") ?: false
                }?.device
        return device?.properties?.get("alexa_refreash_token")
    }

    /**
     * Posts a form-encoded refresh_token grant; on a 2xx status the body is read here to extract
     * access_token, so the Response handed back has already had its body consumed.
     */
    fun refreshAccessToken(token: String): Response {
        val client = OkHttpClient.Builder()
                .build()
        val request = Request.Builder()
                .url("https://api.amazon.com/auth/o2/token")
                .post(("grant_type=refresh_token&" +
                        "client_id=YOUR_CLIENT_ID&" +
                        "client_secret=YOUR_CLIENT_SECRET&" +
                        "refresh_token=${token}").toRequestBody("application/x-www-form-urlencoded; charset=utf-8".toMediaType()))
                .build()
        val response = client.newCall(request).execute()
        if (response.isSuccessful) {
            // requireNotNull throws IllegalArgumentException on a missing body, and JSONObject
            // throws if the body is not a JSON object.
            this.refreshToken = JSONObject(requireNotNull(response.body?.string())).optString("access_token");
        }
        return response
    }

    fun sendAddOrUpdateReport(deviceId: String, deviceName: String): Response {
        // Throws IllegalArgumentException until refreshAccessToken has succeeded at least once.
        val token = requireNotNull(refreshToken)
        val client = OkHttpClient.Builder()
                .build()
        // Escape the name so it cannot break out of the JSON string.
        val escapedName = JSONObject.quote(deviceName).removeSurrounding("\"")
        // Only the name is escaped; deviceId and token go in as they are, so they must already be
        // valid inside a JSON string. messageId is a fresh random UUID per call. The endpoint
        // advertises the base Alexa interface plus PowerController (powerState) and
        // PowerLevelController (powerLevel), both proactively reported and not retrievable.
        val requestBody =
            """
{
  "event": {
    "header": {
      "namespace": "Alexa.Discovery",
      "name": "AddOrUpdateReport",
      "payloadVersion": "3",
      "messageId": "${UUID.randomUUID()}"
    },
    "payload": {
      "endpoints": [
        {
          "endpointId": "$deviceId",
          "manufacturerName": "Example Manufacturer",
          "description": "Example Vacuum",
          "friendlyName": "$escapedName",
          "displayCategories": ["OTHER"],
          "cookie": {},
          "capabilities": [
            {
                "type": "AlexaInterface",
                "interface": "Alexa",
                "version": "3"
            },
            {
              "type": "AlexaInterface",
              "interface": "Alexa.PowerController",
              "version": "3",
              "properties": {
                "supported": [
                  {
                    "name": "powerState"
                  }
                ],
                "proactivelyReported": true,
                "retrievable": false
              }
            },
            {
              "type": "AlexaInterface",
              "interface": "Alexa.PowerLevelController",
              "version": "3",
              "properties": {
                "supported": [
                  {
                    "name": "powerLevel"
                  }
                ],
                "proactivelyReported": true,
                "retrievable": false
              }
            }
          ]
        }
      ],
      "scope": {
        "type": "BearerToken",
        "token": "$token"
      }
    }
  }
}
        """.trimIndent()
        // The same token is sent twice, in the Bearer header and in the payload scope.
        val request = Request.Builder()
                .url("https://api.amazonalexa.com/v3/events")
                .header("Authorization", "Bearer $token")
                .post(requestBody.toRequestBody("application/json; charset=utf-8".toMediaType()))
                .build()
        return client.newCall(request).execute()
    }

    /**
     * Same precondition as sendAddOrUpdateReport; the endpoint is identified only by its
     * endpointId.
     */
    fun sendDeleteReport(deviceId: String): Response {
        val token = requireNotNull(refreshToken)
        val client = OkHttpClient.Builder()
                .build()
        val requestBody =
            """
            {
                "event": {
                    "header": {
                        "namespace": "Alexa.Discovery",
                        "name": "DeleteReport",
                        "payloadVersion": "3",
                        "messageId": "${UUID.randomUUID()}"
                    },
                    "payload": {
                        "endpoints": [
                            {"endpointId": "$deviceId"}
                        ],
                        "scope": {
                            "type": "BearerToken",
                            "token": "$token"
                        }
                    }
                }
            }
        """.trimIndent()
        val request = Request.Builder()
                .url("https://api.amazonalexa.com/v3/events")
                .header("Authorization", "Bearer $token")
                .post(requestBody.toRequestBody("application/json; charset=utf-8".toMediaType()))
                .build()
        return client.newCall(request).execute()
    }
}
