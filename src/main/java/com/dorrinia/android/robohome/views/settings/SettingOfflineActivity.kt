/*
 * Shows the offline settings layout with a toolbar whose back action finishes the activity. Other
 * toolbar actions are ignored, and no other data is loaded.
 */
package com.dorrinia.android.robohome.views.settings

import app.activity.BaseActivity
import android.os.Bundle
import app.ui.binding.ActivitySettingOfflineBinding
import app.ui.widget.TitleBarAction
import app.ui.widget.TitleBarListener

class SettingOfflineActivity  : BaseActivity(), TitleBarListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivitySettingOfflineBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.toolbar.delegate = this
    }

    override fun onTitleBarAction(element: TitleBarAction) {
        if (element == TitleBarAction.BACK) finish()
    }
}
