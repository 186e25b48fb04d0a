/*
 * Shows one message from the message list and lets the user delete it. onCreate reads the title,
 * date, type, id and payload from the launching intent, then uses the type code to pick the device
 * or notification branch. That branch passes its content-type string and payload to a display
 * method, which either fills the text views or loads HTML or a URL into the WebView. Toolbar
 * actions come back through onTitleBarAction, and the delete action sends a request for this
 * single message id through the view model. On success the screen closes and the view model is
 * asked to fetch that list again.
 */
package ai.taldabex.android.app.views.home.message.messagecontent

import app.activity.ActivityStack
import app.activity.BaseActivity
import ai.taldabex.android.vacuum.R
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import app.error.ApiException
import app.rx.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import com.dorrinia.android.common_models.moshi.MessageContentMoshi
import com.dorrinia.android.common_models.moshi.MessageDeleteMoshi
import com.dorrinia.android.robohome.BaseApplication
import com.dorrinia.android.robohome.views.controls.CenterToolbar
import app.ui.binding.MessageContentBinding
import app.error.ErrorCode
import logging.Logger
import app.message.MessageViewType
import alexa.ErrorMapper
import app.robot.BuildFlavor
import app.robot.LocaleManager
import app.ui.AppHelper
import app.message2.MessageViewModel
import app.ui.widget.LoadingDialog
import app.ui.widget.TitleBarAction
import app.ui.widget.TitleBarListener
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * Registers itself as the toolbar delegate, so back and delete taps arrive in onTitleBarAction.
 */
class MessageDetailActivity : BaseActivity(), TitleBarListener {

    private lateinit var contentConstraint: ConstraintLayout
    private lateinit var titleView: TextView
    private lateinit var typeView: TextView
    private lateinit var dateView: TextView
    private lateinit var briefView: TextView
    private lateinit var toolbar: CenterToolbar
    private lateinit var webviewConstraintLayout: ConstraintLayout
    private lateinit var progressBar: ProgressBar
    private lateinit var webView: WebView
    /**
     * Replaced on each loadLink call and set back to null once the page reports 100 percent
     * progress.
     */
    private var dialog: LoadingDialog? = null
    private lateinit var viewModel: MessageViewModel
private var titleText: String? = null
    private var dateText: String? = null
    private var briefText: String? = null
    /**
     * Chooses both the display path in onCreate and the delete request in deleteMessage; it is 0
     * when the intent has no "TYPE" extra.
     */
    private var messageType = 0
    /**
     * Read with getLongExtra and a default of 0L, so it is never null after onCreate; a missing
     * extra yields id 0.
     */
    private var messageId: Long? = null
    /**
     * Raw payload for the chosen kind, read as HTML, a URL or plain text depending on the matching
     * content-type string.
     */
    private var broadcastData: String? = null
    private var deviceData: String? = null
    private var deviceMessageType: String? = null
    private var broadcastMessageType: String? = null
    // Holds the delete requests so they are disposed with the activity
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = MessageContentBinding.inflate(layoutInflater)
        setContentView(binding.root)

        viewModel = ViewModelProvider(this).get(MessageViewModel::class.java)

        toolbar = binding.toolbar
        toolbar.delegate = this

        contentConstraint = binding.contentConstraint
        titleView = binding.messageContentTitle
        typeView = binding.messageContentType
        dateView = binding.messageContentDate
        briefView = binding.messageContentBrief
        webviewConstraintLayout = binding.contentWebviewConstraint
        progressBar = binding.contentProgress
        webView = binding.contentWeb


        // Missing text extras become empty strings, so dateText is non-null by the time the show
        // methods read it.
        titleText = intent.getStringExtra("TITLE")?: ""
        dateText = intent.getStringExtra("DATE")?: ""
        briefText = intent.getStringExtra("BRIEF")?:""
        messageType = intent.getIntExtra("TYPE",0)
        messageId = intent.getLongExtra("MESSAGE_ID",0L)
        // The title and content codes of each kind are handled the same way; a code matching
        // neither kind leaves the type label and body as the layout defines them.
        if (messageType == MessageViewType.DEVICE_MESSAGE_TITLE.code
            || messageType == MessageViewType.DEVICE_CONTENT.code) {
            typeView.text = resources.getString(R.string.fragment_messages_devices_title)
            deviceMessageType = intent.getStringExtra("DEVICE_MESSAGE_TYPE")
            deviceData = intent.getStringExtra("DEVICE_DATA")
            showDeviceContent()
        } else if (messageType == MessageViewType.NOTIFICATION_MESSAGE_TITLE.code
            ||  messageType == MessageViewType.NOTIFICATION_CONTENT.code) {
            typeView.text = resources.getString(R.string.fragment_message_notification_title)
            broadcastMessageType = intent.getStringExtra("BROADCAST_MESSAGE_TYPE")
            broadcastData = intent.getStringExtra("BROADCAST_DATA")
            showBroadcastContent()
        }
    }

    private fun showBroadcastContent() {
        // Without a content-type extra nothing is filled in.
        broadcastMessageType ?: return
        // Any parsed value other than HTML, LINK or TEXT falls to the empty else branch and shows
        // nothing.
        val broadcastType = MessageContentMoshi.BroadcastMessageContentType.parse(broadcastMessageType!!)

        when (broadcastType) {
            MessageContentMoshi.BroadcastMessageContentType.HTML -> {
                // Swaps the text block for the web area; a null payload leaves the WebView blank.
                contentConstraint.isVisible = false
                webviewConstraintLayout.isVisible = true
                broadcastData?.let { html ->
                    loadHtml(html)
                }
            }
            MessageContentMoshi.BroadcastMessageContentType.LINK -> {
                contentConstraint.isVisible = false
                webviewConstraintLayout.isVisible = true
                broadcastData?.let{ url ->
                    loadLink(url)
                }
            }
            MessageContentMoshi.BroadcastMessageContentType.TEXT -> {
                // Only the web area is hidden here; contentConstraint keeps its layout visibility.
                webviewConstraintLayout.isVisible = false
                titleView.text = titleText
                if (dateText != null) {
                    dateView.text = dateText
                } else {
                    dateView.text = ""
                }
                briefView.text = broadcastData
            }
            else -> {}
        }
    }

    /**
     * Mirrors showBroadcastContent but reads the device type and payload.
     */
    private fun showDeviceContent() {
        deviceMessageType ?: return
        val deviceType = MessageContentMoshi.DeviceMessageContentType.parse(deviceMessageType!!)

        when (deviceType) {
            MessageContentMoshi.DeviceMessageContentType.HTML -> {
                contentConstraint.isVisible = false
                webviewConstraintLayout.isVisible = true
                deviceData?.let { html ->
                    loadHtml(html)
                }
            }
            MessageContentMoshi.DeviceMessageContentType.LINK -> {
                contentConstraint.isVisible = false
                webviewConstraintLayout.isVisible = true
                deviceData?.let{ url ->
                    loadLink(url)
                }
            }
            MessageContentMoshi.DeviceMessageContentType.TEXT -> {
                webviewConstraintLayout.isVisible = false
                titleView.text = titleText
                if (dateText != null) {
                    dateView.text = dateText
                } else {
                    dateView.text = ""
                }
                briefView.text = deviceData
            }
            else -> {}
        }
    }

    private fun loadHtml(html: String) {
        // With the about:blank base URL, relative links in the HTML have no real origin to resolve
        // against.
        webView.loadDataWithBaseURL("about:blank", html, "text/html", "utf-8",null)
    }

    private fun loadLink(url: String) {
        // Drops any earlier dialog so at most one exists per activity.
        if (dialog != null && dialog!!.isShowing) {
            dialog?.dismiss()
            dialog = null
        }
        dialog = LoadingDialog.Builder(this)
            .build()
        // JavaScript is enabled for linked pages, while file-URL access across origins stays off.
        webView.settings?.javaScriptEnabled = true
        // GBK applies only when the page declares no charset of its own.
        webView.settings?.defaultTextEncodingName = "GBK"
        // Together with useWideViewPort this scales wide pages to fit the screen width.
        webView.settings?.loadWithOverviewMode = true
        webView.settings?.useWideViewPort = true
        webView.settings?.allowUniversalAccessFromFileURLs = false
        webView.settings?.allowFileAccessFromFileURLs = false
        webView.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        webView.loadUrl(url)
        // Keeps link navigation inside this WebView instead of handing it to another app.
        webView.webViewClient = UrlWebViewClient()
        webView.webChromeClient = object : WebChromeClient(){
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)

                // newProgress runs from 0 to 100 and is mirrored directly in the bar.
                progressBar.progress = newProgress

                if (newProgress == 100) {
                    dialog?.dismiss()
                    dialog = null
                }
            }
        }
    }

    override fun onDestroy() {
        // Disposing before super means a delete result that arrives late is not delivered to a
        // destroyed activity.
        disposables.dispose()
        super.onDestroy()
    }

    override fun onTitleBarAction(element: TitleBarAction) {
        // Both checks run on every call; any other action is ignored.
        if (element == TitleBarAction.BACK) {
            finish()
        }
        if (element == TitleBarAction.RIGHT_BUTTON_ONE) {
            deleteMessage()
        }
    }

    /**
     * Builds a MessageDeleteMoshi holding only this message's id, in messages for device types or
     * broadcasts for notification types; any other type sends nothing.
     */
    private fun deleteMessage() {
        if (messageType == MessageViewType.DEVICE_MESSAGE_TITLE.code
            || messageType == MessageViewType.DEVICE_CONTENT.code) {
            val requestParameter =  MessageDeleteMoshi()
            val messagesList =  ArrayList<Long>()
            // messageId is always set after onCreate, so the list holds exactly one id.
            messageId?.let { messagesList.add(it) }
            requestParameter.messages = messagesList
            // Deliver the result on the main thread
           val observable = viewModel.observeDeleteDeviceMessage(requestParameter).observeOn(
               AndroidSchedulers.mainThread())
            disposables.add(
                // Subscribe with an error callback first, then a success callback
                observable.subscribeBy({
                    Logger.log("deleteDeviceMessage failed${it.message}")
                    if (it is ApiException) {
                        // Mapped server failures (internal, not implemented, bad gateway) show a
                        // server toast, missing or invalid login data shows the login-expired
                        // warning on the current top activity, and any other or unmapped code
                        // shows a network toast.
                        when(ErrorMapper.instance.toDeviceError(it)?.error) {
                            ErrorCode.SERVER_INTERNAL_ERROR, ErrorCode.SERVER_NOT_IMPLEMENTED, ErrorCode.SERVER_BAD_GETAWAY -> {
                                AppHelper.showToast(this, R.string.warning_server_error)
                            }
                            ErrorCode.NO_LOGIN_INFO, ErrorCode.INVALID_USER_ID, ErrorCode.INVALID_REFRESH_TOKEN -> {
                                ActivityStack.instance.getCurrentActivityRef()?.get()?.showLoginExpiredWarning()
                            }
                            else -> {
                                AppHelper.showToast(this, R.string.warning_network_error)
                            }
                        }
                    } else if (it is SocketTimeoutException) {
                        // Among non-API failures, a timeout or refused connection shows the
                        // timeout toast, an unknown host the network toast, and anything else the
                        // internal-error toast.
                        AppHelper.showToast(this, R.string.warning_network_timeout)
                    } else if (it is UnknownHostException) {
                        AppHelper.showToast(this, R.string.warning_network_error)
                    } else if (it is ConnectException) {
                        AppHelper.showToast(this, R.string.warning_network_timeout)
                    } else {
                        AppHelper.showToast(this, R.string.warning_internal_error)
                    }
                }, {
                    // The activity finishes first, then the device list is fetched again using the
                    // locale string of the app's language, for example "en_US".
                    finish()
                    val language = LocaleManager.getInstance(BaseApplication.instance).getLanguage().locale.toString()
                    viewModel.getDeviceMessages(language,0L, 20L)
                })
            )
        } else if (messageType == MessageViewType.NOTIFICATION_MESSAGE_TITLE.code
            ||  messageType == MessageViewType.NOTIFICATION_CONTENT.code) {
            val requestParameter =  MessageDeleteMoshi()
            val broadcastsList =  ArrayList<Long>()
            messageId?.let { broadcastsList.add(it) }
            requestParameter.broadcasts = broadcastsList
            // Deliver the result on the main thread
            val observable = viewModel.observeDeleteBroadcastMessage(requestParameter).observeOn(
                AndroidSchedulers.mainThread())
            // Same flow as the device branch, with the broadcasts list and the broadcast endpoint.
            disposables.add(
                // Subscribe with an error callback first, then a success callback
                observable.subscribeBy({
                    Logger.log("deleteNotification failed${it.message}")
                    if (it is ApiException) {
                        when(ErrorMapper.instance.toDeviceError(it)?.error) {
                            ErrorCode.SERVER_INTERNAL_ERROR, ErrorCode.SERVER_NOT_IMPLEMENTED, ErrorCode.SERVER_BAD_GETAWAY -> {
                                AppHelper.showToast(this, R.string.warning_server_error)
                            }
                            ErrorCode.NO_LOGIN_INFO, ErrorCode.INVALID_USER_ID, ErrorCode.INVALID_REFRESH_TOKEN -> {
                                ActivityStack.instance.getCurrentActivityRef()?.get()?.showLoginExpiredWarning()
                            }
                            else -> {
                                AppHelper.showToast(this, R.string.warning_network_error)
                            }
                        }
                    } else if (it is SocketTimeoutException) {
                        AppHelper.showToast(this, R.string.warning_network_timeout)
                    } else if (it is UnknownHostException) {
                        AppHelper.showToast(this, R.string.warning_network_error)
                    } else if (it is ConnectException) {
                        AppHelper.showToast(this, R.string.warning_network_timeout)
                    } else {
                        AppHelper.showToast(this, R.string.warning_internal_error)
                    }
                }, {
                    finish()
                    // Fetches broadcasts again with the build flavor name instead of a language.
                    viewModel.getBroadcastMessages(0L, 20L, BuildFlavor.instance.flavorName)
                })
            )
        }
    }

    companion object
}
