/*
 * Launch screen that decides where the user goes at startup. onCreate inflates the layout, gets
 * the LaunchViewModel, registers WeChat when allowed, holds drawing on Android 12+ and queues any
 * shortcut id. onStart then runs autoLogin once, and its result, delivered on the main thread,
 * sends the user either to LoginActivity or to the home or device-center entry. Both navigation
 * methods set navigated before finish(), which releases the pre-draw hold. onDestroy clears the
 * subscription and the ViewModel.
 */
package com.dorrinia.android.robohome.views.launch

import app.activity.BaseActivity
import ai.taldabex.android.app.views.home.HomeActivity
import alexa.ErrorMapper
import alexa.GuideSettings
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import androidx.lifecycle.ViewModelProvider
import app.error.ErrorCode
import app.ui.binding.ActivityLaunchBinding
import com.dorrinia.android.robohome.BaseApplication
import com.dorrinia.android.robohome.views.center.DeviceCenterActivity
import com.dorrinia.android.robohome.views.login.LoginActivity
import java.lang.ref.WeakReference
import launch.LaunchViewModel
import logging.Logger
import retrofit2.HttpException
import app.robot.BuildFlavor
import app.robot.WeChatRegistrar
import app.shortcut.ShortcutQueue
import app.context.UserRepository
import app.rx.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy

class LaunchActivity : BaseActivity() {

    // ViewModel（自动登录逻辑）
    private lateinit var viewModel: LaunchViewModel

    /**
     * Holds the auto-login subscription. onStart uses its size as a run-once guard, and onDestroy
     * clears it so that a late result is dropped.
     */
    private val disposables = CompositeDisposable()

    // 标记是否已经完成导航（Android 12+ 在此之前暂不绘制界面）
    private var navigated = false

    /**
     * 跳转到登录页面
     * @param showReloginPrompt 是否显示需要重新登录的提示（Token 过期等场景）
     */
    private fun navigateToLogin(showReloginPrompt: Boolean?) {
        val intent = Intent(this, LoginActivity::class.java)
        // LoginActivity reads this flag under the same key to decide whether to show the
        // login-expired toast. A null argument becomes false.
        intent.putExtra(
            "com.dorrinia.android.robohome.intent.login_activity.show_relogin_prompt",
            showReloginPrompt ?: false
        )
        startActivity(intent)
        // Set before finish() so that the Android 12+ pre-draw listener lets the next frame
        // through and removes itself.
        navigated = true
        finish()
    }

    /**
     * 自动登录
     *
     * 跳转结果：
     *    - 成功 → 主页或设备中心
     *    - 账号认证失败（UNAUTHORIZED / FORBIDDEN / INVALID_REFRESH_TOKEN）→ 登录页，并提示重新登录
     *    - 其他接口错误 → 主页或设备中心
     *    - 其他错误：有 Refresh Token 时进入主页或设备中心；否则跳转登录页
     *
     * 弱引用避免订阅回调持有 Activity 导致内存泄漏
     */
    private fun autoLogin() {
        val weakActivity = WeakReference(this)
        // observeOn puts both callbacks on the main thread, since each of them may start an
        // activity.
        val completable = viewModel.autoLogin()
            .observeOn(AndroidSchedulers.mainThread())
        val disposable = completable.subscribeBy(
                    {
                        // 自动登录失败
                        Logger.error(it, "auto login fail")
                        // Checked first, so a NullPointerException goes to login without the
                        // re-login prompt, even when a refresh token is stored.
                        if (it is NullPointerException) {
                            weakActivity.get()?.navigateToLogin(false)
                        } else if (it is HttpException) {
                            val error = ErrorMapper.toDeviceError(it)
                            // Example: an HttpException that maps to FORBIDDEN calls
                            // navigateToLogin(true), and LoginActivity then shows the
                            // expired-login toast. A null mapping or any other code falls through
                            // to the home or device-center entry.
                            if (error?.error == ErrorCode.UNAUTHORIZED || error?.error == ErrorCode.FORBIDDEN || error?.error == ErrorCode.INVALID_REFRESH_TOKEN) {
                                weakActivity.get()?.navigateToLogin(true)
                            } else {
                                weakActivity.get()?.goToHomeOrDeviceCenter()
                            }
                        } else if (UserRepository.instance.refreshToken != null) {
                            // 自动登录失败 但有Refresh Token，继续进入产品模块
                            weakActivity.get()?.goToHomeOrDeviceCenter()
                        } else {
                            // Reached only for an error that is neither a NullPointerException nor
                            // an HttpException, when no refresh token is stored.
                            weakActivity.get()?.navigateToLogin(false)
                        }
                    },
                    {
                        Logger.info("auto login success")
                        weakActivity.get()?.goToHomeOrDeviceCenter()
                    }
            )
        // The disposable stays in the composite after it completes, and that is what stops onStart
        // from starting a second auto-login.
        disposables.add(disposable)
    }

    /**
     * 导航到主页或设备中心
     * 根据构建变体选择入口：Taldabex 进入主页 HomeActivity，否则进入设备中心
     * 标记 navigated = true 后 finish() 停止启动页
     */
    private fun goToHomeOrDeviceCenter() {
        // Same flavor rule as onLoginSucceeded in LoginActivity: the Taldabex flavor opens
        // HomeActivity and every other flavor opens DeviceCenterActivity.
        val intent = if (BuildFlavor.instance.isTaldabex) {
            Intent(this, HomeActivity::class.java)
        } else {
            Intent(this, DeviceCenterActivity::class.java)
        }
        startActivity(intent)
        navigated = true
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val binding = ActivityLaunchBinding.inflate(layoutInflater)
        setContentView(binding.root)

        this.viewModel = ViewModelProvider(this).get(LaunchViewModel::class.java)

        /*
         * 微信 SDK 初始化：
         * Google 版本 或 条款已接受时立即初始化
         */
        if (BuildFlavor.instance.isGoogle || !GuideSettings.instance.shouldShowTermAndPrivacy()) {
            // Runs only for the Google flavor or when the terms-and-privacy guide does not need to
            // be shown. Otherwise WeChat is not registered here.
            WeChatRegistrar.init(BaseApplication.instance)
            WeChatRegistrar.registerWeChat(BaseApplication.instance)
        }

        navigated = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val view = findViewById<View>(android.R.id.content)
            // 导航完成前不绘制内容，完成后移除监听
            view.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                // Returning false cancels each draw pass, so the launch content stays undrawn
                // until a navigation method sets navigated. The first pass after that removes the
                // listener and draws.
                override fun onPreDraw(): Boolean {
                    if (navigated) {
                        view.viewTreeObserver.removeOnPreDrawListener(this)
                        return true
                    }
                    return false
                }
            })
        }

        /*
         * 处理快捷方式 Intent
         * Intent 中携带快捷方式 ID 时加入队列。
         */
        val shortcutId = intent.getStringExtra("ai.taldabex.android.vacuum.shortcuts.intent.extra.key")
        if (null != shortcutId) {
            // The id is only queued here. This activity does nothing else with it.
            ShortcutQueue.enqueue(shortcutId)
        }
    }

    override fun onDestroy() {
        if (!disposables.isDisposed) {
            disposables.clear()
        }

        this.viewModel.clear()

        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()

        /*
         * 启动页全屏：
         * Android 12 以下设置 FLAG_FULLSCREEN 隐藏状态栏
         */
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            // Pairs with clearFlags in onStop, so the status bar is hidden only while the launch
            // screen is started.
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        }
        // Only the first onStart of this instance starts auto-login, so coming back from the
        // background does not retry it.
        if (disposables.size() == 0) {
            autoLogin()
        }
    }

    override fun onStop() {
        super.onStop()
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }
}
