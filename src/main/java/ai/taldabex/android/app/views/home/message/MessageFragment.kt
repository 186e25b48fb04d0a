/*
 * Shows the home message list and turns taps on its rows into view-model calls or screen launches.
 * onAttach takes the host activity as MessageListInterface and fetches the activity-scoped
 * DeviceListViewModel, which onCreate then uses to request the first page. onCreateView feeds four
 * view-model streams into a MessageAdapter, and the adapter reports taps back through the
 * MessageActionListener overrides with a position and a view type. The handlers read
 * viewModel.messageItems at position minus one, and each delete refetches page 0 of 20 when it
 * succeeds. All subscriptions live in one CompositeDisposable that is released in onDestroy.
 */
package ai.taldabex.android.app.views.home.message

import ai.taldabex.android.app.views.home.message.invitationcontent.InvitationContentActivity
import ai.taldabex.android.app.views.home.message.invitationlist.InvitationListActivity
import ai.taldabex.android.app.views.home.message.messagecontent.MessageDetailActivity
import ai.taldabex.android.app.views.home.message.messagelist.MessageListActivity
import ai.taldabex.android.vacuum.R
import alexa.ErrorMapper
import alexa.errorHandler
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.context.UserRepository
import app.device.DeviceListViewModel
import app.error.ErrorCode
import app.message.MessageActionListener
import app.message.MessageAdapter
import app.message.MessageViewType
import app.robot.BuildFlavor
import app.robot.LocaleManager
import app.ui.AppHelper
import app.ui.DateUtils
import app.ui.binding.Message2FragmentBinding
import com.dorrinia.android.common_models.moshi.MessageDeleteMoshi
import com.dorrinia.android.robohome.BaseApplication
import app.rx.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import androidx.recyclerview.widget.DividerItemDecoration
import timber.log.Timber
import java.lang.ref.WeakReference
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * Must be hosted by an activity that implements MessageListInterface, because onAttach throws when
 * it doesn't.
 */
class MessageFragment : Fragment(), MessageActionListener {

    private lateinit var recyclerView: RecyclerView
    /**
     * Null until onCreateView builds it, so every stream callback goes through adapter?.
     */
    private var adapter: MessageAdapter? = null
    /**
     * Set in onAttach. Any read before that throws UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: DeviceListViewModel
    /**
     * Held weakly, so calls through listener?.get() are skipped if the activity has already been
     * collected.
     */
    private var listener: WeakReference<MessageListInterface>? = null
    /**
     * Owns every subscription the fragment makes. After onDestroy disposes it, RxJava disposes
     * anything added to it at once.
     */
    private val disposables = CompositeDisposable()
    /**
     * Tracks the latest hasUnreadSubject subscription so that onResume can replace it instead of
     * stacking another one.
     */
    private var unreadDisposable: Disposable? = null

    /**
     * Callbacks to the host: unread state from hasUnreadSubject, and auth failure from the delete
     * error handlers.
     */
    interface MessageListInterface {
        fun onUnreadChanged(unread: Boolean)
        fun onAuthFailed()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // The cast fails while attaching, with a message that names the activity, rather than
            // later inside a callback.
            listener = WeakReference(activity as MessageListInterface)
        } catch (castException: ClassCastException) {
            throw ClassCastException("${activity.toString()} must implement MessageListInterface")
        }
        // Scoped to the activity, so the host and other fragments of the same activity share this
        // instance. It has to be assigned here because onCreate calls fetchMessage right after
        // attach.
        viewModel = ViewModelProvider(requireActivity()).get(DeviceListViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The app's chosen language, such as a locale string like "en_US", is sent as lang so that
        // message text comes back in that language.
        val locale = LocaleManager
                .getInstance(BaseApplication.instance)
                .getLanguage().locale.toString()
        // Requests the first page (page 0) of 20 items. Both delete handlers repeat these exact
        // arguments on success to reload the list.
        viewModel.fetchMessage(
                lang = locale,
                page = 0L,
                size = 20L,
                appName = BuildFlavor.instance.flavorName)
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // Inflated without attaching to container, since the fragment framework adds the returned
        // root itself.
        val binding = Message2FragmentBinding.inflate(inflater, container, false)
        with(binding) {
            recyclerView = messageRecyclerView
            // The adapter gets this fragment as its MessageActionListener, so row taps come back
            // to the overrides below.
            adapter = MessageAdapter(requireContext(), this@MessageFragment)
            recyclerView.layoutManager = LinearLayoutManager(requireContext())
            // The 1 is DividerItemDecoration.VERTICAL, which matches the vertical
            // LinearLayoutManager set above.
            recyclerView.addItemDecoration(
                    DividerItemDecoration(context, 1)
            )
            recyclerView.adapter = adapter
        }
        // Each of these four streams drives one adapter setter. observeOn moves delivery to the
        // main thread, because the adapter updates RecyclerView state.
        disposables.add(
                viewModel.messageItemsSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onNext = { items ->
                            adapter?.setItems(items)
                        },
                        onError = errorHandler
                )
        )

        // Device messages go to their own adapter setter.
        disposables.add(
                viewModel.deviceMessageSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onNext = { items ->
                            adapter?.setDeviceMessages(items)
                        },
                        onError = errorHandler
                )
        )

        // Notification (broadcast) messages go to their own adapter setter.
        disposables.add(
                viewModel.notificationSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onNext = { items ->
                            adapter?.setNotificationMessages(items)
                        },
                        onError = errorHandler
                )
        )

        // Invitations go to their own adapter setter.
        disposables.add(
                viewModel.invitationSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onNext = { items ->
                            adapter?.setInvitationMessages(items)
                        },
                        onError = errorHandler
                )
        )

        return binding.root
    }

    override fun onDeleteClicked(position: Int, viewType: Int) {
        // Every adapter position is one ahead of its index in viewModel.messageItems, so position 3
        // reads messages[2]. A position below 1 is out of range. The same offset is used in every
        // handler below.
        if (viewType == MessageViewType.DEVICE_CONTENT.code) {
            val deleteMoshi = viewModel
                    .messageItems
                    .get(position - 1)
                    .deviceContent
            // Only the messages list is set on this request. If the row has no deviceContent, the
            // request is still sent with an empty list.
            val delete = MessageDeleteMoshi()
            val messages = arrayListOf<Long>()
            deleteMoshi?.also {
                messages.add(it.msgId)
            }
            delete.messages = messages
            deleteDeviceMessages(delete)
        } else if (viewType == MessageViewType.NOTIFICATION_CONTENT.code) {
            val deleteMoshi = viewModel
                    .messageItems
                    .get(position - 1)
                    .notificationContent
            // Only broadcasts is set here. A null notificationContent still sends the request with
            // an empty list. View types other than the two content types do nothing.
            val delete = MessageDeleteMoshi()
            val broadcasts = arrayListOf<Long>()
            deleteMoshi?.also {
                broadcasts.add(it.msgId)
            }
            delete.broadcasts = broadcasts
            deleteNotificationMessages(delete)
        }
    }



    /**
     * Only the device and notification title codes trigger a mark-all call. Any other type is
     * ignored.
     */
    override fun onAllReadClicked(type: Int) {
        if (type == MessageViewType.DEVICE_MESSAGE_TITLE.code) {
            viewModel.markAllDeviceMessagesRead()
        } else if (type == MessageViewType.NOTIFICATION_MESSAGE_TITLE.code) {
            viewModel.markAllBroadcastRead()
        }
    }

    /**
     * Listener for the OK button of the decline error dialog. The dialog dismisses itself on the
     * click, so the body stays empty.
     */
    private fun onRejectDialogOk(di: DialogInterface, i: Int) {

    }

    /**
     * Listener for the OK button of the accept error dialog. It is empty for the same reason.
     */
    private fun onAcceptDialogOk(di: DialogInterface, i: Int) {

    }

    /**
     * Picks whose user id accepts the invitation. With hasValidAccessToken false and isMigrated
     * true, the secondary repository's id is used. With a valid token, or with isMigrated false,
     * the primary id is used.
     */
    override fun onAcceptClicked(position: Int) {
        val uid: String?
        if (!UserRepository.primaryRepository.hasValidAccessToken
                && UserRepository.primaryRepository.isMigrated) {
            uid = UserRepository.secondaryRepository.userId
        } else {
            uid = UserRepository.primaryRepository.userId
        }

        // Without an id, the user sees an internal-error alert and no request is sent.
        if (null == uid) {
            AlertDialog.Builder(requireContext())
                    .setMessage(R.string.warning_internal_error)
                    .setPositiveButton(android.R.string.ok, this::onAcceptDialogOk)
                    .show()
            return
        }

        // A row with no invitation or no deviceId is skipped without any message to the user.
        val item = viewModel.messageItems.get(position - 1).invitation
        item?.deviceId?.also {
            viewModel.acceptInvitation(it, uid)
        }
    }

    /**
     * Uses the same user-id choice and null handling as onAcceptClicked, but calls
     * rejectInvitation.
     */
    override fun onDeclineClicked(position: Int) {
        val uid: String?
        if (!UserRepository.primaryRepository.hasValidAccessToken
                && UserRepository.primaryRepository.isMigrated) {
            uid = UserRepository.secondaryRepository.userId
        } else {
            uid = UserRepository.primaryRepository.userId
        }

        if (null == uid) {
            AlertDialog.Builder(requireContext())
                    .setMessage(R.string.warning_internal_error)
                    .setPositiveButton(android.R.string.ok, this::onRejectDialogOk)
                    .show()
            return
        }

        val item = viewModel.messageItems.get(position - 1).invitation
        item?.deviceId?.also {
            viewModel.rejectInvitation(it, uid)
        }
    }


    /**
     * Called on every resume. The earlier unread subscription is removed first, and
     * CompositeDisposable.remove also disposes it, so only one stays live.
     */
    override fun onResume() {
        super.onResume()
        unreadDisposable?.let { disposables.remove(it) }
        // Errors are dropped, which ends unread updates without showing an alert.
        disposables.add(
                viewModel.hasUnreadSubject
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeBy(
                                onError = {},
                                onNext = {
                                    listener?.get()?.onUnreadChanged(it)
                                }
                        )
                        .also { unreadDisposable = it }
        )
    }

    override fun onDestroy() {
        // Both calls on disposables come before super.onDestroy().
        disposables.dispose()
        disposables.clear()
        super.onDestroy()
    }



    /**
     * The device and notification titles both open MessageListActivity, and the TYPE extra carries
     * the title code to tell them apart. The invitation title opens InvitationListActivity with no
     * extras.
     */
    override fun onTitleClicked(type: Int) {
        if (type == MessageViewType.DEVICE_MESSAGE_TITLE.code
                || type == MessageViewType.NOTIFICATION_MESSAGE_TITLE.code) {
            val intent = Intent(requireActivity(), MessageListActivity::class.java)
            intent.putExtra("TYPE", type)
            startActivity(intent)
        } else if (type == MessageViewType.INVITATION_MESSAGE_TITLE.code) {
            val intent = Intent(requireActivity(), InvitationListActivity::class.java)
            startActivity(intent)
        }
    }


    /**
     * Every extra comes from the invitation at position minus one. If invitation is null, the
     * name, owner and device id extras are null.
     */
    override fun onInvitationClicked(position: Int) {
        val intent = Intent(requireActivity(), InvitationContentActivity::class.java)
        val item = viewModel.messageItems.get(position - 1)
        intent.putExtra("DEVICE_NAME", item.invitation?.deviceName)
        intent.putExtra("OWNER", item.invitation?.ownerNickname)
        // also returns its non-null receiver, so the ?: branch runs only when created is null, and
        // DATE then becomes "".
        item.invitation?.created?.also {
            intent.putExtra("DATE", DateUtils.isoToDotDate(it))
        } ?: run {
            intent.putExtra("DATE", "")
        }
        intent.putExtra("DEVICE_ID", item.invitation?.deviceId)
        startActivity(intent)
    }

    /**
     * Opens MessageDetailActivity only when the row holds both the outer content object and its
     * nested content. Otherwise an alert is shown and nothing opens.
     */
    override fun onContentClicked(position: Int, viewType: Int) {
        val intent = Intent(requireActivity(), MessageDetailActivity::class.java)
        if (viewType == MessageViewType.DEVICE_CONTENT.code) {
            val deviceContent = viewModel
                    .messageItems
                    .get(position - 1)
                    .deviceContent
                    ?.deviceContent
            // Passes the title, the view type, a dotted date (or "" when created is null), a short
            // description, the raw message and the enum name of its type.
            deviceContent?.also { content ->
                val type = content.messageType
                val data = content.message
                intent.putExtra("TITLE",
                        viewModel
                                .messageItems
                                .get(position - 1)
                                .deviceContent?.title)
                intent.putExtra("TYPE", viewType)

                viewModel.messageItems.get(position - 1)
                        .deviceContent?.created?.also {
                            intent.putExtra("DATE", DateUtils.isoToDotDate(it))
                        } ?: run {
                            intent.putExtra("DATE", "")
                        }
                intent.putExtra("BRIEF",
                        viewModel
                                .messageItems
                                .get(position - 1)
                                .deviceContent?.shortDesc)
                intent.putExtra("DEVICE_DATA", data)
                intent.putExtra("DEVICE_MESSAGE_TYPE", type.name)
                // The message is marked as read before the activity starts, and its id is sent
                // along as MESSAGE_ID.
                viewModel.messageItems
                        .get(position - 1)
                        .deviceContent?.also {
                            val id = it.msgId
                            viewModel.updateDeviceReadFlag(id, true)
                            intent.putExtra("MESSAGE_ID", id)
                        }
                startActivity(intent)
            } ?: run {
                AppHelper.showAlert(requireContext(), R.string.fragment_message_warning_no_message_content)
            }
        } else if (viewType == MessageViewType.NOTIFICATION_CONTENT.code) {
            // Mirrors the device branch for broadcasts, with BROADCAST_* extras in place of
            // DEVICE_* ones.
            val broadcastContent = viewModel
                    .messageItems
                    .get(position - 1)
                    .notificationContent
                    ?.broadcastContent
            broadcastContent?.also { content ->
                val type = content.broadcastType
                val data = content.data
                intent.putExtra("TITLE",
                        viewModel
                                .messageItems
                                .get(position - 1)
                                .notificationContent?.title)
                intent.putExtra("TYPE", viewType)
                viewModel.messageItems
                        .get(position - 1)
                        .notificationContent?.created?.also {
                            intent.putExtra("DATE", DateUtils.isoToDotDate(it))
                        } ?: run {
                            intent.putExtra("DATE", "")
                        }
                intent.putExtra("BRIEF",
                        viewModel
                                .messageItems
                                .get(position - 1)
                                .notificationContent?.shortDesc)
                intent.putExtra("BROADCAST_MESSAGE_TYPE", type.name)
                intent.putExtra("BROADCAST_DATA", data)
                // The broadcast is marked as read through updateBroadcastRead before the detail
                // screen opens.
                viewModel.messageItems
                        .get(position - 1)
                        .notificationContent?.also {
                            val id = it.msgId
                            viewModel.updateBroadcastRead(id, true)
                            intent.putExtra("MESSAGE_ID", id)
                        }
                startActivity(intent)
            } ?: run {
                AppHelper.showAlert(requireContext(), R.string.fragment_message_warning_no_message_content)
            }
        }
    }

    /**
     * Gathers ids from the view model's full deviceMessages or notificationMessages lists, not
     * from messageItems. An empty list still sends a delete request with no ids.
     */
    override fun onAllCleared(type: Int) {
        if (type == MessageViewType.DEVICE_MESSAGE_TITLE.code) {
            val delete = MessageDeleteMoshi()
            val messages = arrayListOf<Long>()
            viewModel.deviceMessages.forEach {
                messages.add(it.msgId)
            }
            delete.messages = messages
            deleteDeviceMessages(delete)
        } else if (type == MessageViewType.NOTIFICATION_MESSAGE_TITLE.code) {
            val delete = MessageDeleteMoshi()
            val broadcasts = arrayListOf<Long>()
            viewModel.notificationMessages.forEach {
                broadcasts.add(it.msgId)
            }
            delete.broadcasts = broadcasts
            deleteNotificationMessages(delete)
        }
    }

    /**
     * Public. onDeleteClicked and onAllCleared both send their device deletions through here. A
     * success refetches the first page with the current locale, and a failure is shown as an alert
     * or reported as an auth failure.
     */
    fun deleteDeviceMessages(deleteMoshi: MessageDeleteMoshi) {
        disposables.add(
                viewModel
                .deleteDeviceMessages(deleteMoshi)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = {
                            Timber.d("delete device message failed")

                            if (it is retrofit2.HttpException) {
                                // Turns the HTTP error body into a device error. A null result or
                                // an unlisted code falls through to the else branch.
                                val data = ErrorMapper.instance.toDeviceError(it)
                                when (data?.error) {
                                    // Auth errors go to the host through onAuthFailed, and no
                                    // alert is shown.
                                    ErrorCode.INVALID_USER_ID,
                                    ErrorCode.INVALID_REFRESH_TOKEN,
                                    ErrorCode.NO_LOGIN_INFO -> {
                                        listener?.get()?.onAuthFailed()
                                    }
                                    ErrorCode.SERVER_INTERNAL_ERROR,
                                    ErrorCode.SERVER_NOT_IMPLEMENTED,
                                    ErrorCode.SERVER_BAD_GETAWAY
                                    -> {
                                        AppHelper.showAlert(requireContext(), R.string.warning_server_error)
                                    }
                                    else -> {
                                        AppHelper.showAlert(requireContext(), R.string.warning_network_error)
                                    }
                                }
                            } else if (it is SocketTimeoutException) {
                                // A timeout and a refused connection both show the timeout
                                // warning.
                                AppHelper.showAlert(requireContext(), R.string.warning_network_timeout)
                            } else if (it is UnknownHostException) {
                                // A host-resolution failure shows the general network warning.
                                AppHelper.showAlert(requireContext(), R.string.warning_network_error)
                            } else if (it is ConnectException) {
                                AppHelper.showAlert(requireContext(), R.string.warning_network_timeout)
                            } else {
                                // Any other throwable shows the internal-error alert.
                                AppHelper.showAlert(requireContext(), R.string.warning_internal_error)
                            }

                        },
                        onSuccess = {
                            Timber.d("delete device message success")
                            val locale = LocaleManager
                                    .getInstance(BaseApplication.instance)
                                    .getLanguage().locale.toString()
                            viewModel
                                    .fetchMessage(
                                            lang = locale,
                                            page = 0L,
                                            size = 20L,
                                            appName = BuildFlavor.instance.flavorName)
                        }
                )
        )
    }

    /**
     * Works the same way as deleteDeviceMessages, with the same error mapping and the same refetch
     * on success, but calls deleteBroadcastMessages.
     */
    fun deleteNotificationMessages(deleteMoshi: MessageDeleteMoshi) {
        disposables.add(
                viewModel
                .deleteBroadcastMessages(deleteMoshi)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = {
                            Timber.d("delete notification message failed")

                            if (it is retrofit2.HttpException) {
                                // A null mapping result falls through to the network-error alert.
                                val data = ErrorMapper.instance.toDeviceError(it)
                                when (data?.error) {
                                    ErrorCode.INVALID_USER_ID,
                                    ErrorCode.INVALID_REFRESH_TOKEN,
                                    ErrorCode.NO_LOGIN_INFO -> {
                                        // Auth errors are handed to the host activity.
                                        listener?.get()?.onAuthFailed()
                                    }
                                    ErrorCode.SERVER_INTERNAL_ERROR,
                                    ErrorCode.SERVER_NOT_IMPLEMENTED,
                                    ErrorCode.SERVER_BAD_GETAWAY -> {
                                        AppHelper.showAlert(requireContext(), R.string.warning_server_error)
                                    }
                                    else -> {
                                        AppHelper.showAlert(requireContext(), R.string.warning_network_error)
                                    }
                                }
                            } else if (it is SocketTimeoutException) {
                                // A timeout and a ConnectException share the timeout warning,
                                // while an UnknownHostException shows the network warning.
                                AppHelper.showAlert(requireContext(), R.string.warning_network_timeout)
                            } else if (it is UnknownHostException) {
                                AppHelper.showAlert(requireContext(), R.string.warning_network_error)
                            } else if (it is ConnectException) {
                                AppHelper.showAlert(requireContext(), R.string.warning_network_timeout)
                            } else {
                                AppHelper.showAlert(requireContext(), R.string.warning_internal_error)
                            }

                        },
                        onSuccess = {
                            Timber.d("delete notification message success")
                            val locale = LocaleManager
                                    .getInstance(BaseApplication.instance)
                                    .getLanguage().locale.toString()
                            viewModel
                                    .fetchMessage(
                                            lang = locale,
                                            page = 0L,
                                            size = 20L,
                                            appName = BuildFlavor.instance.flavorName)
                        }
                )
        )
    }

}
