/*
 * Shows a three-row summary of device messages, share invitations and broadcast notifications, and
 * fills each row from a MessageViewModel shared across the activity. onCreateView builds the list
 * and adapter and decodes the icon bitmaps, then starts three Rx loads that deliver on the main
 * thread and each write one row through the nullable adapter. onResume rebuilds all three rows
 * from what the view model returns at that moment, and each load's result later overwrites its own
 * row. All subscriptions share one CompositeDisposable that is disposed in onDestroy. Row clicks
 * are passed by position to the host activity through a weakly held callback.
 */
package app.devicemessage

import ai.taldabex.android.vacuum.R
import android.content.Context
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.robot.BuildFlavor
import app.robot.LocaleManager
import app.databinding.MessageCenterBinding
import app.error.ErrorCode
import app.ui.AppHelper
import alexa.ErrorMapper
import app.rx.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.lang.ref.WeakReference
import timber.log.Timber
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class MessageCenterFragment : Fragment(), ItemClickListener {

    private lateinit var messageViewModel: MessageViewModel
    private lateinit var recyclerView: RecyclerView
    private var adapter: MessageCenterAdapter? = null
    /**
     * Holds the host activity weakly, so get() may return null and a click then does nothing.
     */
    private lateinit var interactionRef: WeakReference<MessageCenterInteraction>
    /**
     * Collects the subscriptions from the three loads so that onDestroy can cancel them together.
     */
    private val disposables = CompositeDisposable()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement MessageCenterInteraction. Any other host makes the cast fail,
        // and that is rethrown as a RuntimeException, so attaching fails at once.
        interactionRef = try {
            WeakReference(context as MessageCenterInteraction)
        } catch (e: ClassCastException) {
            throw RuntimeException("type conversion failed")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity, so this fragment shares the same instance and data with
        // everything else in that activity.
        messageViewModel = ViewModelProvider(requireActivity()).get(MessageViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val itemsBinding = MessageCenterBinding.inflate(inflater, container, false)
        recyclerView = itemsBinding.recyclerViewMessageCenter
        // Both icon lists use the same order (device, share, notification), which matches the
        // positions that onItemClick handles as 0, 1 and 2.
        val icons = arrayListOf(
            BitmapFactory.decodeResource(resources, R.mipmap.fragment_message_center_item_device_icon),
            BitmapFactory.decodeResource(resources, R.mipmap.fragment_message_center_item_share_icon),
            BitmapFactory.decodeResource(resources, R.mipmap.fragment_message_center_item_notification_icon)
        )
        val noMsgIcons = arrayListOf(
            BitmapFactory.decodeResource(resources, R.mipmap.fragment_message_center_item_device_no_msg_icon),
            BitmapFactory.decodeResource(resources, R.mipmap.fragment_message_center_item_share_no_msg_icon),
            BitmapFactory.decodeResource(resources, R.mipmap.fragment_message_center_item_notification_no_msg_icon)
        )
        val layoutManager = LinearLayoutManager(requireContext())
        // vertical list
        layoutManager.setOrientation(RecyclerView.VERTICAL)
        recyclerView.setLayoutManager(layoutManager)
        // divider between the items
        recyclerView.addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL))
        // The adapter gets this fragment, weakly held, as its ItemClickListener.
        adapter = MessageCenterAdapter(WeakReference(this))
        recyclerView.adapter = adapter
        // The icons are set before any load starts, so the first row updates already have bitmaps.
        adapter?.setIcons(icons, noMsgIcons)
        // The three loads run at the same time and may finish in any order. Each one only replaces
        // its own row, so the order does not affect the result.
        loadBroadcastMessages()
        loadInvitations()
        loadDeviceMessages()
        return itemsBinding.root
    }

    override fun onDestroy() {
        // Every row update goes through adapter?., so after this line any remaining update does
        // nothing.
        adapter = null
        // Disposing cancels all pending loads, so their callbacks cannot touch resources or the
        // view after the fragment is gone.
        disposables.dispose()
        disposables.clear()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Runs after onCreateView on first display and again each time the fragment returns. The
        // rows therefore show view model data before the fresh loads complete.
        refreshAllMessages()
    }

    /**
     * Every row follows one pattern. With data, the flag is true and the row takes the first
     * entry's text, its created date and a pending count. Without data, the flag is false and the
     * row shows "no new messages", an empty date and 0.
     */
    private fun refreshAllMessages() {
        //share msg
        if (messageViewModel.getPageCount() > 0) {
            adapter?.setShareItem(MessageItem(true,
                    resources.getString(R.string.fragment_invitation_messages_title),
                    String.format(resources.getString(R.string.activity_device_center_text_share_from), messageViewModel.getInvitations()[0].ownerNickname),
                    messageViewModel.getInvitations()[0].created,
                    messageViewModel.getPageCount()))
        } else {
            adapter?.setShareItem(MessageItem(false,
                    resources.getString(R.string.fragment_invitation_messages_title),
                    resources.getString(R.string.fragment_message_center_text_no_new_messages),
                    "", 0))
        }

        //device msg
        if (messageViewModel.getCachedMessages().isNotEmpty()) {
            adapter?.setDeviceItem(MessageItem(true,
                    resources.getString(R.string.fragment_messages_devices_title),
                    messageViewModel.getCachedMessages()[0].shortDesc,
                    messageViewModel.getCachedMessages()[0].created,
                    messageViewModel.getPendingCount()))
        } else {
            adapter?.setDeviceItem(MessageItem(false,
                    resources.getString(R.string.fragment_messages_devices_title),
                    resources.getString(R.string.fragment_message_center_text_no_new_messages),
                    "", 0))
        }

        //notification msg
        if (messageViewModel.getDeviceMessages().isNotEmpty()) {
            adapter?.setBroadcastItem(MessageItem(true,
                    resources.getString(R.string.fragment_message_notification_title),
                    messageViewModel.getDeviceMessages()[0].title,
                    messageViewModel.getDeviceMessages()[0].created,
                    messageViewModel.getPendingDeviceCount()))
        } else {
            adapter?.setBroadcastItem(MessageItem(false,
                    resources.getString(R.string.fragment_message_notification_title),
                    resources.getString(R.string.fragment_message_center_text_no_new_messages),
                    "", 0))
        }
    }

    private fun loadBroadcastMessages() {
        // Called with 0, 20 and the current build flavor name. Only the first element of the
        // returned list is shown.
        val disposable = messageViewModel.getAppMessages(0, 20,
                BuildFlavor.instance.flavorName).observeOn(AndroidSchedulers.mainThread()).subscribe({
            Timber.d("get broadcast msg success")
            if (it.isNotEmpty()) {
                adapter?.setBroadcastItem(MessageItem(true,
                        resources.getString(R.string.fragment_message_notification_title),
                        it[0].title,
                        it[0].created,
                        messageViewModel.getPendingDeviceCount()))
            } else {
                adapter?.setBroadcastItem(MessageItem(false,
                        resources.getString(R.string.fragment_message_notification_title),
                        resources.getString(R.string.fragment_message_center_text_no_new_messages),
                        "", 0))
            }
        }, {
            // On failure the notification row falls back to its empty state instead of keeping
            // older content.
            Timber.e("get broadcast msg failed" + it.message)
            adapter?.setBroadcastItem(MessageItem(false,
                    resources.getString(R.string.fragment_message_notification_title),
                    resources.getString(R.string.fragment_message_center_text_no_new_messages),
                    "", 0))
        })
        disposables.add(disposable)
    }

    private fun loadDeviceMessages() {
        // Builds the language string from the locale chosen in LocaleManager, for example "en_US"
        // for English (United States), so that device messages arrive localized.
        val language: String = LocaleManager.getInstance(requireContext()).getLanguage().locale.toString()
        val disposable = messageViewModel.getLocalizedMessages(language, 0,
                20).observeOn(AndroidSchedulers.mainThread()).subscribe({
            Timber.d("get device msg success")
            if (it.isNotEmpty()) {
                adapter?.setDeviceItem(MessageItem(true,
                        resources.getString(R.string.fragment_messages_devices_title),
                        it[0].shortDesc,
                        it[0].created,
                        messageViewModel.getPendingCount()))
            } else {
                adapter?.setDeviceItem(MessageItem(false,
                        resources.getString(R.string.fragment_messages_devices_title),
                        resources.getString(R.string.fragment_message_center_text_no_new_messages),
                        "", 0))
            }
        }, {
            // On failure this only logs, unlike the broadcast load. The device row keeps whatever
            // refreshAllMessages last set.
            Timber.e("get device msg failed" + it.message)
        })
        disposables.add(disposable)
    }

    private fun loadInvitations() {
        // The success callback checks the view model's page count but takes the nickname and date
        // from the emitted list's first element.
        val disposable = messageViewModel.getInvitationsByStatus().observeOn(AndroidSchedulers.mainThread()).subscribe({
            Timber.d("get invitation of user success")
            if (messageViewModel.getPageCount() > 0) {
                adapter?.setShareItem(MessageItem(true,
                        resources.getString(R.string.fragment_invitation_messages_title),
                        String.format(resources.getString(R.string.activity_device_center_text_share_from), it[0].ownerNickname),
                        it[0].created,
                        messageViewModel.getPageCount()))
            } else {
                adapter?.setShareItem(MessageItem(false,
                        resources.getString(R.string.fragment_invitation_messages_title),
                        resources.getString(R.string.fragment_message_center_text_no_new_messages),
                        "", 0))
            }
        }, {
            Timber.e("get invitation of user failed" + it.message)
            // HTTP errors with a server internal, not implemented or bad gateway code show the
            // server error toast, and all other HTTP errors show the network error toast. Socket
            // timeouts and refused connections show the timeout toast, unknown hosts show the
            // network error toast, and anything else shows the internal error toast.
            if (it is retrofit2.HttpException) {
                val deviceError =
                        ErrorMapper.toDeviceError(it)
                if (deviceError?.error === ErrorCode.SERVER_INTERNAL_ERROR
                        || deviceError?.error === ErrorCode.SERVER_NOT_IMPLEMENTED
                        || deviceError?.error === ErrorCode.SERVER_BAD_GETAWAY) {
                    AppHelper.showToast(requireContext(), R.string.warning_server_error)
                } else {
                    AppHelper.showToast(requireContext(), R.string.warning_network_error)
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
    }

    /**
     * Position 0 opens device messages, 1 opens share messages and 2 opens notifications. Any
     * other position is ignored.
     */
    override fun onItemClick(view: View?, position: Int) {
        when (position) {
            0 -> interactionRef.get()?.openDeviceMessages()
            1 -> interactionRef.get()?.openShareMessages()
            2 -> interactionRef.get()?.openNotificationMessages()
        }
    }

    /**
     * Implemented by the host activity, which onAttach checks. It opens the detail screen for each
     * of the three rows.
     */
    interface MessageCenterInteraction {
        fun openNotificationMessages()
        fun openDeviceMessages()
        fun openShareMessages()
    }
}
