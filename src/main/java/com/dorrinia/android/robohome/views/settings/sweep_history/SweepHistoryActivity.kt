package com.dorrinia.android.robohome.views.settings.sweep_history

import ai.taldabex.android.vacuum.R
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import java.lang.ref.WeakReference
import app.activity.BaseActivity
import app.device3.DeviceManager
import app.sweep.PlaybackListener
import app.sweep.SweepHistoryDetailFragment
import app.sweep.SweepHistoryListener
import app.sweep.SweepHistorySumFragment
import app.sweep.SweepTaskModel
import app.ui.AppHelper
import app.ui.binding.SweepHistoryBinding
import app.ui.widget.TitleBarAction
import app.ui.widget.TitleBarListener

/**
 * Cleaning history of the robot named by the INTENT.INTENT_DEVICE_ID extra: the totals and task
 * list first, then the replay of the task chosen there.
 */
class SweepHistoryActivity : BaseActivity(), TitleBarListener,
    SweepHistorySumFragment.SweepHistorySumFragmentInterface, SweepHistoryListener, PlaybackListener {

    private lateinit var binding: SweepHistoryBinding
    private var summaryTitle: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SweepHistoryBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.toolbar.setDelegate(this)
        summaryTitle = binding.toolbar.title

        // The fragments share this model, scoped to the activity.
        val model = ViewModelProvider(this).get(SweepTaskModel::class.java)
        intent.getStringExtra("INTENT.INTENT_DEVICE_ID")?.let {
            model.robotRef = DeviceManager.getInstance().getDeviceRefById(it)
        }
        model.viewRef = WeakReference(this)
        model.fetchSweepTotals()

        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, SweepHistorySumFragment())
                .commit()
        }
    }

    // A task was chosen in the list: its replay opens on top.
    override fun onSummaryUpdated() {
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.fragment_from_right,
                R.anim.fragment_leave_to_right,
                R.anim.fragment_from_right,
                R.anim.fragment_leave_to_right
            )
            .replace(R.id.fragment_container, SweepHistoryDetailFragment())
            .addToBackStack("detail")
            .commit()
    }

    override fun setToolbarTitle(title: String) {
        binding.toolbar.title = title
    }

    // The cloud refused access to this robot; the fragments show their own alert before this.
    override fun onFinished() {
        finish()
    }

    // The session ended while loading the history.
    override fun onStopped() {
        showLoginExpiredWarning()
    }

    // Carries the message of a failed load.
    override fun onProgress(progress: Int) {
        AppHelper.showAlert(this, progress)
    }

    override fun onBackPressed() {
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
            binding.toolbar.title = summaryTitle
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
