/*
 * Shows the device-share invitations held by the activity-scoped MessageViewModel in a vertical
 * list, switching between the list and an empty-state layout. onCreate subscribes to the view
 * model's invitation stream. onCreateView builds the views and fills them from the view model's
 * current list. Row actions come back from InvitationAdapter through PositionListener: each one
 * picks a user id, sends a request for that invitation's device through the view model, and on
 * success reloads the list by status. Every subscription goes into one CompositeDisposable that
 * onDestroyView clears, and failures become toast messages chosen by exception type and mapped
 * error code.
 */
package app.devicemessage

import ai.taldabex.android.vacuum.R
import alexa.ErrorMapper
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.context.UserRepository
import app.error.ApiException
import app.error.ErrorCode
import app.ui.AppHelper
import app.ui.binding.FragmentShareMessageBinding
import com.dorrinia.android.common_models.moshi.InvitationMoshi
import app.rx.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import logging.Logger
import java.lang.ref.WeakReference
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * The adapter holds this fragment only through a WeakReference, so row callbacks arrive here
 * without the adapter keeping the fragment reachable.
 */
class InvitationFragment : Fragment(), PositionListener {

    /**
     * The view references stay null until onCreateView assigns them, so handlers that use safe
     * calls change nothing before then.
     */
    private var refreshLayout: SwipeRefreshLayout? = null
    private lateinit var messageViewModel: MessageViewModel
    private var recyclerView: RecyclerView? = null
    private var emptyLayout: ConstraintLayout? = null

    private var adapter: InvitationAdapter? = null
    /**
     * Collects every subscription made here so that one clear in onDestroyView stops all pending
     * callbacks.
     */
    private val disposables = CompositeDisposable()

    /**
     * Row positions from the adapter index into this list, so it is replaced in the same step as
     * every adapter.setItems call to keep both in the same order.
     */
    private var invitations: MutableList<InvitationMoshi> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        messageViewModel =
            ViewModelProvider(requireActivity()).get(MessageViewModel::class.java)

        // Results are moved to the main thread because the handler changes view visibility and the
        // adapter.
        val disposable =
            messageViewModel
                .getInvitationsFlowAll()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onNext = {
                    if (it.isNotEmpty()) {
                        emptyLayout?.visibility = GONE
                        refreshLayout?.visibility = VISIBLE
                        // The cast does not copy, so invitations and the adapter refer to the
                        // emitted list instance.
                        invitations = it as MutableList<InvitationMoshi>
                        adapter?.setItems(it)
                        adapter?.notifyDataSetChanged()
                    } else {
                        emptyLayout?.visibility = VISIBLE
                        refreshLayout?.visibility = GONE
                    }
                })

        disposables.add(disposable)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val binding = FragmentShareMessageBinding.inflate(inflater, container, false)

        emptyLayout = binding.emptyLayout
        refreshLayout = binding.swipeRefresh
        recyclerView = binding.recyclerView
        // The list runs vertically, with a vertical divider drawn between rows.
        val layoutManager = LinearLayoutManager(activity)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView?.layoutManager = layoutManager

        val dividerItemDecoration =
            DividerItemDecoration(
                activity,
                DividerItemDecoration.VERTICAL
            )

        recyclerView?.addItemDecoration(dividerItemDecoration)

        // The adapter is created after the view model is set in onCreate, which runs earlier in
        // the fragment lifecycle.
        adapter = InvitationAdapter(requireActivity(), WeakReference(this))

        recyclerView?.adapter = adapter

        // Tints the pull-to-refresh spinner with the app's main button colour.
        refreshLayout?.let {
            it.setColorSchemeColors(
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.buttonMainNormal
                )
            )
        }

        // Uses the same visibility rule as the stream handler, but takes the list the view model
        // already holds when the view is built.
        if (messageViewModel.getInvitations().size > 0) {
            emptyLayout?.visibility = GONE
            refreshLayout?.visibility = VISIBLE
            invitations = messageViewModel.getInvitations() as MutableList<InvitationMoshi>
            adapter?.setItems(messageViewModel.getInvitations())
            adapter?.notifyDataSetChanged()
        } else {
            emptyLayout?.visibility = VISIBLE
            refreshLayout?.visibility = GONE
        }

        // A swipe calls reloadInvitations, which also turns the spinner off when the request
        // succeeds or fails.
        refreshLayout?.setOnRefreshListener { reloadInvitations() }

        return binding.root
    }

    override fun onPositionRemoved(position: Int) {
        // Fall back to the secondary account when the primary one is migrated and has no valid token
        val userId = if (
            !UserRepository.primaryRepository.hasValidAccessToken &&
            UserRepository.primaryRepository.isMigrated
        ) {
            UserRepository.secondaryRepository.userId
        } else {
            UserRepository.primaryRepository.userId
        }
        // With no user id, no request is sent. The user gets an internal-error dialog instead.
        if (userId == null) {
            val builder = AlertDialog.Builder(requireContext())
            builder.setMessage(R.string.warning_internal_error)
                .setPositiveButton(android.R.string.ok) { _, _ -> }
                .show()
            return
        }

        // The position must still be valid in invitations. If the list shrank after the tap, the
        // index lookup throws before any request is made.
        val disposable =
            messageViewModel
                .fetchDeviceDetailChecked(invitations[position].deviceId, userId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        // On success the list is fetched again, so the handled invitation drops
                        // out according to the server's current state.
                        Logger.info("reject device share success ")
                        reloadInvitations()
                    },
                    {
                        Logger.error("reject device share failed ${it.message}")
                        // Error mapping: NOT_FOUND shows the invitation-cancelled toast and
                        // reloads so the stale row goes. The three server codes show a
                        // server-error toast. Any other code, including a null mapping result,
                        // shows a network-error toast.
                        if (it is ApiException) {
                            val deviceError = ErrorMapper.instance.toDeviceError(it)
                            if (deviceError?.error == ErrorCode.NOT_FOUND) {
                                AppHelper.showToast(
                                    requireContext(),
                                    R.string.fragment_message_share_warning_invitation_cancelled
                                )
                                reloadInvitations()
                            } else if (deviceError?.error == ErrorCode.SERVER_INTERNAL_ERROR || deviceError?.error == ErrorCode.SERVER_NOT_IMPLEMENTED || deviceError?.error == ErrorCode.SERVER_BAD_GETAWAY) {
                                AppHelper.showToast(
                                    requireContext(),
                                    R.string.warning_server_error
                                )
                            } else {
                                AppHelper.showToast(
                                    requireContext(),
                                    R.string.warning_network_error
                                )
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
                    }
                )
        disposables.add(disposable)
    }

    /**
     * Follows the same user-id choice and error table as onPositionRemoved, but calls
     * fetchDeviceDetail instead of fetchDeviceDetailChecked.
     */
    override fun onPositionSelected(position: Int) {
        // Fall back to the secondary account when the primary one is migrated and has no valid token
        val userId = if (
            !UserRepository.primaryRepository.hasValidAccessToken &&
            UserRepository.primaryRepository.isMigrated
        ) {
            UserRepository.secondaryRepository.userId
        } else {
            UserRepository.primaryRepository.userId
        }
        if (userId == null) {
            val builder = AlertDialog.Builder(requireContext())
            builder.setMessage(R.string.warning_internal_error)
                .setPositiveButton(android.R.string.ok) { _, _ -> }
                .show()
            return
        }
        // As in onPositionRemoved, the row position indexes invitations, so it relies on that list
        // matching what the adapter shows.
        val disposable =
            messageViewModel
                .fetchDeviceDetail(invitations[position].deviceId, userId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        Logger.info("accept share invitation success")
                        reloadInvitations()
                    },
                    {
                        // Unlike the other error handlers, this log line leaves out the
                        // throwable's message.
                        Logger.error("accept share invitation failed")
                        if (it is ApiException) {
                            val deviceError = ErrorMapper.instance.toDeviceError(it)
                            if (deviceError?.error == ErrorCode.NOT_FOUND) {
                                AppHelper.showToast(
                                    requireContext(),
                                    R.string.fragment_message_share_warning_invitation_cancelled
                                )
                                reloadInvitations()
                            } else if (deviceError?.error == ErrorCode.SERVER_INTERNAL_ERROR || deviceError?.error == ErrorCode.SERVER_NOT_IMPLEMENTED || deviceError?.error == ErrorCode.SERVER_BAD_GETAWAY) {
                                AppHelper.showToast(
                                    requireContext(),
                                    R.string.warning_server_error
                                )
                            } else {
                                AppHelper.showToast(
                                    requireContext(),
                                    R.string.warning_network_error
                                )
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
                    }
                )
        disposables.add(disposable)
    }

    /**
     * Disposing the subscriptions here keeps callbacks from touching views or requireContext after
     * the view is gone.
     */
    override fun onDestroyView() {
        disposables.clear()
        disposables.dispose()
        super.onDestroyView()
    }

    /**
     * Fetches invitations by status and updates the views from the result. It also serves as the
     * pull-to-refresh handler and as the follow-up after each row action.
     */
    fun reloadInvitations() {
        val disposable =
            messageViewModel.getInvitationsByStatus()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        Logger.info("get invitation success")
                        // The spinner is reset on both success and failure. refreshLayout!! throws
                        // if this runs before onCreateView has assigned the view.
                        if (refreshLayout!!.isRefreshing) {
                            refreshLayout?.isRefreshing = false
                        }
                        // Unlike the stream handler, an empty result is also passed to the adapter
                        // below, so the old rows are cleared as well as hidden.
                        if (it.isNotEmpty()) {
                            emptyLayout?.visibility = GONE
                            refreshLayout?.visibility = VISIBLE
                        } else {
                            emptyLayout?.visibility = VISIBLE
                            refreshLayout?.visibility = GONE
                        }
                        invitations = it as MutableList<InvitationMoshi>
                        adapter?.setItems(it)
                        adapter?.notifyDataSetChanged()
                    },
                    {
                        Logger.error("get invitation failed${it.message}")
                        if (refreshLayout!!.isRefreshing) {
                            refreshLayout?.isRefreshing = false
                        }
                        // This error table has no NOT_FOUND branch, so that code falls through to
                        // the network-error toast, as does a null mapping result.
                        if (it is ApiException) {
                            val deviceError = ErrorMapper.instance.toDeviceError(it)
                            if (deviceError?.error == ErrorCode.SERVER_INTERNAL_ERROR || deviceError?.error == ErrorCode.SERVER_NOT_IMPLEMENTED || deviceError?.error == ErrorCode.SERVER_BAD_GETAWAY) {
                                AppHelper.showToast(
                                    requireContext(),
                                    R.string.warning_server_error
                                )
                            } else {
                                AppHelper.showToast(
                                    requireContext(),
                                    R.string.warning_network_error
                                )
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
                    }
                )
        disposables.add(disposable)
    }
}
