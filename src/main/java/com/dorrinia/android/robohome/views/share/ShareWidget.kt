/*
 * Inflates the row of share tiles for ShareActivity and forwards taps to a ShareListener held in
 * delegate. The build flavor shows either the WeChat/Weibo tiles or the single generic share
 * layout, and hides the other. Each tile maps to one listener method: moments to onRetry, Weibo to
 * onCancel, WeChat to onConfirm, and the generic layout to onDismiss.
 */
package com.dorrinia.android.robohome.views.share

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.robot.BuildFlavor
import app.share.ShareListener
import app.ui.binding.ShareBinding
import java.lang.ref.WeakReference

/**
 * Share layout.
 *
 * @see ShareActivity
 */
class ShareWidget : ConstraintLayout {
    private lateinit var zhShareLayout: ConstraintLayout
    private lateinit var googleShareLayout: ConstraintLayout
    /**
     * Weak, so the view does not keep the activity alive. An unset or cleared reference makes taps
     * do nothing.
     */
    var delegate: WeakReference<ShareListener>? = null

    /**
     * Two-argument form used when inflating from XML. It passes zero for the default style
     * attribute and resource.
     */
    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0, 0)
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        val layoutInflater = LayoutInflater.from(context)
        val binding = ShareBinding.inflate(layoutInflater, this, true)

        zhShareLayout = binding.zhShareLayout
        googleShareLayout = binding.googleShareLayout

        val buildFlavor = BuildFlavor.getInstance()
        // Common models and own-brand Google builds get the generic share; every other flavor gets
        // the WeChat/Weibo tiles.
        if (buildFlavor.isCommonModel ||
            (buildFlavor.isOwnBrand && buildFlavor.isGoogle)
        ) {
            googleShareLayout.visibility = VISIBLE
            zhShareLayout.visibility = GONE
        } else {
            zhShareLayout.visibility = VISIBLE
            googleShareLayout.visibility = GONE
        }

        binding.momentLayout.setOnClickListener(::onMomentsClick)
        binding.sinaLayout.setOnClickListener(::onWeiboClick)
        binding.wechatLayout.setOnClickListener(::onWechatClick)
        // The whole generic layout is the tap target, not a child tile.
        binding.googleShareLayout.setOnClickListener(::onGenericShareClick)
    }

    private fun onMomentsClick(view: View) {
        delegate?.get()?.onRetry()
    }

    private fun onWeiboClick(view: View) {
        delegate?.get()?.onCancel()
    }

    private fun onWechatClick(view: View) {
        delegate?.get()?.onConfirm()
    }

    private fun onGenericShareClick(view: View) {
        delegate?.get()?.onDismiss()
    }
}
