package com.dorrinia.android.robohome.views.guide

import ai.taldabex.android.vacuum.R
import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.FrameLayout
import app.robot.BuildFlavor
import app.robot.LocaleManager
import app.ui.binding.GuideWidgetBinding
import guide.AlternateGuideStep
import app.guide.GuideStepListener
import guide.StandardGuideStep
import java.lang.ref.WeakReference

/**
 * Shows guide pages in a WebView. Steps 1 to 6 form the usage guide, which the OK button walks
 * through. Steps 7 to 14 are single pages opened by the show methods, and OK on any of them just
 * reports that step to the delegate.
 */
class GuideWidget constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : FrameLayout(context, attrs, defStyleAttr, defStyleRes), View.OnClickListener {
    /**
     * Current page. onClick only increments it while it is below 6 and passes it to the delegate.
     */
    private var step : Int = 0
    /**
     * Only read in the standard flavor. When true, step 5 shows an extra quick-explore page and
     * the start button instead of reporting step 5.
     */
    private var skipAllowed : Boolean = false
    private var webView : WebView;
    private var okButton : Button
    private var startButton : Button

    /**
     * Held weakly so the widget does not keep the listener alive. Once the listener is collected,
     * callbacks are dropped silently.
     */
    var delegate : WeakReference<GuideStepListener>? = null

    init {

        // attachToRoot is true, so the inflated views become children of this FrameLayout.
        val binding = GuideWidgetBinding.inflate(LayoutInflater.from(context), this, true)
        webView = binding.guideGuideWebview
        okButton = binding.btnGuideOk
        startButton = binding.btnGuideStart

        okButton.setOnClickListener(this)
        startButton.setOnClickListener(this)
    }

    /**
     * Two-argument form used by XML inflation. The zeros mean no default style attribute or style
     * resource.
     */
    constructor(context: Context, attrs: AttributeSet): this(context, attrs, 0, 0)

    /**
     * Stops any load still in progress before the page is replaced.
     */
    fun clearWebView() {
        webView.stopLoading()
        webView.loadUrl("")
    }

    /**
     * Must be set before the guide reaches step 4, since the OK button styling at steps 4 and 5
     * depends on it.
     */
    fun setSkipAllowed(allow: Boolean) {
        this.skipAllowed = allow
    }

    //绘制指导
    public fun showDrawGuide() {
        // 9 is above the cap of 6, so OK leaves it unchanged, hides the start button and reports
        // 9. Only standard-flavor pages are used here, whatever the flavor.
        this.step = 9
        if (LocaleManager.getInstance(context).language2 == LocaleManager.Language.CHINESE) {
            webView.loadUrl(StandardGuideStep.DRAW.info.chineseUrl())
        } else if (LocaleManager.getInstance(context).language2 == LocaleManager.Language.GERMAN) {
            webView.loadUrl(StandardGuideStep.DRAW.info.germanUrl())
        } else {
            webView.loadUrl(StandardGuideStep.DRAW.info.defaultUrl())
        }
    }
    //使用技巧展示 单击展示下一个步骤
    public fun showUseSkillGuide() {
        // Entry point of the multi-page guide. Starting at 1 with skip not allowed, the first
        // three OK presses load steps 2, 3 and 4, the fourth reports 5 and the fifth reports 6.
        this.step = 1
        // The label stays "next" until step 4 or 5 restyles the button.
        okButton.text = resources.getString(R.string.activity_add_new_device_button_next)
        // The alternate flavor only has a Czech variant, while the standard flavor has Chinese and
        // German. Every other language gets the default page.
        if (BuildFlavor.getInstanceLazy().isAlternateFlavor()) {
            if (LocaleManager.getInstance(context).language2 == LocaleManager.Language.CZECH) {
                webView.loadUrl(AlternateGuideStep.USE_SKILL.info.czechUrl())
            } else {
                webView.loadUrl(AlternateGuideStep.USE_SKILL.info.defaultUrl())
            }
        } else {
            if (LocaleManager.getInstance(context).language2 == LocaleManager.Language.CHINESE) {
                webView.loadUrl(StandardGuideStep.USE_SKILL.info.chineseUrl())
            } else if (LocaleManager.getInstance(context).language2 == LocaleManager.Language.GERMAN) {
                webView.loadUrl(StandardGuideStep.USE_SKILL.info.germanUrl())
            } else {
                webView.loadUrl(StandardGuideStep.USE_SKILL.info.defaultUrl())
            }
        }
    }

    //设置 禁入区和禁入墙的指导介绍
    public fun showForbiddenGuide() {
        // Single page. OK reports 12 unchanged because the step is above the cap.
        this.step = 12
        if (BuildFlavor.getInstanceLazy().isAlternateFlavor()) {
            if (LocaleManager.getInstance(context).language2 == LocaleManager.Language.CZECH) {
                webView.loadUrl(AlternateGuideStep.FORBIDDEN.info.czechUrl())
            } else {
                webView.loadUrl(AlternateGuideStep.FORBIDDEN.info.defaultUrl())
            }
        } else {
            if (LocaleManager.getInstance(context).language2 == LocaleManager.Language.CHINESE) {
                webView.loadUrl(StandardGuideStep.FORBIDDEN.info.chineseUrl())
            }
            else if(LocaleManager.getInstance(context).language2 == LocaleManager.Language.GERMAN){
                webView.loadUrl(StandardGuideStep.FORBIDDEN.info.germanUrl())
            } else {
                webView.loadUrl(StandardGuideStep.FORBIDDEN.info.defaultUrl())
            }
        }
    }
    //加载地图指导
    public fun showLoadMapGuide() {
        this.step = 14
        if (BuildFlavor.getInstanceLazy().isAlternateFlavor()) {
            if (LocaleManager.getInstance(context).language2 == LocaleManager.Language.CZECH) {
                webView.loadUrl(AlternateGuideStep.LOAD_MAP.info.czechUrl())
            } else {
                webView.loadUrl(AlternateGuideStep.LOAD_MAP.info.defaultUrl())
            }
        } else {
            if (LocaleManager.getInstance(context).language2 == LocaleManager.Language.CHINESE) {
                webView.loadUrl(StandardGuideStep.LOAD_MAP.info.chineseUrl())
            }
            else if(LocaleManager.getInstance(context).language2 == LocaleManager.Language.GERMAN){
                webView.loadUrl(StandardGuideStep.LOAD_MAP.info.germanUrl())
            } else {
                webView.loadUrl(StandardGuideStep.LOAD_MAP.info.defaultUrl())
            }
        }
    }
    //手动控制清扫展示
    public fun showManualSweepGuide() {
        // Like showDrawGuide, this uses standard-flavor pages even in the alternate flavor.
        this.step = 13
        if (LocaleManager.getInstance(context).language2 == LocaleManager.Language.CHINESE) {
            webView.loadUrl(StandardGuideStep.MANUAL_SWEEP.info.chineseUrl())
        }
        else if(LocaleManager.getInstance(context).language2 == LocaleManager.Language.GERMAN){
            webView.loadUrl(StandardGuideStep.MANUAL_SWEEP.info.germanUrl())
        } else {
            webView.loadUrl(StandardGuideStep.MANUAL_SWEEP.info.defaultUrl())
        }
    }

    //智能分区指导
    public fun showSmartPartitionGuide() {
        this.step = 10
        if (BuildFlavor.getInstanceLazy().isAlternateFlavor()) {
            if (LocaleManager.getInstance(context).language2 == LocaleManager.Language.CZECH) {
                webView.loadUrl(AlternateGuideStep.SMART_PARTITION.info.czechUrl())
            } else {
                webView.loadUrl(AlternateGuideStep.SMART_PARTITION.info.defaultUrl())
            }
        } else {
            if (LocaleManager.getInstance(context).language2 == LocaleManager.Language.CHINESE) {
                webView.loadUrl(StandardGuideStep.SMART_PARTITION.info.chineseUrl())
            }
            else if(LocaleManager.getInstance(context).language2 == LocaleManager.Language.GERMAN){
                webView.loadUrl(StandardGuideStep.SMART_PARTITION.info.germanUrl())
            } else {
                webView.loadUrl(StandardGuideStep.SMART_PARTITION.info.defaultUrl())
            }
        }
    }

    //设置虚拟墙指导介绍
    public fun showVWallGuide() {
        this.step = 11
        if (BuildFlavor.getInstanceLazy().isAlternateFlavor()) {
            if (LocaleManager.getInstance(context).language2 == LocaleManager.Language.CZECH) {
                webView.loadUrl(AlternateGuideStep.V_WALL.info.czechUrl())
            } else {
                webView.loadUrl(AlternateGuideStep.V_WALL.info.defaultUrl())
            }
        } else {
            if (LocaleManager.getInstance(context).language2 == LocaleManager.Language.CHINESE) {
                webView.loadUrl(StandardGuideStep.V_WALL.info.chineseUrl())
            }
            else if(LocaleManager.getInstance(context).language2 == LocaleManager.Language.GERMAN){
                webView.loadUrl(StandardGuideStep.V_WALL.info.germanUrl())
            } else {
                webView.loadUrl(StandardGuideStep.V_WALL.info.defaultUrl())
            }
        }
    }

    //设置 分区 指导
    public fun showRegionGuide() {
        this.step = 8
        if (BuildFlavor.getInstanceLazy().isAlternateFlavor()) {
            if (LocaleManager.getInstance(context).language2 == LocaleManager.Language.CZECH) {
                webView.loadUrl(AlternateGuideStep.REGION.info.czechUrl())
            } else {
                webView.loadUrl(AlternateGuideStep.REGION.info.defaultUrl())
            }
        } else {
            if (LocaleManager.getInstance(context).language2 == LocaleManager.Language.CHINESE) {
                webView.loadUrl(StandardGuideStep.REGION.info.chineseUrl())
            }
            else if(LocaleManager.getInstance(context).language2 == LocaleManager.Language.GERMAN){
                webView.loadUrl(StandardGuideStep.REGION.info.germanUrl())
            } else {
                webView.loadUrl(StandardGuideStep.REGION.info.defaultUrl())
            }
        }
    }

    //设置清扫区域 指导
    public fun showSpotGuide() {
        this.step = 7
        if (BuildFlavor.getInstanceLazy().isAlternateFlavor()) {
            if (LocaleManager.getInstance(context).language2 == LocaleManager.Language.CZECH) {
                webView.loadUrl(AlternateGuideStep.SPOT.info.czechUrl())
            } else {
                webView.loadUrl(AlternateGuideStep.SPOT.info.defaultUrl())
            }
        } else {
            if (LocaleManager.getInstance(context).language2 == LocaleManager.Language.CHINESE) {
                webView.loadUrl(StandardGuideStep.SPOT.info.chineseUrl())
            }
            else if(LocaleManager.getInstance(context).language2 == LocaleManager.Language.GERMAN){
                webView.loadUrl(StandardGuideStep.SPOT.info.germanUrl())
            } else {
                webView.loadUrl(StandardGuideStep.SPOT.info.defaultUrl())
            }
        }
    }


    /**
     * Resource ids are not compile-time constants in library modules, so lint flags a when over
     * them.
     */
    @SuppressLint("NonConstantResourceId")
    override fun onClick(view: View?) {
        // A null view matches no branch and is ignored.
        when (view?.id) {
            R.id.btn_guide_start -> {
                // Dismissal is signalled before the step is reported. Each get() is checked
                // separately, so either call may be skipped if the listener is gone.
                delegate?.get()?.onGuideDismissed()
                delegate?.get()?.onStepSelected(this.step)
            }
            R.id.btn_guide_ok -> {
                // 前进到下一步，最多到第6步
                if (this.step < 6) {
                    this.step += 1
                }

                // Flavor is checked before language because the two flavors support different
                // translated pages.
                if (BuildFlavor.getInstanceLazy().isAlternateFlavor()) {
                    if (LocaleManager.getInstance(context).language2 == LocaleManager.Language.CZECH) {
                        when (this.step) {
                            2 -> {
                                webView.loadUrl(AlternateGuideStep.CLEAN_READ.info.czechUrl())
                            }
                            3 -> {
                                webView.loadUrl(AlternateGuideStep.SWEEP.info.czechUrl())
                            }
                            // In the alternate flavor the OK button turns into skip here whatever
                            // skipAllowed says, because step 5 always ends the guide.
                            4 -> {
                                okButton.text = resources.getString(R.string.activity_launch_skip)
                                // Context.getColor only exists from API 23. Older devices fall
                                // back to the Resources call, which ignores the theme.
                                val newColor = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ) {
                                    context.resources.getColor(R.color.buttonMainNormal)
                                } else {
                                    context.getColor(R.color.buttonMainNormal)
                                }
                                okButton.setTextColor(newColor)
                                okButton.setBackgroundResource(R.drawable.activate_email_button_bg)

                                webView.loadUrl(AlternateGuideStep.FAN_AND_WATER.info.czechUrl())
                            }
                            // No page is loaded, so the WebView keeps showing the step 4 page
                            // while the delegate handles step 5.
                            5 -> {
                                delegate?.get()?.onStepSelected(this.step)
                            }
                        }
                    } else {
                        when (this.step) {
                            2 -> {
                                webView.loadUrl(AlternateGuideStep.CLEAN_READ.info.defaultUrl())
                            }
                            3 -> {
                                webView.loadUrl(AlternateGuideStep.SWEEP.info.defaultUrl())
                            }
                            4 -> {
                                okButton.text = resources.getString(R.string.activity_launch_skip)
                                val newColor = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ) {
                                    context.resources.getColor(R.color.buttonMainNormal)
                                } else {
                                    context.getColor(R.color.buttonMainNormal)
                                }
                                okButton.setTextColor(newColor)
                                okButton.setBackgroundResource(R.drawable.activate_email_button_bg)
                                webView.loadUrl(AlternateGuideStep.FAN_AND_WATER.info.defaultUrl())
                            }
                            5 -> {
                                delegate?.get()?.onStepSelected(this.step)
                            }
                        }
                    }
                } else {
                    if (LocaleManager.getInstance(context).language2 == LocaleManager.Language.CHINESE) {
                        when (this.step) {
                            2 -> {
                                webView.loadUrl(StandardGuideStep.CLEAN_READ.info.chineseUrl())
                            }
                            3 -> {
                                webView.loadUrl(StandardGuideStep.SWEEP.info.chineseUrl())
                            }
                            4 -> {
                                webView.loadUrl(StandardGuideStep.FAN_AND_WATER.info.chineseUrl())
                                // Without skip, step 5 only reports to the delegate, so OK is
                                // restyled as skip one page early.
                                if (!this.skipAllowed) {
                                    okButton.text = resources.getString(R.string.activity_launch_skip)
                                    val newColor = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ) {
                                        context.resources.getColor(R.color.buttonMainNormal)
                                    } else {
                                        context.getColor(R.color.buttonMainNormal)
                                    }

                                    okButton.setTextColor(newColor)
                                    okButton.setBackgroundResource(R.drawable.activate_email_button_bg)
                                }
                            }
                            5 -> {
                                // With skip allowed, step 5 becomes a real page. The start button
                                // appears, and pressing it reports 5 after dismissing, while OK
                                // moves on to 6.
                                if(this.skipAllowed){
                                    startButton.visibility = View.VISIBLE
                                    okButton.text = resources.getString(R.string.activity_launch_skip)
                                    val newColor = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ) {
                                        context.resources.getColor(R.color.buttonMainNormal)
                                    } else {
                                        context.getColor(R.color.buttonMainNormal)
                                    }
                                    okButton.setTextColor(newColor)
                                    okButton.setBackgroundResource(R.drawable.activate_email_button_bg)
                                    webView.loadUrl(StandardGuideStep.QUICK_EXPLORE.info.chineseUrl())
                                }
                                else{
                                    delegate?.get()?.onStepSelected(this.step)
                                }
                            }
                        }
                    }

                    else if(LocaleManager.getInstance(context).language2 == LocaleManager.Language.GERMAN){
                        when (this.step) {
                            2 -> {
                                webView.loadUrl(StandardGuideStep.CLEAN_READ.info.germanUrl())
                            }
                            3 -> {
                                webView.loadUrl(StandardGuideStep.SWEEP.info.germanUrl())
                            }
                            4 -> {
                                webView.loadUrl(StandardGuideStep.FAN_AND_WATER.info.germanUrl())
                                if(!this.skipAllowed){
                                    okButton.text = resources.getString(R.string.activity_launch_skip)
                                    val newColor = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ) {
                                        context.resources.getColor(R.color.buttonMainNormal)
                                    } else {
                                        context.getColor(R.color.buttonMainNormal)
                                    }
                                    okButton.setTextColor(newColor)
                                    okButton.setBackgroundResource(R.drawable.activate_email_button_bg)
                                }
                            }
                            5 -> {
                                if(this.skipAllowed){
                                    okButton.text = resources.getString(R.string.activity_launch_skip)
                                    val newColor = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ) {
                                        context.resources.getColor(R.color.buttonMainNormal)
                                    } else {
                                        context.getColor(R.color.buttonMainNormal)
                                    }
                                    okButton.setTextColor(newColor)
                                    okButton.setBackgroundResource(R.drawable.activate_email_button_bg)
                                    startButton.visibility = View.VISIBLE
                                    webView.loadUrl(StandardGuideStep.QUICK_EXPLORE.info.germanUrl())
                                }
                                else{
                                    delegate?.get()?.onStepSelected(this.step)
                                }
                            }
                        }
                    } else {
                        when (this.step) {
                            2 -> {
                                webView.loadUrl(StandardGuideStep.CLEAN_READ.info.defaultUrl())
                            }
                            3 -> {
                                webView.loadUrl(StandardGuideStep.SWEEP.info.defaultUrl())
                            }
                            4 -> {
                                webView.loadUrl(StandardGuideStep.FAN_AND_WATER.info.defaultUrl())
                                if(!this.skipAllowed){
                                    okButton.text = resources.getString(R.string.activity_launch_skip)
                                    val newColor = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ) {
                                        context.resources.getColor(R.color.buttonMainNormal)
                                    } else {
                                        context.getColor(R.color.buttonMainNormal)
                                    }
                                    okButton.setTextColor(newColor)
                                    okButton.setBackgroundResource(R.drawable.activate_email_button_bg)
                                }
                            }
                            5 -> {
                                if(this.skipAllowed){
                                    okButton.text = resources.getString(R.string.activity_launch_skip)
                                    val newColor = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ) {
                                        context.resources.getColor(R.color.buttonMainNormal)
                                    } else {
                                        context.getColor(R.color.buttonMainNormal)
                                    }
                                    okButton.setTextColor(newColor)
                                    okButton.setBackgroundResource(R.drawable.activate_email_button_bg)
                                    startButton.visibility = View.VISIBLE
                                    webView.loadUrl(StandardGuideStep.QUICK_EXPLORE.info.defaultUrl())
                                }
                                else{
                                    delegate?.get()?.onStepSelected(this.step)
                                }
                            }
                        }
                    }
                }

                // Reached after the sixth usage page or from any single-page guide at 7 to 14. The
                // start button is hidden before the step is reported.
                if (this.step >= 6) {
                    if ( startButton.visibility != View.GONE) {
                        startButton.visibility = View.GONE
                    }
                    this.delegate?.get()?.onStepSelected(this.step)
                }

            }
        }
    }
}
