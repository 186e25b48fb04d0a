/*
 * Holds the push registration steps in PushRegistrarHelper, which takes the registrar as self. The
 * helper reads and writes the registrar's registrationId and calls back its turn-on and turn-off
 * methods. The expected order is initialize, which starts the push service and creates the
 * subject, then register, whose success publishes the device id, binds environment tags and
 * enables the channel. uploadAppInfo sends that id and the app language to the primary cloud, and
 * to the EU cloud when a secondary user exists. Only appInfoDisposable is kept between calls.
 */
package push.registration

import alexa.GuideSettings
import alexa.errorHandler
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.os.Build
import app.cloud.CloudClient
import app.context.UserRepository
import logging.Logger
import app.robot.BuildFlavor
import app.robot.LocaleManager
import com.alibaba.sdk.android.push.CommonCallback
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.dorrinia.android.common_models.moshi.NotificationAppInfoMoshi
import com.dorrinia.android.robohome.BaseApplication
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.subjects.BehaviorSubject

interface PushRegistrar {

    fun turnOnPushChannel2()

    fun turnOffPushChannel2()

    var registrationId: BehaviorSubject<String>?

    object PushRegistrarHelper {
        // The live subscription from uploadAppInfo, kept so that a later call can dispose it
        // before starting another.
        private var appInfoDisposable: Disposable? = null
        // get ready for ali push
        fun initialize(self: PushRegistrar, application: BaseApplication) {
            PushServiceFactory.init(application)
            val pushService = PushServiceFactory.getCloudPushService()
            pushService.setLogLevel(2)
            // Each initialize makes a fresh subject. A subscription made earlier by uploadAppInfo
            // stays on the old subject and will not see new ids.
            self.registrationId = BehaviorSubject.create()
        }

        // register
        fun register(self: PushRegistrar, context: Context) {
            val pushService = PushServiceFactory.getCloudPushService()
            pushService.register(context, object : CommonCallback {
                override fun onSuccess(response: String?) {
                    Logger.log("alicloud push register done. ${pushService.deviceId}")

                    // Publishing here lets a waiting uploadAppInfo subscription upload the id. If
                    // initialize never ran, the subject is null and the id is dropped.
                    self.registrationId?.onNext(pushService.deviceId)

                    // Tags are bound only after a successful registration. The channel turn-on
                    // below is sent without waiting for the tag calls.
                    bindTags(self)

                    // turn on android push
                    pushService.turnOnPushChannel(object : CommonCallback {
                        override fun onSuccess(response: String?) {
                            Logger.log("succeed to turn on channel")
                        }

                        override fun onFailed(code: String?, message: String?) {
                            Logger.log("failed to turn on channel")
                        }

                    })
                }

                // Failure is only logged. No id is published, so uploads waiting on registrationId
                // never fire.
                override fun onFailed(code: String?, message: String?) {
                    Logger.log("alicloud push register failed.")
                }
            })
        }

        // bind tags for ali push
        private fun bindTags(self: PushRegistrar) {
            // bind tags for different env
            val targetTags: Array<String>
            val unbindTags: Array<String>
            // Debug builds join the staging tag and leave the production one, and other builds do
            // the reverse. A device whose two calls both succeed ends up in exactly one of the two
            // tags. The two requests are sent without waiting on each other.
            if (BuildFlavor.instance.isDebugEnabled) {
                targetTags = arrayOf("staging_env")
                unbindTags = arrayOf("prod_env")
            } else {
                targetTags = arrayOf("prod_env")
                unbindTags = arrayOf("staging_env")
            }
            val pushService = PushServiceFactory.getCloudPushService()
            pushService.bindTag(
                1,
                targetTags,
                null,
                object : CommonCallback {
                    override fun onSuccess(response: String?) {
                        Logger.log("bind target done")
                    }

                    override fun onFailed(code: String?, message: String?) {
                        Logger.log("bind target failed")
                    }
                })

            pushService.unbindTag(
                1,
                unbindTags,
                null,
                object : CommonCallback {
                    override fun onSuccess(response: String?) {
                        Logger.log("unbind target done")
                    }

                    override fun onFailed(code: String?, message: String?) {
                        Logger.log("unbind target failed")
                    }
                })
        }

        // upload application infomation to server
        @SuppressLint("CheckResult")
        fun uploadDeviceInfo(self: PushRegistrar) {
            // load token
            val userId = UserRepository.primaryRepository.userId ?: return
            // The token is read straight from the push service rather than from registrationId, so
            // this does not wait for registration.
            val token = PushServiceFactory.getCloudPushService().deviceId
            val appLanguage =
                LocaleManager.getInstance(BaseApplication.globalContext).getLanguage().locale.toLanguageTag()
            val registerInfo = NotificationAppInfoMoshi(userId, token, "Taldabex", appLanguage)
            // The first lambda handles an error and the second handles success. The subscription
            // is not kept, so this request cannot be cancelled.
            CloudClient.instance.updateNotificationSettings(userId, registerInfo).subscribeBy(
                {
                    Logger.log("unregister cloud notification service failed.")
                },
                {
                    Logger.log("unregister cloud notification service done.")
                })
            // When a secondary user is signed in, the same token also goes to the EU cloud, with
            // errors passed to errorHandler.
            val euUserId = UserRepository.secondaryRepository.userId
            if (euUserId != null) {
                val euAppLanguage =
                    LocaleManager.getInstance(BaseApplication.globalContext).getLanguage().locale.toLanguageTag()
                val euRegisterInfo =
                    NotificationAppInfoMoshi(euUserId, token, "Taldabex", euAppLanguage)
                CloudClient.euInstance.updateNotificationSettings(euUserId, euRegisterInfo).subscribeBy(
                    errorHandler,
                    {}
                )
            }
            // The channel is turned off as soon as the uploads have started, whatever their
            // outcome.
            self.turnOffPushChannel2()
        }

        // create notification channel
        @TargetApi(Build.VERSION_CODES.O)
        fun createNotificationChannel(self: PushRegistrar, context: Context) {
            // 兼容 8.0
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // 通知渠道的id
                val id = "1"
                // 用户可以看到的通知渠道的名字.
                val name = "vacuum_notification"
                // Android keeps the light and vibration settings of a channel that already exists
                // with this id, so changing them here does not affect a channel already created on
                // a device.
                val importance = NotificationManager.IMPORTANCE_DEFAULT
                val mNotificationManager =
                    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                val notificationChannel = NotificationChannel(id, name, importance)
                //里面需要创建多个渠道的话，可以创建多个NotificationChannel
                notificationChannel.enableLights(true)//开启指示灯，如果设备有的话。
                notificationChannel.lightColor = Color.RED  //设置指示灯颜色
                notificationChannel.enableVibration(true)
                // Android reads this as a delay before the first vibration, then alternating on
                // and off durations in milliseconds.
                notificationChannel.vibrationPattern =
                    longArrayOf(100,200,300,400,500,400,300,200,400) //震动的模式
                mNotificationManager.createNotificationChannel(notificationChannel)
            }
        }

        // upload application infomation to server
        @SuppressLint("CheckResult")
        fun uploadAppInfo(self: PushRegistrar) {
            // The previous upload is cancelled first, so at most one subscription is live. This
            // happens even when the method then returns for a missing user id.
            appInfoDisposable?.dispose()
            appInfoDisposable = null
            // load user id
            val userId = UserRepository.primaryRepository.userId ?: return
            // Null before initialize, which makes the whole chain null and skips the upload.
            // Otherwise each id the subject emits, including the one it replays, becomes an upload
            // with the language read at that moment.
            appInfoDisposable = self.registrationId
                ?.map {
                    val appLanguage =
                        LocaleManager.getInstance(BaseApplication.globalContext).getLanguage().locale.toLanguageTag()
                    NotificationAppInfoMoshi(userId, it, "Taldabex", appLanguage) }
                ?.flatMap {
                    // The primary cloud call comes first. An error there ends the subscription, so
                    // later ids are not uploaded until uploadAppInfo is called again.
                    CloudClient.instance.updateNotificationAppInfo(userId, it)
                        .toObservable()
                        .flatMap { response ->
                            val euUserId = UserRepository.secondaryRepository.userId
                            if (euUserId == null) {
                                Observable.just(response)
                            } else {
                                // An EU error is replaced by the primary response, so the success
                                // log is still written when only the primary update worked.
                                CloudClient.euInstance.updateNotificationAppInfo(euUserId, it)
                                    .onErrorReturn { response }
                                    .toObservable()
                            }
                        }
                }
                ?.let {
                    it.subscribeBy(
                        onError = {
                            Logger.log("register cloud notification service failed.")
                        },
                        onNext = {
                            Logger.log("register cloud notification service done.")
                        }
                    )
                }
            // Runs right after subscribing, before any upload finishes, and is skipped only when
            // the user id is missing.
            if (GuideSettings.instance.isMessageNotificationOpen()) {
                self.turnOnPushChannel2()
            } else {
                self.turnOffPushChannel2()
            }
        }

        // turn on channel
        fun turnOnChannel(self: PushRegistrar) {
            val pushService = PushServiceFactory.getCloudPushService()
            pushService.turnOnPushChannel(object : CommonCallback {
                override fun onSuccess(response: String?) {
                    Logger.log("succeeded to turn on push channel")
                }
                override fun onFailed(code: String?, message: String?) {
                    Logger.log("failed to turn on push channel")
                }
            })
        }

        // turn off channel
        fun turnOffChannel(self: PushRegistrar) {
            // Any exception from getting the service or sending the request is caught and dropped,
            // so callers such as uploadDeviceInfo carry on. The callback result is only logged.
            try {
                val pushService = PushServiceFactory.getCloudPushService()
                pushService.turnOffPushChannel(object : CommonCallback {
                    override fun onSuccess(response: String?) {
                        Logger.log("succeeded to turn off push channel")
                    }

                    override fun onFailed(code: String?, message: String?) {
                        Logger.log("failed to turn off push channel")
                    }
                })
            } catch (e: Exception) {

            }
        }
    }
}
