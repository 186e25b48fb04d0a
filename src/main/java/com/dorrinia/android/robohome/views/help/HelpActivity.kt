/*
 * Shows a help page inside a WebView, chosen by the build flavor and the app language. onCreate
 * reads the help type from the intent, picks a URL from one of the three URL enums, stores it in
 * helpUrl and then calls setupWebView, which configures the WebView, installs its clients and
 * loads that URL. The WebView client switches between the page and a not-found panel on main-frame
 * errors and sends phone and mail links to other apps. When discoverDevice is set, it also clicks
 * a topic in the page once the page loads. The not-found button retries by running setupWebView
 * again.
 */
package com.dorrinia.android.robohome.views.help

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.MailTo
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.constraintlayout.widget.ConstraintLayout
import app.activity.BaseActivity
import app.robot.BuildFlavor
import app.robot.LocaleManager
import app.robot.LocaleManager.Language
import app.robot.RobotBrand
import app.ui.binding.HelpBinding
import app.ui.widget.LoadingDialog
import app.ui.widget.TitleBarAction
import app.ui.widget.TitleBarListener
import com.dorrinia.android.robohome.views.controls.CenterToolbar
import logging.Logger

/**
 * Registers itself with the toolbar as its TitleBarListener, so toolbar actions arrive in
 * onTitleBarAction.
 */
class HelpActivity : BaseActivity(), TitleBarListener {

    companion object

    private lateinit var toolBar: CenterToolbar
    private lateinit var webView: WebView
    private lateinit var notFoundConstraint: ConstraintLayout

    /**
     * Set only in onCreate. It stays null when the intent carries no help type extra, and then
     * setupWebView loads nothing.
     */
    private var helpUrl: String? = null

    // When set, the page opens the device discovery topic once loaded
    private var discoverDevice = false

    /**
     * The intent extra is parsed with valueOf, so it must match one of these constant names
     * exactly; any other string throws IllegalArgumentException in onCreate.
     */
    enum class HelpType {
        USER_HELP, VACUUM_DEVICE_HELP, SDP_DEVICE_HELP
    }

    /**
     * Each constant holds the address of a brand's user guide for one language or for all
     * languages. onCreate reads only the url property of the constant it selects.
     */
    enum class UserHelpUrl(val url: String) {
        ROBOHOME_USER_HELP_EN("https://www.help-center.example/mount/robot/EN/user_guide"),
        ROBOHOME_USER_HELP_CN("https://www.help-center.example/mount/robot/user_guide"),

        TALDABEX_USER_HELP_EN("https://www.help-center.example/mount/vendor/EN/user_guide"),
        TALDABEX_USER_HELP_CN("https://www.help-center.example/mount/vendor/user_guide"),

        JXLAMBOT_USER_HELP_EN("https://www.help-center.example/mount/vendor/retail/user_guide"),
        JXLAMBOT_USER_HELP_CN("https://www.help-center.example/mount/vendor/retail/user_guide"),

        BANGGOOD_USER_HELP("https://www.help-center.example/mount/brand-a/user_guide"),
        TESLA_USER_HELP_CS("https://www.help-center.example/mount/brand-b/user_guide/"),
        TESLA_USER_HELP_PL("https://www.help-center.example/mount/brand-b_poland/user_guide"),
        TESLA_USER_HELP_EN("https://www.help-center.example/mount/brand-b/EN/user_guide"),
        OPOVE_USER_HELP("https://www.help-center.example/mount/brand-c/user_guide"),
        BEBOT_USER_HELP("https://www.help-center.example/mount/brand-d/user_guide"),
        TOCMOC_USER_HELP_EN("https://www.help-center.example/mount/brand-e/EN/user_guide"),
        TOCMOC_USER_HELP_JP("https://www.help-center.example/mount/brand-e/JP/user_guide"),
        SUMEC_USER_HELP("https://www.help-center.example/mount/brand-g/user_guide"),

        TRISA_USER_HELP("https://www.help-center.example/mount/brand-h/EN/user_guide"),
        TRISA_USER_HELP_DE("https://www.help-center.example/mount/brand-h/DE/user_guide"),
        TRISA_USER_HELP_FR("https://www.help-center.example/mount/brand-h/FR/user_guide"),
        TRISA_USER_HELP_IT("https://www.help-center.example/mount/brand-h/IT/user_guide"),

        TAKEONE_USER_HELP_EN("https://www.help-center.example/mount/brand-i/JP/user_guide"),

        ZELMER_USER_HELP_EN("https://www.help-center.example/mount/brand-j/EN/user_guide"),
        ZELMER_USER_HELP_PL("https://www.help-center.example/mount/brand-j/PL/user_guide"),
        ZELMER_USER_HELP_DE("https://www.help-center.example/mount/brand-j/DE/user_guide"),
        ZELMER_USER_HELP_CZ("https://www.help-center.example/mount/brand-j/CZ/user_guide"),
        ZELMER_USER_HELP_SK("https://www.help-center.example/mount/brand-j/SK/user_guide"),
        ZELMER_USER_HELP_HU("https://www.help-center.example/mount/brand-j/HU/user_guide"),
        ZELMER_USER_HELP_RO("https://www.help-center.example/mount/brand-j/RO/user_guide"),
        ZELMER_USER_HELP_UK("https://www.help-center.example/mount/brand-j/UK/user_guide"),
        ZELMER_USER_HELP_BG("https://www.help-center.example/mount/brand-j/BG/user_guide"),
        ZELMER_USER_HELP_RU("https://www.help-center.example/mount/brand-j/RU/user_guide"),
    }

    /**
     * Device guide addresses, picked in the VACUUM_DEVICE_HELP branch of onCreate. Some flavors
     * have a second guide whose path ends in _600, chosen by the model extra.
     */
    enum class VacuumHelpUrl(val url: String) {
        TALDABEX_Vacuum_DEVICE_HELP_EN("https://www.help-center.example/mount/vendor/EN/device_guide"),
        TALDABEX_Vacuum_DEVICE_HELP_CN("https://www.help-center.example/mount/vendor/device_guide"),

        JXLAMBOT_Vacuum_DEVICE_HELP_EN("https://www.help-center.example/mount/vendor/retail/device_guide"),
        JXLAMBOT_Vacuum_DEVICE_HELP_CN("https://www.help-center.example/mount/vendor/retail/device_guide"),
        BANGGOOD_Vacuum_DEVICE_HELP("https://www.help-center.example/mount/brand-a/device_guide"),
        TESLA_Vacuum_DEVICE_HELP_CS("https://www.help-center.example/mount/brand-b/device_guide/"),
        TESLA_Vacuum_DEVICE_600_HELP_CS("https://www.help-center.example/mount/brand-b/device_guide_600"),
        TESLA_Vacuum_DEVICE_HELP_PL("https://www.help-center.example/mount/brand-b_poland/device_guide"),
        TESLA_Vacuum_DEVICE_600_HELP_PL("https://www.help-center.example/mount/brand-b_poland/device_guide_600"),
        TESLA_Vacuum_DEVICE_HELP_EN("https://www.help-center.example/mount/brand-b/EN/device_guide"),
        TESLA_Vacuum_DEVICE_600_HELP_EN("https://www.help-center.example/mount/brand-b/EN/device_guide_600"),
        OPOVE_Vacuum_DEVICE_HELP("https://www.help-center.example/mount/brand-c/device_guide"),
        BEBOT_Vacuum_DEVICE_HELP("https://www.help-center.example/mount/brand-d/device_guide"),
        TOCMOC_VACUUM_DEVICE_HELP_EN("https://www.help-center.example/mount/brand-e/EN/device_guide"),
        TOCMOC_VACUUM_DEVICE_HELP_JP("https://www.help-center.example/mount/brand-e/JP/device_guide"),
        ZOOZEE_VACUUM_DEVICE_HELP_EN("https://www.help-center.example/mount/brand-f/device_guide"),
        SUMEC_DEVICE_HELP("https://www.help-center.example/mount/brand-g/device_guide"),

        TRISA_DEVICE_HELP("https://www.help-center.example/mount/brand-h/EN/device_guide"),
        TRISA_DEVICE_HELP_DE("https://www.help-center.example/mount/brand-h/DE/device_guide"),
        TRISA_DEVICE_HELP_FR("https://www.help-center.example/mount/brand-h/FR/device_guide"),
        TRISA_DEVICE_HELP_IT("https://www.help-center.example/mount/brand-h/IT/device_guide"),
        TRISA_DEVICE_HELP_ES("https://www.help-center.example/mount/brand-h/ES/device_guide"),
        TAKEONE_DEVICE_HELP_JP("https://www.help-center.example/mount/brand-i/JP/device_guide"),

        ZELMER_DEVICE_HELP_EN("https://www.help-center.example/mount/brand-j/EN/device_guide"),
        ZELMER_DEVICE_HELP_PL("https://www.help-center.example/mount/brand-j/PL/device_guide"),
        ZELMER_DEVICE_HELP_DE("https://www.help-center.example/mount/brand-j/DE/device_guide"),
        ZELMER_DEVICE_HELP_CZ("https://www.help-center.example/mount/brand-j/CZ/device_guide"),
        ZELMER_DEVICE_HELP_SK("https://www.help-center.example/mount/brand-j/SK/device_guide"),
        ZELMER_DEVICE_HELP_HU("https://www.help-center.example/mount/brand-j/HU/device_guide"),
        ZELMER_DEVICE_HELP_RO("https://www.help-center.example/mount/brand-j/RO/device_guide"),
        ZELMER_DEVICE_HELP_UK("https://www.help-center.example/mount/brand-j/UK/device_guide"),
        ZELMER_DEVICE_HELP_BG("https://www.help-center.example/mount/brand-j/BG/device_guide"),
        ZELMER_DEVICE_HELP_RU("https://www.help-center.example/mount/brand-j/RU/device_guide"),
    }

    /**
     * Used for SDP_DEVICE_HELP regardless of the build flavor. Only Chinese versus any other
     * language selects between the two.
     */
    enum class SdpHelpUrl(val url: String) {
        SDP_DEVICE_HELP_EN("https://www.help-center.example/mount/SDP/EN/user_guide"),
        SDP_DEVICE_HELP_CN("https://www.help-center.example/mount/SDP/user_guide"),
    }

    /**
     * Configures the shared webView, replaces both of its clients and loads helpUrl. It runs once
     * from onCreate and again on each tap of the not-found button, so every call installs fresh
     * clients and builds a new loading dialog.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        // Together with useWideViewPort this makes the page honour its viewport width and start
        // zoomed out to fit the screen.
        webView.settings.loadWithOverviewMode = true
        webView.settings.useWideViewPort = true
        // Pages loaded from file URLs may not read other file URLs or content from other origins.
        webView.settings.allowFileAccessFromFileURLs = false
        webView.settings.allowUniversalAccessFromFileURLs = false
        // The page needs JavaScript to run, and the javascript: URL loaded in onPageFinished only
        // works with it enabled.
        webView.settings.javaScriptEnabled = true
        // Lets the HTTPS help pages load HTTP subresources instead of blocking them.
        webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        webView.scrollBarStyle = WebView.SCROLLBARS_INSIDE_OVERLAY
        webView.webViewClient = object : WebViewClient() {

            override fun onLoadResource(view: WebView?, url: String?) {
                super.onLoadResource(view, url)
                // Runs for every resource the page requests. On the flavor selected by isTesla, a
                // store link is stopped in the WebView and handed to whatever app handles
                // ACTION_VIEW. A null url makes the comparison false, so nothing happens.
                if (BuildFlavor.instance.isTesla && url?.startsWith("https://www.brand-b-store.example") == true) {
                    view?.stopLoading()
                    startActivity(Intent(Intent.ACTION_VIEW).also {
                        it.data = Uri.parse(url)
                    })
                }
            }

            // Called for the help page and also for the about:blank load that onReceivedError
            // starts.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Skipping about:blank keeps the not-found panel visible after an error. Without
                // this check, the blank load would hide the panel again and show an empty WebView.
                if (url == "about:blank") return
                // After a successful retry from the not-found button, this restores the WebView
                // and hides the panel.
                webView.visibility = View.VISIBLE
                notFoundConstraint.visibility = View.GONE
                if (discoverDevice && view != null) {
                    // Simulates a tap on the fifth "li" of the first "list" inside the user guide
                    // page to open the device discovery topic. It depends on the page's DOM layout
                    // and runs only once, after the first help page finishes loading.
                    discoverDevice = false
                    view.loadUrl("javascript:document.getElementById(\"app\").getElementsByClassName(\"p-user-guide\")[0].getElementsByClassName(\"list\")[0].querySelectorAll(\"li\")[4].click()")
                }
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                // This runs for any failed request, not only the main page. Only a main page
                // failure swaps in the not-found panel and blanks the view.
                super.onReceivedError(view, request, error)
                // A null request gives null here, not false, so it is treated like a main-frame
                // failure and shows the panel.
                if (request?.isForMainFrame == false) return
                webView.visibility = View.GONE
                notFoundConstraint.visibility = View.VISIBLE
                // Replaces the broken page so the WebView holds nothing stale. onPageFinished
                // ignores this URL.
                webView.loadUrl("about:blank")
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                // With no request or URL, false lets the WebView handle the navigation itself.
                val url = request?.url?.toString() ?: return false
                // tel: links open the dialer with the number filled in. If no app handles
                // ACTION_DIAL, the error is only logged and the link is still consumed.
                if (url.startsWith("tel:")) {
                    try {
                        startActivity(
                            Intent(
                                Intent.ACTION_DIAL, Uri.parse(url)
                            )
                        )
                    } catch (e: ActivityNotFoundException) {
                        Logger.log(e.toString())
                    }
                    return true
                }
                // mailto: links start a send intent addressed to the link's recipient. A link with
                // no recipient sends a single empty address.
                if (url.startsWith("mailto:")) {
                    val receiver = MailTo.parse(url).to ?: ""
                    startActivity(Intent(Intent.ACTION_SEND).also {
                        it.putExtra(Intent.EXTRA_EMAIL, arrayOf(receiver))
                        // The generic binary MIME type lets the system offer any app that accepts
                        // ACTION_SEND for that type.
                        it.type = "application/octet-stream"
                    })
                    return true
                }
                // Any other link loads in this same WebView. Returning true tells the WebView that
                // the navigation was already handled, so it does not load the URL a second time.
                request?.url?.toString()?.let { view?.loadUrl(it) }
                return true
            }
        }
        // Each call to setupWebView creates its own dialog instance. Only this method's progress
        // callback refers to it.
        val loadingDialog = LoadingDialog.Builder(this).build()
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // The dialog is dismissed only when a load reports full progress. Intermediate
                // values such as 40 or 80 leave it as it is.
                if (newProgress == 100) {
                    loadingDialog.dismiss()
                }
            }
        }
        // The load is asynchronous, so discoverDevice is already set by the time onPageFinished
        // runs for this URL.
        this.helpUrl?.let { this.webView.loadUrl(it) }
    }

    /**
     * Binds the views, resolves helpUrl from the intent extras, the flavor and the language, reads
     * the discovery flag and then calls setupWebView. setupWebView must come last because it loads
     * helpUrl and depends on the views assigned here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = HelpBinding.inflate(layoutInflater)
        setContentView(binding.root)
        toolBar = binding.helpToolbar
        webView = binding.helpWebView
        notFoundConstraint = binding.helpLayout
        toolBar.setDelegate(this)

        // Retry runs the whole setup again with the same helpUrl; nothing is recomputed from the
        // intent.
        binding.notFoundButton.setOnClickListener { setupWebView() }

        // The language is read once per creation. A language change while this screen is open does
        // not change the chosen URL.
        val language = LocaleManager.getInstance(this).getLanguage()
        intent.getStringExtra("com.dorrinia.android.robohome.intent.help_type")?.let { helpType ->
            when (HelpType.valueOf(helpType)) {
                HelpType.USER_HELP -> {
                    // This when is used as an expression without an else, so it must cover every
                    // RobotBrand constant. Adding a brand means adding a branch here and in the
                    // device-help branch below.
                    helpUrl = when (BuildFlavor.instance.flavor) {
                        RobotBrand.ROBOHOME -> {
                            if (language == Language.CHINESE) {
                                UserHelpUrl.ROBOHOME_USER_HELP_CN.url
                            } else {
                                UserHelpUrl.ROBOHOME_USER_HELP_EN.url
                            }
                        }
                        RobotBrand.TALDABEX -> {
                            if (language == Language.CHINESE) {
                                UserHelpUrl.TALDABEX_USER_HELP_CN.url
                            } else {
                                UserHelpUrl.TALDABEX_USER_HELP_EN.url
                            }
                        }
                        RobotBrand.JDLAM -> {
                            if (language == Language.CHINESE) {
                                UserHelpUrl.JXLAMBOT_USER_HELP_CN.url
                            } else {
                                UserHelpUrl.JXLAMBOT_USER_HELP_EN.url
                            }
                        }
                        RobotBrand.BANGGOOD -> UserHelpUrl.BANGGOOD_USER_HELP.url
                        // Polish gets the PL page and Czech or Slovak share the CS page. Every
                        // other language, for example German, gets the EN page.
                        RobotBrand.TESLA -> {
                            if (language == Language.POLISH) {
                                UserHelpUrl.TESLA_USER_HELP_PL.url
                            } else if (language == Language.CZECH || language == Language.SLOVAK) {
                                UserHelpUrl.TESLA_USER_HELP_CS.url
                            } else {
                                UserHelpUrl.TESLA_USER_HELP_EN.url
                            }
                        }
                        RobotBrand.OPOVE -> UserHelpUrl.OPOVE_USER_HELP.url
                        RobotBrand.BEBOT -> UserHelpUrl.BEBOT_USER_HELP.url
                        RobotBrand.TOCMOC -> {
                            if (language == Language.JAPANESE) {
                                UserHelpUrl.TOCMOC_USER_HELP_JP.url
                            } else {
                                UserHelpUrl.TOCMOC_USER_HELP_EN.url
                            }
                        }
                        // ZOOZEE and KACOTBOR have no user guide of their own and always get the
                        // English TALDABEX page, whatever the language.
                        RobotBrand.ZOOZEE -> UserHelpUrl.TALDABEX_USER_HELP_EN.url
                        RobotBrand.SUMEC -> UserHelpUrl.SUMEC_USER_HELP.url
                        RobotBrand.KACOTBOR -> UserHelpUrl.TALDABEX_USER_HELP_EN.url
                        // Six languages get their own page. Any other language, for example
                        // French, falls through to the EN page.
                        RobotBrand.ZELMER -> when (language) {
                            Language.GERMAN -> UserHelpUrl.ZELMER_USER_HELP_DE.url
                            Language.POLISH -> UserHelpUrl.ZELMER_USER_HELP_PL.url
                            Language.CZECH -> UserHelpUrl.ZELMER_USER_HELP_CZ.url
                            Language.SLOVAK -> UserHelpUrl.ZELMER_USER_HELP_SK.url
                            Language.HUNGARIAN -> UserHelpUrl.ZELMER_USER_HELP_HU.url
                            Language.ROMANIAN -> UserHelpUrl.ZELMER_USER_HELP_RO.url
                            else -> UserHelpUrl.ZELMER_USER_HELP_EN.url
                        }
                        // Spanish is not listed here, so it gets TRISA_USER_HELP. The device-help
                        // branch below does have a Spanish page.
                        RobotBrand.TRISA -> when (language) {
                            Language.GERMAN -> UserHelpUrl.TRISA_USER_HELP_DE.url
                            Language.FRENCH -> UserHelpUrl.TRISA_USER_HELP_FR.url
                            Language.ITALIAN -> UserHelpUrl.TRISA_USER_HELP_IT.url
                            else -> UserHelpUrl.TRISA_USER_HELP.url
                        }
                        RobotBrand.TAKEONE -> UserHelpUrl.TAKEONE_USER_HELP_EN.url
                    }
                }
                HelpType.VACUUM_DEVICE_HELP -> {
                    helpUrl = when (BuildFlavor.instance.flavor) {
                        // The RoboHome flavor shares the TALDABEX device guides; it has no device
                        // pages of its own.
                        RobotBrand.ROBOHOME -> {
                            if (language == Language.CHINESE) {
                                VacuumHelpUrl.TALDABEX_Vacuum_DEVICE_HELP_CN.url
                            } else {
                                VacuumHelpUrl.TALDABEX_Vacuum_DEVICE_HELP_EN.url
                            }
                        }
                        RobotBrand.TALDABEX -> {
                            if (language == Language.CHINESE) {
                                VacuumHelpUrl.TALDABEX_Vacuum_DEVICE_HELP_CN.url
                            } else {
                                VacuumHelpUrl.TALDABEX_Vacuum_DEVICE_HELP_EN.url
                            }
                        }
                        RobotBrand.JDLAM -> {
                            if (language == Language.CHINESE) {
                                VacuumHelpUrl.JXLAMBOT_Vacuum_DEVICE_HELP_CN.url
                            } else {
                                VacuumHelpUrl.JXLAMBOT_Vacuum_DEVICE_HELP_EN.url
                            }
                        }
                        RobotBrand.BANGGOOD -> VacuumHelpUrl.BANGGOOD_Vacuum_DEVICE_HELP.url
                        RobotBrand.TESLA -> {
                            // Only the exact string "TESLA_iQ500" selects the base guide. Any
                            // other value, including a missing extra (null), selects the _600
                            // guide. For example, Polish with no model extra yields
                            // TESLA_Vacuum_DEVICE_600_HELP_PL.
                            val model = intent.getStringExtra("com.dorrinia.android.robohome.intent.help.model_type")
                            if (language == Language.POLISH) {
                                if (model == "TESLA_iQ500") {
                                    VacuumHelpUrl.TESLA_Vacuum_DEVICE_HELP_PL.url
                                } else {
                                    VacuumHelpUrl.TESLA_Vacuum_DEVICE_600_HELP_PL.url
                                }
                            } else if (language == Language.CZECH || language == Language.SLOVAK) {
                                if (model == "TESLA_iQ500") {
                                    VacuumHelpUrl.TESLA_Vacuum_DEVICE_HELP_CS.url
                                } else {
                                    VacuumHelpUrl.TESLA_Vacuum_DEVICE_600_HELP_CS.url
                                }
                            } else {
                                if (model == "TESLA_iQ500") {
                                    VacuumHelpUrl.TESLA_Vacuum_DEVICE_HELP_EN.url
                                } else {
                                    VacuumHelpUrl.TESLA_Vacuum_DEVICE_600_HELP_EN.url
                                }
                            }
                        }
                        RobotBrand.OPOVE -> VacuumHelpUrl.OPOVE_Vacuum_DEVICE_HELP.url
                        RobotBrand.BEBOT -> VacuumHelpUrl.BEBOT_Vacuum_DEVICE_HELP.url
                        RobotBrand.TOCMOC -> {
                            if (language == Language.JAPANESE) {
                                VacuumHelpUrl.TOCMOC_VACUUM_DEVICE_HELP_JP.url
                            } else {
                                VacuumHelpUrl.TOCMOC_VACUUM_DEVICE_HELP_EN.url
                            }
                        }
                        RobotBrand.ZOOZEE -> VacuumHelpUrl.ZOOZEE_VACUUM_DEVICE_HELP_EN.url
                        RobotBrand.SUMEC -> VacuumHelpUrl.SUMEC_DEVICE_HELP.url
                        RobotBrand.KACOTBOR -> VacuumHelpUrl.TALDABEX_Vacuum_DEVICE_HELP_EN.url
                        // Slovak here maps to ZELMER_DEVICE_HELP_CZ, while the user-help branch
                        // maps Slovak to its own SK page.
                        RobotBrand.ZELMER -> when (language) {
                            Language.GERMAN -> VacuumHelpUrl.ZELMER_DEVICE_HELP_DE.url
                            Language.POLISH -> VacuumHelpUrl.ZELMER_DEVICE_HELP_PL.url
                            Language.CZECH -> VacuumHelpUrl.ZELMER_DEVICE_HELP_CZ.url
                            Language.SLOVAK -> VacuumHelpUrl.ZELMER_DEVICE_HELP_CZ.url
                            Language.HUNGARIAN -> VacuumHelpUrl.ZELMER_DEVICE_HELP_HU.url
                            Language.ROMANIAN -> VacuumHelpUrl.ZELMER_DEVICE_HELP_RO.url
                            else -> VacuumHelpUrl.ZELMER_DEVICE_HELP_EN.url
                        }
                        // German, French, Italian and Spanish each get a page; every other
                        // language gets TRISA_DEVICE_HELP.
                        RobotBrand.TRISA -> when (language) {
                            Language.GERMAN -> VacuumHelpUrl.TRISA_DEVICE_HELP_DE.url
                            Language.FRENCH -> VacuumHelpUrl.TRISA_DEVICE_HELP_FR.url
                            Language.ITALIAN -> VacuumHelpUrl.TRISA_DEVICE_HELP_IT.url
                            Language.SPANISH -> VacuumHelpUrl.TRISA_DEVICE_HELP_ES.url
                            else -> VacuumHelpUrl.TRISA_DEVICE_HELP.url
                        }
                        RobotBrand.TAKEONE -> VacuumHelpUrl.TAKEONE_DEVICE_HELP_JP.url
                    }
                }
                // The flavor is not consulted here. Chinese gets the CN page and every other
                // language gets the EN page.
                HelpType.SDP_DEVICE_HELP -> {
                    helpUrl = if (language == Language.CHINESE) {
                        SdpHelpUrl.SDP_DEVICE_HELP_CN.url
                    } else {
                        SdpHelpUrl.SDP_DEVICE_HELP_EN.url
                    }
                }
            }
        }
        // Defaults to false when the extra is absent. It is set before setupWebView so that the
        // first finished page load sees it.
        discoverDevice =
            intent.getBooleanExtra("com.dorrinia.android.robohome.intent.help.topic.discover_device", false)
        // Logs the string "null" when no help type extra was supplied.
        Logger.log(helpUrl.toString())
        setupWebView()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Only BACK is handled, and it closes the screen. Every other toolbar action is ignored.
     */
    override fun onTitleBarAction(element: TitleBarAction) {
        when (element) {
            TitleBarAction.BACK -> finish()
            else -> Unit
        }
    }
}
