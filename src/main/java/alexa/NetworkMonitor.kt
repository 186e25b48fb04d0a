package alexa

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import com.dorrinia.android.robohome.BaseApplication
import io.reactivex.subjects.BehaviorSubject

/**
 * Monitors device network connectivity and Wi-Fi state using [ConnectivityManager].
 *
 * Exposes two reactive subjects:
 * - [networkAvailableSubject] – emits `true` while at least one network is available, `false` otherwise
 * - [wifiConnectedSubject] – emits `true` when a Wi-Fi network becomes available and `false` when one is lost
 */
object NetworkMonitor : ConnectivityManager.NetworkCallback() {

    /** Emits network availability state changes. */
    val networkAvailableSubject: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)

    /** Emits Wi-Fi connection state changes. */
    val wifiConnectedSubject: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)

    /**
     * Clamped at zero so that surplus decrements never take it negative.
     */
    private var validatedNetworkCount: Int = 0
    /**
     * Set on each Wi-Fi change and true only when the change flipped the previous subject value.
     */
    private var wifiWasConnected: Boolean = false
    /**
     * Counts onAvailable calls minus onLost calls. Availability is published as count > 0, so zero
     * or below reads as offline.
     */
    private var networkCount: Int = 0

    /** Wi-Fi networks seen in onAvailable, so a later loss is known to be Wi-Fi. */
    private val wifiNetworks = mutableSetOf<Network>()

    /** Returns the current network availability state, or `false` if unknown. */
    val isNetworkAvailable: Boolean
        get() = networkAvailableSubject.value ?: false

    /**
     * Registers this callback to receive network change notifications.
     *
     * @param context Any context for accessing the [ConnectivityManager].
     */
    fun registerCallback(context: Context) {
        // A request with several transport types matches a network on any one of them. Each one
        // must also have internet capability.
        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .build()

        // If the service is missing, the cast gives null and registration is silently skipped.
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        networkAvailableSubject.onNext(cm?.activeNetworkInfo?.isConnected == true)
        cm?.registerNetworkCallback(request, this)
    }

    /**
     * Unregisters this network callback.
     *
     * @param context Any context for accessing the [ConnectivityManager].
     */
    fun unregisterCallback(context: Context) {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        cm?.unregisterNetworkCallback(this)
    }

    override fun onAvailable(network: Network) {
        super.onAvailable(network)
        timber.log.Timber.d("onAvailable")

        val cm = BaseApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE)
                as? ConnectivityManager
        // When capabilities are null, the Wi-Fi subject is left unchanged, but the network still
        // counts.
        val capabilities = cm?.getNetworkCapabilities(network)
        if (capabilities != null) {
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                wifiNetworks.add(network)
                // True only for a false-to-true change of the Wi-Fi state.
                wifiWasConnected = wifiConnectedSubject.value == false
                wifiConnectedSubject.onNext(true)
            }
        }

        networkCount++
        publishAvailability()
    }

    override fun onCapabilitiesChanged(
        network: Network,
        networkCapabilities: NetworkCapabilities,
    ) {
        super.onCapabilitiesChanged(network, networkCapabilities)

        if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
            validatedNetworkCount++
        } else {
            validatedNetworkCount--
            if (validatedNetworkCount < 0) {
                validatedNetworkCount = 0
            }
        }
    }

    override fun onLost(network: Network) {
        super.onLost(network)
        timber.log.Timber.d("onLost")

        val cm = BaseApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE)
                as? ConnectivityManager
        // A lost network is Wi-Fi if it was recorded as Wi-Fi in onAvailable or its capabilities
        // say so. The network count is still decremented.
        val capabilities = cm?.getNetworkCapabilities(network)
        val wasWifi = wifiNetworks.remove(network)
        if (wasWifi || capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true) {
            // True only when Wi-Fi was reported connected before this loss.
            wifiWasConnected = wifiConnectedSubject.value == true
            wifiConnectedSubject.onNext(false)
        }

        networkCount--
        publishAvailability()
    }

    private fun publishAvailability() {
        networkAvailableSubject.onNext(networkCount > 0)
    }
}
