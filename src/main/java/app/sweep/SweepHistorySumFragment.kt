/*
 * Shows a sweep-history summary with total area, total time, a count and a list of past tasks, all
 * fed from an activity-scoped SweepTaskModel. In onCreateView the fragment subscribes to the
 * model's area, time, count and task subjects and pushes each value into its views or the adapter
 * on the main thread. The adapter reports back through SweepHistoryListener. onTaskSelected
 * fetches one task's detail and maps any failure to a toast, an alert or a host-activity action.
 * onCellClicked writes values derived from the tapped task into the model and asks the host to
 * refresh its summary. Subscriptions live in one CompositeDisposable until onDestroy.
 */
package app.sweep

import ai.taldabex.android.vacuum.R
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorrinia.android.common_models.moshi.SweepDetailMoshi
import com.dorrinia.android.robohome.views.settings.sweep_history.SweepHistoryActivity
import app.robot.BuildFlavor
import app.ui.binding.SweepHistorySumBinding
import app.error.ErrorCode
import app.error.InvalidAuthInfoException
import app.rx.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import retrofit2.HttpException
import java.lang.ref.WeakReference
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlin.math.ceil
import kotlin.math.floor
import app.ui.AppHelper
import alexa.ErrorMapper
import alexa.UnitConverter
import app.settings.account.DividerItemDecoration

class SweepHistorySumFragment :
    Fragment(),
    SweepHistoryViewHolder.SweepHistoryListener {
    /**
     * Callback the host activity must implement. onAttach enforces this, and onCellClicked calls
     * it after it updates the model.
     */
    interface SweepHistorySumFragmentInterface {
        fun onSummaryUpdated()
    }

    /**
     * The host is held weakly, so get() can return null once the activity is gone, and every use
     * checks for that.
     */
    private var hostRef: WeakReference<SweepHistorySumFragmentInterface>? = null
    private var areaText: TextView? = null
    private var timeText: TextView? = null
    private var countText: TextView? = null
    private var recyclerView: RecyclerView? = null

    /**
     * Shared with the host activity, because onAttach obtains it from the activity's
     * ViewModelProvider rather than the fragment's.
     */
    private var viewModel: SweepTaskModel? = null
    private var adapter: SweepHistoryAdapter? = null

    /**
     * Collects every subscription made in onCreateView and onTaskSelected, and is disposed only in
     * onDestroy.
     */
    private val disposables = CompositeDisposable()

    override fun onAttach(context: Context) {
        super.onAttach(context)

        try {
            // A host that does not implement the interface fails here at attach time, with a
            // message naming the activity, rather than later at the first callback.
            hostRef = WeakReference<SweepHistorySumFragmentInterface>(activity as SweepHistorySumFragmentInterface)
        } catch (e: ClassCastException) {
            throw ClassCastException("$activity must implement SweepHistorySumFragmentInterface")
        }

        // Any other component in the same activity that requests SweepTaskModel gets this same
        // instance.
        viewModel = ViewModelProvider(requireActivity()).get(SweepTaskModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // The view fields are copied out of the binding and cleared again in onDestroyView, so the
        // fragment never keeps views from a destroyed layout.
        val binding = SweepHistorySumBinding.inflate(inflater, container, false)

        areaText = binding.textDataTotalArea
        timeText = binding.textDataTotalTime
        countText = binding.textDataCount
        recyclerView = binding.recyclerHistory

        // Branded builds only: the totals block gets a fixed background colour parsed from a hex
        // string.
        if (BuildFlavor.instance.isBrandedBuild) {
            binding.layoutTotalData.setBackgroundColor(Color.parseColor("#fee5e6"))
        }

        val adapter = SweepHistoryAdapter(this)

        recyclerView?.setLayoutManager(LinearLayoutManager(context, RecyclerView.VERTICAL, false))
        recyclerView?.setAdapter(adapter)
        recyclerView?.addItemDecoration(DividerItemDecoration())

        // Stored in the field so callbacks can reach it. The task subscription below reads this
        // field, not the local, so it stops feeding the list once onDestroyView nulls the field.
        this.adapter = adapter

        // When the model is missing, no bindings are made and the summary texts and list stay as
        // laid out.
        if (viewModel != null) {
            // Each subject may emit off the main thread, so observeOn moves every emission to the
            // main thread before the view is touched. Writes use ?. so an emission after
            // onDestroyView is dropped.
            run {
                // bind text "total area"
                val observable =
                    viewModel!!.areaSubject.observeOn(AndroidSchedulers.mainThread())

                val disposable =
                    observable.subscribeBy(onNext = { area: String ->
                        areaText?.setText(area)
                    })
                disposables.add(disposable)
            }

            run {
                // bind text "total time"
                val observable =
                    viewModel!!.timeSubject.observeOn(AndroidSchedulers.mainThread())

                val disposable =
                    observable.subscribeBy(onNext = { time: String ->
                        timeText?.setText(time)
                    })
                disposables.add(disposable)
            }

            run {
                // bind text "total count"
                val observable =
                    viewModel!!.countSubject.observeOn(AndroidSchedulers.mainThread())

                val disposable =
                    observable.subscribeBy(onNext = { count: String ->
                        countText?.setText(count)
                    })
                disposables.add(disposable)
            }

            // bind task items to adapter
            val observable =
                viewModel!!.tasksSubject.observeOn(AndroidSchedulers.mainThread())

            // Each emission replaces the adapter's items with the emitted task list.
            val disposable =
                observable.subscribeBy(onNext = { tasks ->
                    this@SweepHistorySumFragment
                        .adapter
                        ?.setItems(tasks)
                })
            disposables.add(disposable)
        }

        // set area unit label
        binding.textAreaUnit.text = UnitConverter.getUnitLabel(requireContext())

        return binding.root
    }

    /**
     * clear() removes and disposes the current subscriptions, and dispose() then makes the
     * container dispose anything added later at once.
     */
    override fun onDestroy() {
        disposables.clear()
        disposables.dispose()

        super.onDestroy()
    }

    override fun onDestroyView() {
        areaText = null
        timeText = null
        countText = null
        recyclerView = null
        adapter = null

        super.onDestroyView()
    }

    /**
     * Called by the adapter when a task's detail is wanted. The result arrives on the main thread
     * and is bound straight into the holder that asked for it.
     */
    override fun onTaskSelected(holder: SweepHistoryViewHolder, taskId: String) {
        if (viewModel != null) {
            val observable =
                viewModel!!
                    .fetchSweepDetail(taskId)
                    .observeOn(AndroidSchedulers.mainThread())

            val disposable =
                observable.subscribeBy(
                    onError = { throwable: Throwable ->
                        if (throwable is HttpException) {
                            // Converts the HTTP failure into a device error. A null result falls
                            // through to the else branch, which shows the host's network error.
                            val exception = ErrorMapper.toDeviceError(throwable)
                            when (exception?.error) {
                                // Server-side failures only get a toast; the screen stays open.
                                ErrorCode.SERVER_INTERNAL_ERROR, ErrorCode.SERVER_NOT_IMPLEMENTED, ErrorCode.SERVER_BAD_GETAWAY -> {
                                    // 系统内部错误, 服务未实现或者网络问题
                                    AppHelper.showToast(
                                        requireContext(),
                                        R.string.warning_server_error,
                                    )
                                }

                                // These user-ID, token and login errors are handled only when the
                                // host is a SweepHistoryActivity. Any other host sees nothing.
                                ErrorCode.INVALID_USER_ID, ErrorCode.INVALID_REFRESH_TOKEN, ErrorCode.NO_LOGIN_INFO -> {
                                    // 用户情报过期
                                    val hostActivity =
                                        if (this@SweepHistorySumFragment.hostRef != null) this@SweepHistorySumFragment.hostRef!!.get() else null
                                    if (hostActivity is SweepHistoryActivity) {
                                        hostActivity.showLoginExpiredWarning()
                                    }
                                }

                                // The alert text depends on device state. An expired device that
                                // is enabled on the device gets the trial-expired text, and every
                                // other case gets the revoked-access text.
                                ErrorCode.FORBIDDEN -> {
                                    // 此用户无此机器的控制权限
                                    var message: Int
                                    // device!! throws when robotRef is null or its robot has no
                                    // device, so this branch relies on the model holding a robot
                                    // with a device.
                                    if (viewModel!!.isEnabledOnDevice()) {
                                        val device = viewModel!!.robotRef?.get()?.device
                                        message =
                                            if (device!!.isExpired == true) {
                                                // 过期机器和解约机器分开描述
                                                R.string.activity_random_try_warning_trial_expired
                                            } else {
                                                R.string
                                                    .warning_device_owner_revoked_access_permission
                                            }
                                    } else {
                                        message =
                                            R.string.warning_device_owner_revoked_access_permission
                                    }

                                    // Dismissing the alert through its button calls onFinished on
                                    // a SweepHistoryActivity host.
                                    AppHelper.showAlert(
                                        requireContext(),
                                        message,
                                        DialogInterface.OnClickListener { dialogInterface: DialogInterface?, i: Int ->
                                            val hostActivity =
                                                if (this@SweepHistorySumFragment.hostRef !=
                                                    null
                                                ) {
                                                    this@SweepHistorySumFragment
                                                        .hostRef!!
                                                        .get()
                                                } else {
                                                    null
                                                }
                                            if (hostActivity is SweepHistoryActivity) {
                                                hostActivity.onFinished()
                                            }
                                        },
                                    )
                                }

                                else -> {
                                    val hostActivity =
                                        if (this@SweepHistorySumFragment.hostRef != null) this@SweepHistorySumFragment.hostRef!!.get() else null
                                    if (hostActivity is SweepHistoryActivity) {
                                        hostActivity.showNetworkError()
                                    }
                                }
                            }
                        } else if (throwable is SocketTimeoutException) {
                            // 网络超时
                            val hostActivity =
                                if (this@SweepHistorySumFragment.hostRef != null) this@SweepHistorySumFragment.hostRef!!.get() else null
                            // A timeout goes to the host's timeout warning. With no live
                            // SweepHistoryActivity host, nothing is shown.
                            if (hostActivity is SweepHistoryActivity) {
                                hostActivity.showNetworkTimeout()
                            }
                        } else if (throwable is UnknownHostException) {
                            val hostActivity =
                                if (this@SweepHistorySumFragment.hostRef != null) this@SweepHistorySumFragment.hostRef!!.get() else null
                            if (hostActivity is SweepHistoryActivity) {
                                hostActivity.showNetworkError()
                            }
                        } else if (throwable is InvalidAuthInfoException) {
                            // 用户情报不正确
                            val hostActivity =
                                if (this@SweepHistorySumFragment.hostRef != null) this@SweepHistorySumFragment.hostRef!!.get() else null
                            if (hostActivity is SweepHistoryActivity) {
                                hostActivity.showLoginExpiredWarning()
                            }
                        } else if (throwable is ConnectException) {
                            // A refused connection gets the same timeout toast text as a
                            // server-side timeout would elsewhere.
                            AppHelper.showToast(
                                requireContext(),
                                R.string.warning_network_timeout,
                            )
                        } else {
                            // Any throwable not matched above falls back to a generic
                            // internal-error toast.
                            AppHelper.showToast(
                                requireContext(),
                                R.string.warning_internal_error,
                            )
                        }
                    },
                    onSuccess = { detail: SweepDetailMoshi ->
                        holder.bindDetail(detail)
                    },
                )
            // The request is tied to the fragment's CompositeDisposable, so it is cancelled in
            // onDestroy.
            disposables.add(disposable)
        }
    }

    /**
     * Makes the tapped task the model's current task, stores two derived values in the model, then
     * notifies the host. Each step stops quietly when a view, position or item is missing.
     */
    override fun onCellClicked(holder: SweepHistoryViewHolder) {
        // set selected task as "current task"
        if (adapter == null || recyclerView == null) {
            return
        }

        // getChildAdapterPosition returns NO_POSITION when the holder's view is not currently
        // bound to an adapter position, for example while the list is updating.
        val position = recyclerView!!.getChildAdapterPosition(holder.itemView)
        if (position == RecyclerView.NO_POSITION) {
            // out of range
            return
        }

        val task: TaskResultWrapper? = adapter!!.getItem(position)
        if (task == null) {
            return
        }

        // Set before the derived values, so the model's current task changes even when the task
        // has no detail.
        viewModel?.currentTask = task

        // calculate values
        val detail: SweepDetailMoshi? = task.taskDetail
        val area = detail?.area
        val time = detail?.duration

        // The area is rounded up before conversion: 12.3 becomes 13, which is passed to
        // convertAreaForDisplay, and the result is stored as a string.
        if (area != null) {
            val areaMeters = area.toDouble()
            viewModel?.mapId = (
                UnitConverter.convertAreaForDisplay(
                    ceil(areaMeters).toInt(),
                ).toString()
            )
        }
        // The duration is in milliseconds. 150000 ms gives 150000 / 60 / 1000 = 2.5 minutes, and
        // floor stores "2".
        if (time != null) {
            val timeMinutes = time.toLong() / 60.0 / 1000.0 // unit: milliseconds

            // 清扫时间取下限数值
            viewModel?.taskName = floor(timeMinutes).toInt().toString()
        }

        // let the host refresh its summary
        val hostActivity = if (hostRef != null) hostRef!!.get() else null
        // Called on any live host implementing the interface, not only on a SweepHistoryActivity.
        hostActivity?.onSummaryUpdated()
    }
}
