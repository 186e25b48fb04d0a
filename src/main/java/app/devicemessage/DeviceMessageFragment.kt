/*
 * Shows the device's messages in a swipe-refresh list, loads them in pages of 20, and lets the
 * user open a message or select several to mark as read or delete. Three sources feed the same
 * adapter: a flow observed from onCreate, paged loads, and the view model's cache read when the
 * view is built. Each time, the view model's selected ids are reapplied. Selection lives in the
 * activity-scoped MessageViewModel, while editMode here only decides whether a tap opens a
 * message. The host is told of opened messages and cleared selection through
 * DeviceMessageInteraction. Network subscriptions last until onDestroy, but view references and
 * the device-state subscription are dropped in onDestroyView.
 */
package app.devicemessage

import ai.taldabex.android.vacuum.R
import alexa.ErrorMapper
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.error.ApiException
import app.error.ErrorCode
import app.robot.LocaleManager
import app.ui.AppHelper
import app.ui.binding.DeviceMessageBinding
import app.ui.widget.LoadingDialog
import com.dorrinia.android.common_models.moshi.MessageContentMoshi
import com.dorrinia.android.common_models.moshi.MessageDeleteMoshi
import com.dorrinia.android.common_models.moshi.MessageReadMoshi
import app.rx.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import logging.Logger
import java.lang.ref.WeakReference
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * The adapter reports row taps and checkbox changes back through ItemActionListener, and it holds
 * this fragment only through a WeakReference.
 */
class DeviceMessageFragment :
    Fragment(), ItemActionListener {

    /**
     * View fields are nullable because they are set in onCreateView and cleared in onDestroyView.
     * Every use goes through ?., so callbacks that arrive while no view exists change nothing.
     */
    private var recyclerView: RecyclerView? = null
    private var deleteButton: Button? = null
    private var markReadButton: Button? = null
    private var refreshLayout: SwipeRefreshLayout? = null

    /**
     * emptyLayout and refreshLayout are toggled as a pair: when one is VISIBLE the other is GONE.
     */
    private var emptyLayout : ConstraintLayout? = null

    /**
     * Obtained from the activity's ViewModelProvider in onCreate, so it outlives this fragment's
     * view and is the same instance for anything else using that provider.
     */
    private lateinit var messageViewModel: MessageViewModel

    private var adapter: DeviceMessageAdapter? = null

    /**
     * Overlay for mark-read and delete requests; it is set back to null after dismissal so
     * markAsRead's null check builds a fresh one next time.
     */
    private var loadingDialog: LoadingDialog? = null

    /**
     * lateinit, so it must be set in onAttach before any click or completion callback reads it;
     * weak, so this fragment does not keep the host alive.
     */
    private lateinit var interactionRef: WeakReference<DeviceMessageInteraction>

    /**
     * While true, onItemClick neither marks nor opens a message; the adapter's checkboxes follow
     * the same flag through setCheckable.
     */
    private var editMode = false

    /**
     * Outlives view recreation and is disposed only in onDestroy, so paged loads and requests
     * finish even if the view is rebuilt meanwhile.
     */
    private val disposables = CompositeDisposable()

    /**
     * Kept apart from disposables because onCreateView subscribes again each time the view is
     * built, so it must be disposed with the view.
     */
    private var deviceStateDisposable: Disposable? = null

    /**
     * Driven only by deviceState and independent of loadingDialog, so both overlays can exist at
     * once.
     */
    private var progressDialog: LoadingDialog? = null

    /**
     * Replaced whole by the last non-empty list from the flow or a paged load; nothing is appended
     * here.
     */
    private var messages: MutableList<MessageContentMoshi> = mutableListOf()


    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Fails attachment with a RuntimeException when the host context does not implement
        // DeviceMessageInteraction.
        try {
            interactionRef =
                WeakReference<DeviceMessageInteraction>(context as DeviceMessageInteraction)
        } catch (e: ClassCastException) {
            throw RuntimeException("type conversion failed")
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        val factory = ViewModelProvider(requireActivity())
        messageViewModel = factory.get(MessageViewModel::class.java)

        // Subscribed before any view exists. Emissions that arrive without a view only reach null
        // fields, and onCreateView then fills the list from the cache instead.
        messageViewModel.getInvitationsFlow().observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onNext = {

                if (it.isNotEmpty()) {
                    emptyLayout?.visibility = View.GONE
                    refreshLayout?.visibility = View.VISIBLE
                    messages = it as MutableList<MessageContentMoshi>
                    adapter?.setMessages(it)
                    // Reapplied for every new list so checkboxes match the ids still selected in
                    // the view model. An empty emission shows the empty layout but leaves the
                    // adapter's previous messages in place.
                    adapter?.setSelectedIds(messageViewModel.selectedBroadcastIds)
                    adapter?.notifyDataSetChanged()
                } else {
                    emptyLayout?.visibility = View.VISIBLE
                    refreshLayout?.visibility = View.GONE

                }

            }).also { disposables.add(it) }


    }

    //按偏移加载设备消息,用于下拉刷新和加载更多
    fun loadDeviceMessages(offset: Long) {
        // requireContext throws if the fragment is not attached, so this must only be called while
        // attached.
        val ctx = requireContext()

        val language = LocaleManager.getInstance(ctx).getLanguage()

        // Asks for 20 messages from offset in the current app language. Pull-to-refresh passes 0.
        // The scroll listener passes the total count, so with 20 counted the next request is
        // offset 20, count 20. The result replaces the adapter's list rather than being appended
        // here.
        messageViewModel.getLocalizedMessages(
            language.locale.toString(),
            offset,
            20
        ).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ it ->
                Logger.d("get device message success")

                // Stops the pull-to-refresh spinner however the load was started; the check skips
                // the call when no refresh is running.
                if (refreshLayout?.isRefreshing == true) {
                    refreshLayout?.isRefreshing = false
                }

                if (it.isNotEmpty()) {
                    emptyLayout?.visibility = View.GONE
                    refreshLayout?.visibility = View.VISIBLE
                    messages = it as MutableList<MessageContentMoshi>
                    adapter?.setMessages(it)
                    adapter?.setSelectedIds(messageViewModel.selectedBroadcastIds)
                    adapter?.notifyDataSetChanged()
                } else {
                    emptyLayout?.visibility = View.VISIBLE
                    refreshLayout?.visibility = View.GONE
                }


            }, {
                Logger.e("get device message failed" + it.message)

                if (refreshLayout?.isRefreshing == true) {
                    refreshLayout?.isRefreshing = false
                }

                val ctx = requireContext()

                // Alert mapping: ApiException with one of the three server codes shows the server
                // error; any other ApiException or UnknownHostException shows the network error.
                // SocketTimeoutException and ConnectException show the timeout message, and
                // anything else shows the internal error. The same chain appears in markAsRead,
                // deleteSelected and onItemClick, so a change here needs all four.
                if (it is ApiException) {
                    // A null mapping fails all three comparisons and falls through to the network
                    // error alert.
                    val error = ErrorMapper.toDeviceError(it)
                    if (error?.error == ErrorCode.SERVER_INTERNAL_ERROR ||
                        error?.error == ErrorCode.SERVER_NOT_IMPLEMENTED ||
                        error?.error == ErrorCode.SERVER_BAD_GETAWAY
                    ) {
                        AppHelper.showAlert(ctx, R.string.warning_server_error)
                    } else {
                        AppHelper.showAlert(ctx, R.string.warning_network_error)
                    }
                } else if (it is SocketTimeoutException) {
                    AppHelper.showAlert(ctx, R.string.warning_network_timeout)
                } else if (it is UnknownHostException) {
                    AppHelper.showAlert(ctx, R.string.warning_network_error)
                } else if (it is ConnectException) {
                    AppHelper.showAlert(ctx, R.string.warning_network_timeout)
                } else {
                    AppHelper.showAlert(ctx, R.string.warning_internal_error)
                }
            }).also { disposables.add(it) }
    }


    /**
     * Used only when deviceState errors with an empty cache.
     */
    private fun showEmptyView(){
        emptyLayout?.visibility = View.VISIBLE
        refreshLayout?.visibility = View.GONE
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        val binding = DeviceMessageBinding.inflate(
            inflater, container, false
        )
        val ctx = requireContext()
        refreshLayout = binding.swipeRefreshLayoutDeviceMessage
        recyclerView = binding.recyclerViewDeviceMessage
        deleteButton = binding.btnDeleteDeviceMessage
        markReadButton = binding.btnAsReadDeviceMessage
        emptyLayout = binding.deviceMessageEmpty

        // Both buttons act on the view model's selected ids, not on editMode, and each alerts and
        // returns when nothing is selected.
        deleteButton?.setOnClickListener {
            deleteSelected()
        }

        markReadButton?.setOnClickListener {
            markAsRead()
        }

        /** init the 'recyclerView' */
        val linearLayoutManager = LinearLayoutManager(ctx)
        linearLayoutManager.orientation = androidx.recyclerview.widget.LinearLayoutManager.VERTICAL
        recyclerView?.layoutManager = linearLayoutManager
        recyclerView?.addItemDecoration(
            DividerItemDecoration(
                ctx,
                androidx.recyclerview.widget.DividerItemDecoration.VERTICAL
            )
        )
        // Each callback loads the page after the counted messages. A total count of 0 sends no
        // request, so until something is loaded only pull-to-refresh starts loading.
        recyclerView?.addOnScrollListener(object : PagingScrollListener() {
            override fun onLastVisibleChanged(firstVisibleItem: Int, lastVisibleItem: Int) {
                //加载更多
                Logger.d("load more")

                val totalCount = messageViewModel.getTotalCount()
                if (totalCount != 0L) {
                    loadDeviceMessages(totalCount)
                }

            }
        })
        // Buttons start hidden; showActionButtons is the only method shown here that reveals them,
        // and each request completion hides them again.
        hideActionButtons()

        // The adapter gets this listener weakly, so it does not keep the fragment alive.
        adapter = DeviceMessageAdapter(ctx, WeakReference<ItemActionListener>(this))
        recyclerView?.adapter = adapter


        //判断下cache是否已经得到结果
        if (messageViewModel.getCachedMessages().size > 0) {
            emptyLayout?.visibility = View.GONE
            refreshLayout?.visibility = View.VISIBLE
            adapter?.setMessages(messageViewModel.getCachedMessages())
            adapter?.setSelectedIds(messageViewModel.selectedBroadcastIds)
            adapter?.notifyDataSetChanged()
        }else{
            //未搜索信息
            emptyLayout?.visibility = View.VISIBLE
            refreshLayout?.visibility = View.GONE
        }


        refreshLayout?.setColorSchemeColors(
            ContextCompat.getColor(
                ctx,
                R.color.buttonMainNormal
            )
        )

        // A pull always reloads from offset 0.
        refreshLayout?.setOnRefreshListener {
            Logger.d("pull down on refresh")
            loadDeviceMessages(0)
        }

        // false keeps a progress dialog up, dismissing any earlier one first so only one exists;
        // true dismisses it and drops the reference.
        MessageManager.getInstance().deviceState
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (!it) {
                    //显示
                    progressDialog?.dismiss()
                    progressDialog = LoadingDialog.Builder(requireContext()).build()
                } else {
                    progressDialog?.dismiss()
                    progressDialog = null

                }
            }, {
                // On error the dialog goes, but the empty view is shown only when the cache is
                // empty, so cached messages stay visible.
                progressDialog?.dismiss()
                progressDialog = null

                if(messageViewModel.getCachedMessages().size == 0){
                    showEmptyView()
                }


            })
            .also { deviceStateDisposable = it }


        return binding.root

    }

    /**
     * Subscriptions in disposables can complete after this point; nulling the views and adapter
     * makes their ?. calls no-ops instead of touching a detached view.
     */
    override fun onDestroyView() {
        deviceStateDisposable?.dispose()
        deviceStateDisposable = null
        refreshLayout = null
        emptyLayout = null
        adapter = null
        recyclerView = null
        deleteButton = null
        markReadButton = null
        super.onDestroyView()
    }

    // The view comes back when a message detail is popped, so the subscriptions held here, with the
    // repository observer started in onCreate, live until the fragment goes.
    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    /**
     * Sends all selected ids as read in one request. Success and failure alike clear the
     * selection, hide the buttons, leave edit mode and redraw; failure then also shows an alert.
     */
    private fun markAsRead() {
        if (messageViewModel.selectedBroadcastIds.isEmpty()) {
            AppHelper.showAlert(
                requireContext(),
                R.string.fragment_message_warning_no_selected_messages
            )
            return
        }

        val messageReadInfo = MessageReadMoshi()

        messageReadInfo.read = messageViewModel.selectedBroadcastIds

        // Reuses an existing overlay instead of building a second one.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.Builder(requireContext())
                .setMessage(resources.getString(R.string.warning_loading))
                .build()
        }

        messageViewModel.readDeviceMessages(messageReadInfo)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ it ->

                Logger.d("mark as read success")

                loadingDialog?.dismiss()
                loadingDialog = null

                // The selection is cleared before leaving selection mode, so the redraw below
                // shows no boxes checked.
                messageViewModel.clearSelectedBroadcasts()
                hideActionButtons()

                //退出选中模式
                exitSelectionMode()

                adapter?.notifyDataSetChanged()


            }, {
                Logger.e("mark as read failed" + it.message)

                messageViewModel.clearSelectedBroadcasts()
                hideActionButtons()

                //退出选中模式
                exitSelectionMode()

                loadingDialog?.dismiss()
                loadingDialog = null
                adapter?.notifyDataSetChanged()

                val ctx = requireContext()
                if (it is ApiException) {
                    val error = ErrorMapper.toDeviceError(it)
                    if (error?.error == ErrorCode.SERVER_INTERNAL_ERROR ||
                        error?.error == ErrorCode.SERVER_NOT_IMPLEMENTED ||
                        error?.error == ErrorCode.SERVER_BAD_GETAWAY
                    ) {
                        AppHelper.showAlert(ctx, R.string.warning_server_error)
                    } else {
                        AppHelper.showAlert(ctx, R.string.warning_network_error)
                    }
                } else if (it is SocketTimeoutException) {
                    AppHelper.showAlert(ctx, R.string.warning_network_timeout)
                } else if (it is UnknownHostException) {
                    AppHelper.showAlert(ctx, R.string.warning_network_error)
                } else if (it is ConnectException) {
                    AppHelper.showAlert(ctx, R.string.warning_network_timeout)
                } else {
                    AppHelper.showAlert(ctx, R.string.warning_internal_error)
                }
            }).also { disposables.add(it) }

    }


    /**
     * With a non-empty selection, asks for confirmation first. The delete request is sent only
     * from the OK callback, and cancel does nothing.
     */
    private fun deleteSelected() {
        if (messageViewModel.selectedBroadcastIds.isEmpty()) {
            AppHelper.showAlert(
                requireContext(),
                R.string.fragment_message_warning_no_selected_messages
            )
            return
        }

        val deleteInfo = MessageDeleteMoshi()
        deleteInfo.messages = messageViewModel.selectedBroadcastIds

        AppHelper.showOkDialog(requireContext(),
            R.string.fragment_message_warning_delete_selected_messages,
            { dialog, id ->
                // add the progress view overlay
                if (context != null) {
                    // The confirmation callback can run after detach. Then no overlay is built,
                    // but the request below is still sent.
                    loadingDialog =
                        LoadingDialog.Builder(requireContext())
                            .setMessage(R.string.warning_loading)
                            .build()
                }
                messageViewModel.deleteDeviceMessages(deleteInfo)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ msg ->
                        Logger.d("delete device message success")

                        messageViewModel.clearSelectedBroadcasts()

                        loadingDialog?.dismiss()
                        loadingDialog = null

                        hideActionButtons()

                        //退出选中模式
                        exitSelectionMode()

                        adapter?.notifyDataSetChanged()

                    }, {
                        // Unlike markAsRead, this failure branch leaves the selected ids in the
                        // view model, though it still hides the buttons and leaves edit mode.
                        Logger.d("delete device message failed")


                        loadingDialog?.dismiss()
                        loadingDialog = null
                        hideActionButtons()

                        //退出选中模式
                        exitSelectionMode()

                        adapter?.notifyDataSetChanged()

                        val ctx = requireContext()

                        if (it is ApiException) {
                            val error = ErrorMapper.toDeviceError(it)
                            if (error?.error == ErrorCode.SERVER_INTERNAL_ERROR ||
                                error?.error == ErrorCode.SERVER_NOT_IMPLEMENTED ||
                                error?.error == ErrorCode.SERVER_BAD_GETAWAY
                            ) {
                                AppHelper.showAlert(ctx, R.string.warning_server_error)
                            } else {
                                AppHelper.showAlert(ctx, R.string.warning_network_error)
                            }
                        } else if (it is SocketTimeoutException) {
                            AppHelper.showAlert(ctx, R.string.warning_network_timeout)
                        } else if (it is UnknownHostException) {
                            AppHelper.showAlert(ctx, R.string.warning_network_error)
                        } else if (it is ConnectException) {
                            AppHelper.showAlert(ctx, R.string.warning_network_timeout)
                        } else {
                            AppHelper.showAlert(ctx, R.string.warning_internal_error)
                        }

                    }).also { disposables.add(it) }
            },
            { dialog, id -> })
    }


    /**
     * Outside edit mode, position indexes getCachedMessages(). That message is marked read on the
     * server and the host is told to open it right away, without waiting for the update result.
     */
    override fun onItemClick(view: View, position: Int) {
        Logger.d("item clicked")
        if (!editMode) {
            messageViewModel.updateDeviceMessages(messageViewModel.getCachedMessages()[position].msgId, true)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Logger.d("update read success")
                }) {
                    Logger.e("update read failed")

                    val ctx = requireContext()

                    if (it is ApiException) {
                        val error = ErrorMapper.toDeviceError(it)
                        if (error?.error == ErrorCode.SERVER_INTERNAL_ERROR ||
                            error?.error == ErrorCode.SERVER_NOT_IMPLEMENTED ||
                            error?.error == ErrorCode.SERVER_BAD_GETAWAY
                        ) {
                            AppHelper.showAlert(ctx, R.string.warning_server_error)
                        } else {
                            AppHelper.showAlert(ctx, R.string.warning_network_error)
                        }
                    } else if (it is SocketTimeoutException) {
                        AppHelper.showAlert(ctx, R.string.warning_network_timeout)
                    } else if (it is UnknownHostException) {
                        AppHelper.showAlert(ctx, R.string.warning_network_error)
                    } else if (it is ConnectException) {
                        AppHelper.showAlert(ctx, R.string.warning_network_timeout)
                    } else {
                        AppHelper.showAlert(ctx, R.string.warning_internal_error)
                    }
                }.also { disposables.add(it) }

            interactionRef.get()?.onItemOpened(position)
        }

    }


    override fun onItemChecked(position: Int, isChecked: Boolean) {
        Logger.d("checkbox clicked")
        // Positions past the end of the cache are ignored. Only the view model's selection changes
        // here, not the buttons or editMode.
        if (position < messageViewModel.getCachedMessages().size) {
            messageViewModel.setBroadcastSelected(messageViewModel.getCachedMessages()[position].msgId, isChecked)
        }
    }


    fun requireAdapter(): DeviceMessageAdapter {
        // Throws NullPointerException when no view exists, before onCreateView or after
        // onDestroyView.
        return adapter!!
    }

    fun showActionButtons() {
        markReadButton?.visibility = (View.VISIBLE)
        deleteButton?.visibility = (View.VISIBLE)
    }

    fun hideActionButtons() {
        markReadButton?.visibility = (View.GONE)
        deleteButton?.visibility = (View.GONE)
    }

    /**
     * Only sets the flag and checkbox mode; selection and button visibility are left to the
     * caller.
     */
    fun setEditMode(mode: Boolean) {
        editMode = mode

        adapter?.setCheckable(mode)
    }

    private fun exitSelectionMode() {
        //退出选中模式
        setEditMode(false)
        // Called after checkboxes are turned off, so the host is notified once the list is no
        // longer checkable.
        interactionRef.get()?.onSelectionCleared()

    }


    /**
     * Must be implemented by the hosting context, as checked in onAttach; the fragment calls it
     * only through the weak reference.
     */
    interface DeviceMessageInteraction {
        // 点击item后
        fun onItemOpened(position: Int)

        // 取消选中状态
        fun onSelectionCleared()
    }




}
