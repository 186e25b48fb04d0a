/*
 * Compound view holding the WeChat login button, hidden until showIfAvailable finds WeChat
 * installed. The constructor inflates the layout and wires the button to startWechatLogin. That
 * method needs a network connection and the WeChatShareApi created by showIfAvailable before it
 * sends the auth request.
 */
package com.dorrinia.android.robohome.views.login

import ai.taldabex.android.vacuum.R
import alexa.NetworkMonitor
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.binding.ThirdPartyLoginBinding
import app.ui.AppHelper
import app.login.WeChatShareApi

/**
 * 第三方登录组件（微信登录按钮）
 *
 * 直接继承 ConstraintLayout（非 Fragment）。
 * 默认隐藏，微信可用时由 showIfAvailable() 显示。
 */
class ThirdPartyLoginWidget : ConstraintLayout {
    private val binding : ThirdPartyLoginBinding
    /**
     * Null until showIfAvailable runs. It is kept even when WeChat is not installed.
     */
    private var wechatSdk: WeChatShareApi? = null

    /**
     * Used for inflation from XML. It passes zero for both the default style attribute and the
     * style resource.
     */
    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0, 0)

    /**
     * 初始化布局
     * 微信登录点击 → startWechatLogin()
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        val inflater = LayoutInflater.from(context)
        this.binding = ThirdPartyLoginBinding.inflate(inflater, this, true)
        this.binding.textWechatLogin.setOnClickListener {
            this.startWechatLogin()
        }

        // 默认隐藏，微信可用时再显示
        this.binding.rootView.visibility = View.GONE
    }

    private fun startWechatLogin() {
        // The network is checked first, so an offline tap shows the no-connection toast even when
        // the SDK is missing.
        if (!NetworkMonitor.isNetworkAvailable) {
            AppHelper.showToast(this.context, R.string.warning_no_internet_connection)
            return
        }

        val wechatSdk = this@ThirdPartyLoginWidget.wechatSdk
        if (wechatSdk != null) {
            wechatSdk.sendAuthRequest()
        } else {
            // Shown when showIfAvailable has not set up the SDK yet.
            AppHelper.showToast(this.context, R.string.fragment_wechat_login_warning_init_wechat_sdk_failed)
        }
    }

    /**
     * 判断微信是否可用
     * 可用时显示登录组件，否则保持隐藏
     */
    fun showIfAvailable() {
        // Each call creates a new WeChatShareApi. When WeChat is not installed, the view stays
        // GONE.
        val wechatSdk = WeChatShareApi(this.context)
        this.wechatSdk = wechatSdk
        if (wechatSdk.isInstalled()) {
            this.binding.rootView.visibility = View.VISIBLE
        }
    }
}
