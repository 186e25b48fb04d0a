/*
 * Keeps one shared manager that connects two MQTT clients, one per device generation, and reports
 * each connection on a PublishSubject for that generation. getBrokerConnection answers at once if
 * the client is already connected. If the client is connecting or waiting to retry, it returns the
 * existing subject. Otherwise it starts a connection first. Client callbacks feed onConnected,
 * which emits on the subject, and onDisconnected, which retries after two seconds. For the legacy
 * client a retry can first log in again with the saved refresh token, and a rejected token ends
 * the subject with an error. The retrying set and the disposables tie these retry timers to
 * getBrokerConnection and disconnectAll.
 */
package app.device3

import alexa.NetworkMonitor
import app.cloud.CloudClient
import app.command.ConnectionListener
import app.command.MqttClient
import app.command.CloudMqttClient
import app.context.UserRepository
import app.error.ApiException
import app.error.ErrorCode
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.subjects.PublishSubject
import retrofit2.HttpException
import timber.log.Timber
import com.dorrinia.android.robohome.BaseApplication
import java.util.Collections
import java.util.concurrent.TimeUnit

/**
 * Listener for both clients; one instance lives in InstanceHolder and is reused until
 * disconnectAll drops it.
 */
class BrokerConnectionManager : ConnectionListener {
    //subjects each connecting to a different session
    var legacySubject: PublishSubject<DeviceGeneration> = PublishSubject.create()
    /**
     * Same as legacySubject, for the secondary client and FRANKFURT.
     */
    var frankfurtSubject: PublishSubject<DeviceGeneration> = PublishSubject.create()
    /**
     * Holds the pending two-second retry timers so disconnectAll can cancel them.
     */
    private val disposables = CompositeDisposable()
    /**
     * Sessions waiting out a retry delay. getBrokerConnection counts them as connecting.
     */
    private val retrying: MutableSet<MqttClient> = Collections.synchronizedSet(HashSet())
    /**
     * connectToBroker looks clients up here; a generation missing from this map makes its subject
     * fail with NullPointerException.
     */
    private val sessions = mapOf(
        DeviceGeneration.LEGACY to CloudMqttClient.primaryClient(),
        DeviceGeneration.FRANKFURT to CloudMqttClient.secondaryClient()
    )


    companion object {
        // Only read and written through isInitialized and setInitializedFlag; no connection logic
        // here consults it.
        private var initialized = false

        // Locked on the companion so two concurrent callers cannot both create a manager or start
        // the same connection twice.
        @Synchronized
        fun getBrokerConnection(broker: DeviceGeneration): Observable<DeviceGeneration> {
            //check if connected already
            if (broker == DeviceGeneration.LEGACY && CloudMqttClient.primaryClient().isConnected()) {
                return Observable.just(DeviceGeneration.LEGACY)
            }
            if (broker == DeviceGeneration.FRANKFURT && CloudMqttClient.secondaryClient().isConnected()) {
                return Observable.just(DeviceGeneration.FRANKFURT)
            }

            val connectionManager = InstanceHolder.instance ?: BrokerConnectionManager()
            InstanceHolder.instance = connectionManager

            // A subject ended by a rejected refresh token is replaced, so a new attempt reports
            // its own result.
            if (connectionManager.legacySubject.hasThrowable()) connectionManager.legacySubject = PublishSubject.create()
            if (connectionManager.frankfurtSubject.hasThrowable()) connectionManager.frankfurtSubject = PublishSubject.create()

            //check if currently connecting
            if (broker == DeviceGeneration.LEGACY && (CloudMqttClient.primaryClient().isConnecting() || CloudMqttClient.primaryClient() in connectionManager.retrying)) {
                return connectionManager.legacySubject
            }
            if (broker == DeviceGeneration.FRANKFURT && (CloudMqttClient.secondaryClient().isConnecting() || CloudMqttClient.secondaryClient() in connectionManager.retrying)) {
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

        // Cancels pending retries and drops the manager, so the next getBrokerConnection builds
        // fresh subjects, then disconnects both clients.
        fun disconnectAll() {

            InstanceHolder.instance?.disposables?.clear()
            InstanceHolder.instance = null

            CloudMqttClient.primaryClient().disconnect()

            CloudMqttClient.secondaryClient().disconnect()


        }

        fun isConnected(): Boolean {
            return CloudMqttClient.primaryClient().isConnected() || CloudMqttClient.secondaryClient().isConnected()
        }

        fun isInitialized(): Boolean {
            return initialized
        }

        fun setInitializedFlag(value: Boolean){
            initialized = value
        }
    }

    /**
     * Logs in again with the saved refresh token and discards the login result. Without a saved
     * token it fails with IllegalArgumentException, which onDisconnected reports as
     * INVALID_REFRESH_TOKEN.
     */
    private fun checkNetwork(): Completable {
        val saved = UserRepository.primaryRepository.refreshToken
        return if (saved != null) {
            CloudClient.instance.loginWithToken(saved)
                .flatMapCompletable {
                    Completable.complete()
                }
        } else {
            Completable.error(IllegalArgumentException())
        }
    }

    /**
     * Removing the session from retrying first means it is no longer counted as waiting, because a
     * real attempt starts now.
     */
    private fun connectToSession(p: CloudMqttClient) {
        retrying.remove(p)
        // The primary client uses the repository's user id and the default cloud client's access
        // token as both password and token. The secondary client uses a fixed id and password with
        // the EU client's token.
        val userId = if (p === CloudMqttClient.primaryClient()) UserRepository.primaryRepository.userId else "mobile_app"
        val password = if (p == CloudMqttClient.primaryClient()) CloudClient.instance.getStore().fallbackToken?.accessToken else "MQTT_PASSWORD_PLACEHOLDER"
        val token = if (p == CloudMqttClient.primaryClient()) CloudClient.instance.getStore().fallbackToken?.accessToken else CloudClient.euInstance.getStore().fallbackToken?.accessToken

        // Any missing credential or an unavailable network is routed to onDisconnected(true), so
        // the attempt is retried after the delay rather than dropped.
        if(token != null && userId != null && password != null && NetworkMonitor.isNetworkAvailable){
            p.connect(BaseApplication.globalContext, token, userId, password, this)
        } else {
            onDisconnected(true, p)
        }
    }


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

    /**
     * Any session other than the secondary client is reported as LEGACY.
     */
    override fun onConnected(session: MqttClient) {
        if (session == CloudMqttClient.secondaryClient()) {
            frankfurtSubject.onNext(DeviceGeneration.FRANKFURT)
        } else {
            legacySubject.onNext(DeviceGeneration.LEGACY)
        }

    }

    /**
     * Marks the session as retrying, then schedules a reconnect two seconds later. With noRetry
     * true, a legacy session logs in again before reconnecting. Example: a primary client with no
     * token goes through onDisconnected(true), waits 2 s, calls checkNetwork, then
     * connectToSession, and repeats until the connect succeeds or login fails.
     */
    override fun onDisconnected(noRetry: Boolean, session: MqttClient) {
        retrying.add(session)
        //try to reconnect
        if (noRetry) {
            val disposable =
                Observable.just(1).delay(
                        2, TimeUnit.SECONDS
                    ).flatMap {
                        if(session  === sessions[DeviceGeneration.FRANKFURT]){
                            Observable.just(1)
                        } else {
                            checkNetwork().toObservable<Int>()
                        }
                    }.subscribeBy(onError =
                    {
                        // The branches that retry add the session again.
                        retrying.remove(session)
                        when (it) {
                            is HttpException -> {
                                // A rejected refresh token ends retrying. The error reaches only
                                // current subscribers; the next getBrokerConnection replaces the
                                // errored subject and starts again.
                                if (ApiException(it).error == ErrorCode.INVALID_REFRESH_TOKEN) {
                                    val s = if (session == CloudMqttClient.secondaryClient()) {
                                        frankfurtSubject
                                    } else {
                                        legacySubject
                                    }
                                    // With no observers the subject stays open and no retry is
                                    // scheduled, so the session waits for a new
                                    // getBrokerConnection.
                                    if (s.hasObservers()) {
                                        s.onError(
                                            MqttConnectException(
                                                MqttFailureReason.INVALID_REFRESH_TOKEN
                                            )
                                        )
                                    }
                                } else {
                                    // Other HTTP failures retry the full path, including the
                                    // login.
                                    onDisconnected(true, session)
                                }
                            }
                            is IllegalArgumentException -> {
                                val s = if (session == CloudMqttClient.secondaryClient()) {
                                    frankfurtSubject
                                } else {
                                    legacySubject
                                }
                                if (s.hasObservers()) {
                                    s.onError(
                                        MqttConnectException(
                                            MqttFailureReason.INVALID_REFRESH_TOKEN
                                        )
                                    )
                                }
                            }
                            else -> {
                                // Other failures retry with noRetry false, so the next attempt
                                // skips the login and only reconnects.
                                onDisconnected(false, session)
                            }
                        }
                    }, onComplete =
                    {
                        val p = if (session == CloudMqttClient.secondaryClient()) {
                            CloudMqttClient.secondaryClient()
                        } else if (session == CloudMqttClient.primaryClient()) {
                            CloudMqttClient.primaryClient()
                        } else null

                        p?.let {
                            connectToSession(it)
                        }
                    })
            // Registered so disconnectAll can cancel this timer before it fires.
            disposables.add(disposable)
        } else {
            // Plain delayed reconnect; the success and error handlers below both reconnect.
            Timber.d("on connection failure: else")
            val disposable =
                Single.just(1).delay(
                        2, TimeUnit.SECONDS
                    ).subscribeBy(
                    {
                        val p = if (session == CloudMqttClient.secondaryClient()) {
                            CloudMqttClient.secondaryClient()
                        } else if (session == CloudMqttClient.primaryClient()) {
                            CloudMqttClient.primaryClient()
                        } else null
                        p?.let {
                            connectToSession(it)
                        }
                    },
                    {
                        val p = if (session == CloudMqttClient.secondaryClient()) {
                            CloudMqttClient.secondaryClient()
                        } else if (session == CloudMqttClient.primaryClient()) {
                            CloudMqttClient.primaryClient()
                        } else null
                        p?.let {
                            connectToSession(it)
                        }
                    })
            disposables.add(disposable)
        }
    }


    /**
     * Holds the shared manager: null before the first getBrokerConnection and again after
     * disconnectAll.
     */
    private object InstanceHolder {
        var instance: BrokerConnectionManager? = null
    }
}
