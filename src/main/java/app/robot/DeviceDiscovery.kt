/*
 * Finds robots on the local network through DNS-SD service type "_taldabex._tcp" and hands each
 * one on as a BonjourDevice. startDiscovery starts discovery on the main thread and starts a
 * 60-second timer that calls stopDiscovery. onServiceFound queues every found service, and
 * resolveNextService works through that queue one resolve at a time. A resolved service reaches
 * the weakly held listener only when its name has five "_"-separated parts and the fifth parses as
 * a UUID. The discovering flag makes repeated start and stop calls do nothing, and the framework
 * callbacks also set it.
 */
package app.robot

import io.reactivex.disposables.CompositeDisposable
import app.rx.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import android.content.Context
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import com.dorrinia.android.robohome.BaseApplication
import logging.Logger
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import app.ui.AppHelper
import io.reactivex.Single

/**
 * The single instance is itself the DiscoveryListener handed to discoverServices, so
 * stopServiceDiscovery must be given this same object.
 */
class DeviceDiscovery private constructor()
    : NsdManager.DiscoveryListener {

    interface DeviceFoundListener {
        fun onDeviceResolved(device: BonjourDevice)
    }

    private val nsdManager =
        BaseApplication.globalContext.getSystemService(Context.NSD_SERVICE) as NsdManager

    companion object {

        private val instance = DeviceDiscovery()

        fun getInstance() = instance
    }

    private var discovering = false

    private var resolving = false

    /**
     * Held weakly, so the finder does not keep the listener alive; if it has been collected,
     * resolved devices are dropped but the queue still drains.
     */
    var listener: WeakReference<DeviceFoundListener>? = null

    /**
     * FIFO queue of found services waiting to be resolved; nothing filters duplicates, so a
     * service reported twice is resolved twice.
     */
    private val pendingServices = mutableListOf<NsdServiceInfo>()

    private val disposables = CompositeDisposable()

    /**
     * The resolving flag allows only one resolve at a time; every exit of the resolve listener
     * below clears it and calls back here, so the queue keeps draining until it is empty.
     */
    private fun resolveNextService() {
        if (resolving || pendingServices.isEmpty()) {
            return
        }

        resolving = true

        val service = pendingServices.removeFirst()
        nsdManager.resolveService(service, object : NsdManager.ResolveListener {

            override fun onServiceResolved(serviceInfo: NsdServiceInfo?) {
                serviceInfo ?: run {
                    resolving = false
                    resolveNextService()
                    return
                }
                Logger.d("vacuum resolved: ${serviceInfo.serviceName}, ip: ${serviceInfo.host}, port: ${serviceInfo.port}")

                // the service name carries the device id as its fifth "_"-separated part
                val info = serviceInfo.serviceName.split("_")
                // A name like "a_b_c_d_<uuid>" gives five parts and passes; a name with one more
                // underscore gives six and is skipped.
                if (info.size != 5) {
                    Logger.d("device name not correct")
                    resolving = false
                    resolveNextService()
                    return
                }

                val deviceId = AppHelper.parseUuid(info[4])
                if (deviceId == null) {
                    Logger.d("device uuid is malformed")
                    resolving = false
                    resolveNextService()
                    return
                }

                listener?.get()?.onDeviceResolved(
                    BonjourDevice(deviceId, serviceInfo.host.toString(), serviceInfo.port)
                )

                resolving = false

                resolveNextService()
            }

            override fun onResolveFailed(serviceInfo: NsdServiceInfo?, errorCode: Int) {
                Logger.d("resolve failed: $errorCode")
                resolving = false
                resolveNextService()
            }
        })
    }

    fun startDiscovery() {
        if (discovering) {
            return
        }

        discovering = true

        // Disposing the old subscriptions keeps a 60-second timer from an earlier run from
        // stopping this new one.
        disposables.clear()

        Logger.d("discover")

        // The discoverServices call runs on the main thread; if this Single fails, discovery is
        // stopped instead.
        val start = Single.just(0)
            .observeOn(AndroidSchedulers.mainThread())
        disposables.add(
            start.subscribeBy(
                { stopDiscovery() },
                {
                    nsdManager.discoverServices(
                        "_taldabex._tcp",
                        NsdManager.PROTOCOL_DNS_SD,
                        this@DeviceDiscovery
                    )
                }
            )
        )

        // stop discovering after 60 seconds
        val timeout = Single.timer(60L, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
        // The timer stops discovery both when it fires and when it errors.
        disposables.add(
            timeout.subscribeBy(
                { stopDiscovery() },
                { stopDiscovery() }
            )
        )
    }

    fun stopDiscovery() {
        if (!discovering) {
            return
        }

        // stopServiceDiscovery throws IllegalArgumentException for a listener that is not
        // registered; finally clears the flag in every case, so a later start can run again.
        try {
            nsdManager.stopServiceDiscovery(this)
            Logger.d("stop")
        } catch (e: IllegalArgumentException) {
            // do nothing
        } finally {
            discovering = false
        }
    }

    override fun onDiscoveryStarted(serviceType: String) {
        Logger.d("discovery started")
        discovering = true
    }

    override fun onDiscoveryStopped(serviceType: String) {
        Logger.d("discovery stopped")
        discovering = false
    }

    override fun onServiceFound(serviceInfo: NsdServiceInfo?) {
        serviceInfo ?: return

        Logger.d("vacuum found: ${serviceInfo.serviceName}, ip: ${serviceInfo.host}, port: ${serviceInfo.port}")

        pendingServices.add(serviceInfo)

        resolveNextService()
    }

    override fun onServiceLost(serviceInfo: NsdServiceInfo?) {

    }

    /**
     * Clearing the flag lets the next startDiscovery try again.
     */
    override fun onStartDiscoveryFailed(serviceType: String, errorCode: Int) {
        discovering = false
        Logger.d("start failed: $serviceType, $errorCode")
        try {
            nsdManager.stopServiceDiscovery(this)
        } catch (e: IllegalArgumentException) {
            // do nothing
        }
    }

    override fun onStopDiscoveryFailed(serviceType: String, errorCode: Int) {
        Logger.d("stop failed: $serviceType, $errorCode")
        try {
            nsdManager.stopServiceDiscovery(this)
        } catch (e: IllegalArgumentException) {
            // do nothing
        }
    }
}
