package com.dorrinia.android.robohome

import a1.b_2
import android.app.Application
import android.os.Build
import h9.a_2
import app.robot.WeChatRegistrar
import alexa.SilentLogTree

class BaseApplication : b_2() {

    override fun onCreate() {
        super.onCreate()
        // 只允许在默认进程启动这个application
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || Application.getProcessName() == "ai.taldabex.android.vacuum") {
            a_2.f(SilentLogTree())
            globalContext = this

            WeChatRegistrar.start()
        }
    }

    companion object {
        lateinit var globalContext: BaseApplication
            private set
    }
}
