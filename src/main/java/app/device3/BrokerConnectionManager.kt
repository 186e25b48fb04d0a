package app.device3

import alexa.NetworkMonitor
import app.cloud.CloudClient
import app.command.ConnectionListener
import app.command.MqttClient
import app.command.MqttClient2
import app.context.UserRepository
import app.error.ApiException
import app.error.ErrorCode
import com.dorrinia.android.robohome.BaseApplication
import java.util.concurrent.TimeUnit

/**
 * Keeps one subject per broker so every caller waiting on the same connection gets the same
 * result. Retries run on a 2 second delay.
 */
class BrokerConnectionManager : ConnectionListener {
    //subjects each connecting to a different session
    val legacySubject: i6.b_2<DeviceGeneration> = i6.b_2.U()
    val frankfurtSubject: i6.b_2<DeviceGeneration> = i6.b_2.U()
    /**
     * Holds the pending retry timers so disconnectAll can cancel them.
     */
    private val disposables = m5.a_2()
    private val sessions = mapOf(
        DeviceGeneration.LEGACY to MqttClient2.legacy(),
        DeviceGeneration.FRANKFURT to MqttClient2.frankfurt()
    )


    companion object {
        private var initialized = false

        // Synchronized so two callers can't both see an idle session and start two connects.
        @Synchronized
        fun getBrokerConnection(broker: DeviceGeneration): j5.j_2<DeviceGeneration> {
            //check if connected already
            if (broker == DeviceGeneration.LEGACY && MqttClient2.legacy().isConnected()) {
                return j5.j_2.x(DeviceGeneration.LEGACY)
            }
            if (broker == DeviceGeneration.FRANKFURT && MqttClient2.frankfurt().isConnected()) {
                return j5.j_2.x(DeviceGeneration.FRANKFURT)
            }

            // Created on first use and kept until disconnectAll clears it.
            val connectionManager = InstanceHolder.instance ?: BrokerConnectionManager()
            InstanceHolder.instance = connectionManager


            //check if currently connecting
            if (broker == DeviceGeneration.LEGACY && MqttClient2.legacy().isConnecting()) {
                return connectionManager.legacySubject
            }
            if (broker == DeviceGeneration.FRANKFURT && MqttClient2.frankfurt().isConnecting()) {
                return connectionManager.frankfurtSubject
            }

            //start connecting
            connectionManager.connectToBroker(broker)

            //return corresponding subject
            if (broker == DeviceGeneration.FRANKFURT) {
                return connectionManager.frankfurtSubject
            }
            return connectionManager.legacySubject
        }

        fun disconnectAll() {

            // Cancel pending retries before dropping the instance, or a timer could reconnect
            // after the disconnect.
            InstanceHolder.instance?.disposables?.g()
            // The next getBrokerConnection builds a new manager with fresh subjects.
            InstanceHolder.instance = null

            MqttClient2.legacy().disconnect()

            MqttClient2.frankfurt().disconnect()


        }

        fun isInitialized(): Boolean {
            return initialized
        }

        fun setInitializedFlag(value: Boolean){
            initialized = value
        }
    }

    /**
     * Refreshes the login with the saved refresh token. With no saved token it fails with
     * IllegalArgumentException, which onDisconnected treats as an invalid refresh token.
     */
    private fun checkNetwork(): j5.b_2 {
        val saved = UserRepository.getInstance().refreshToken
        return if (saved != null) {
            CloudClient.getInstance().loginWithToken(saved)
                .j {
                    j5.b_2.d()
                }
        } else {
            j5.b_2.g(IllegalArgumentException())
        }
    }

    private fun connectToSession(p: MqttClient2) {
        // Legacy signs in as the user with the main access token. Frankfurt uses the fixed
        // "mobile_app" id and the EU instance's token.
        val userId = if (p === MqttClient2.legacy()) UserRepository.getInstance().userId else "mobile_app"
        val password = if (p == MqttClient2.legacy()) CloudClient.getInstance().store?.getOAuth()?.accessToken else "MQTT_PASSWORD_PLACEHOLDER"
        val token = if (p == MqttClient2.legacy()) CloudClient.getInstance().store?.getOAuth()?.accessToken else CloudClient.getEuInstance().store?.getOAuth()?.accessToken

        // Missing credentials or no network count as a failed attempt, so the retry path runs
        // again after 2 seconds.
        if(token != null && userId != null && password != null && NetworkMonitor.getInstance().isNetworkAvailable){
            p.connect(BaseApplication.getInstance(), token, userId, password, this)
        } else {
            onDisconnected(true, p)
        }
    }


    /**
     * A broker with no session fails its subject instead of leaving callers waiting.
     */
    private fun connectToBroker(broker: DeviceGeneration) {
        sessions[broker]?.let { session ->
            connectToSession(session)
        } ?: run {
            if (broker == DeviceGeneration.FRANKFURT) {
                frankfurtSubject.onError(NullPointerException())
            } else {
                legacySubject.onError(NullPointerException())
            }
        }
    }

    override fun onConnected(session: MqttClient) {
        // Any session other than Frankfurt reports on the legacy subject.
        if (session == MqttClient2.frankfurt()) {
            frankfurtSubject.e(DeviceGeneration.FRANKFURT)
        } else {
            legacySubject.e(DeviceGeneration.LEGACY)
        }

    }

    /**
     * With noRetry true, this waits 2 seconds, refreshes the login (legacy only), then reconnects.
     * Otherwise it reconnects after 2 seconds. Retries repeat until disconnectAll or an invalid
     * refresh token ends them.
     */
    override fun onDisconnected(noRetry: Boolean, session: MqttClient) {
        //try to reconnect
        if (noRetry) {
            val disposable =
                g6.a_2.g(
                    j5.j_2.x(1).h(
                        2, TimeUnit.SECONDS
                    ).m {
                        // Frankfurt skips the refresh step and goes straight to reconnect.
                        if(session  === sessions[DeviceGeneration.FRANKFURT]){
                            j5.j_2.x(1)
                        } else {
                            checkNetwork().r()
                        }
                    },
                    {
                        when (it) {
                            is d9.j_2 -> {
                                // Only a rejected refresh token is final. Other API errors run the
                                // refresh again.
                                if (ApiException(it).error == ErrorCode.INVALID_REFRESH_TOKEN) {
                                    val s = if (session == MqttClient2.frankfurt()) {
                                        frankfurtSubject
                                    } else {
                                        legacySubject
                                    }
                                    if (s.W()) {
                                        s.onError(
                                            MqttConnectException(
                                                MqttFailureReason.INVALID_REFRESH_TOKEN
                                            )
                                        )
                                    }
                                } else {
                                    onDisconnected(true, session)
                                }
                            }
                            is IllegalArgumentException -> {
                                // With no saved refresh token, fail the waiting callers the same
                                // way as for a rejected one.
                                val s = if (session == MqttClient2.frankfurt()) {
                                    frankfurtSubject
                                } else {
                                    legacySubject
                                }
                                if (s.W()) {
                                    s.onError(
                                        MqttConnectException(
                                            MqttFailureReason.INVALID_REFRESH_TOKEN
                                        )
                                    )
                                }
                            }
                            else -> {
                                // Errors outside the API take the plain reconnect path and skip
                                // the refresh.
                                onDisconnected(false, session)
                            }
                        }
                    },
                    {
                        val p = if (session == MqttClient2.frankfurt()) {
                            MqttClient2.frankfurt()
                        } else if (session == MqttClient2.legacy()) {
                            MqttClient2.legacy()
                        } else null

                        p?.let {
                            connectToSession(it)
                        }
                    }, null, 4, null)
            // Tracked so disconnectAll can cancel it.
            disposables.c(disposable)
        } else {
            h9.a_2.a("on connection failure: else")
            val disposable =
                g6.a_2.f(
                    j5.n_2.l(1).e(
                        2, TimeUnit.SECONDS
                    ),
                    {
                        val p = if (session == MqttClient2.frankfurt()) {
                            MqttClient2.frankfurt()
                        } else if (session == MqttClient2.legacy()) {
                            MqttClient2.legacy()
                        } else null
                        p?.let {
                            connectToSession(it)
                        }
                    },
                    {
                        // The error callback also reconnects, so a timer error never stops the
                        // retries.
                        val p = if (session == MqttClient2.frankfurt()) {
                            MqttClient2.frankfurt()
                        } else if (session == MqttClient2.legacy()) {
                            MqttClient2.legacy()
                        } else null
                        p?.let {
                            connectToSession(it)
                        }
                    })
            disposables.c(disposable)
        }
    }


    private object InstanceHolder {
        var instance: BrokerConnectionManager? = null
    }
}
