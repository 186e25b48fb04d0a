/*
 * Shows the Contact Us screen and chooses between a scrollable contact section and a single
 * support-email line. Only a launch with the APP extra on a Google flavor hides the scroll view
 * and shows the email text. Every other launch shows the scroll view and hides the text. The
 * toolbar's BACK action finishes the activity.
 */
package com.dorrinia.android.robohome.views.account.contact_us

import ai.taldabex.android.vacuum.R
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import app.activity.BaseActivity
import app.robot.BuildFlavor
import app.ui.binding.ContextUsBinding
import app.ui.widget.TitleBarAction
import app.ui.widget.TitleBarListener

class ContactUsActivity : BaseActivity(), TitleBarListener {

    private lateinit var scrollView: NestedScrollView
    private lateinit var supportText: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ContextUsBinding.inflate(layoutInflater)
        setContentView(binding.rootView)
        supportText = binding.technicalSupportText
        scrollView = binding.contactScrollview
        binding.toolbar.setDelegate(this)
        // Both visibilities are set on every path, so the result never depends on the layout's
        // defaults.
        if (intent.hasExtra("APP")) {
            if (BuildFlavor.instance.isGoogle) {
                scrollView.visibility = View.GONE
                supportText.visibility = View.VISIBLE
                supportText.text = getString(R.string.activity_account_text_technical_support_email)
            } else {
                scrollView.visibility = View.VISIBLE
                supportText.visibility = View.GONE
            }
        } else {
            scrollView.visibility = View.VISIBLE
            supportText.visibility = View.GONE
        }
    }

    /**
     * Title bar actions other than BACK are ignored.
     */
    override fun onTitleBarAction(element: TitleBarAction) {
        when (element) {
            TitleBarAction.BACK -> {
                finish()
            }
            else -> {}
        }
    }

    companion object
}
