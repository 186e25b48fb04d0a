/*
 * Shows an account screen as a list of cells and acts on their taps: editing nickname, birthday,
 * gender and avatar, resetting guide flags, choosing an area unit, checking for an app update,
 * opening other screens and logging out. Every profile edit goes through updateUserInfo, which
 * sends a partial UserMoshi for the stored user id through UserRepository, shows a loading dialog,
 * maps failures to alerts and then rebinds the list. The avatar comes from a content picker or
 * from the camera; a camera photo is written to a file whose path is kept in currentPhotoPath
 * between openCamera and onActivityResult. Both image paths are downsampled, JPEG-encoded and
 * Base64-encoded before upload. Camera and storage permissions use separate request codes and
 * resume in onRequestPermissionsResult, and all three Rx subscriptions share one
 * CompositeDisposable that onDestroy disposes.
 */
package com.dorrinia.android.robohome.views.account

import retrofit2.HttpException
import ai.taldabex.android.vacuum.R
import alexa.AreaUnit
import alexa.ErrorMapper
import alexa.GuideSettings
import alexa.errorHandler
import android.Manifest
import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.activity.ActivityStack
import app.activity.BaseActivity
import app.error.ErrorCode
import app.error.ApiException
import logging.Logger
import app.robot.AppUpdater
import app.robot.DeviceControlView
import app.robot.Listener
import app.settings.account.AccountAdapter
import app.settings.account.AccountListener
import app.settings.account.DividerItemDecoration
import app.settings.account.UserRepository
import app.ui.AppHelper
import app.ui.DateUtils
import app.ui.binding.AccountBinding
import app.ui.widget.GenericCell
import app.ui.widget.LoadingDialog
import app.ui.widget.TitleBarAction
import app.ui.widget.TitleBarListener
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.dorrinia.android.common_models.enums.GenderEnum
import com.dorrinia.android.common_models.moshi.UserMoshi
import com.dorrinia.android.robohome.views.about.AboutActivity
import com.dorrinia.android.robohome.views.account.contact_us.ContactUsActivity
import com.dorrinia.android.robohome.views.account.deleteaccount.DeleteAccountActivity
import com.dorrinia.android.robohome.views.account.language.LanguageActivity
import com.dorrinia.android.robohome.views.controls.CenterToolbar
import com.dorrinia.android.robohome.views.help.HelpActivity
import com.dorrinia.android.robohome.views.login.LoginActivity
import com.dorrinia.android.robohome.views.resetpwd.ResetPwdActivity
import com.dorrinia.android.robohome.views.userTerm.UserTermActivity
import app.rx.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.min

/**
 * Acts as the delegate of its own toolbar (TitleBarListener), of the AccountAdapter
 * (AccountListener, for cell taps and gender choice) and of the update checker (Listener, via
 * onTriggered).
 */
class AccountActivity : BaseActivity(),
    TitleBarListener,
    AccountListener,
    Listener {

    private lateinit var navToolbar: CenterToolbar
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: AccountAdapter
    /**
     * Obtained through ViewModelProvider, so it is scoped to this activity; it holds the settings
     * read for user id, nickname and birthday, and runs the network calls.
     */
    private lateinit var accountViewModel: UserRepository

    /**
     * Collects the subscriptions from onCreate, logout and updateUserInfo so that onDestroy can
     * cancel any still running.
     */
    private val disposables = CompositeDisposable()
    /**
     * At most one loading dialog is tracked; updateUserInfo dismisses a showing one before
     * building the next.
     */
    private var loadingDialog: LoadingDialog? = null

    /**
     * Set by createImageFile just before the camera is launched and read back by
     * processCapturedPhoto once the capture result arrives.
     */
    private var currentPhotoPath: String? = null

    /**
     * Stays null until the CHECK_APP_UPDATE cell is tapped, so every other use goes through a safe
     * call.
     */
    private var updateChecker: DeviceControlView? = null

    companion object {
        /**
         * The first two codes come back through onActivityResult, the last two through
         * onRequestPermissionsResult.
         */
        private const val REQUEST_PICK_IMAGE = 0
        private const val REQUEST_CAPTURE_IMAGE = 1
        private const val REQUEST_DEVICE_CONTROL_USB_STORAGE = 20
        private const val STORAGE_PERMISSION_REQUEST = 10
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = AccountBinding.inflate(layoutInflater)
        setContentView(binding.root)
        navToolbar = binding.toolbar
        recyclerView = binding.recycleView
        navToolbar.setDelegate(this)
        // UserRepository is used as the ViewModel class here, so its instance survives
        // configuration changes of this activity.
        accountViewModel = ViewModelProvider(this).get(UserRepository::class.java)
        val linearLayoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.addItemDecoration(DividerItemDecoration())
        adapter = AccountAdapter(this, this)
        recyclerView.adapter = adapter

        // The user is fetched only when the settings hold a user id; on success every row is
        // rebound, and errors go to the shared errorHandler.
        accountViewModel.getSettings().userId?.let { userId ->
            val disposable = accountViewModel.getUser(userId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = errorHandler, onSuccess = {
                    adapter.notifyDataSetChanged()
                })

            disposables.add(disposable)
        }
    }

    override fun onDestroy() {
        // The update checker is torn down before the subscriptions are disposed and before the
        // base class runs its own teardown.
        updateChecker?.destroy()
        if (!disposables.isDisposed) {
            disposables.dispose()
        }

        super.onDestroy()
    }

    override fun onNewIntent(i: Intent?) {
        super.onNewIntent(i)

        // Only intents carrying this install action are forwarded, and only if checkForUpdate has
        // already created the checker.
        if (i != null && i.action == "com.dorrinia.slamware.client.package_installed_action") {
            updateChecker?.handleIntent(i)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        when (requestCode) {
            STORAGE_PERMISSION_REQUEST -> {
                // Only grantResults[0] is checked; for the request made in openCamera that is the
                // CAMERA entry, and openCamera re-checks every permission it needs before
                // launching.
                if (grantResults.isNotEmpty()
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera()
                } else {
                    AppHelper.showAlert(
                        this, R.string.activity_account_warning_failed_to_open_camera
                    )
                }
            }
            REQUEST_DEVICE_CONTROL_USB_STORAGE -> {
                // Answers the request made in onTriggered; a grant lets the update checker
                // refresh, a denial only shows the storage-permission alert.
                if (grantResults.isNotEmpty()
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    updateChecker?.refresh()
                } else {
                    AppHelper.showAlert(this, R.string.setting_open_storage_permission)
                }
            }
        }
    }

    override fun onTriggered() {
        // Storage write permission gates the checker's refresh: when granted it refreshes at once,
        // otherwise a request is made whose result returns to onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this, Manifest.permission.WRITE_EXTERNAL_STORAGE
                )) {
                // With a rationale due, OK requests the permission and the negative choice shows
                // the storage-permission alert without requesting.
                AppHelper.showOkDialog(this, R.string.activity_share_warning_storage_permission,
                    { _, _ ->
                        ActivityCompat.requestPermissions(
                            this,
                            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                            REQUEST_DEVICE_CONTROL_USB_STORAGE
                        )
                    }, { _, _ ->
                        AppHelper.showAlert(
                            this, R.string.setting_open_storage_permission
                        )
                    })
            } else {
                ActivityCompat.requestPermissions(
                    this, arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ), REQUEST_DEVICE_CONTROL_USB_STORAGE
                )
            }
        } else {
            updateChecker?.refresh()
        }
    }

    override fun onTitleBarAction(e: TitleBarAction) {
        if (e === TitleBarAction.BACK) {
            finish()
        }
    }

    /**
     * Cell types not listed here are only logged, with no other effect.
     */
    override fun onCellClick(t: GenericCell.CellType) {
        when (t) {
            GenericCell.CellType.AVATAR -> showImageSourceDialog()
            GenericCell.CellType.NICKNAME -> {
                showNicknameDialog()
            }
            GenericCell.CellType.BIRTHDAY -> {
                showBirthdayPicker()
            }
            GenericCell.CellType.RESET_PASSWORD -> startActivity(
                Intent(this, ResetPwdActivity::class.java)
            )
            GenericCell.CellType.LANGUAGE -> startActivity(
                Intent(this, LanguageActivity::class.java)
            )
            GenericCell.CellType.HELP -> {
                val intent = Intent(this, HelpActivity::class.java)
                // HelpActivity reads this key; the value selects the user help content.
                intent.putExtra(
                    "com.dorrinia.android.robohome.intent.help_type", "USER_HELP"
                )
                startActivity(intent)
            }
            GenericCell.CellType.GUIDE -> {
                // The dialog cannot be dismissed by back or an outside tap; only OK sets the nine
                // guide flags to false, Cancel leaves them as they are.
                val dialog = AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle(R.string.activity_account_reset_guide)
                    .setPositiveButton(android.R.string.ok) { _, _ ->
                        GuideSettings.getInstance().setFirstGuide(false)
                        GuideSettings.getInstance().setSweepSpotGuide(false)
                        GuideSettings.getInstance().setRegionSweepGuide(false)
                        GuideSettings.getInstance().setSmartPartitionGuide(false)
                        GuideSettings.getInstance().setDrawSweepGuide(false)
                        GuideSettings.getInstance().setVwallGuide(false)
                        GuideSettings.getInstance().setForbiddenRegionGuide(false)
                        GuideSettings.getInstance().setManualControlGuide(false)
                        GuideSettings.getInstance().setLoadMapGuide(false)
                    }.setNegativeButton(android.R.string.cancel) { _, _ -> }.create()
                dialog.show()
            }
            GenericCell.CellType.USER_TERM -> {
                val intent = Intent(this, UserTermActivity::class.java)
                // UserTermActivity picks what it shows from this extra; PRIVACY below uses the
                // same key with a different value.
                intent.putExtra(
                    "user_term_activity_type",
                    "user_term_activity_type_user_term"
                )
                startActivity(intent)
            }
            GenericCell.CellType.PRIVACY -> {
                val intent = Intent(this, UserTermActivity::class.java)
                intent.putExtra(
                    "user_term_activity_type",
                    "user_term_activity_type_privacy_policy"
                )
                startActivity(intent)
            }
            GenericCell.CellType.ABOUT -> {
                startActivity(Intent(this, AboutActivity::class.java))
            }
            GenericCell.CellType.DELETE_ACCOUNT -> {
                startActivity(Intent(this, DeleteAccountActivity::class.java))
            }
            GenericCell.CellType.LOGOUT -> {
                // Logging out finishes this screen and every other activity on the stack, whether
                // the server call succeeds or fails.
                logout()
            }
            GenericCell.CellType.CONTACT_US -> {
                val intent = Intent(this, ContactUsActivity::class.java)
                startActivity(intent)
            }
            GenericCell.CellType.CHANGE_UNIT -> showAreaUnitDialog()
            GenericCell.CellType.CHECK_APP_UPDATE -> checkForUpdate()
            else -> Logger.log("clicked $t")
        }
    }

    override fun onGenderSelected(gender: GenderEnum) {
        // The UserMoshi sets only gender through its named argument, so the request carries just
        // that field.
        updateUserInfo(UserMoshi(gender = gender))
    }

    private fun showAreaUnitDialog() {
        val layout = layoutInflater.inflate(R.layout.area_unit_bottom_dialog, null)
        val bottomSheetDialog = BottomSheetDialog(this)
        bottomSheetDialog.setCancelable(true)
        bottomSheetDialog.setContentView(layout)
        val txtMeter = layout.findViewById<TextView>(R.id.text_area_unit_meter)
        val txtFeet = layout.findViewById<TextView>(R.id.text_area_unit_feet)
        txtMeter.setOnClickListener { v ->
            bottomSheetDialog.dismiss()
            // The chosen unit is stored in GuideSettings before the list refreshes, so the rebound
            // cell reads the new value.
            GuideSettings.getInstance().updateAreaUnit(AreaUnit.UNIT_METER)
            // Only the row at adapter position 7 is rebound; if the adapter's cell order changes,
            // this index must follow it.
            adapter.notifyItemChanged(7)
        }
        txtFeet.setOnClickListener { v ->
            bottomSheetDialog.dismiss()
            GuideSettings.getInstance().updateAreaUnit(AreaUnit.UNIT_FEET)
            adapter.notifyItemChanged(7)
        }
        bottomSheetDialog.show()
    }


    private fun showBirthdayPicker() {
        // The month arrives zero-based as DatePickerDialog reports it (January is 0) and is passed
        // to DateUtils.formatYmd unchanged.
        val listener = DatePickerDialog.OnDateSetListener { _, y, m, d ->
            updateUserInfo(UserMoshi(birthday = DateUtils.formatYmd(y, m, d)))
        }
        val birthday = accountViewModel.getSettings().birthday
        // The stored birthday string is parsed to seed the picker, so it opens on the current
        // value.
        val defDate = DateUtils.parseDate(birthday)
        val defCal = Calendar.getInstance()
        defCal.time = defDate
        val dialog = DatePickerDialog(
            this, listener, defCal.get(
                Calendar.YEAR
            ), defCal.get(Calendar.MONTH), defCal.get(Calendar.DAY_OF_MONTH)
        )
        val date = Date()
        // Capping the picker at the current time keeps a future birthday from being chosen.
        dialog.datePicker.maxDate = date.time
        dialog.show()
    }

    @SuppressLint("InflateParams")
    private fun showNicknameDialog() {
        val dialogView = layoutInflater.inflate(R.layout.dialog_change_name, null)
        val input = dialogView.findViewById<EditText>(R.id.input_name)
        input.requestFocus()
        // A missing nickname falls back to an empty string, so the field starts empty and the
        // cursor sits at position 0.
        val nickName = accountViewModel.getSettings().nickname ?: ""
        input.hint = nickName
        input.setText(nickName)
        // Putting the cursor after the last character lets the user append or delete straight
        // away.
        input.setSelection(nickName.length)

        // Cancelable is false, so only OK or Cancel closes the dialog; the rules run only on OK.
        val builder = AlertDialog.Builder(this).setCancelable(false).setCancelable(false).setTitle(
            R.string.activity_account_warning_change_nickname
        ).setView(dialogView).setPositiveButton(
            android.R.string.ok
        ) { _, _ ->
            val nickname = input.text.toString()
            // The text is not trimmed: an all-space entry is rejected as empty, but " bob " is
            // sent with its spaces.
            if (nickname.isNotEmpty() && !nickname.isBlank()) {
                val n = nickname.length
                // The limit counts UTF-16 chars: a 21-char name gets the length alert and is not
                // sent, a 20-char name is sent.
                if (n > 20) {
                    AlertDialog.Builder(this)
                        .setCancelable(false)
                        .setMessage(R.string.activity_account_warning_nickname_length_limit)
                        .setPositiveButton(
                            android.R.string.ok
                        ) { _, _ -> }
                        .create()
                        .show()
                } else {
                    updateUserInfo(UserMoshi(nickname = nickname))
                }
            } else {
                AlertDialog.Builder(this).setCancelable(false)
                    .setMessage(R.string.activity_account_warning_nickname_empty)
                    .setPositiveButton(android.R.string.ok) { _, _ -> }
                    .create().show()
            }
        }.setNegativeButton(android.R.string.cancel) { _, _ -> }
        val dialog = builder.create()
        // The keyboard is raised after the dialog shows and lowered on any dismissal, including
        // Cancel.
        dialog.setOnShowListener {
            AppHelper.showKeyboardDelayed(
                this, input
            )
        }
        dialog.setOnDismissListener {
            AppHelper.hideKeyboard(
                this, input
            )
        }
        dialog.show()
    }

    @SuppressLint("InflateParams")
    private fun showImageSourceDialog() {
        val layout = layoutInflater.inflate(R.layout.dialog_image_source, null)
        val bottomSheetDialog = BottomSheetDialog(this)
        bottomSheetDialog.setCancelable(true)
        bottomSheetDialog.setContentView(layout)
        val txtAlbum = layout.findViewById<TextView>(R.id.text_from_album)
        val txtCamera = layout.findViewById<TextView>(R.id.text_from_camera)
        // The sheet is dismissed before either source is started, so it is not left open under the
        // chooser or the camera.
        txtAlbum.setOnClickListener { v ->
            bottomSheetDialog.dismiss()
            pickImageFromGallery()
        }
        txtCamera.setOnClickListener { v ->
            bottomSheetDialog.dismiss()
            openCamera()
        }
        bottomSheetDialog.show()
    }

    private fun openCamera() {
        val packageManager = packageManager
        // Without any camera feature the failure alert is shown and no permission is requested.
        val hasCamera = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
        if (!hasCamera) {
            AppHelper.showAlert(this, R.string.activity_account_warning_failed_to_open_camera)
            return
        }

        // CAMERA is always needed; read and write storage permissions are only needed below
        // Android 10 (API 29), where the photo file path needs them.
        val canOpen =
            ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || ContextCompat.checkSelfPermission(
                this, Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                this, Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED)
        if (canOpen) {
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // If no app handles ACTION_IMAGE_CAPTURE, nothing is launched and no alert is shown.
            if (intent.resolveActivity(packageManager) != null) {
                var photoFile: File? = null
                // An IOException leaves photoFile null, so an alert is shown and the camera is not
                // launched.
                try {
                    photoFile = createImageFile()
                } catch (ex: IOException) {
                    AppHelper.showAlert(
                        this, R.string.activity_account_warning_failed_to_open_camera
                    )
                }
                if (photoFile != null) {
                    // The authority string must match the FileProvider declared for the app, or
                    // the URI cannot be built for the file.
                    val photoUri = FileProvider.getUriForFile(
                        this, "ai.taldabex.android.vacuum.file_provider", photoFile
                    )
                    // With EXTRA_OUTPUT set, the camera writes the full-size photo to this file,
                    // which is why the capture result is read from currentPhotoPath, not from the
                    // returned intent.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                    startActivityForResult(intent, REQUEST_CAPTURE_IMAGE)
                }
            }
            return
        }
        val shouldShowRationale =
            ActivityCompat.shouldShowRequestPermissionRationale(
                this, Manifest.permission.CAMERA
            ) || ActivityCompat.shouldShowRequestPermissionRationale(
                this, Manifest.permission.READ_EXTERNAL_STORAGE
            ) || ActivityCompat.shouldShowRequestPermissionRationale(
                this, Manifest.permission.WRITE_EXTERNAL_STORAGE
            )

        // When a rationale is due, the request is made only after OK; the negative button does
        // nothing.
        if (shouldShowRationale) {
            AppHelper.showOkDialog(
                this,
                R.string.activity_account_warning_camera_permission,
                { _, _ ->
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ), STORAGE_PERMISSION_REQUEST
                    )
                })
            { _, _ ->
            }
        } else {
            // All three permissions share one request code, so their grant comes back to the
            // STORAGE_PERMISSION_REQUEST branch.
            ActivityCompat.requestPermissions(
                this,
                arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ), STORAGE_PERMISSION_REQUEST
            )
        }
    }

    private fun pickImageFromGallery() {
        val intent = Intent()
        // Sets the type as image/*. This ensures only components of type image are selected
        intent.type = "image/*"
        // The picked content URI comes back in onActivityResult under REQUEST_PICK_IMAGE.
        intent.action = Intent.ACTION_GET_CONTENT
        // Launching the Intent
        startActivityForResult(Intent.createChooser(intent, "CHOOSE"), REQUEST_PICK_IMAGE)
    }

    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        // The photo goes in the app-specific pictures directory on external storage, so writing it
        // needs no extra permission on recent Android versions.
        val storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        // createTempFile adds a random part to the prefix, so two photos taken in the same second
        // still get distinct names.
        val image = File.createTempFile("JPEG_${timeStamp}_", ".jpg", storageDir)
        currentPhotoPath = image.absolutePath
        return image
    }

    private fun logout() {
        // Both branches run the same navigation, so a failed server call never keeps the user on
        // this screen.
        val disposable = accountViewModel.loadInitialData().observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = {
                ActivityStack.instance.finishAllExcept(this)
                startActivity(Intent(this, LoginActivity::class.java))
                finish()
            }, onComplete = {
                ActivityStack.instance.finishAllExcept(this)
                startActivity(Intent(this, LoginActivity::class.java))
                finish()
            })
        disposables.add(disposable)
    }


    private fun processCapturedPhoto() {
        currentPhotoPath?.let { filePath ->
            val file = File(filePath)
            // The broadcast asks the media scanner to index the new photo file.
            val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            mediaScanIntent.data = Uri.fromFile(file)
            sendBroadcast(mediaScanIntent)
            val bmOptions = BitmapFactory.Options()
            // The first decode fills only outWidth and outHeight without allocating pixels, which
            // lets the sample size be computed first.
            bmOptions.inJustDecodeBounds = true
            // Read only the image size to compute the sample size
            BitmapFactory.decodeFile(filePath, bmOptions)
            val photoW = bmOptions.outWidth
            val photoH = bmOptions.outHeight
            val targetW = 200
            val targetH = 200
            // The smaller ratio is used so neither side drops below 200; for a 4032x3024 photo
            // this gives min(20, 15) = 15, which the decoder rounds down to 8, yielding 504x378.
            val scaleFactor = min(photoW / targetW, photoH / targetH)
            bmOptions.inJustDecodeBounds = false
            // A photo smaller than 200 on either side gives a factor of 0, which BitmapFactory
            // treats as 1, so it is decoded at full size.
            bmOptions.inSampleSize = scaleFactor
            bmOptions.inPurgeable = true
            val bitmap = BitmapFactory.decodeFile(filePath, bmOptions)
            uploadAvatar(bitmap)
        }
    }

    private fun uploadAvatar(bitmap: Bitmap) {
        val bitmapStream = ByteArrayOutputStream()
        // The bitmap is re-encoded as JPEG at quality 100, so the upload size depends on the
        // already downsampled pixel count.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bitmapStream)
        val byteArray = bitmapStream.toByteArray()
        bitmapStream.close()
        // NO_WRAP keeps the Base64 text on one line, with no newlines inside the icon field.
        val avatarString = Base64.encodeToString(byteArray, Base64.NO_WRAP)
        updateUserInfo(UserMoshi(icon = avatarString))
    }

    private fun checkForUpdate() {
        // Each tap creates a new checker and replaces the field; the activity is passed through a
        // WeakReference along with itself as context.
        updateChecker = AppUpdater(this, WeakReference(this))
        updateChecker!!.setLoading(true)
    }

    private fun updateUserInfo(newUser: UserMoshi) {
        val userId = accountViewModel.getSettings().userId

        // Without a user id no request is made; a null or empty id shows the missing-id alert.
        if (userId.isNullOrEmpty()) {
            AppHelper.showAlert(this, R.string.activity_account_warning_delete_miss_user_id)
            return
        }

        if (loadingDialog != null && loadingDialog!!.isShowing) {
            loadingDialog?.dismiss()
            loadingDialog = null
        }
        loadingDialog = LoadingDialog.Builder(this).build()
        val disposable = accountViewModel.updateUserInfo(userId, newUser)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                loadingDialog?.dismiss()
                adapter.notifyDataSetChanged()
            }, {
                loadingDialog?.dismiss()
                when (it) {
                    is HttpException -> {
                        val error = ErrorMapper.toDeviceError(it)
                        // A null mapping result goes to the else branch and, since it has no code,
                        // shows the network error.
                        when (error?.error) {
                            ErrorCode.SERVER_INTERNAL_ERROR, ErrorCode.SERVER_NOT_IMPLEMENTED, ErrorCode.SERVER_BAD_GETAWAY -> {
                                AppHelper.showAlert(this, R.string.warning_server_error)
                            }
                            ErrorCode.INVALID_USER_ID, ErrorCode.INVALID_REFRESH_TOKEN, ErrorCode.NO_LOGIN_INFO -> {
                                showLoginExpiredWarning()
                            }
                            else -> {
                                // Codes not named above are split by value: 503 gives the
                                // server-error alert, 404 the network-error alert.
                                if (error != null && error.code >= 500) {
                                    AppHelper.showAlert(this, R.string.warning_server_error)
                                } else {
                                    showNetworkError()
                                }
                            }
                        }
                    }
                    is SocketTimeoutException -> showNetworkTimeout()
                    is UnknownHostException -> showNetworkError()
                    is ConnectException -> AppHelper.showAlert(this, R.string.warning_network_timeout)
                    else -> {
                        AppHelper.showAlert(this, R.string.warning_internal_error)
                    }
                }
                // The list is rebound after an error as well, so every cell is redrawn whether or
                // not the update went through.
                adapter.notifyDataSetChanged()
            })

        disposables.add(disposable)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Cancelled or failed results are ignored for both the gallery and the camera.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_PICK_IMAGE) {
                intent?.let { data ->
                    data.data?.let { uri ->
                        try {
                            val parcelFileDescriptor =
                                contentResolver.openFileDescriptor(uri, "r")
                            val fileDescriptor = parcelFileDescriptor?.fileDescriptor
                            // A URI that cannot be opened or decoded leads to an exception inside
                            // this block, which is caught below and shown as the unreadable-file
                            // alert.
                            val image = BitmapFactory.decodeFileDescriptor(fileDescriptor)
                            // The descriptor is closed before the upload starts, as the bitmap is
                            // fully decoded by then.
                            parcelFileDescriptor?.close()
                            uploadAvatar(scaleBitmap(image))
                        } catch (e: Exception) {
                            AppHelper.showAlert(
                                this, R.string.activity_account_warning_unable_to_read_file
                            )
                        }
                    }
                }
            } else if (requestCode == REQUEST_CAPTURE_IMAGE) {
                // The capture result intent is not read; the photo is taken from the file created
                // in openCamera.
                processCapturedPhoto()
            }
        }
    }

    @Throws(IOException::class)
    private fun scaleBitmap(image: Bitmap): Bitmap {
        val bmOptions = BitmapFactory.Options()
        // Same 200-pixel rule as processCapturedPhoto; a 3000x2000 picture gives min(15, 10) = 10,
        // rounded down to 8 by the decoder, giving 375x250.
        val scaleFactor = min(
            image.width / 200, image.height / 200
        )
        bmOptions.inJustDecodeBounds = false
        bmOptions.inSampleSize = scaleFactor
        bmOptions.inPurgeable = true
        val bitmapStream = ByteArrayOutputStream()
        // The full bitmap is already in memory, so it is encoded to JPEG and decoded again,
        // because sampling only applies while decoding.
        image.compress(Bitmap.CompressFormat.JPEG, 100, bitmapStream)
        val byteArray = bitmapStream.toByteArray()
        bitmapStream.close()
        return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size, bmOptions)
    }
}
