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
import io.sentry.m2_2
import io.sentry.p3_2
import logging.Logger
import push.registration.MultiVendorPushRegistrar
import java.lang.ref.WeakReference

interface AppInitializer {

    /**
     * Context holders read BaseApplication.globalContext, so it must be set before this runs.
     */
    fun initialize() {
        // init RxJava error handler
        e6.a_2.y { t ->
            Logger.e(t, "RxJavaPlugins Error Handler")
        }

        // init contexts
        AppContextHolder.init(BaseApplication.globalContext)
        ApplicationHolder.setApplication(BaseApplication.globalContext)
        ApplicationHolder.setActivityRef(WeakReference(DeviceRepository.getInstance()))

        // init cloud client
        val keyProvider = ApiKeyProvider()
        // The client identifies as the flavor name and version "2.1.0", matching the Sentry
        // release below.
        CloudClient.setup(BuildFlavor.instance.flavorName, "2.1.0", keyProvider.appKey, keyProvider.appSecret)
    }

    fun initAppModules(application: BaseApplication) {
        val mm = MultiVendorPushRegistrar

        mm.initialize(application)
        mm.createNotificationChannel(application)

        mm.register(application)
    }

    fun initSentry(context: Context) {
        if (!BuildFlavor.instance.isReady) return

        m2_2.p(p3_2.ERROR)
        SentryAndroid.init(context) { options: SentryAndroidOptions ->
            options.dsn = "https://YOUR_SENTRY_KEY@o0.ingest.sentry.io/0"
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
