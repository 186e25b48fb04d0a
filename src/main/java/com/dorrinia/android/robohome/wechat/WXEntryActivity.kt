/*
 * Receives WeChat SDK callbacks after a WeChat login attempt and turns a successful authorization
 * into an app session. onCreate and onNewIntent pass the incoming intent to the IWXAPI, which
 * calls back onResp. Only SENDAUTH responses go on to handleAuthResponse, and any other type
 * closes the activity. handleAuthResponse exchanges the auth code with the cloud. A valid result
 * goes to loginWithOAuth, which saves the refresh token, fetches the current user and opens the
 * flavor's main screen. Any other result hands the data to WechatRegisterActivity. Both requests
 * share the loadingDialog field and disposables2, and onDestroy releases them.
 */
package com.dorrinia.android.robohome.wechat

import ai.taldabex.android.app.views.home.HomeActivity
import ai.taldabex.android.vacuum.R
import alexa.ErrorMapper
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import app.activity.ActivityStack
import app.activity.BaseActivity
import app.activity.ExtraStore
import app.cloud.CloudClient
import app.context.UserRepository
import logging.Logger
import retrofit2.HttpException
import push.registration.MultiVendorPushRegistrar
import app.robot.BuildFlavor
import app.ui.AppHelper
import app.ui.widget.LoadingDialog
import com.dorrinia.android.common_models.moshi.OAuthMoshi
import com.dorrinia.android.robohome.views.center.DeviceCenterActivity
import com.dorrinia.android.robohome.views.login.LoginActivity
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import app.rx.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.sentry.Sentry
import io.sentry.protocol.User
import java.net.SocketTimeoutException
import javax.net.ssl.SSLHandshakeException

class WXEntryActivity : BaseActivity(), IWXAPIEventHandler {
    /**
     * Nullable because it is created in onCreate, and onNewIntent reaches it through a safe call.
     */
    private var wxApi: IWXAPI? = null
    /**
     * Holds the most recent dialog; each request dismisses the previous one before storing its
     * own, so onDestroy dismisses only the current one.
     */
    private var loadingDialog: LoadingDialog? = null
    /**
     * Collects both network subscriptions so that clear() in onDestroy stops pending results from
     * reaching a destroyed activity.
     */
    private val disposables2 = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wx_entry)
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true)
        loadingDialog = LoadingDialog.Builder(this).build()
        // A failure in handleIntent is only logged; the activity stays open and no callback
        // arrives.
        try {
            wxApi?.handleIntent(intent, this)
        } catch (ex: Exception) {
            Logger.logException(ex)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        loadingDialog?.dismiss()
        disposables2.clear()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent() matching the newest intent when the existing activity is
        // reused.
        setIntent(intent)
        wxApi?.handleIntent(intent, this)
    }

    override fun onReq(baseReq: BaseReq?) {

    }

    override fun onResp(baseResp: BaseResp?) {
        // A null response returns without finishing, so the activity stays open.
        if (baseResp == null) {
            return
        }

        when (baseResp.type) {
            ConstantsAPI.COMMAND_SENDAUTH -> {
                handleAuthResponse(baseResp)
            }
            else -> {
                finish()
            }
        }
    }

    private fun loginWithOAuth(data: OAuthMoshi) {
        // Leaves the login flow whether or not the user profile could be fetched
        fun onFinish() {
            // The Taldabex flavor goes to HomeActivity, and every other flavor goes to
            // DeviceCenterActivity.
            val clazz =
                if (BuildFlavor.instanceLazy.isTaldabex) {
                    HomeActivity::class.java
                } else {
                    DeviceCenterActivity::class.java
                }
            val intent = Intent(this, clazz)

            startActivity(intent)
            // Asks ActivityStack to finish LoginActivity before this activity finishes itself.
            ActivityStack.instance.finishActivity(LoginActivity::class.java)
            finish()
        }

        loadingDialog?.dismiss()
        val loadingDialog = LoadingDialog.Builder(this).build()
        this.loadingDialog = loadingDialog
        val userRepository = UserRepository.getInstance()
        // The token is saved before the user request starts; the !! assertion throws if the OAuth
        // data carries no refresh token, and then no request is made.
        userRepository.saveRefreshToken(data.refreshToken!!)

        // Both outcomes call onFinish, so a failed profile fetch still enters the app, only
        // without saving the user, setting the Sentry user or uploading push app info.
        val disposable = CloudClient.instance.getCurrentUser()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    loadingDialog.dismiss()
                    onFinish()
                },
                onSuccess = { moshi ->
                    loadingDialog.dismiss()
                    UserRepository.getInstance().saveUser(moshi)

                    val user = User().apply {
                        // The Sentry user takes the cloud userId as its id and the account as its
                        // username.
                        id = moshi.userId
                        username = moshi.account
                    }
                    Sentry.setUser(user)

                    MultiVendorPushRegistrar.uploadAppInfo()

                    onFinish()
                }
            )

        disposables2.add(disposable)
    }

    private fun handleAuthResponse(baseResp: BaseResp) {
        loadingDialog?.dismiss()
        // Any code other than ERR_OK shows the authorization-failed alert, and tapping it closes
        // the activity.
        if (baseResp.errCode != BaseResp.ErrCode.ERR_OK) {
            AppHelper.showAlert(
                this,
                R.string.fragment_wechat_login_warning_authorization_failed,
                DialogInterface.OnClickListener { _, _ -> finish() })
            return
        }

        // A SENDAUTH response that is not a SendAuth.Resp has no code to exchange, so it is
        // treated as an internal error.
        if (baseResp !is SendAuth.Resp) {
            AppHelper.showAlert(
                this,
                R.string.warning_internal_error,
                DialogInterface.OnClickListener { _, _ -> finish() })
            return
        }

        val loadingDialog = LoadingDialog.Builder(this).build()
        this.loadingDialog = loadingDialog

        val code = baseResp.code
        val disposable = CloudClient.instance.authWechat(code)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { t ->
                    loadingDialog.dismiss()

                    val onClickListener = DialogInterface.OnClickListener { _, _ -> finish() }

                    when (t) {
                        is HttpException -> {
                            // HTTP errors are split by mapped code: a mapped 503 shows the server
                            // error, while a mapped 401 or an unmapped error (null) shows a failed
                            // network request.
                            val deviceError = ErrorMapper.instance.toDeviceError(t)
                            if (deviceError != null && deviceError.code >= 500) {
                                AppHelper.showAlert(this, R.string.warning_server_error, onClickListener)
                            } else {
                                AppHelper.showAlert(
                                    this,
                                    R.string.warning_network_request_failed,
                                    onClickListener
                                )
                            }
                        }
                        is SocketTimeoutException -> {
                            AppHelper.showAlert(this, R.string.warning_network_timeout, onClickListener)
                        }
                        is SSLHandshakeException -> {
                            AppHelper.showAlert(this, R.string.warning_ssl_handshake, onClickListener)
                        }
                        else -> {
                            AppHelper.showAlert(this, R.string.warning_internal_error, onClickListener)
                        }
                    }
                },
                onSuccess = { data ->
                    loadingDialog.dismiss()

                    val wxData = data.toOAuthMoshi()

                    if (data.isValid && wxData != null) {
                        loginWithOAuth(wxData)
                    } else {
                        // The raw auth result is passed through ExtraStore under this key, not as
                        // an intent extra, and this activity then finishes.
                        ExtraStore.put(
                            "com.dorrinia.android.robohome.wechat.WechatRegisterActivity.WECHAT_DATA",
                            data
                        )
                        startActivity(Intent(this, WechatRegisterActivity::class.java))
                        finish()
                    }
                }
            )

        disposables2.add(disposable)
    }
}
