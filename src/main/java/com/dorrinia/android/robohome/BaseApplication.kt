/*
 * Application entry point that sets up the app once per launch, but only in the default process,
 * or in any process below Android P, where Application.getProcessName is not available. There it
 * plants a Timber tree, publishes itself as globalContext and starts the registrar.
 */
package com.dorrinia.android.robohome

import android.app.Application
import android.os.Build
import timber.log.Timber
import app.robot.WeChatRegistrar
import alexa.SilentLogTree

class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // 只允许在默认进程启动这个application
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || Application.getProcessName() == "ai.taldabex.android.vacuum") {
            Timber.plant(SilentLogTree())
            globalContext = this

            WeChatRegistrar.start()
        }
    }

    /**
     * Every accessor here throws if read before onCreate has assigned the lateinit globalContext,
     * and in any other process it is never assigned.
     */
    companion object {
        @JvmStatic
        lateinit var globalContext: BaseApplication
            private set

        /** The same application as [globalContext], for the callers that read it under this name. */
        @get:JvmName("instanceProperty")
        val instance: BaseApplication
            get() = globalContext

        @JvmStatic
        fun getInstance(): BaseApplication = globalContext
    }
}
