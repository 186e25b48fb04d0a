/*
 * Shows either the terms of use or the privacy policy as HTML in a WebView, depending on a string
 * extra stored under USER_TERM_ACTIVITY_TYPE. onCreate inflates the binding and routes toolbar
 * actions to onTitleBarAction. It then picks the title and the HTML source from that extra, the
 * build flavor and, for terms, the app language. With any other extra value, or none, no title is
 * set and the web view stays empty.
 */
package com.dorrinia.android.robohome.views.userTerm

import ai.taldabex.android.vacuum.R
import android.os.Bundle
import android.webkit.WebView
import app.activity.BaseActivity
import app.robot.BuildFlavor
import app.robot.LocaleManager
import app.ui.binding.UserTermBinding
import app.ui.widget.TitleBarAction
import app.ui.widget.TitleBarListener
import com.dorrinia.android.robohome.BaseApplication
import com.dorrinia.android.robohome.views.controls.CenterToolbar

class UserTermActivity : BaseActivity(), TitleBarListener {
    private lateinit var navToolbar: CenterToolbar
    private lateinit var webView: WebView

    companion object {
        const val USER_TERM_ACTIVITY_TYPE = "user_term_activity_type"
        const val USER_TERM_ACTIVITY_TYPE_USER_TERM = "user_term_activity_type_user_term"
        const val USER_TERM_ACTIVITY_TYPE_PRIVACY_POLICY = "user_term_activity_type_privacy_policy"
    }


    /**
     * Loads a bundled asset page rather than a string resource; it is reached only for Japanese on
     * the Takeone flavor.
     */
    private fun loadJapaneseTerm() {
        webView.loadUrl("file:///android_asset/term_jp/take_one_user_term_jp.html")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val binding = UserTermBinding.inflate(layoutInflater)
        setContentView(binding.root)
        navToolbar = binding.toolbar
        webView = binding.termWebView

        // Registering this activity as the delegate sends toolbar taps to onTitleBarAction;
        // without it the back action would do nothing.
        navToolbar.setDelegate(this)

        // extras?.get returns Any?, which is compared by equality with the string constants below,
        // so a missing extra gives null and matches neither branch.
        val type = intent.extras?.get(USER_TERM_ACTIVITY_TYPE)
        if (type == USER_TERM_ACTIVITY_TYPE_USER_TERM) {
            navToolbar.setTitle(R.string.fragment_register_phone_user_term)

            val lang = LocaleManager.getInstance(BaseApplication.getInstance()).getLanguage()

            // Both conditions must hold: a Takeone build in English, or a non-Takeone build in
            // Japanese, falls through to the string resource.
            if (BuildFlavor.instanceLazy.isTakeone &&
                lang == LocaleManager.Language.JAPANESE) {
                loadJapaneseTerm()
            } else {
                // With null base and history URLs, the page is rendered only from the localized
                // HTML string resource.
                webView.loadDataWithBaseURL(
                    null,
                    resources.getString(R.string.user_term),
                    "text/html",
                    "utf-8",
                    null
                )
            }
        } else if (type == USER_TERM_ACTIVITY_TYPE_PRIVACY_POLICY) {
            navToolbar.setTitle(R.string.fragment_register_phone_privacy)

            // Zoozee builds join two string resources into one HTML document, while the other
            // flavors use only the first one.
            if (BuildFlavor.instanceLazy.isZoozee) {
                webView.loadDataWithBaseURL(
                    null,
                    resources.getString(R.string.privacy_policy) + resources.getString(R.string.privacy_policy_2),
                    "text/html",
                    "utf-8",
                    null
                )
            } else {
                webView.loadDataWithBaseURL(
                    null,
                    resources.getString(R.string.privacy_policy),
                    "text/html",
                    "utf-8",
                    null
                )
            }

        }
    }

    override fun onTitleBarAction(element: TitleBarAction) {
        when (element) {
            // Only BACK closes the screen; every other title bar action is ignored.
            TitleBarAction.BACK -> {
                finish()
            }
            else -> { }
        }
    }
}
