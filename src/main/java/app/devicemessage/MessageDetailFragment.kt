/*
 * Displays one message, either in a web view or in a set of text views, and lets the host delete
 * it. onAttach captures the host as a ContentInteraction, and onCreate fetches the activity-scoped
 * MessageViewModel. onCreateView inflates the binding, then dispatches on messageFilter to
 * bindDeviceContent or bindBroadcastContent, which pick HTML, LINK or TEXT rendering.
 * confirmDelete is called by the host and goes through a confirm dialog to a delete request, whose
 * Rx subscription is kept in disposables until onDestroy. View references and the loading dialog
 * are nulled in onDestroyView, so every use of them goes through safe calls.
 */
package app.devicemessage

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import ai.taldabex.android.vacuum.R
import app.ui.AppHelper
import app.ui.DateUtils
import app.ui.binding.MessageContentBinding2
import app.ui.widget.LoadingDialog
import alexa.ErrorMapper
import com.dorrinia.android.common_models.moshi.MessageContentMoshi.BroadcastMessageContentType
import com.dorrinia.android.common_models.moshi.MessageContentMoshi.DeviceMessageContentType
import com.dorrinia.android.common_models.moshi.MessageDeleteMoshi
import app.error.ApiException
import logging.Logger
import app.error.ErrorCode
import app.rx.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.lang.ref.WeakReference
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * Shows one device or broadcast message, chosen by the messageFilter of a MessageViewModel shared
 * with the host activity. The host must implement ContentInteraction.
 */
class MessageDetailFragment : Fragment {

    /**
     * Implemented by the host activity. onAttach casts the context to this type, so a host that
     * lacks it fails at attach time.
     */
    interface ContentInteraction {
        fun onContentDeleted()
    }

    private lateinit var messageViewModel: MessageViewModel
    /**
     * Held weakly, so get() may return null, and the delete callbacks then skip the notification.
     */
    private lateinit var contentInteraction: WeakReference<ContentInteraction>

    /**
     * Collects the delete subscriptions. It is disposed in onDestroy, which stops pending results
     * from reaching the callbacks.
     */
    private val disposables = CompositeDisposable()
    /**
     * Shared by both delete paths and by loadLinkContent. Each path dismisses and nulls it when
     * done, so the next user builds a fresh one.
     */
    private var loadingDialog: LoadingDialog? = null

    /**
     * View fields are set in onCreateView and cleared in onDestroyView. They are nullable so that
     * a late callback, after the view is gone, does nothing.
     */
    private var progressBar : ProgressBar? = null
    private var webView : WebView? = null
    private var webContainer : ConstraintLayout? = null

    private var titleView : TextView? = null
    private var bodyView : TextView? = null
    private var footerView : TextView? = null
    private var textContainer : ConstraintLayout? = null

    /**
     * The framework needs a no-argument constructor to recreate the fragment.
     */
    constructor() {
    }

    /**
     * Confirming with OK runs deleteBroadcastMessage, and cancel runs onBroadcastCancel.
     */
    private fun confirmDeleteBroadcast() {
        val context = requireContext()

        AppHelper.showConfirmDialog(context,
                R.string.fragment_message_warning_confirm_delete,
                android.R.string.ok,
                android.R.string.cancel,
                { dialog, which ->
                    run {
                        this.deleteBroadcastMessage(dialog, which)
                    }
                },

                {dialog, which ->
                    run {
                        this.onBroadcastCancel(dialog, which)
                    }
                })

    }

    /**
     * Sends a delete for the single broadcast whose id is lastReadId. If that id is null, nothing
     * is sent and no dialog is built. The dialog and which arguments come from the confirm dialog
     * and are not read here.
     */
    private fun deleteBroadcastMessage(dialog: DialogInterface, which: Int) {
        var request = MessageDeleteMoshi()

        val list = ArrayList<Long>()
        if (messageViewModel.lastReadId == null)
            return
        list.add(messageViewModel.lastReadId!!)
        request.broadcasts = list

        // Reuses an existing dialog instead of building a second one.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.Builder(requireContext())
                    .setMessage(R.string.warning_loading)
                    .build()
        }

        // Results are observed on the main thread, because the callbacks touch the dialog and show
        // alerts.
        val disposable = messageViewModel.deleteBroadcastMessages(request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Logger.info("delete broadcast message success")
                    loadingDialog?.dismiss()
                    loadingDialog = null
                    // On success, control passes to the host, which decides what happens after
                    // deletion.
                    contentInteraction.get()?.onContentDeleted()
                },
                        {
                            Logger.error("delete broadcast message failed")
                            loadingDialog?.dismiss()
                            loadingDialog = null
                            // For example, an ApiException that maps to SERVER_INTERNAL_ERROR
                            // shows warning_server_error. A SocketTimeoutException or
                            // ConnectException shows warning_network_timeout, an
                            // UnknownHostException shows warning_network_error, and any other
                            // throwable shows warning_internal_error.
                            if (it is ApiException) {
                                // Server-side failures get their own message, other API errors count as network errors
                                val error = ErrorMapper.toDeviceError(it)
                                // If toDeviceError returns null, all three comparisons fail and
                                // the network error alert is shown.
                                if (error?.error == ErrorCode.SERVER_INTERNAL_ERROR ||
                                        error?.error == ErrorCode.SERVER_NOT_IMPLEMENTED ||
                                        error?.error == ErrorCode.SERVER_BAD_GETAWAY)  {
                                    AppHelper.showAlert(requireContext(), R.string.warning_server_error)
                                } else {
                                    AppHelper.showAlert(requireContext(), R.string.warning_network_error)
                                }
                            } else if ( it is SocketTimeoutException) {
                                AppHelper.showAlert(requireContext(), R.string.warning_network_timeout)
                            } else if (it is UnknownHostException) {
                                AppHelper.showAlert(requireContext(), R.string.warning_network_error)
                            } else if (it is ConnectException) {
                                AppHelper.showAlert(requireContext(), R.string.warning_network_timeout)
                            } else {
                                AppHelper.showAlert(requireContext(), R.string.warning_internal_error)
                            }
                        })
        disposables.add(disposable)

    }

    private fun onBroadcastCancel(dialog: DialogInterface, which: Int) {

    }

    private fun confirmDeleteDevice() {
        val context = requireContext()

        AppHelper.showConfirmDialog(context,
                R.string.fragment_message_warning_confirm_delete,
                android.R.string.ok,
                android.R.string.cancel,
                { dialog, which ->
                    run {
                        this.deleteDeviceMessage(dialog, which)
                    }
                },

                {dialog, which ->
                    run {
                        this.onDeviceCancel(dialog, which)
                    }
                })

    }

    /**
     * Mirrors deleteBroadcastMessage, but puts deviceMessageId into request.messages instead of
     * broadcasts. It returns early when that id is null.
     */
    private fun deleteDeviceMessage(dialog: DialogInterface, which: Int) {
        var request = MessageDeleteMoshi()

        val list = ArrayList<Long>()
        if (messageViewModel.deviceMessageId == null)
            return

        list.add(messageViewModel.deviceMessageId!!)
        request.messages = list

        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.Builder(requireContext())
                    .setMessage(R.string.warning_loading)
                    .build()
        }

        val disposable = messageViewModel.deleteDeviceMessages(request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Logger.info("delete device message success")
                    loadingDialog?.dismiss()
                    loadingDialog = null
                    contentInteraction.get()?.onContentDeleted()
                },
                        {
                            Logger.error("delete device message failed")
                            loadingDialog?.dismiss()
                            loadingDialog = null
                            // Uses the same mapping as the broadcast path: the three server codes
                            // give warning_server_error, and timeouts and refused connections give
                            // warning_network_timeout. Unknown hosts and all other API errors give
                            // warning_network_error.
                            if (it is ApiException) {
                                // Server-side failures get their own message, other API errors count as network errors
                                val error = ErrorMapper.toDeviceError(it)
                                if (error?.error == ErrorCode.SERVER_INTERNAL_ERROR ||
                                        error?.error == ErrorCode.SERVER_NOT_IMPLEMENTED ||
                                        error?.error == ErrorCode.SERVER_BAD_GETAWAY) {
                                    AppHelper.showAlert(requireContext(), R.string.warning_server_error)
                                } else {
                                    AppHelper.showAlert(requireContext(), R.string.warning_network_error)
                                }
                            } else if ( it is SocketTimeoutException) {
                                AppHelper.showAlert(requireContext(), R.string.warning_network_timeout)
                            } else if (it is UnknownHostException) {
                                AppHelper.showAlert(requireContext(), R.string.warning_network_error)
                            } else if (it is ConnectException) {
                                AppHelper.showAlert(requireContext(), R.string.warning_network_timeout)
                            } else {
                                AppHelper.showAlert(requireContext(), R.string.warning_internal_error)
                            }
                        })
        disposables.add(disposable)

    }

    private fun onDeviceCancel(dialog: DialogInterface, which: Int) {

    }

    /**
     * Chooses the rendering from broadcastContentType. HTML and LINK hide the text container and
     * show the web container, while TEXT hides the web container. A null type leaves the layout as
     * it was inflated.
     */
    private fun bindBroadcastContent() {
        when (messageViewModel.broadcastContentType) {
            BroadcastMessageContentType.HTML -> {
                textContainer?.visibility = View.GONE
                webContainer?.visibility = View.VISIBLE

                // A null queryText leaves the web view blank while it is still visible.
                messageViewModel.queryText?.let {
                    loadHtmlContent(it)
                }
            }

            BroadcastMessageContentType.LINK -> {
                textContainer?.visibility = View.GONE
                webContainer?.visibility = View.VISIBLE

                messageViewModel.queryText?.let {
                    loadLinkContent(it)
                }
            }


            BroadcastMessageContentType.TEXT -> {
                webContainer?.visibility = View.GONE
                // The TEXT branch fills the three text views from broadcastId, from deviceId
                // (formatted by DateUtils.isoToDotDateTime) and from queryText.
                titleView?.text = messageViewModel.broadcastId

                // A null deviceId sets bodyView to an empty string. The !! that follows relies on
                // this check.
                if (messageViewModel.deviceId != null) {
                    bodyView?.text = DateUtils.isoToDotDateTime(messageViewModel.deviceId!!)
                } else {
                    bodyView?.text = ""
                }

                footerView?.text = messageViewModel.queryText
            }

            null -> {}
        }
    }

    /**
     * Works like bindBroadcastContent, but is driven by deviceContentType and reads contentTitle,
     * deviceName and senderId instead.
     */
    private fun bindDeviceContent() {
        when(messageViewModel.deviceContentType) {
            DeviceMessageContentType.HTML -> {
                textContainer?.visibility = View.GONE
                webContainer?.visibility = View.VISIBLE

                messageViewModel.contentTitle?.let {
                    loadHtmlContent(it)
                }
            }

            DeviceMessageContentType.LINK -> {
                textContainer?.visibility = View.GONE
                webContainer?.visibility = View.VISIBLE

                messageViewModel.contentTitle?.let {
                    loadLinkContent(it)
                }
            }


            DeviceMessageContentType.TEXT -> {
                webContainer?.visibility = View.GONE
                titleView?.text = messageViewModel.deviceName

                // A null senderId clears bodyView to an empty string.
                if (messageViewModel.senderId != null) {
                    // The time text comes from DateUtils.reformatDateTime rather than
                    // isoToDotDateTime, which the broadcast path uses.
                    bodyView?.text = DateUtils.reformatDateTime(messageViewModel.senderId!!)
                } else {
                    bodyView?.text = ""
                }

                footerView?.text = messageViewModel.contentTitle

            }

            null -> {}
        }

    }

    /**
     * Loads the string itself as page content, with about:blank as the base URL and no history
     * URL.
     */
    private fun loadHtmlContent(htmlData: String) {

        webView?.loadDataWithBaseURL("about:blank", htmlData, "text/html", "utf-8", null)
    }

    /**
     * Loads a URL in the web view. It replaces any showing loading dialog with a freshly built
     * one, which is dismissed when progress reaches 100.
     */
    private fun loadLinkContent(url: String) {
        if (loadingDialog != null && loadingDialog!!.isShowing) {
            loadingDialog!!.dismiss()
            loadingDialog = null
        }

        loadingDialog = LoadingDialog.Builder(requireContext()).build()

        // These settings are applied before loadUrl, so the first load uses them. JavaScript is
        // enabled, the page is fitted to the view width, and file URLs get no cross-origin access.
        webView?.settings?.javaScriptEnabled = true
        webView?.settings?.defaultTextEncodingName = "GBK"
        webView?.settings?.loadWithOverviewMode = true
        webView?.settings?.useWideViewPort = true

        webView?.settings?.allowUniversalAccessFromFileURLs = false
        webView?.settings?.allowFileAccessFromFileURLs = false

        webView?.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        webView?.loadUrl(url)

        // Keeps every navigation inside this web view: it loads the URL itself and returns true,
        // so the system does not handle the link.
        webView?.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                view.loadUrl(url)
                return true
            }
        }

        webView?.webChromeClient = object : WebChromeClient() {
            // Mirrors page progress, from 0 to 100, into progressBar. At 100 the loading dialog is
            // dismissed and nulled, so a later load builds a new one.
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)

                progressBar?.progress = newProgress
                if (newProgress == 100) {
                    loadingDialog?.dismiss()
                    loadingDialog = null
                }
            }
        }
    }

    /**
     * The host calls this entry point. It does nothing when messageFilter is neither DeviceMessage
     * nor BroadcastMessage.
     */
    fun confirmDelete() {
        if (messageViewModel.messageFilter == MessageType.DeviceMessage) {
            confirmDeleteDevice()
        } else if (messageViewModel.messageFilter == MessageType.BroadcastMessage) {
            confirmDeleteBroadcast()
        }
    }

    /**
     * A host that does not implement ContentInteraction throws RuntimeException here, in place of
     * the ClassCastException.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        try {

            contentInteraction = WeakReference(context as ContentInteraction)
        } catch (ex: ClassCastException) {
            throw RuntimeException("type conversion failed")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The ViewModel is scoped to the activity, so the fragment reads the same message state
        // that the host set.
        this.messageViewModel = ViewModelProvider(requireActivity()).get(MessageViewModel::class.java)
    }

    /**
     * The binding step reads messageViewModel, so onCreate must have run first, as the fragment
     * lifecycle ensures.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {

        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        val dataBinding = MessageContentBinding2.inflate(inflater, container, false)

        progressBar = dataBinding.contentProgressbar
        webView = dataBinding.contentWebview
        webContainer = dataBinding.contentWebviewConstraint

        titleView = dataBinding.contentTitle
        // bodyView gets the formatted date text, and footerView gets the description text in the
        // TEXT branches.
        bodyView = dataBinding.contentTime
        footerView = dataBinding.contentDesc
        textContainer = dataBinding.contentConstraint

        if (messageViewModel.messageFilter == MessageType.DeviceMessage) {
            bindDeviceContent()
        } else if (messageViewModel.messageFilter == MessageType.BroadcastMessage) {
            bindBroadcastContent()
        }


        return dataBinding.root
    }

    /**
     * Disposing stops delete results from reaching callbacks that call requireContext, which
     * throws once the fragment is detached.
     */
    override fun onDestroy() {
        disposables.dispose()
        disposables.clear()
        super.onDestroy()
    }

    /**
     * Drops the view references so that the destroyed view hierarchy is not retained, and
     * dismisses any loading dialog that is still open.
     */
    override fun onDestroyView() {
        webView = null
        progressBar = null
        webContainer = null
        textContainer = null

        titleView = null
        bodyView = null
        footerView = null

        if (loadingDialog != null) {
            loadingDialog!!.dismiss()
            loadingDialog = null
        }
        super.onDestroyView()
    }

}
