/*
 * Shows the sharing screens for one robot inside a single container, starting with the share menu
 * and putting the shared-users list or the share-to-account form on top of it. The robot named in
 * the intent is resolved once and handed to the activity-scoped TrialDeviceViewModel, so every
 * fragment reads the same robot. Back, both from the system and from the title bar, pops the
 * fragment on top before it closes the activity.
 */
package com.dorrinia.android.robohome.views.settings.share_device

import ai.taldabex.android.vacuum.R
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.activity.BaseActivity
import app.device3.DeviceManager
import app.lanteto.AddShareFragment
import app.lanteto.ShareDeviceFragment
import app.lanteto.ShareManagerFragment
import app.lanteto.TrialDeviceViewModel
import app.ui.binding.ShareDeviceBinding2
import app.ui.widget.TitleBarAction
import app.ui.widget.TitleBarListener

/**
 * Sharing of the robot named by the INTENT.INTENT_DEVICE_ID extra: the share menu first, then the
 * shared users or the share-to-account form on top of it.
 */
class ShareDeviceActivity : BaseActivity(), TitleBarListener,
    ShareDeviceFragment.IShareDeviceInteraction, AddShareFragment.IAddShareInteraction {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ShareDeviceBinding2.inflate(layoutInflater)
        setContentView(binding.root)
        binding.toolbarShareDevice.setDelegate(this)

        // The fragments share this model, scoped to the activity.
        val viewModel = ViewModelProvider(this)[TrialDeviceViewModel::class.java]
        // Without the extra, the model is never given a device.
        intent.getStringExtra("INTENT.INTENT_DEVICE_ID")?.let {
            // The reference can be null here, and so can the device behind it; both are passed on
            // as they are.
            val deviceRef = DeviceManager.getInstance().getDeviceRefById(it)
            viewModel.setDeviceRef(deviceRef)
            viewModel.setDevice(deviceRef?.get()?.getDevice())
        }

        // After a recreation, the fragment manager restores the fragments on its own, so the menu
        // is added only on the first creation to avoid stacking a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.share_device_root, ShareDeviceFragment())
                .commit()
        }
    }

    /**
     * Each screen opened from the menu goes on the back stack, so a pop returns to the menu. The
     * animations slide the screen in and out from the right, both on entry and on pop.
     */
    private fun showFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.fragment_from_right,
                R.anim.fragment_leave_to_right,
                R.anim.fragment_from_right,
                R.anim.fragment_leave_to_right
            )
            .replace(R.id.share_device_root, fragment)
            .addToBackStack(null)
            .commit()
    }

    override fun onShareManagerClicked() {
        showFragment(ShareManagerFragment())
    }

    override fun onShareToUserClicked() {
        showFragment(AddShareFragment())
    }

    // No random-share screen exists in the app, so this row opens nothing.
    override fun onLanteToClicked() {
    }

    /**
     * When sharing ends, the form is removed and the share menu shows again.
     */
    override fun onShareFinished() {
        supportFragmentManager.popBackStack()
    }

    /**
     * With the menu on top, the back stack is empty and the activity closes.
     */
    override fun onBackPressed() {
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
        } else {
            finish()
        }
    }

    override fun onTitleBarAction(element: TitleBarAction) {
        if (element == TitleBarAction.BACK) {
            onBackPressed()
        }
    }
}
