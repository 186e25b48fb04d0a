/*
 * Hosts a WebView that shows localized guide pages, with an OK button and a start button, and
 * reports the user's progress to a listener held by weak reference. Each show method sets the
 * private step counter to a fixed number and loads the page for its topic. The URL table is chosen
 * first by build flavor (Tesla or not) and then by the current language. showUseSkillGuide starts
 * a multi-page sequence at step 1; each OK click advances step up to 6, loads the next page,
 * restyles the OK button near the end and reports to the listener when the sequence finishes. The
 * single-topic methods use steps 7 to 14, which are already past the limit, so an OK click there
 * loads nothing and only reports the step.
 */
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
import app.guide.TeslaGuideStep
import app.guide.GuideStepListener
import app.guide.TaldabexGuideStep
import java.lang.ref.WeakReference

class GuideWidget constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : FrameLayout(context, attrs, defStyleAttr, defStyleRes), View.OnClickListener {
    /**
     * Current guide page: 1 to 6 for the sequence begun by showUseSkillGuide, 7 to 14 for the
     * single-topic guides. onClick reads it to choose what to load and passes it to the listener.
     */
    private var step : Int = 0
    /**
     * Read only in the non-Tesla branches of onClick. When true, step 5 shows the quick-explore
     * page and the start button instead of ending the sequence.
     */
    private var skipAllowed : Boolean = false
    private var webView : WebView;
    private var okButton : Button
    private var startButton : Button

    /**
     * Held weakly so this view does not keep the listener alive. If the listener has been
     * collected, get() returns null and every callback is skipped without error.
     */
    var delegate : WeakReference<GuideStepListener>? = null

    init {

        // attachToParent is true, so the inflated layout becomes this FrameLayout's child. This
        // view is the click listener for both buttons, and onClick tells them apart by view id.
        val binding = GuideWidgetBinding.inflate(LayoutInflater.from(context), this, true)
        webView = binding.guideWebView
        okButton = binding.guideOkButton
        startButton = binding.guideStartButton

        okButton.setOnClickListener(this)
        startButton.setOnClickListener(this)
    }

    /**
     * Kotlin runs initializers in declaration order, so these must stay below the init block that
     * assigns okButton. They keep the button's original colors and background so showUseSkillGuide
     * can undo the restyling that onClick applies at steps 4 and 5.
     */
    private val okTextColors = okButton.textColors
    private val okBackground = okButton.background

    /**
     * Two-argument constructor used when the view is inflated from XML; it passes 0 for both the
     * default style attribute and the default style resource.
     */
    constructor(context: Context, attrs: AttributeSet): this(context, attrs, 0, 0)

    /**
     * Stops any load in progress, then requests an empty URL in the same WebView.
     */
    fun clearWebView() {
        webView.stopLoading()
        webView.loadUrl("")
    }

    /**
     * Takes effect at the next OK click, so it must be set before step 4 is reached to decide
     * between the quick-explore page and ending the sequence. Tesla builds never read it.
     */
    fun setSkipAllowed(allow: Boolean) {
        this.skipAllowed = allow
    }

    //绘制指导
    public fun showDrawGuide() {
        // Unlike most topic guides here, this one has no flavor check, so every build loads the
        // Taldabex draw page. The language picks Chinese, German or, for any other language,
        // English.
        this.step = 9
        if (LocaleManager.getInstance(context).getLanguage() == LocaleManager.Language.CHINESE) {
            webView.loadUrl(TaldabexGuideStep.DRAW.info.cnUrl)
        } else if (LocaleManager.getInstance(context).getLanguage() == LocaleManager.Language.GERMAN) {
            webView.loadUrl(TaldabexGuideStep.DRAW.info.deUrl)
        } else {
            webView.loadUrl(TaldabexGuideStep.DRAW.info.enUrl)
        }
    }
    //使用技巧展示 单击展示下一个步骤
    public fun showUseSkillGuide() {
        // Restarts the sequence at step 1. It hides the start button and restores the OK button's
        // label, colors and background, which onClick changes at steps 4 and 5, so the guide can
        // be replayed from its first state.
        this.step = 1
        startButton.visibility = View.GONE
        okButton.text = resources.getString(R.string.activity_add_new_device_button_next)
        okButton.setTextColor(okTextColors)
        okButton.background = okBackground
        // Tesla builds offer only Czech or English; other builds offer Chinese, German or English.
        // English is the fallback in both cases.
        if (BuildFlavor.getInstanceLazy().isTesla) {
            if (LocaleManager.getInstance(context).getLanguage() == LocaleManager.Language.CZECH) {
                webView.loadUrl(TeslaGuideStep.USE_SKILL.info.csUrl)
            } else {
                webView.loadUrl(TeslaGuideStep.USE_SKILL.info.enUrl)
            }
        } else {
            if (LocaleManager.getInstance(context).getLanguage() == LocaleManager.Language.CHINESE) {
                webView.loadUrl(TaldabexGuideStep.USE_SKILL.info.cnUrl)
            } else if (LocaleManager.getInstance(context).getLanguage() == LocaleManager.Language.GERMAN) {
                webView.loadUrl(TaldabexGuideStep.USE_SKILL.info.deUrl)
            } else {
                webView.loadUrl(TaldabexGuideStep.USE_SKILL.info.enUrl)
            }
        }
    }

    //设置 禁入区和禁入墙的指导介绍
    public fun showForbiddenGuide() {
        // Step 12 is past the OK-click limit of 6. An OK click on this page therefore loads
        // nothing; it only hides the start button and reports 12 to the listener.
        this.step = 12
        if (BuildFlavor.getInstanceLazy().isTesla) {
            if (LocaleManager.getInstance(context).getLanguage() == LocaleManager.Language.CZECH) {
                webView.loadUrl(TeslaGuideStep.FORBIDDEN.info.csUrl)
            } else {
                webView.loadUrl(TeslaGuideStep.FORBIDDEN.info.enUrl)
            }
        } else {
            if (LocaleManager.getInstance(context).getLanguage() == LocaleManager.Language.CHINESE) {
                webView.loadUrl(TaldabexGuideStep.FORBIDDEN.info.cnUrl)
            }
            else if(LocaleManager.getInstance(context).getLanguage() == LocaleManager.Language.GERMAN){
                webView.loadUrl(TaldabexGuideStep.FORBIDDEN.info.deUrl)
            } else {
                webView.loadUrl(TaldabexGuideStep.FORBIDDEN.info.enUrl)
            }
        }
    }
    //加载地图指导
    public fun showLoadMapGuide() {
        // Uses the same flavor and language choice as the other topic guides, under step 14.
        this.step = 14
        if (BuildFlavor.getInstanceLazy().isTesla) {
            if (LocaleManager.getInstance(context).getLanguage() == LocaleManager.Language.CZECH) {
                webView.loadUrl(TeslaGuideStep.LOAD_MAP.info.csUrl)
            } else {
                webView.loadUrl(TeslaGuideStep.LOAD_MAP.info.enUrl)
            }
        } else {
            if (LocaleManager.getInstance(context).getLanguage() == LocaleManager.Language.CHINESE) {
                webView.loadUrl(TaldabexGuideStep.LOAD_MAP.info.cnUrl)
            }
            else if(LocaleManager.getInstance(context).getLanguage() == LocaleManager.Language.GERMAN){
                webView.loadUrl(TaldabexGuideStep.LOAD_MAP.info.deUrl)
            } else {
                webView.loadUrl(TaldabexGuideStep.LOAD_MAP.info.enUrl)
            }
        }
    }
    //手动控制清扫展示
    public fun showManualSweepGuide() {
        // Like showDrawGuide, this has no flavor check, so Tesla builds also load the Taldabex
        // manual-sweep page.
        this.step = 13
        if (LocaleManager.getInstance(context).getLanguage() == LocaleManager.Language.CHINESE) {
            webView.loadUrl(TaldabexGuideStep.MANUAL_SWEEP.info.cnUrl)
        }
        else if(LocaleManager.getInstance(context).getLanguage() == LocaleManager.Language.GERMAN){
            webView.loadUrl(TaldabexGuideStep.MANUAL_SWEEP.info.deUrl)
        } else {
            webView.loadUrl(TaldabexGuideStep.MANUAL_SWEEP.info.enUrl)
        }
    }

    //智能分区指导
    public fun showSmartPartitionGuide() {
        // Loads the smart-partition page under step 10, chosen by flavor and then by language.
        this.step = 10
        if (BuildFlavor.getInstanceLazy().isTesla) {
            if (LocaleManager.getInstance(context).getLanguage() == LocaleManager.Language.CZECH) {
                webView.loadUrl(TeslaGuideStep.SMART_PARTITION.info.csUrl)
            } else {
                webView.loadUrl(TeslaGuideStep.SMART_PARTITION.info.enUrl)
            }
        } else {
            if (LocaleManager.getInstance(context).getLanguage() == LocaleManager.Language.CHINESE) {
                webView.loadUrl(TaldabexGuideStep.SMART_PARTITION.info.cnUrl)
            }
            else if(LocaleManager.getInstance(context).getLanguage() == LocaleManager.Language.GERMAN){
                webView.loadUrl(TaldabexGuideStep.SMART_PARTITION.info.deUrl)
            } else {
                webView.loadUrl(TaldabexGuideStep.SMART_PARTITION.info.enUrl)
            }
        }
    }

    //设置虚拟墙指导介绍
    public fun showVWallGuide() {
        // Loads the virtual-wall page under step 11, chosen the same way as the other topic pages.
        this.step = 11
        if (BuildFlavor.getInstanceLazy().isTesla) {
            if (LocaleManager.getInstance(context).getLanguage() == LocaleManager.Language.CZECH) {
                webView.loadUrl(TeslaGuideStep.V_WALL.info.csUrl)
            } else {
                webView.loadUrl(TeslaGuideStep.V_WALL.info.enUrl)
            }
        } else {
            if (LocaleManager.getInstance(context).getLanguage() == LocaleManager.Language.CHINESE) {
                webView.loadUrl(TaldabexGuideStep.V_WALL.info.cnUrl)
            }
            else if(LocaleManager.getInstance(context).getLanguage() == LocaleManager.Language.GERMAN){
                webView.loadUrl(TaldabexGuideStep.V_WALL.info.deUrl)
            } else {
                webView.loadUrl(TaldabexGuideStep.V_WALL.info.enUrl)
            }
        }
    }

    //设置 分区 指导
    public fun showRegionGuide() {
        // None of the topic methods touches the buttons, so OK keeps whatever label and styling
        // the last sequence left on it. Only showUseSkillGuide resets them.
        this.step = 8
        if (BuildFlavor.getInstanceLazy().isTesla) {
            if (LocaleManager.getInstance(context).getLanguage() == LocaleManager.Language.CZECH) {
                webView.loadUrl(TeslaGuideStep.REGION.info.csUrl)
            } else {
                webView.loadUrl(TeslaGuideStep.REGION.info.enUrl)
            }
        } else {
            if (LocaleManager.getInstance(context).getLanguage() == LocaleManager.Language.CHINESE) {
                webView.loadUrl(TaldabexGuideStep.REGION.info.cnUrl)
            }
            else if(LocaleManager.getInstance(context).getLanguage() == LocaleManager.Language.GERMAN){
                webView.loadUrl(TaldabexGuideStep.REGION.info.deUrl)
            } else {
                webView.loadUrl(TaldabexGuideStep.REGION.info.enUrl)
            }
        }
    }

    //设置清扫区域 指导
    public fun showSpotGuide() {
        // Step 7 is the lowest topic step, still above 6, so the OK button here also only reports
        // the step.
        this.step = 7
        if (BuildFlavor.getInstanceLazy().isTesla) {
            if (LocaleManager.getInstance(context).getLanguage() == LocaleManager.Language.CZECH) {
                webView.loadUrl(TeslaGuideStep.SPOT.info.csUrl)
            } else {
                webView.loadUrl(TeslaGuideStep.SPOT.info.enUrl)
            }
        } else {
            if (LocaleManager.getInstance(context).getLanguage() == LocaleManager.Language.CHINESE) {
                webView.loadUrl(TaldabexGuideStep.SPOT.info.cnUrl)
            }
            else if(LocaleManager.getInstance(context).getLanguage() == LocaleManager.Language.GERMAN){
                webView.loadUrl(TaldabexGuideStep.SPOT.info.deUrl)
            } else {
                webView.loadUrl(TaldabexGuideStep.SPOT.info.enUrl)
            }
        }
    }


    @SuppressLint("NonConstantResourceId")
    override fun onClick(view: View?) {
        // Both branches read step as it stands at the moment of the click; the OK branch changes
        // it before choosing what to show.
        when (view?.id) {
            R.id.btn_guide_start -> {
                // The dismissal is reported before the step, so the listener first learns the
                // guide closed and then which step it was on.
                delegate?.get()?.onGuideDismissed()
                delegate?.get()?.onStepSelected(this.step)
            }
            R.id.btn_guide_ok -> {
                // 前进到下一步，最多到第6步
                if (this.step < 6) {
                    this.step += 1
                }

                // Flavor, then language, selects the URL table. Each table maps steps 2, 3 and 4
                // to the clean-read, sweep and fan-and-water pages; step 5 either ends the
                // sequence or, in non-Tesla builds with skipAllowed, shows the quick-explore page.
                if (BuildFlavor.getInstanceLazy().isTesla) {
                    if (LocaleManager.getInstance(context).getLanguage() == LocaleManager.Language.CZECH) {
                        // Tesla builds ignore skipAllowed. Step 4 always turns OK into the
                        // skip-styled button, and step 5 always ends the sequence by reporting 5.
                        when (this.step) {
                            2 -> {
                                webView.loadUrl(TeslaGuideStep.CLEAN_READ.info.csUrl)
                            }
                            3 -> {
                                webView.loadUrl(TeslaGuideStep.SWEEP.info.csUrl)
                            }
                            4 -> {
                                // From here OK reads as skip. The label and background stay that
                                // way until showUseSkillGuide restores the saved originals.
                                okButton.text = resources.getString(R.string.activity_launch_skip)
                                // Context.getColor exists only from API 23 (M), so older devices
                                // use the deprecated Resources.getColor.
                                val newColor = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ) {
                                    context.resources.getColor(R.color.buttonMainNormal)
                                } else {
                                    context.getColor(R.color.buttonMainNormal)
                                }
                                okButton.setTextColor(newColor)
                                okButton.setBackgroundResource(R.drawable.activate_email_button_bg)

                                webView.loadUrl(TeslaGuideStep.FAN_AND_WATER.info.csUrl)
                            }
                            // Reports 5 without hiding the start button. The next OK click moves
                            // step to 6, matches no branch, and the final block hides start and
                            // reports 6.
                            5 -> {
                                delegate?.get()?.onStepSelected(this.step)
                            }
                        }
                    } else {
                        when (this.step) {
                            2 -> {
                                webView.loadUrl(TeslaGuideStep.CLEAN_READ.info.enUrl)
                            }
                            3 -> {
                                webView.loadUrl(TeslaGuideStep.SWEEP.info.enUrl)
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
                                webView.loadUrl(TeslaGuideStep.FAN_AND_WATER.info.enUrl)
                            }
                            5 -> {
                                delegate?.get()?.onStepSelected(this.step)
                            }
                        }
                    }
                } else {
                    if (LocaleManager.getInstance(context).getLanguage() == LocaleManager.Language.CHINESE) {
                        when (this.step) {
                            2 -> {
                                webView.loadUrl(TaldabexGuideStep.CLEAN_READ.info.cnUrl)
                            }
                            3 -> {
                                webView.loadUrl(TaldabexGuideStep.SWEEP.info.cnUrl)
                            }
                            4 -> {
                                webView.loadUrl(TaldabexGuideStep.FAN_AND_WATER.info.cnUrl)
                                // When skipping is allowed, the skip styling waits until step 5,
                                // where the start button also appears. Otherwise it is applied
                                // here, one page before the sequence ends.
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
                                // With skipAllowed, step 5 becomes an extra page with both buttons
                                // shown: start dismisses and reports 5, while OK moves on to 6.
                                // Without it, step 5 reports itself at once.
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
                                    webView.loadUrl(TaldabexGuideStep.QUICK_EXPLORE.info.cnUrl)
                                }
                                else{
                                    delegate?.get()?.onStepSelected(this.step)
                                }
                            }
                        }
                    }

                    else if(LocaleManager.getInstance(context).getLanguage() == LocaleManager.Language.GERMAN){
                        // Follows the same rules as the Chinese branch, with German URLs; only the
                        // order of the start-button and styling calls differs.
                        when (this.step) {
                            2 -> {
                                webView.loadUrl(TaldabexGuideStep.CLEAN_READ.info.deUrl)
                            }
                            3 -> {
                                webView.loadUrl(TaldabexGuideStep.SWEEP.info.deUrl)
                            }
                            4 -> {
                                webView.loadUrl(TaldabexGuideStep.FAN_AND_WATER.info.deUrl)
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
                                    webView.loadUrl(TaldabexGuideStep.QUICK_EXPLORE.info.deUrl)
                                }
                                else{
                                    delegate?.get()?.onStepSelected(this.step)
                                }
                            }
                        }
                    } else {
                        // Any language other than Chinese or German lands here and gets the
                        // English pages under the same skip rules.
                        when (this.step) {
                            2 -> {
                                webView.loadUrl(TaldabexGuideStep.CLEAN_READ.info.enUrl)
                            }
                            3 -> {
                                webView.loadUrl(TaldabexGuideStep.SWEEP.info.enUrl)
                            }
                            4 -> {
                                webView.loadUrl(TaldabexGuideStep.FAN_AND_WATER.info.enUrl)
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
                                    webView.loadUrl(TaldabexGuideStep.QUICK_EXPLORE.info.enUrl)
                                }
                                else{
                                    delegate?.get()?.onStepSelected(this.step)
                                }
                            }
                        }
                    }
                }

                // Runs after the page branch on every OK click. Once step is 6 or more, whether at
                // the end of the sequence or on any topic step, it hides the start button and
                // reports the step. Because step never drops below 6 from here, each further OK
                // click reports the same number again.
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
