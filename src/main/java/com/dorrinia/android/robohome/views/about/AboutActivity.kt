/*
 * Shows the About screen: it inflates the layout, sets a version label and decides whether and how
 * to show a technical support line. The toolbar sends its title bar actions to this activity,
 * which closes on BACK and ignores the others.
 */
package com.dorrinia.android.robohome.views.about

import ai.taldabex.android.vacuum.R
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.activity.BaseActivity
import app.robot.BuildFlavor
import app.ui.binding.AboutBinding
import app.ui.widget.TitleBarAction
import app.ui.widget.TitleBarListener
import com.dorrinia.android.robohome.views.controls.CenterToolbar

class AboutActivity: BaseActivity(), TitleBarListener {

    private lateinit var toolBar: CenterToolbar
    private lateinit var appVersion: TextView
    private lateinit var textTechnicalSupport: TextView

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val binding = AboutBinding.inflate(layoutInflater)
        setContentView(binding.root)

        toolBar = binding.toolbar
        appVersion = binding.versionText
        textTechnicalSupport = binding.technicalSupportText

        toolBar.setDelegate(this)
        // The label is the localized version prefix followed by a literal version string written
        // in this line, not one read from the package.
        appVersion.text = getString(R.string.activity_account_text_version) + ": 2.1.0(10130)"
        // A launch that carries the APP extra always hides the support line, whatever the build
        // flavor.
        if (intent.hasExtra("APP")) {
            textTechnicalSupport.visibility = View.GONE
        } else {
            val buildFlavor = BuildFlavor.instance
            // For primary, partner or OEM flavors the line shows the email support string on
            // Google builds and the WeChat support string otherwise. For any other flavor its text
            // and visibility stay as the layout defines them.
            when {
                buildFlavor.isPrimaryFlavor || buildFlavor.isPartnerFlavor || buildFlavor.isOemFlavor -> {
                    if (buildFlavor.isGoogle) {
                        textTechnicalSupport.text = getString(R.string.activity_account_text_technical_support_email)
                    } else {
                        textTechnicalSupport.text = getString(R.string.activity_account_text_technical_support_wechat)
                    }
                    textTechnicalSupport.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun onTitleBarAction(element: TitleBarAction) {
        when (element) {
            TitleBarAction.BACK -> {
                finish()
            }
            else -> {

            }
        }
    }

    companion object
}
