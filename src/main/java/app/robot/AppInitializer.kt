package app.robot

import android.content.Context
import app.context.ApplicationHolder
import app.cloud.CloudClient
import app.devices.DeviceRepository
import appcontext.AppContextHolder
import alexa.ApiKeyProvider
import com.dorrinia.android.robohome.BaseApplication
import io.sentry.SentryOptions
import io.sentry.android.core.SentryAndroid
import io.sentry.android.core.SentryAndroidOptions
import io.sentry.Sentry
import io.sentry.SentryLevel
import logging.Logger
import push.registration.MultiVendorPushRegistrar
import java.lang.ref.WeakReference

interface AppInitializer {

    /**
     * The application's set-up, run once from BaseApplication.onCreate after globalContext is set.
     * Push and WeChat wait for init()/registerWeChat(), which run once the terms are accepted.
     */
    fun start() {
        initialize()
        initSentry(BaseApplication.globalContext)
    }

    /**
     * Set-up that waits for the user's consent to the terms and privacy policy: the push modules.
     */
    fun init(application: BaseApplication) {
        initAppModules(application)
    }

    /**
     * Registers the app with the WeChat SDK; the implementation holds the app id.
     */
    fun registerWeChat(context: Context) {
        Logger.info("register WeChat")
    }

    /**
     * Context holders read BaseApplication.globalContext, so it must be set before this runs.
     */
    fun initialize() {
        // init RxJava error handler
        io.reactivex.plugins.RxJavaPlugins.setErrorHandler { t ->
            Logger.e(t, "RxJavaPlugins Error Handler")
        }

        // init contexts
        AppContextHolder.init(BaseApplication.globalContext)
        ApplicationHolder.application = BaseApplication.globalContext
        ApplicationHolder.activityRef = WeakReference(DeviceRepository.getInstance())

        // init cloud client
        val keyProvider = ApiKeyProvider()
        // A key that fails to decode is logged and the start goes on with empty credentials.
        val (appKey, appSecret) = try {
            keyProvider.appKey to keyProvider.appSecret
        } catch (e: IllegalArgumentException) {
            Logger.e(e, "app key decode failed")
            "" to ""
        }
        // The client identifies as the flavor name and version "2.1.0", matching the Sentry
        // release below.
        CloudClient.setup(BuildFlavor.instance.flavorName, "2.1.0", appKey, appSecret)
    }

    fun initAppModules(application: BaseApplication) {
        val mm = MultiVendorPushRegistrar

        mm.initialize(application)
        mm.createNotificationChannel(application)

        mm.register(application)
    }

    fun initSentry(context: Context) {
        if (!BuildFlavor.instance.isReady) return

        Sentry.setLevel(SentryLevel.ERROR)
        SentryAndroid.init(context) { options: SentryAndroidOptions ->
            // A system property may override the DSN (an empty one turns Sentry off), e.g. for local runs.
            options.dsn = System.getProperty("taldabex.sentry.dsn", "https://YOUR_SENTRY_KEY@o0.ingest.sentry.io/0")
            options.isEnableAutoSessionTracking = true
            options.isDebug = false
            // Returning null discards the event, so nothing is sent while debug is enabled.
            options.beforeSend = SentryOptions.BeforeSendCallback { event, _ ->
                if (BuildFlavor.instance.isDebugEnabled) {
                    return@BeforeSendCallback null
                }

                event
            }
            options.environment = if (BuildFlavor.instance.isReady) "production" else "staging"
            // For TALDABEX this gives "Taldabex-2.1.0(10130)".
            options.release = "${BuildFlavor.instance.flavorName}-2.1.0(10130)"
        }
    }
}
