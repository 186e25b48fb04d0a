package com.dorrinia.android.robohome.views.center

import ai.taldabex.android.vacuum.R
import alexa.errorHandler
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import app.activity.BaseActivity
import app.devicecontrol.DeviceRepository
import app.rx.schedulers.AndroidSchedulers
import app.shop.ShopDevice
import app.ui.AppHelper
import app.ui.binding.ActivityDeviceCenterBinding
import app.ui.widget.TitleBarAction
import app.ui.widget.TitleBarListener
import com.dorrinia.android.common_models.moshi.DeviceMoshi
import com.dorrinia.android.robohome.views.account.AccountActivity
import com.dorrinia.android.robohome.views.add_new_device.AddNewDeviceActivity
import com.dorrinia.android.robohome.views.device_trial.DeviceTrialListActivity
import com.dorrinia.android.robohome.views.message_center.MessageCenterActivity
import com.dorrinia.android.robohome.views.settings.share_device.ShareDeviceActivity
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import listeners.DeviceItemListener

/**
 * Home screen of the other brands: one page per robot (and a last page with the add, buy and
 * random-try buttons), the shown robot's area, time and battery, and its sweep button.
 */
class DeviceCenterActivity : BaseActivity(), DeviceItemListener, TitleBarListener {
    private lateinit var binding: ActivityDeviceCenterBinding
    private lateinit var repository: DeviceRepository
    private val adapter = DeviceCenterAdapter(this)
    private val layoutManager by lazy { LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false) }
    private val disposables = CompositeDisposable()
    // The area, time and battery of the page shown; replaced on every page change.
    private val pageDisposables = CompositeDisposable()
    private var devices: List<DeviceMoshi> = emptyList()
    private var page = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDeviceCenterBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.toolbar.setDelegate(this)
        repository = ViewModelProvider(this).get(DeviceRepository::class.java)

        binding.devicesRecycler.layoutManager = layoutManager
        binding.devicesRecycler.adapter = adapter
        PagerSnapHelper().attachToRecyclerView(binding.devicesRecycler)
        binding.devicesRecycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                val position = layoutManager.findFirstCompletelyVisibleItemPosition()
                if (newState == RecyclerView.SCROLL_STATE_IDLE && position != RecyclerView.NO_POSITION) {
                    showPage(position)
                }
            }
        })

        binding.addButton.setOnClickListener { startActivity(Intent(this, AddNewDeviceActivity::class.java)) }
        binding.buyButton.setOnClickListener { openShop() }
        binding.randomTryButton.setOnClickListener {
            // The trial robots already on the account are left out of the offer.
            val trialIds = ArrayList(devices.filter { it.isTrial == true }.map { it.deviceId })
            startActivity(Intent(this, DeviceTrialListActivity::class.java).putStringArrayListExtra("isTrial", trialIds))
        }
        binding.sweepButton.setOnClickListener { sweep() }

        disposables.add(repository.deviceSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = errorHandler, onNext = { list ->
                devices = list
                adapter.setDevices(list)
                adapter.notifyDataSetChanged()
                binding.pagerIndicator.setPageCount(list.size + 1)
                // Holders are bound on the next layout pass, so the page is shown after it.
                binding.devicesRecycler.post { showPage(minOf(page, list.size)) }
            }))
    }

    override fun onResume() {
        super.onResume()
        repository.loadDevices()
    }

    override fun onDestroy() {
        pageDisposables.dispose()
        disposables.dispose()
        super.onDestroy()
    }

    private fun showPage(position: Int) {
        page = position
        binding.pagerIndicator.highlightPage(position)
        val isDevicePage = position < devices.size
        binding.sweepInfoLayout.visibility = if (isDevicePage) View.VISIBLE else View.INVISIBLE
        binding.sweepButton.visibility = if (isDevicePage) View.VISIBLE else View.GONE
        binding.lastPageButtonLayout.visibility = if (isDevicePage) View.GONE else View.VISIBLE
        pageDisposables.clear()
        val presenter = holderAt(position)?.getViewModel() ?: return
        pageDisposables.add(presenter.areaValue.observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onNext = { binding.areaData.text = it.toString() }))
        pageDisposables.add(presenter.timeValue.observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onNext = { binding.timeData.text = it.toString() }))
        pageDisposables.add(presenter.batteryValue.observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onNext = { binding.batteryData.text = it.toString() }))
    }

    private fun holderAt(position: Int): DeviceViewHolder? =
        if (position < devices.size) binding.devicesRecycler.findViewHolderForAdapterPosition(position) as? DeviceViewHolder else null

    // Same checks as the robot cards of the Taldabex home: reachable first, then operational.
    private fun sweep() {
        val holder = holderAt(page) ?: return
        if (!holder.canConnect()) {
            AppHelper.showToast(this, R.string.warning_device_is_offline)
            return
        }
        if (!holder.isOperational()) {
            AppHelper.showToast(this, R.string.activity_device_warning_sweep_disabled)
            return
        }
        holder.clearViewModel()
    }

    // The first store app installed opens in-app; without one, the Tmall store opens in the browser.
    private fun openShop() {
        val shop = ShopDevice.values().firstOrNull { AppHelper.isPackageInstalled(this, it.shopData.packageName) }
        val url = shop?.shopData?.mobileUrl ?: ShopDevice.DeviceTmall.shopData.webUrl
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    override fun onRenameRequested(device: DeviceMoshi) {
        val input = EditText(this)
        input.setText(device.deviceName)
        AlertDialog.Builder(this)
            .setView(input)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val name = input.text.toString().trim()
                if (name.isNotEmpty()) {
                    disposables.add(with(repository) { device.copy(deviceName = name).updateDevice2() }
                        .subscribeBy(onError = errorHandler, onSuccess = {}))
                }
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    override fun onShareRequested(device: DeviceMoshi) {
        val intent = Intent(this, ShareDeviceActivity::class.java)
        intent.putExtra("INTENT.INTENT_DEVICE_ID", device.deviceId)
        startActivity(intent)
    }

    override fun onTitleBarAction(action: TitleBarAction) {
        when (action) {
            TitleBarAction.LEFT_BUTTON -> startActivity(Intent(this, AccountActivity::class.java))
            TitleBarAction.RIGHT_BUTTON_ONE -> startActivity(Intent(this, MessageCenterActivity::class.java))
            else -> {}
        }
    }
}
