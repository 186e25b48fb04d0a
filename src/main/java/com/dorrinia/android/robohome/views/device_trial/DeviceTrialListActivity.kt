/*
 * Shows a two-column grid of trial devices fetched from TrialDeviceRepository, at most four at a
 * time, and lets the user request a trial of one of them. onCreate wires the views and calls
 * loadDevices. loadDevices either pages through the list it already holds or fetches again,
 * retrying empty results and turning errors into alerts. The activity and its adapter hold the
 * same ArrayList, so removing entries in the activity changes both what the adapter shows and what
 * an item click resolves to. Tapping an item opens a confirmation dialog, and a successful trial
 * request closes the activity.
 */
package com.dorrinia.android.robohome.views.device_trial

import ai.taldabex.android.vacuum.R
import alexa.ErrorMapper
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.activity.BaseActivity
import app.device3.DeviceColor
import app.device3.DeviceRegistry
import app.error.ErrorCode
import app.trial.TrialDeviceRepository
import app.ui.AppHelper
import app.ui.DateUtils
import app.ui.binding.DeviceTrialListBinding
import app.ui.widget.TitleBarAction
import app.ui.widget.TitleBarListener
import com.dorrinia.android.common_models.moshi.TrialDeviceMoshi
import com.dorrinia.android.robohome.BaseApplication
import com.dorrinia.android.robohome.views.controls.CenterToolbar
import java.net.SocketTimeoutException
import app.rx.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import timber.log.Timber

/**
 * Registers itself as the toolbar's TitleBarListener, so the toolbar's back action reaches
 * onTitleBarAction and finishes the activity.
 */
class DeviceTrialListActivity : BaseActivity(), TitleBarListener {
    private lateinit var toolbar: CenterToolbar
    private lateinit var recyclerView: RecyclerView
    private lateinit var randomTryLayout: ConstraintLayout
    private lateinit var adapter: TrialDeviceAdapter
    private lateinit var trialDeviceEmpty: TextView

    /**
     * Obtained from ViewModelProvider, so this object and its retryCount outlive activity
     * recreation such as rotation.
     */
    private lateinit var viewModel: TrialDeviceRepository
    private val disposables: CompositeDisposable = CompositeDisposable()
    /**
     * The same instance is handed to the adapter through updateDevices. dropFirstFourDevices and
     * the trial click both index into it, so its order must match what the grid shows.
     */
    private var devices: ArrayList<TrialDeviceMoshi> = ArrayList()
    /**
     * Device ids that are removed from every fetched result. It is null when the launching intent
     * had no extras or no "isTrial" list.
     */
    private var trialIds: ArrayList<String>? = null
    /**
     * Zero means no non-empty fetch has happened yet. That makes shouldRefresh return false, so
     * the first load always goes to the repository.
     */
    private var lastLoadTime: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val binding = DeviceTrialListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val extras = intent.extras
        if (extras != null){
            trialIds = intent.extras?.getStringArrayList("isTrial")
        }

        // setup toolbar
        toolbar = binding.toolbar.apply {
            delegate = this@DeviceTrialListActivity
        }

        viewModel = ViewModelProvider(this)[TrialDeviceRepository::class.java]

        recyclerView = binding.recyclerViewRandomTry
        randomTryLayout = binding.constraintRandomTry
        trialDeviceEmpty = binding.textDeviceTrialEmpty
        // Resetting retryCount gives the user a fresh set of three retries for empty results
        // before the no-devices alert appears again.
        randomTryLayout.setOnClickListener {
            viewModel.retryCount = 0
            loadDevices()
        }

        adapter = TrialDeviceAdapter(this, TrialItemClick())
        recyclerView.adapter = adapter
        // Two columns. Because the adapter caps its count at four, this shows at most a 2x2 grid.
        val layoutManager = object : GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false) {
            override fun canScrollVertically(): Boolean {
               return true
            }

        }
        recyclerView.layoutManager = layoutManager

        loadDevices()
    }

    override fun onDestroy() {
        // Disposes pending fetch and trial-request subscriptions, so their callbacks don't touch
        // views after the activity is destroyed.
        disposables.clear()
        super.onDestroy()
    }

    override fun onTitleBarAction(element: TitleBarAction) {
        when (element) {
            TitleBarAction.BACK -> finish()
            else -> Unit
        }
    }

    /**
     * Fetches from the repository unless two conditions both hold: fewer than ten minutes have
     * passed since the last non-empty fetch, and more than four devices are held. In that case it
     * shows the next page locally. Example: 10 devices are loaded and the user taps 3 minutes
     * later. Four are dropped, 6 remain, and the adapter shows the first 4 of those.
     */
    private fun loadDevices() {
        if (shouldRefresh()){
            if (devices.size > 4) {
                dropFirstFourDevices()
                trialDeviceEmpty.visibility = View.GONE
                recyclerView.visibility = View.VISIBLE
                // A full refresh is enough here because the adapter holds the same list that was
                // just shortened.
                adapter.notifyDataSetChanged()
                return
            }
        }
        // Results are observed on the main thread because both callbacks change view visibility
        // and the adapter.
        viewModel.fetchTrialDevices()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { trialDevices: List<TrialDeviceMoshi>? ->
                    val emptyDevices = trialDevices.isNullOrEmpty()
                    // A null or empty result is retried up to three more times. retryCount goes
                    // 0→1→2→3, so the fourth empty result shows the alert and the empty text. Each
                    // retry re-enters loadDevices and so passes through the shouldRefresh check
                    // again.
                    if (emptyDevices) {
                        // 随机获取设备为空
                        if (viewModel.retryCount < 3) {
                            viewModel.retryCount += 1
                            loadDevices()
                        } else {
                            AppHelper.showAlert(
                                this,
                                R.string.activity_random_try_warning_no_trial_devices
                            )
                            recyclerView.visibility = View.GONE
                            trialDeviceEmpty.visibility = View.VISIBLE
                        }
                    } else {
                        // 获取设备成功
                        lastLoadTime = System.currentTimeMillis()
                        // The result is kept as a mutable ArrayList and filtered in place. It then
                        // becomes the list shared with the adapter.
                        devices = trialDevices as ArrayList<TrialDeviceMoshi>
                        if (!trialIds.isNullOrEmpty()){
                             if(trialIds!!.size > 0){
                               // Iterates over a copy so that removing from devices inside the
                               // loop doesn't throw ConcurrentModificationException. Example:
                               // fetched A, B, C with trialIds [B] leaves A, C.
                               devices.toList().forEach{ device ->
                                    trialIds!!.forEach { id->
                                        if (device.deviceId == id){
                                            devices.remove(device)
                                        }
                                    }
                               }

                            }
                        }
                        trialDeviceEmpty.visibility = View.GONE
                        recyclerView.visibility = View.VISIBLE
                        // Gives the adapter the new list instance. Later local paging relies on
                        // this shared reference.
                        adapter.updateDevices(devices)
                        adapter.notifyDataSetChanged()

                    }
                },
                { err: Throwable ->
                    when (err) {
                        is retrofit2.HttpException -> {
                            // If the mapping yields null, errorCode is null too, and the else
                            // branch below shows the network error.
                            val errMoshi = ErrorMapper.instance.toDeviceError(err)
                            val errorCode = errMoshi?.error

                            // Known server and login codes are matched first. For any other code,
                            // a numeric code of 500 or above counts as a server error; everything
                            // else, including a null mapping, counts as a network error.
                            when (errorCode) {
                                ErrorCode.SERVER_INTERNAL_ERROR,
                                ErrorCode.SERVER_NOT_IMPLEMENTED,
                                ErrorCode.SERVER_BAD_GETAWAY -> {
                                    // 服务端问题
                                    AppHelper.showAlert(this,R.string.warning_server_error)
                                }

                                ErrorCode.INVALID_USER_ID,
                                ErrorCode.INVALID_REFRESH_TOKEN,
                                ErrorCode.NO_LOGIN_INFO -> {
                                    // Invalid user, invalid refresh token and missing login info
                                    // are all treated as an expired login.
                                    showLoginExpiredWarning()
                                }

                                else -> {
                                    // 其它错误 通用错误处理
                                    if (errMoshi != null && errMoshi.code >= 500) {
                                        // 5xx的错误是服务器错误
                                        AppHelper.showAlert(this,R.string.warning_server_error)
                                    } else {
                                        AppHelper.showAlert(this,R.string.warning_network_error)
                                    }
                                }
                            }
                        }
                        is SocketTimeoutException -> {
                            AppHelper.showAlert(this,R.string.warning_network_timeout)
                        }
                        else -> {
                            // 程序错误
                            AppHelper.showAlert(this,R.string.warning_internal_error)
                        }
                    }
                    // 显示获取设备失败的文字和图片
                    trialDeviceEmpty.visibility = View.VISIBLE
                    // Every failure ends here: the grid is hidden and the empty text is shown,
                    // whichever alert was chosen above.
                    recyclerView.visibility = View.GONE
                }
            )
            .let { disposables.add(it) }
    }

    /**
     * Returns true when fewer than ten whole minutes have passed since lastLoadTime, using integer
     * division. Example: 599,999 ms gives 599999/60 = 9999, then /1000 = 9, so true. 600,000 ms
     * gives 10, so false.
     */
    private fun shouldRefresh() : Boolean {
        val time = System.currentTimeMillis()
        val result = (time - lastLoadTime).div(60).div(1000).toInt()

        return result < 10
    }

    /**
     * Removes up to four entries from the front, stopping early if the list empties. loadDevices
     * calls it only when there are more than four devices, so four are always removed there.
     */
    private fun dropFirstFourDevices() {
        for (i in 0..3) {
            if (devices.size == 0) {
                break
            }

            devices.removeAt(0)
        }
    }

    /**
     * Asks for confirmation before requesting a trial of the tapped device. pos indexes the
     * activity's devices list, which matches the adapter positions because both share the same
     * list.
     */
    inner class TrialItemClick : ItemClickListener {
        override fun onItemClick(v: View?, pos: Int) {
            AlertDialog.Builder(this@DeviceTrialListActivity)
                .setMessage(R.string.activity_random_try_warning_try_trial)
                .setPositiveButton(android.R.string.ok) { _: DialogInterface, _: Int ->
                    viewModel.queryTrialDevice(devices[pos].deviceId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            { _ ->
                                Timber.d("try device success")
                                // A successful trial request closes this list screen.
                                finish()
                            },
                            { err: Throwable? ->
                                Timber.e("try device failed")
                                when (err) {
                                    is retrofit2.HttpException -> {
                                        val errMoshi = ErrorMapper.instance.toDeviceError(err)
                                        val errorCode = errMoshi?.error

                                        when (errorCode) {
                                            // BAD_REQUEST and TRIAL_NOT_ALLOWED_AT_CURRENT_TIME
                                            // share one branch. The inner when then picks the
                                            // specific message for each.
                                            ErrorCode.BAD_REQUEST, ErrorCode.TRIAL_NOT_ALLOWED_AT_CURRENT_TIME -> {
                                                when (errorCode) {
                                                    ErrorCode.TRIAL_NOT_ALLOWED_AT_CURRENT_TIME -> {
                                                        AppHelper.showAlert(
                                                            this@DeviceTrialListActivity,
                                                            R.string.activity_random_try_warning_not_allowed_now
                                                        )
                                                    }
                                                    else -> {
                                                        AppHelper.showAlert(
                                                            this@DeviceTrialListActivity,
                                                            R.string.activity_random_try_warning_trial_request_error
                                                        )
                                                    }
                                                }
                                            }
                                            ErrorCode.INVALID_USER_ID,
                                            ErrorCode.INVALID_REFRESH_TOKEN,
                                            ErrorCode.NO_LOGIN_INFO -> {
                                                showLoginExpiredWarning()
                                            }
                                            ErrorCode.INVALID_USER_ID -> {
                                                AppHelper.showAlert(
                                                    this@DeviceTrialListActivity,
                                                    R.string.activity_device_trial_invalid_user_id_tip
                                                )
                                            }

                                            ErrorCode.SERVER_INTERNAL_ERROR,
                                            ErrorCode.SERVER_NOT_IMPLEMENTED,
                                            ErrorCode.SERVER_BAD_GETAWAY -> {
                                                // 服务端问题
                                                AppHelper.showAlert(this@DeviceTrialListActivity,R.string.warning_server_error)
                                            }

                                            else-> {
                                                // Unlike loadDevices, any other code shows the
                                                // network error here without checking for a numeric
                                                // 5xx code.
                                                AppHelper.showAlert(this@DeviceTrialListActivity,R.string.warning_network_error)
                                            }
                                        }

                                    }
                                    is SocketTimeoutException -> {
                                        AppHelper.showAlert(this@DeviceTrialListActivity,R.string.warning_network_timeout)
                                    }
                                    else -> {
                                        // 程序错误
                                        AppHelper.showAlert(this@DeviceTrialListActivity,R.string.warning_internal_error)
                                    }
                                }
                            }
                        )
                        .let { disposables.add(it) }
                }
                .setNegativeButton(android.R.string.cancel) { _: DialogInterface, _: Int -> }
                .show()
        }
    }

    /**
     * Callback from the adapter's cell click listener. It receives the tapped view and the
     * position stored in its tag.
     */
    interface ItemClickListener {
        fun onItemClick(v: View?, pos: Int)
    }

    /**
     * Binds TrialDeviceMoshi entries to grid cells. It shows whatever the list last passed to
     * updateDevices currently holds, including later in-place removals.
     */
    inner class TrialDeviceAdapter(
        private val context: Context,
        private val itemClick: ItemClickListener
    ) : RecyclerView.Adapter<TrialDeviceAdapter.ViewHolder>() {

        private var devices: ArrayList<TrialDeviceMoshi> = ArrayList()

        /**
         * Only swaps the reference. The caller must call notifyDataSetChanged afterwards, as
         * loadDevices does.
         */
        fun updateDevices(data: ArrayList<TrialDeviceMoshi>) {
            devices = data
        }
        override fun getItemId(position: Int): Long = position.toLong()

        /**
         * Caps the count at four so only one page is shown at a time. Example: 6 devices give 4
         * and 3 devices give 3.
         */
        override fun getItemCount(): Int {
            return if (devices.size > 4){
                4
            }else{
                devices.size
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val root = LayoutInflater.from(context)
                .inflate(
                    R.layout.device_trail_recyclerview_item,
                    parent,
                    false
                )
            // Each created cell gets its own listener, which reads the position from the view's
            // tag at click time. A recycled cell therefore reports the position it was last bound
            // to.
            root.setOnClickListener(ItemOnClickListener())
            return ViewHolder(root)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // The first authority alone decides the cell's mode. "VIEW" means view-only; any other
            // value means the device can be operated. That choice drives the icon, the status text
            // and the text colours below.
            val device = devices[position]

            // 多人试用的权限为VIEW的是可看不可操作，其它的是可看可操作
            val canOperate = device.authorities[0] != "VIEW"

            // 根据试用设备的权限设置权限图片
            if (!canOperate) {
                holder.trialIconView.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.mipmap.activity_device_trial_status_can_view
                    )
                )
            } else {
                holder.trialIconView.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.mipmap.activity_device_trial_status_can_clean
                    )
                )
            }

            // 设置权限文字
            if (!canOperate) {
                holder.statusView.text = context.resources.getString(R.string.activity_random_try_text_permission_view)
            }else{
                holder.statusView.text = context.resources.getString(R.string.activity_random_try_text_permission_operate)
            }

            // 根据权限配置文字的颜色
            if (Build.VERSION.SDK_INT < 23) {
                // Operable devices get buttonSendNormal and view-only ones get buttonMainNormal,
                // applied to both the time and status text. Below API 23 the one-argument getColor
                // is used; later levels use the overload taking a theme, passed as null.
                if (canOperate) {
                    holder.timeView.setTextColor(BaseApplication.globalContext.resources.getColor(R.color.buttonSendNormal))
                    holder.statusView.setTextColor(BaseApplication.globalContext.resources.getColor(R.color.buttonSendNormal))
                } else {
                    holder.timeView.setTextColor(BaseApplication.globalContext.resources.getColor(R.color.buttonMainNormal))
                    holder.statusView.setTextColor(BaseApplication.globalContext.resources.getColor(R.color.buttonMainNormal))
                }
            } else {
                if (canOperate) {
                    holder.timeView.setTextColor(BaseApplication.globalContext.resources.getColor(R.color.buttonSendNormal, null))
                    holder.statusView.setTextColor(BaseApplication.globalContext.resources.getColor(R.color.buttonSendNormal, null))
                } else {
                    holder.timeView.setTextColor(
                        BaseApplication.globalContext.resources.getColor(
                            R.color.buttonMainNormal,
                            null
                        )
                    )
                    holder.statusView.setTextColor(BaseApplication.globalContext.resources.getColor(R.color.buttonMainNormal, null))
                }
            }

            // 设置设备名称
            holder.nameView.text = device.deviceName

            // 设置让用时间
            val startTime = DateUtils.minutesToLocalTime(device.startMinuteOfDay)
            val endTime = DateUtils.minutesToLocalTime(device.endMinuteOfDay)
            // The trial length in minutes fills the resource's format template and follows the
            // start-end window in the time text.
            val timeLimit = String.format(resources.getString(R.string.activity_random_try_text_trial_time_limit), device.expirationInMinutes)
            val time = "$startTime-$endTime $timeLimit"
            holder.timeView.text = time

            // 设置设备图标
            holder.iconView.setImageBitmap(
                DeviceRegistry.instance.getDeviceBitmap(
                    device.manufacturerId,
                    device.modelId,
                    DeviceColor.fromName(device.properties?.get("color"))
                )
            )

            // Read back by ItemOnClickListener. Each rebind overwrites it, so clicks follow the
            // cell's current position.
            holder.view.tag = position
        }

        inner class ItemOnClickListener : View.OnClickListener {
            override fun onClick(view: View?) {
                val pos = view?.tag as Int
                itemClick.onItemClick(view, pos)
            }
        }

        /**
         * Looks up the cell's child views once when the holder is created, so binding doesn't
         * search the layout again.
         */
        inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
            val nameView: TextView = view.findViewById(R.id.text_trail_device_name)
            val timeView: TextView = view.findViewById(R.id.text_trail_device_time)
            val iconView: ImageView = view.findViewById(R.id.iv_device_icon)
            val statusView: TextView = view.findViewById(R.id.text_device_trail_status)
            val trialIconView: ImageView = view.findViewById(R.id.iv_device_trail)
        }
    }

}
