/*
 * Sets up push delivery through the cloud push service and the per-vendor channels, and forwards
 * every other operation to PushRegistrarHelper, passing itself as the registrar. initialize must
 * run first, because it creates the registrationId subject that register fills and uploadAppInfo
 * reads. Until then uploadAppInfo skips the upload and only toggles the channel. The helper calls
 * back into the turn-on and turn-off overrides.
 */
package push.registration

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import com.alibaba.sdk.android.push.huawei.HuaWeiRegister
import com.alibaba.sdk.android.push.register.MeizuRegister
import com.alibaba.sdk.android.push.register.MiPushRegister
import com.alibaba.sdk.android.push.register.OppoRegister
import com.alibaba.sdk.android.push.register.VivoRegister
import com.dorrinia.android.robohome.BaseApplication
import io.reactivex.subjects.BehaviorSubject
import push.registration.PushRegistrar.PushRegistrarHelper

object MultiVendorPushRegistrar : PushRegistrar {
    /**
     * Null until initialize runs. As a BehaviorSubject, it still gives late subscribers the last
     * device id.
     */
    override var registrationId: BehaviorSubject<String>? = null

    fun initialize(application: BaseApplication) {
        // Runs before the vendor registrars below, so the core push service is initialized and
        // registrationId exists before they are called.
        PushRegistrarHelper.initialize(this, application)

        // initialize push service for MI
        // initialize push service for Huawei
        // initialize push service for Vivo
        // initialize push service for Oppo
        // initialize push service for Meizu
        MiPushRegister.register(
            application, "YOUR_MI_APP_ID", "YOUR_MI_APP_KEY"
        )
        HuaWeiRegister.register(application)
        OppoRegister.register(
            application, "YOUR_OPPO_APP_KEY",
            "YOUR_OPPO_APP_SECRET"
        )
        MeizuRegister.register(
            application,
            // 魅族 appid
            "YOUR_MEIZU_APP_ID",
            // 魅族 appkey
            "YOUR_MEIZU_APP_KEY"
        )
        VivoRegister.register(application)
    }

    fun register(context: Context) {
        PushRegistrarHelper.register(this, context)
    }

    @SuppressLint("CheckResult")
    fun uploadDeviceInfo() {
        PushRegistrarHelper.uploadDeviceInfo(this)
    }

    @SuppressLint("CheckResult")
    fun uploadAppInfo() {
        PushRegistrarHelper.uploadAppInfo(this)
    }

    // create notification channel
    @TargetApi(Build.VERSION_CODES.O)
    fun createNotificationChannel(context: Context) {
        PushRegistrarHelper.createNotificationChannel(this, context)
    }

    override fun turnOffPushChannel2() {
        PushRegistrarHelper.turnOffChannel(this)
    }

    override fun turnOnPushChannel2() {
        PushRegistrarHelper.turnOnChannel(this)
    }
}
