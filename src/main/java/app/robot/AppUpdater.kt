/*
 * Checks a cloud service for a newer build of the app, downloads the APK and hands it to the
 * system package installer. setLoading fetches the version for the current build flavor and
 * records today's date for isUpdateCheckDue. When that version is newer, setLoading keeps it in
 * latestVersion and asks the user, and choosing update now only notifies the weakly held listener.
 * refresh must run after such a check: it downloads latestVersion's link with a progress dialog,
 * writes the bytes to the flavor-named APK in the app's external downloads folder and offers
 * installation through a PackageInstaller session. The installer reports back through an intent
 * aimed at the context's own class, which handleIntent turns into a confirm screen or a toast.
 */
package app.robot

import ai.taldabex.android.vacuum.R
import alexa.ErrorMapper
import android.app.PendingIntent
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInstaller
import android.net.Uri
import android.os.Environment
import android.view.LayoutInflater
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.cloud.CloudClient
import app.error.ErrorCode
import app.rx.schedulers.AndroidSchedulers
import app.ui.AppHelper
import app.ui.PrefsHelper
import app.ui.binding.AppUpdateProgressDialogBinding
import app.ui.widget.LoadingDialog
import com.dorrinia.android.common_models.moshi.MobileAppVersionMoshi
import retrofit2.HttpException
import io.reactivex.rxkotlin.subscribeBy
import java.io.ByteArrayInputStream
import java.io.File
import java.lang.ref.WeakReference
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import io.reactivex.disposables.CompositeDisposable

class AppUpdater(
    private val context: Context,
    private val listener: WeakReference<Listener>,
) : DeviceControlView {
    /**
     * Holds the download and version-check subscriptions so destroy can cancel them all in one
     * call.
     */
    private val disposables = CompositeDisposable()
    /**
     * Only setLoading's loading dialog is stored here, so a new check or destroy can dismiss it;
     * it is null after a silent check.
     */
    private var dialog: LoadingDialog? = null
    /**
     * Set by a successful version check that found a newer build and cleared when the check finds
     * none; refresh reads it.
     */
    private var latestVersion: MobileAppVersionMoshi? = null

    companion object UpdateChecker {
        /**
         * Shared by saveApk, showInstallPrompt and installApk, so the downloaded file and the
         * installer session entry use the same flavor-based name.
         */
        private val apkFileName = BuildFlavor.getInstanceLazy().flavorName + ".apk"

        // An update check is due unless one was already stored for today.
        fun isUpdateCheckDue(context: Context): Boolean {
            // A missing entry means no check has ever completed, so the check is due.
            val lastCheck = PrefsHelper.getString(context, "com.dorrinia.slamware.client.update.checked")
                ?: return true

            // Uses the same ISO local date format that setLoading stores, so a plain string
            // compare detects a new day in the device's time zone.
            val today = DateTimeFormatter.ISO_LOCAL_DATE.format(ZonedDateTime.now())

            return lastCheck != today
        }
    }

    override fun handleIntent(intent: Intent) {
        // Intents without extras are ignored; otherwise the installer's EXTRA_STATUS picks the
        // branch.
        intent.extras?.let { bundle ->
            when (val status = bundle.getInt(PackageInstaller.EXTRA_STATUS)) {
                PackageInstaller.STATUS_PENDING_USER_ACTION -> {
                    // The user has to confirm the install.
                    val confirmIntent = bundle[Intent.EXTRA_INTENT] as Intent?
                    context.startActivity(confirmIntent)
                }

                PackageInstaller.STATUS_SUCCESS ->
                    Toast.makeText(context, "Install succeeded!", Toast.LENGTH_SHORT).show()

                // Every listed failure code ends in the same toast, showing the numeric status
                // followed by the installer's message.
                PackageInstaller.STATUS_FAILURE,
                PackageInstaller.STATUS_FAILURE_ABORTED,
                PackageInstaller.STATUS_FAILURE_BLOCKED,
                PackageInstaller.STATUS_FAILURE_CONFLICT,
                PackageInstaller.STATUS_FAILURE_INCOMPATIBLE,
                PackageInstaller.STATUS_FAILURE_INVALID,
                PackageInstaller.STATUS_FAILURE_STORAGE,
                -> Toast.makeText(
                    context,
                    "Install failed!" + status + ", " +
                            bundle.getString(PackageInstaller.EXTRA_STATUS_MESSAGE),
                    Toast.LENGTH_SHORT
                ).show()

                else -> Toast.makeText(
                    context,
                    "Unrecognized status received from installer: $status",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    override fun refresh() {
        // Downloading needs the version chosen by setLoading; without it the user sees an internal
        // error and nothing is fetched.
        val versionInfo = latestVersion ?: run {
            AppHelper.showAlert(context, R.string.warning_internal_error)
            return
        }

        val dialogBinding =
            AppUpdateProgressDialogBinding.inflate(LayoutInflater.from(context))
        val progressBar = dialogBinding.progressBar

        // This non-cancelable dialog stays until the download succeeds or fails, and each progress
        // value from downloadFile is written into its bar.
        val dialog = AlertDialog.Builder(context)
            .setCancelable(false)
            .setMessage(R.string.activity_account_warning_downloading_new_version)
            .setView(dialogBinding.root)
            .setCancelable(false)
            .show()

        val observable = CloudClient.instance
            .downloadFile(versionInfo.downloadLink) {
                progressBar.progress = it
            }
            .map { saveApk(it.bytes()) }
            .observeOn(AndroidSchedulers.mainThread())

        // In the error branch the dialog is closed first; timeouts, HTTP errors and unknown hosts
        // each get their own alert, and anything else gets an internal error.
        val subscription = observable.subscribeBy({
            dialog.dismiss()

            when (it) {
                is SocketTimeoutException ->
                    AppHelper.showAlert(context, R.string.warning_network_timeout)

                is HttpException ->
                    AppHelper.showAlert(context, R.string.warning_network_request_failed)

                is UnknownHostException ->
                    AppHelper.showAlert(context, R.string.warning_network_error)

                else -> AppHelper.showAlert(context, R.string.warning_internal_error)
            }
        }, {
            dialog.dismiss()
            // Reached only after saveApk has written the file that showInstallPrompt points at.
            showInstallPrompt()
        })

        disposables.add(subscription)
    }

    override fun setLoading(isLoading: Boolean) {
        dialog?.dismiss()
        // When isLoading is false the check runs silently with no dialog; the previous dialog is
        // dismissed either way.
        val loadingDialog = if (isLoading) LoadingDialog.Builder(context).build() else null
        dialog = loadingDialog

        val observable = CloudClient.instance
            .getAppVersion(BuildFlavor.getInstanceLazy().flavorName)
            .observeOn(AndroidSchedulers.mainThread())

        // Failures are reported only when the check was started with isLoading true.
        val subscription = observable.subscribeBy({
            loadingDialog?.dismiss()

            if (isLoading) {
                when (it) {
                    is HttpException -> {
                        // A null mapping falls into the else branch and is reported as a failed
                        // request.
                        when (ErrorMapper.toDeviceError(it)?.error) {
                            ErrorCode.SERVER_BAD_GETAWAY,
                            ErrorCode.SERVER_INTERNAL_ERROR,
                            ErrorCode.SERVER_NOT_IMPLEMENTED,
                            ->
                                AppHelper.showAlert(context, R.string.warning_server_error)

                            // NOT_FOUND from the server is shown as having no update available.
                            ErrorCode.NOT_FOUND ->
                                AppHelper.showAlert(context, R.string.warnning_app_no_update_tip)

                            else ->
                                AppHelper.showAlert(
                                    context,
                                    R.string.warning_network_request_failed,
                                )
                        }
                    }

                    is SocketTimeoutException ->
                        AppHelper.showAlert(context, R.string.warning_network_timeout)

                    is UnknownHostException ->
                        AppHelper.showAlert(context, R.string.warning_network_error)

                    else -> AppHelper.showAlert(context, R.string.warning_internal_error)
                }
            }
        }, {
            loadingDialog?.dismiss()

            val currentDate = DateTimeFormatter.ISO_LOCAL_DATE.format(
                ZonedDateTime.now()
            )

            // The date is recorded on every successful response, so isUpdateCheckDue returns false
            // for the rest of the day whether or not an update exists.
            PrefsHelper.putString(context, "com.dorrinia.slamware.client.update.checked", currentDate)

            // Only a versionCode above 10130 counts as newer: 10131 keeps the response and
            // prompts, while 10130 clears latestVersion.
            val shouldUpdate = it.versionCode > 10130
            latestVersion = if (shouldUpdate) it else null

            // The prompt shows even on silent checks, but its update-now button only notifies the
            // listener; the download itself starts in refresh.
            if (shouldUpdate) {
                AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setMessage(R.string.warning_new_app_version)
                    .setPositiveButton(
                        R.string.button_update_now,
                        this::onUpdateNowClicked,
                    )
                    .setNegativeButton(
                        R.string.button_update_later,
                        this::onUpdateLaterClicked,
                    )
                    .show()
            } else if (!shouldUpdate && isLoading) {
                // Only an explicit check tells the user that nothing newer exists.
                AppHelper.showAlert(context, R.string.warning_using_latest_app)
            }
        })

        disposables.add(subscription)
    }

    override fun destroy() {
        dialog?.dismiss()
        // clear disposes all subscriptions but keeps the container usable, so checks can start
        // again after destroy.
        disposables.clear()
    }

    private fun showInstallPrompt() {
        // Builds the same path that saveApk wrote to; accepting the alert starts the installer
        // session with that file.
        @Suppress("deprecation")
        val directory = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
        val outputFile = File(directory, apkFileName)

        AppHelper.showAlert(
            context, R.string.warning_ask_permission_of_installing_update
        ) { dialog, which ->
            installApk(outputFile, dialog, which)
        }
    }

    private fun installApk(outputFile: File, dialogInterface: DialogInterface, which: Int) {
        // Declared outside the try so the catch can abandon, and the finally can close, whichever
        // session was opened.
        var session: PackageInstaller.Session? = null

        try {
            val packageInstaller = context.packageManager.packageInstaller
            val params = PackageInstaller.SessionParams(
                PackageInstaller.SessionParams.MODE_FULL_INSTALL
            )

            val sessionId = packageInstaller.createSession(params)
            session = packageInstaller.openSession(sessionId)
            // Length -1 tells the session the size is unknown; the whole file is streamed into an
            // entry named like the APK.
            session.openWrite(apkFileName, 0, -1).use { out ->
                outputFile.inputStream().use { inStream ->
                    inStream.copyTo(out)
                }
            }

            // Create a PendingIntent and use it to generate the IntentSender.
            val intent = Intent(context, context.javaClass).apply {
                // The installer's status is sent as an intent to the context's own class under
                // this action.
                action = "com.dorrinia.slamware.client.package_installed_action"
            }
            // FLAG_MUTABLE lets the installer add EXTRA_STATUS and related extras to the intent
            // when it fires.
            val pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_MUTABLE)

            // commit hands the written APK to the system; the outcome arrives later through the
            // intent sender, not as a return value.
            session.commit(pendingIntent.intentSender)
        } catch (e: Exception) {
            // Any failure while creating, writing or committing drops the session and offers the
            // store page instead.
            session?.abandon()

            AppHelper.showAlert(context, R.string.warning_failed_to_install_update) { storeDialog, storeWhich ->
                openStorePage(storeDialog, storeWhich)
            }
        } finally {
            // Runs after either commit or abandon, releasing this app's handle on the session.
            session?.close()
        }
    }

    private fun openStorePage(dialogInterface: DialogInterface, which: Int) {
        // Launched as an ACTION_VIEW intent with a market details URI, which a store app on the
        // device handles.
        context.startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("market://details?id=com.example.app"),
            )
        )
    }

    /**
     * Writes the downloaded bytes to the flavor-named APK in the app's external downloads folder,
     * replacing any earlier content because outputStream truncates the file.
     */
    private fun saveApk(bs: ByteArray) {
        @Suppress("deprecation")
        val directory = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
        val outputFile = File(directory, apkFileName)

        outputFile.deleteOnExit()
        outputFile.createNewFile()
        outputFile.outputStream().use { out ->
            val inStream = ByteArrayInputStream(bs)
            inStream.copyTo(out)

            out.flush()
            inStream.close()
        }
    }

    private fun onUpdateNowClicked(dialogInterface: DialogInterface, which: Int) {
        // Only the weakly referenced listener is notified; if it has been collected, the click
        // does nothing.
        listener.get()?.onTriggered()
    }

    private fun onUpdateLaterClicked(dialogInterface: DialogInterface, which: Int) {

    }
}
