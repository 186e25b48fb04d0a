/*
 * Shows the broadcast messages held by an activity-scoped MessageViewModel in a checkable list,
 * with pull-to-refresh, scroll paging, and bulk delete and mark-read actions. Lists reach the
 * screen in three ways: the view model's broadcast flow subscribed in onCreate, the cached device
 * messages applied when the view is built, and pages fetched by loadMessages. Which rows are
 * selected is stored in the view model's selectedDeviceIds, not in the adapter. That is why each
 * list update reapplies those ids to the adapter, and why each bulk action reads them and clears
 * them again. View fields are nulled in onDestroyView while subscriptions run until onDestroy, so
 * every callback reaches views through safe calls.
 */
package app.devicemessage

import ai.taldabex.android.vacuum.R
import alexa.ErrorMapper
import android.content.Context
import android.content.DialogInterface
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
import app.error.ErrorCode
import logging.Logger
import app.error.ApiException
import app.robot.BuildFlavor
import app.ui.AppHelper
import app.ui.binding.FragmentBroadcastMessageBinding
import app.ui.widget.LoadingDialog
import com.dorrinia.android.common_models.moshi.MessageContentMoshi
import com.dorrinia.android.common_models.moshi.MessageDeleteMoshi
import com.dorrinia.android.common_models.moshi.MessageReadMoshi
import app.rx.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import java.lang.ref.WeakReference
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * Acts as the ItemEventListener for the adapter it creates, which gets a weak reference to this
 * fragment. The host context must implement BroadcastInteraction so it can hear about taps and the
 * end of selection mode.
 */
class BroadcastListFragment : Fragment(), ItemEventListener {
    private lateinit var messageViewModel: MessageViewModel
    private var swipeRefresh: SwipeRefreshLayout? = null
    private var recyclerView: RecyclerView? = null
    private var deleteButton: Button? = null
    private var markReadButton: Button? = null
    private var adapter: BroadcastMessageAdapter? = null
    private var loadingDialog: LoadingDialog? = null
    /**
     * Set in onAttach and held weakly, so each call goes through get()?. and is skipped if the
     * host has already been collected.
     */
    private lateinit var iBroadcastMessageInteraction: WeakReference<BroadcastInteraction>
    /**
     * One container for all subscriptions made by the fragment. It is disposed only in onDestroy,
     * not per view, and RxJava disposes anything added to it after that point straight away.
     */
    private val disposables = CompositeDisposable()
    private var broadcastMessageEmptyConstraint: ConstraintLayout? = null
    /**
     * While true, long clicks do nothing; the adapter's checkable state is switched alongside it
     * by setSelectionMode.
     */
    private var selectionMode = false
    /**
     * Last list delivered by loadMessages or a non-empty flow emission. onItemChecked turns row
     * positions into message ids through this list.
     */
    private var messages: MutableList<MessageContentMoshi> = ArrayList()

    interface BroadcastInteraction {
        fun onSelectionExited()

        fun onItemTapped(position: Int)
    }

    /**
     * Throws NullPointerException before onCreateView and after onDestroyView, because the adapter
     * only exists while a view does.
     */
    fun getRequiredAdapter(): BroadcastMessageAdapter {
        return adapter!!
    }

    /**
     * If no adapter exists at the moment of the call, only the flag is stored.
     */
    fun setSelectionMode(sm: Boolean) {
        selectionMode = sm
        adapter?.setCheckable(sm)
    }

    /**
     * Requests a page of 20 for the given timestamp and the current build flavor. The result
     * replaces the shown list rather than extending it. Pull-to-refresh passes 0, and scroll
     * paging passes the view model's unread count.
     */
    fun loadMessages(timestamp: Long) {
        val disposable = messageViewModel.getAppMessages(timestamp, 20L, BuildFlavor.instance.flavorName)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                Logger.d("get broadcast message success")
                // The spinner is stopped on success and on failure alike, because a swipe may have
                // started this load.
                if (swipeRefresh?.isRefreshing == true) {
                    swipeRefresh?.isRefreshing = false
                }
                // An empty page swaps the list for the empty layout, yet the adapter below is
                // still loaded with that empty list.
                if (it.isNotEmpty()) {
                    broadcastMessageEmptyConstraint?.visibility = View.GONE
                    swipeRefresh?.visibility = View.VISIBLE
                } else {
                    broadcastMessageEmptyConstraint?.visibility = View.VISIBLE
                    swipeRefresh?.visibility = View.GONE
                }
                // messages is replaced before the adapter so checkbox positions match the rows now
                // shown.
                messages = it as MutableList<MessageContentMoshi>
                adapter?.setMessages(it)
                // Selection is reapplied from the view model so checked rows stay checked across
                // reloads.
                adapter?.setSelectedIds(messageViewModel.selectedDeviceIds)
                adapter?.notifyDataSetChanged()
            }, {
                Logger.e("get broadcast message failed${it.message}")
                if (swipeRefresh?.isRefreshing == true) {
                    swipeRefresh?.isRefreshing = false
                }
            })

        disposables.add(disposable)
    }

    fun showButtons() {
        deleteButton?.visibility = View.VISIBLE
        markReadButton?.visibility = View.VISIBLE
    }

    fun hideButtons() {
        deleteButton?.visibility = View.GONE
        markReadButton?.visibility = View.GONE
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // A host that does not implement BroadcastInteraction makes attach fail with a
        // RuntimeException instead of a ClassCastException.
        try {
            iBroadcastMessageInteraction = WeakReference(context as BroadcastInteraction)
        } catch (e: ClassCastException) {
            throw RuntimeException("type conversion failed")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity, so the selection and the cached messages outlive this fragment's
        // view and are shared with anything else in the same activity.
        messageViewModel = ViewModelProvider(requireActivity())[MessageViewModel::class.java]

        // Subscribed before any view exists; emissions that arrive before onCreateView only update
        // the messages field and the visibility calls find null views. An empty emission toggles
        // visibility only, leaving messages and the adapter holding the previous list.
        val disposable = messageViewModel.getBroadcastMessagesFlow().observeOn(AndroidSchedulers.mainThread()).subscribeBy {
            if (it.isNotEmpty()) {
                broadcastMessageEmptyConstraint?.visibility = View.GONE
                swipeRefresh?.visibility = View.VISIBLE
                messages = it as MutableList<MessageContentMoshi>
                adapter?.setMessages(it)
                adapter?.setSelectedIds(messageViewModel.selectedDeviceIds)
                adapter?.notifyDataSetChanged()
            } else {
                broadcastMessageEmptyConstraint?.visibility = View.VISIBLE
                swipeRefresh?.visibility = View.GONE
            }
        }
        disposables.add(disposable)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without attaching to the container; the fragment manager adds the returned root
        // itself.
        val binding = FragmentBroadcastMessageBinding.inflate(inflater, container, false)
        swipeRefresh = binding.swipeRefresh
        recyclerView = binding.messageList
        deleteButton = binding.deleteButton
        markReadButton = binding.markReadButton
        broadcastMessageEmptyConstraint = binding.emptyLayout
        deleteButton?.setOnClickListener {
            confirmDeleteSelected()
        }

        markReadButton?.setOnClickListener {
            markSelectedAsRead()
        }

        recyclerView?.layoutManager = LinearLayoutManager(requireContext()).apply {
            orientation = RecyclerView.VERTICAL
        }
        recyclerView?.addItemDecoration(
            DividerItemDecoration(
                requireContext(),
                RecyclerView.VERTICAL
            )
        )

        // Each time the listener reports a new visible range, the unread count is used as the load
        // timestamp. A null or 0 count makes no request; for example, a count of 0 returns from
        // onLastVisibleChanged at once.
        recyclerView?.addOnScrollListener(object : PagingScrollListener() {
            override fun onLastVisibleChanged(firstIndex: Int, lastIndex: Int) {
                messageViewModel.getUnreadCount()?.let {
                    if (0L == it) return
                    loadMessages(it)
                }
            }
        })

        // The action buttons start hidden and stay hidden until showButtons is called.
        hideButtons()

        // A fresh adapter is made for every view creation; the old one was dropped in
        // onDestroyView.
        adapter = BroadcastMessageAdapter(requireContext(), WeakReference(this))
        recyclerView?.adapter = adapter
        swipeRefresh?.setColorSchemeColors(
            ContextCompat.getColor(
                requireContext(),
                R.color.buttonMainNormal
            )
        )

        // Fills the new adapter from the view model's cached device messages, so a recreated view
        // shows rows without waiting for the network. The messages field is not updated here.
        if (messageViewModel.getDeviceMessages().size > 0) {
            broadcastMessageEmptyConstraint?.visibility = View.GONE
            swipeRefresh?.visibility = View.VISIBLE
            adapter?.setMessages(messageViewModel.getDeviceMessages())
            adapter?.setSelectedIds(messageViewModel.selectedDeviceIds)
            adapter?.notifyDataSetChanged()
        } else {
            broadcastMessageEmptyConstraint?.visibility = View.VISIBLE
            swipeRefresh?.visibility = View.GONE
        }

        // A swipe reloads from timestamp 0 and replaces whatever pages were shown.
        swipeRefresh?.setOnRefreshListener {
            loadMessages(0L)
        }

        return binding.root
    }

    /**
     * Outside selection mode, a long click sends an update for that row's message id with the flag
     * true and tells the host the position at once, without waiting for the result. The row is
     * looked up in getDeviceMessages(), so the position must be valid in that list.
     */
    override fun onItemLongClick(v: View?, position: Int) {
        if (!selectionMode) {
            val disposable = messageViewModel.updateBroadcastMessages(
                messageViewModel.getDeviceMessages()[position].msgId, true
            )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Logger.d("update broadcast message success")
                }, {
                    Logger.e("update broadcast message failed")
                    // Server-side ApiException codes (internal, not implemented, bad gateway) show
                    // the server-error toast and any other ApiException shows the network error.
                    // Timeouts and refused connections show the timeout toast, unknown hosts the
                    // network error, and anything else the internal error.
                    if (it is ApiException) {
                        when (ErrorMapper.toDeviceError(it)?.error) {
                            ErrorCode.SERVER_INTERNAL_ERROR, ErrorCode.SERVER_NOT_IMPLEMENTED, ErrorCode.SERVER_BAD_GETAWAY -> {
                                AppHelper.showToast(
                                    requireContext(),
                                    R.string.warning_server_error
                                )
                            }
                            else -> {
                                AppHelper.showToast(
                                    requireContext(),
                                    R.string.warning_network_error
                                )
                            }
                        }
                    } else if (it is SocketTimeoutException) {
                        AppHelper.showToast(requireContext(), R.string.warning_network_timeout)
                    } else if (it is UnknownHostException) {
                        AppHelper.showToast(requireContext(), R.string.warning_network_error)
                    } else if (it is ConnectException) {
                        AppHelper.showToast(requireContext(), R.string.warning_network_timeout)
                    } else {
                        AppHelper.showToast(requireContext(), R.string.warning_internal_error)
                    }

                })
            disposables.add(disposable)
            // Called after the request is subscribed but before it completes, so the host proceeds
            // whatever the outcome.
            iBroadcastMessageInteraction.get()?.onItemTapped(position)
        }
    }

    /**
     * Selection is recorded in the view model by message id. Positions beyond the current list are
     * ignored; for example, with 3 messages, position 3 changes nothing.
     */
    override fun onItemChecked(position: Int, checked: Boolean) {
        Logger.d("checkbox click")
        if (position < messages.size) {
            messageViewModel.setDeviceSelected(messages[position].msgId, checked)
        }
    }

    /**
     * Drops view and adapter references so the view hierarchy can be freed while the fragment and
     * its subscriptions live on.
     */
    override fun onDestroyView() {
        loadingDialog = null
        swipeRefresh = null
        broadcastMessageEmptyConstraint = null
        deleteButton = null
        markReadButton = null
        recyclerView = null
        adapter = null
        super.onDestroyView()
    }

    // The view comes back when a message detail is popped, so the subscriptions held here, with the
    // repository observer started in onCreate, live until the fragment goes.
    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    /**
     * Turns off checkboxes and selection mode, then lets the host update its own UI for the end of
     * selection.
     */
    private fun exitSelectionMode() {
        setSelectionMode(false)
        iBroadcastMessageInteraction.get()?.onSelectionExited()
    }

    /**
     * With nothing selected, only a toast is shown and no dialog opens. Otherwise the request
     * carries the view model's selected ids, and deletion runs only from the dialog's positive
     * button; the negative button does nothing.
     */
    private fun confirmDeleteSelected() {
        if (messageViewModel.selectedDeviceIds.isEmpty()) {
            AppHelper.showToast(
                requireContext(),
                R.string.fragment_message_warning_no_selected_messages
            )
            return
        }

        val msg = MessageDeleteMoshi()
        msg.broadcasts = messageViewModel.selectedDeviceIds
        AppHelper.showOkDialog(
            requireContext(),
            R.string.fragment_message_warning_delete_selected_messages,
            { dialog: DialogInterface?, id: Int ->
                if (loadingDialog == null) {
                    loadingDialog = LoadingDialog.Builder(requireContext())
                        .setMessage(R.string.warning_loading)
                        .build()
                }
                val disposable =
                    messageViewModel.deleteBroadcastMessages(msg).observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            Logger.d("delete broadcast message success")
                            loadingDialog?.dismiss()
                            loadingDialog = null
                            // Only success clears the selected ids. On failure, selection mode is
                            // exited and the buttons hidden, yet the ids stay in the view model.
                            messageViewModel.clearSelectedDevices()
                            hideButtons()
                            exitSelectionMode()
                            adapter?.notifyDataSetChanged()
                        }, {
                            Logger.d("delete broadcast message failed")
                            loadingDialog?.dismiss()
                            loadingDialog = null
                            hideButtons()
                            exitSelectionMode()
                            adapter?.notifyDataSetChanged()
                            // Failures map to toasts exactly as in onItemLongClick.
                            if (it is ApiException) {
                                when (ErrorMapper.toDeviceError(it)?.error) {
                                    ErrorCode.SERVER_INTERNAL_ERROR, ErrorCode.SERVER_NOT_IMPLEMENTED, ErrorCode.SERVER_BAD_GETAWAY -> {
                                        AppHelper.showToast(
                                            requireContext(),
                                            R.string.warning_server_error
                                        )
                                    }
                                    else -> {
                                        AppHelper.showToast(
                                            requireContext(),
                                            R.string.warning_network_error
                                        )
                                    }
                                }
                            } else if (it is SocketTimeoutException) {
                                AppHelper.showToast(
                                    requireContext(),
                                    R.string.warning_network_timeout
                                )
                            } else if (it is UnknownHostException) {
                                AppHelper.showToast(requireContext(), R.string.warning_network_error)
                            } else if (it is ConnectException) {
                                AppHelper.showToast(
                                    requireContext(),
                                    R.string.warning_network_timeout
                                )
                            } else {
                                AppHelper.showToast(
                                    requireContext(),
                                    R.string.warning_internal_error
                                )
                            }
                        })

                disposables.add(disposable)
            }, { _: DialogInterface?, _: Int -> }
        )
    }

    /**
     * Unlike delete, this runs without a confirmation dialog, and with an empty selection it stops
     * after a toast.
     */
    private fun markSelectedAsRead() {
        if (messageViewModel.selectedDeviceIds.isEmpty()) {
            AppHelper.showToast(
                requireContext(),
                R.string.fragment_message_warning_no_selected_messages
            )
            return
        }
        val msg = MessageReadMoshi()
        msg.read = messageViewModel.selectedDeviceIds
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.Builder(requireContext())
                .setMessage(resources.getString(R.string.warning_loading))
                .build()
        }
        val disposable =
            messageViewModel.readBroadcastMessages(msg)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Logger.d("mask as read success")
                    loadingDialog?.dismiss()
                    loadingDialog = null
                    // Both outcomes of mark-read clear the selected ids, hide the buttons and
                    // leave selection mode; only the toast differs.
                    messageViewModel.clearSelectedDevices()
                    hideButtons()
                    exitSelectionMode()
                    adapter?.notifyDataSetChanged()
                }, {
                    Logger.e("mask as read failed")
                    loadingDialog?.dismiss()
                    loadingDialog = null
                    messageViewModel.clearSelectedDevices()
                    adapter?.notifyDataSetChanged()
                    hideButtons()
                    exitSelectionMode()
                    adapter?.notifyDataSetChanged()
                    // Failures map to the same toasts as delete and long click.
                    if (it is ApiException) {
                        when (ErrorMapper.toDeviceError(it)?.error) {
                            ErrorCode.SERVER_INTERNAL_ERROR, ErrorCode.SERVER_NOT_IMPLEMENTED, ErrorCode.SERVER_BAD_GETAWAY -> {
                                AppHelper.showToast(requireContext(), R.string.warning_server_error)
                            }
                            else -> {
                                AppHelper.showToast(requireContext(), R.string.warning_network_error)
                            }
                        }
                    } else if (it is SocketTimeoutException) {
                        AppHelper.showToast(requireContext(), R.string.warning_network_timeout)
                    } else if (it is UnknownHostException) {
                        AppHelper.showToast(requireContext(), R.string.warning_network_error)
                    } else if (it is ConnectException) {
                        AppHelper.showToast(requireContext(), R.string.warning_network_timeout)
                    } else {
                        AppHelper.showToast(requireContext(), R.string.warning_internal_error)
                    }
                })
        disposable.let {
            disposables.add(it)
        }
    }
}
