/*
 * Shows one list of messages, either device messages or notification broadcasts, chosen by the
 * integer "TYPE" extra that the activity was started with. onCreate sets up the views and the
 * title and subscribes to the matching view-model subject, which then drives whether the list or
 * the empty layout is visible. onResume asks the view model to reload both lists. The click
 * callbacks read rows by position from the view model's deviceMessages or broadcastMessages, so
 * those lists must stay in the same order as the adapter's rows. Subscriptions live in disposables
 * and are cleared in onDestroy.
 */
package ai.taldabex.android.app.views.home.message.messagelist

import app.activity.BaseActivity
import ai.taldabex.android.app.views.home.message.messagecontent.MessageDetailActivity
import ai.taldabex.android.vacuum.R
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorrinia.android.common_models.moshi.MessageDeleteMoshi
import com.dorrinia.android.robohome.BaseApplication
import com.dorrinia.android.robohome.views.controls.CenterToolbar
import app.ui.binding.MessageListBinding
import app.message2.MessageAdapter
import app.message2.MessageItemListener
import app.message2.MessageViewModel
import app.rx.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import app.message.MessageViewType
import app.robot.BuildFlavor
import app.robot.LocaleManager
import app.ui.AppHelper
import app.ui.DateUtils
import app.ui.widget.TitleBarAction
import app.ui.widget.TitleBarListener

/**
 * Acts as the adapter's row listener (delete and open) and as the toolbar's delegate, where any
 * title bar action closes the screen.
 */
class MessageListActivity : BaseActivity(), MessageItemListener, TitleBarListener {

    /**
     * Nullable and used with ?. in the subscriptions, so a data emission is skipped instead of
     * throwing if the adapter is not set.
     */
    private var adapter: MessageAdapter? = null
    private lateinit var toolbar: CenterToolbar
    private lateinit var recyclerView: RecyclerView
    private lateinit var allRead: TextView
    private lateinit var clear: TextView
    private lateinit var viewModel: MessageViewModel
    private lateinit var messageListConstraint: ConstraintLayout
    private lateinit var messageListEmpty: ConstraintLayout
    /**
     * Holds the Rx subscription made in onCreate so that onDestroy can release it.
     */
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = MessageListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        toolbar = binding.toolbar
        toolbar.delegate = this

        recyclerView = binding.recyclerView
        allRead = binding.allReadText
        clear = binding.clearText

        messageListConstraint = binding.contentLayout
        messageListEmpty = binding.emptyLayout
        // The content stays hidden until the subject first emits, so a screen with no data yet
        // shows neither the list nor an empty hint unless the empty layout is visible by default.
        messageListConstraint.visibility = View.GONE

        viewModel = ViewModelProvider(this).get(MessageViewModel::class.java)

        // Defaults to 0 when the extra is missing; if the value matches neither message type, no
        // title is set, nothing is subscribed, and both buttons do nothing.
        var type = intent.getIntExtra("TYPE", 0)

        // The adapter gets this activity as its listener and the same type, which it passes back
        // as viewType in the click callbacks.
        adapter = MessageAdapter(this, this, type)
        val lm = LinearLayoutManager(this)
        recyclerView.layoutManager = lm
        recyclerView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        recyclerView.adapter = adapter

        if (type == MessageViewType.DEVICE_MESSAGE_TITLE.code) {
            val title = resources.getString(R.string.fragment_messages_devices_title)
            toolbar.setTitle(title)
            val disposable = viewModel.deviceSubject.observeOn(AndroidSchedulers.mainThread()).subscribe {
                // An empty emission only swaps visibility and does not call setData, so the
                // adapter keeps its last rows behind the hidden list.
                if (it.isEmpty()) {
                    messageListConstraint.visibility = View.GONE
                    messageListEmpty.visibility = View.VISIBLE
                } else {
                    messageListConstraint.visibility = View.VISIBLE
                    messageListEmpty.visibility = View.GONE
                    adapter?.setData(it)
                }
            }
            disposables.add(disposable)
        } else if (type == MessageViewType.NOTIFICATION_MESSAGE_TITLE.code) {
            val title = resources.getString(R.string.fragment_message_notification_title)
            toolbar.setTitle(title)

            val disposable = viewModel.broadcastSubject.observeOn(AndroidSchedulers.mainThread()).subscribe {
                if (it.isEmpty()) {
                    messageListConstraint.visibility = View.GONE
                    messageListEmpty.visibility = View.VISIBLE
                } else {
                    messageListConstraint.visibility = View.VISIBLE
                    messageListEmpty.visibility = View.GONE
                    adapter?.setData(it)
                }
            }
            disposables.add(disposable)
        }

        // Marks every message of the shown kind as read; the screen updates only through the
        // subject's next emission.
        allRead.setOnClickListener {
            if (type == MessageViewType.DEVICE_MESSAGE_TITLE.code) {
                viewModel.markAllDeviceRead()
            } else if (type == MessageViewType.NOTIFICATION_MESSAGE_TITLE.code) {
                viewModel.markAllBroadcastRead()
            }
        }

        // Gathers the ids from the view model's current list at click time and deletes them all in
        // one request; an empty list sends an empty id list.
        clear.setOnClickListener {
            if (type == MessageViewType.DEVICE_MESSAGE_TITLE.code) {
                val deleteMessage = MessageDeleteMoshi()
                val ids = arrayListOf<Long>()
                for (message in viewModel.deviceMessages) {
                    ids.add(message.msgId)
                }
                // Device message ids go in the messages field, while the broadcast branch below
                // uses the broadcasts field of the same request type.
                deleteMessage.messages = ids
                viewModel.deleteDeviceMessage(deleteMessage)
            } else if (type == MessageViewType.NOTIFICATION_MESSAGE_TITLE.code) {
                val deleteMessage = MessageDeleteMoshi()
                val ids = arrayListOf<Long>()
                for (message in viewModel.broadcastMessages) {
                    ids.add(message.msgId)
                }
                deleteMessage.broadcasts = ids
                viewModel.deleteBroadcastMessage(deleteMessage)
            }
        }
    }

    /**
     * Clears this activity's subscriptions first and then the view model's own, before the
     * superclass teardown.
     */
    override fun onDestroy() {
        disposables.clear()
        viewModel.clearDisposables()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // The language comes from the app-wide LocaleManager and is sent only with the device
        // request; the broadcast request sends the build flavor name.
        val language = LocaleManager.getInstance(BaseApplication.getInstance()).getLanguage().locale.toString()
        // Runs on every resume, so returning from the detail screen reloads both lists with the
        // same 0L and 20L arguments, whichever type this screen shows.
        viewModel.getDeviceMessages(language, 0L, 20L)
        viewModel.getBroadcastMessages(0L, 20L, BuildFlavor.instance.flavorName)
    }

    /**
     * position indexes the view model's list directly, so a position past the end of that list
     * throws instead of being ignored.
     */
    override fun onDeleteClick(position: Int, viewType: Int) {
        if (viewType == MessageViewType.DEVICE_MESSAGE_TITLE.code) {
            val message = viewModel.deviceMessages[position]

            val deleteMessage = MessageDeleteMoshi()
            val ids = arrayListOf<Long>()
            ids.add(message.msgId)
            deleteMessage.messages = ids
            viewModel.deleteDeviceMessage(deleteMessage)
        } else if (viewType == MessageViewType.NOTIFICATION_MESSAGE_TITLE.code) {
            val message = viewModel.broadcastMessages[position]

            val deleteMessage = MessageDeleteMoshi()
            val ids = arrayListOf<Long>()
            ids.add(message.msgId)
            deleteMessage.broadcasts = ids
            viewModel.deleteBroadcastMessage(deleteMessage)
        }
    }

    /**
     * Opens the detail screen with the row's title, type, date, brief text, content and id as
     * extras, and marks the row read first.
     */
    override fun onItemClick(position: Int, viewType: Int) {
        val intent = Intent(this, MessageDetailActivity::class.java)

        if (viewType == MessageViewType.DEVICE_MESSAGE_TITLE.code) {
            val message = viewModel.deviceMessages[position]
            val deviceContent = message.deviceContent

            // A message without content, or with a null type or body, only shows a toast; it is
            // not opened and not marked read.
            if (deviceContent == null) {
                AppHelper.showToast(this, R.string.fragment_message_warning_no_message_content)
                return
            }

            val deviceType = deviceContent.messageType
            val deviceData = deviceContent.message

            if (deviceType == null || deviceData == null) {
                AppHelper.showToast(this, R.string.fragment_message_warning_no_message_content)
                return
            }

            intent.putExtra("TITLE", message.title)
            intent.putExtra("TYPE", viewType)
            val dateString = message.created
            if (dateString != null) {
                // A missing created date is sent as an empty DATE string, so the detail screen
                // always receives a DATE extra.
                val dateExtra = DateUtils.isoToDotDate(dateString)
                intent.putExtra("DATE", dateExtra)
            } else {
                intent.putExtra("DATE", "")
            }
            intent.putExtra("BRIEF", message.shortDesc)
            intent.putExtra("DEVICE_DATA", deviceData)
            // The enum's name string is sent, not the enum value, so the detail screen must look
            // the type up by name.
            intent.putExtra("DEVICE_MESSAGE_TYPE", deviceType.name)
            // Set read flag
            intent.putExtra("MESSAGE_ID", viewModel.deviceMessages[position].msgId)
            // The read flag is sent before the detail screen starts, so the next reload in
            // onResume should already show the row as read.
            viewModel.updateDeviceReadFlag(viewModel.deviceMessages[position].msgId, true)
            startActivity(intent)
        } else if (viewType == MessageViewType.NOTIFICATION_MESSAGE_TITLE.code) {
            val message = viewModel.broadcastMessages[position]
            val broadcastContent = message.broadcastContent

            // For broadcasts only a null content object stops navigation; the type and data are
            // put into the extras as they are.
            if (broadcastContent == null) {
                AppHelper.showToast(this, R.string.fragment_message_warning_no_message_content)
                return
            }

            val broadcastType = broadcastContent.broadcastType
            val broadcastData = broadcastContent.data

            intent.putExtra("TITLE", message.title)
            intent.putExtra("TYPE", viewType)
            val dateString = message.created
            if (dateString != null) {
                val dateExtra = DateUtils.isoToDotDate(dateString)
                intent.putExtra("DATE", dateExtra)
            } else {
                intent.putExtra("DATE", "")
            }
            intent.putExtra("BRIEF", message.shortDesc)
            intent.putExtra("BROADCAST_MESSAGE_TYPE", broadcastType.name)
            intent.putExtra("BROADCAST_DATA", broadcastData)
            // Here the read flag is updated before MESSAGE_ID is added, the reverse of the device
            // branch; both happen before startActivity.
            viewModel.updateBroadcastReadFlag(viewModel.broadcastMessages[position].msgId, true)
            intent.putExtra("MESSAGE_ID", viewModel.broadcastMessages[position].msgId)
            startActivity(intent)
        }
    }

    override fun onTitleBarAction(element: TitleBarAction) {
        finish()
    }

    companion object {
    }
}
