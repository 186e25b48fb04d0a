/*
 * Drives the profile screen: a RecyclerView fed by ProfileAdapter, whose cell, avatar, nickname
 * and logout taps come back through the ProfileActionListener methods here. Most cells only start
 * another activity, while birthday and avatar changes end in updateUserInfo, which sends a partial
 * UserMoshi through DeviceListViewModel and turns any failure into an alert or an auth-failed
 * callback. An avatar comes from a content picker or from the camera; the camera path checks
 * permissions, writes to a temp file whose path is kept in photoPath, and reads it back in
 * onActivityResult. All Rx subscriptions share one CompositeDisposable that lives until onDestroy,
 * and the host activity is reached only through a weak SettingsCallback reference set in onAttach.
 */
package ai.taldabex.android.app.views.home.profile

import retrofit2.HttpException
import ai.taldabex.android.app.views.areaunit.AreaUnitActivity
import ai.taldabex.android.app.views.gender.GenderActivity
import ai.taldabex.android.app.views.nickname.NicknameActivity
import ai.taldabex.android.vacuum.R
import alexa.ErrorMapper
import alexa.GuideSettings
import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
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
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.device.DeviceListViewModel
import app.error.ApiException
import app.error.ErrorCode
import app.profile.ProfileAdapter
import app.profile.ProfileItemDecoration
import app.profile.SettingsCallback
import app.ui.AppHelper
import app.ui.DateUtils
import app.ui.binding.FragmentProfileBinding
import app.ui.widget.GenericCell
import app.ui.widget.LoadingDialog
import com.dorrinia.android.common_models.moshi.UserMoshi
import com.dorrinia.android.robohome.views.account.contact_us.ContactUsActivity
import com.dorrinia.android.robohome.views.account.deleteaccount.DeleteAccountActivity
import com.dorrinia.android.robohome.views.account.language.LanguageActivity
import com.dorrinia.android.robohome.views.help.HelpActivity
import com.dorrinia.android.robohome.views.resetpwd.ResetPwdActivity
import com.dorrinia.android.robohome.views.userTerm.UserTermActivity
import app.rx.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import logging.Logger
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

/**
 * Serves as the adapter's action listener; the adapter receives it only as a WeakReference, so it
 * does not keep the fragment alive.
 */
class ProfileFragment : Fragment(), ProfileAdapter.ProfileActionListener {

    /**
     * Assigned in onCreate, so it must not be read in onAttach or earlier.
     */
    private lateinit var viewModel: DeviceListViewModel
    private lateinit var recyclerView: RecyclerView
    /**
     * Assigned in onCreateView and then used by onResume, updateUserInfo and onDestroy.
     */
    private lateinit var adapter: ProfileAdapter
    private val disposables = CompositeDisposable()
    /**
     * At most one loading dialog is tracked; updateUserInfo dismisses a showing one before
     * building the next.
     */
    private var loadingDialog: LoadingDialog? = null
    /**
     * Weak so the fragment does not keep the activity alive; every callback uses get() with a safe
     * call and is silently skipped once the activity is gone.
     */
    private var viewReference: WeakReference<SettingsCallback>? = null
    /**
     * Set by createImageFile before the camera is started and read by processCapturedPhoto after
     * it returns; it holds only the latest capture file.
     */
    private var photoPath: String? = null
    /**
     * Remembers the current resume's unread subscription so the next onResume can take it out of
     * the composite.
     */
    private var hasUnreadDisposable: Disposable? = null

    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the fragment is created; launching it later is allowed.
     */
    private val permissionLauncher = registerForActivityResult(
        androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        onPermissionsResult(permissions)
    }

    companion object {
        /**
         * These two codes are the only ones onActivityResult handles; any other code falls through
         * the when and does nothing.
         */
        private const val REQUEST_CODE_CHOOSE_IMAGE = 0
        private const val REQUEST_CODE_TAKE_PHOTO = 1
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // The cast fails for hosts that are not a SettingsCallback, and the exception is
            // rethrown with a message naming the activity.
            viewReference = WeakReference(activity as SettingsCallback)
        } catch (e: ClassCastException) {
            throw ClassCastException("$activity must implement ProfileInterface")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this fragment, so the view model survives configuration changes but is not
        // shared with the host activity.
        viewModel = ViewModelProvider(this)[DeviceListViewModel::class.java]
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = FragmentProfileBinding.inflate(inflater, container, false)
        recyclerView = binding.recyclerView
        // The adapter gets a WeakReference to this listener and a context that is valid only while
        // attached.
        adapter = ProfileAdapter(requireContext(), WeakReference(this))

        val linearLayoutManager = LinearLayoutManager(requireContext())
        recyclerView.layoutManager = linearLayoutManager

        // Both values are passed unchanged to ProfileItemDecoration for the profile cell type;
        // their units are whatever that decoration uses.
        val spacing = 50
        val header = 60
        recyclerView.addItemDecoration(
            ProfileItemDecoration(
                spacing,
                header,
                ProfileItemDecoration.CellType.CELL_TYPE_PROFILE
            )
        )

        recyclerView.adapter = adapter
        // Without a stored user id the fetch is skipped and the list binds whatever the repository
        // already holds.
        val userId = viewModel.getDeviceRepositoryUser().userId
        if (userId != null) {
            // The success value is ignored here; a failure is only logged, and no alert is shown.
            val disposable = viewModel.getUser(userId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { },
                    { error: Throwable ->
                        Logger.log("get user failed")
                    }
                )
            disposables.add(disposable)
        }
        return binding.root
    }

    /**
     * The latest onResume subscription and those from updates collect in one composite and stay
     * live until this point.
     */
    override fun onDestroy() {
        // After dispose, the composite disposes anything added to it at once, so a late subscribe
        // cannot outlive the fragment.
        if (!disposables.isDisposed) {
            disposables.dispose()
        }
        // The adapter keeps its own subscriptions, which are cleared separately from the
        // composite.
        adapter.clearDisposables()
        super.onDestroy()
    }

    override fun onCellClick(cellType: GenericCell.CellType) {
        when (cellType) {
            GenericCell.CellType.GUIDE -> {
                // The dialog cannot be dismissed by tapping outside; only OK changes state, and
                // Cancel closes it with no effect.
                val dialog = androidx.appcompat.app.AlertDialog.Builder(requireContext())
                    .setCancelable(false)
                    .setMessage(R.string.activity_account_reset_guide)
                    .setPositiveButton(android.R.string.ok) { _, _ ->
                        GuideSettings.getInstance().apply {
                            // Clears every guide flag so each feature guide shows again the next
                            // time its screen opens.
                            setFirstGuide(false)
                            setSweepSpotGuide(false)
                            setRegionSweepGuide(false)
                            setSmartPartitionGuide(false)
                            setDrawSweepGuide(false)
                            setVwallGuide(false)
                            setForbiddenRegionGuide(false)
                            setManualControlGuide(false)
                            setLoadMapGuide(false)
                        }
                    }
                    .setNegativeButton(android.R.string.cancel) { _, _ -> }
                dialog.show()
            }

            GenericCell.CellType.CHECK_APP_UPDATE -> {
                // Delegated to the host activity, which decides how an update check is run.
                viewReference?.get()?.onRetry()
            }

            GenericCell.CellType.LANGUAGE -> {
                startActivity(Intent(requireContext(), LanguageActivity::class.java))
            }

            GenericCell.CellType.USER_TERM -> {
                // USER_TERM and PRIVACY open the same activity and differ only in the value of
                // this extra.
                val intent = Intent(requireActivity(), UserTermActivity::class.java).apply {
                    putExtra(
                        "user_term_activity_type",
                        "user_term_activity_type_user_term"
                    )
                }
                startActivity(intent)
            }

            GenericCell.CellType.PRIVACY -> {
                val intent = Intent(requireActivity(), UserTermActivity::class.java).apply {
                    putExtra(
                        "user_term_activity_type",
                        "user_term_activity_type_privacy_policy"
                    )
                }
                startActivity(intent)
            }

            GenericCell.CellType.BIRTHDAY -> {
                // Birthday is edited in place with a date picker, not in a separate activity.
                showBirthdayPicker()
            }

            GenericCell.CellType.GENDER -> {
                startActivity(Intent(requireContext(), GenderActivity::class.java))
            }

            GenericCell.CellType.HELP -> {
                val intent = Intent(requireContext(), HelpActivity::class.java).apply {
                    // This key and value select the user help content in HelpActivity.
                    putExtra("com.dorrinia.android.robohome.intent.help_type", "USER_HELP")
                }
                startActivity(intent)
            }

            GenericCell.CellType.CHANGE_UNIT -> {
                startActivity(Intent(requireContext(), AreaUnitActivity::class.java))
            }

            GenericCell.CellType.RESET_PASSWORD -> {
                startActivity(Intent(requireContext(), ResetPwdActivity::class.java))
            }

            GenericCell.CellType.CONTACT_US -> {
                val intent = Intent(requireContext(), ContactUsActivity::class.java).apply {
                    putExtra("APP", "APP")
                }
                startActivity(intent)
            }

            GenericCell.CellType.DELETE_ACCOUNT -> {
                startActivity(Intent(requireContext(), DeleteAccountActivity::class.java))
            }

            else -> {}
        }
    }

    override fun onLogout() {
        // Logout is delegated so the host is only reset once the connection check settles.
        logoutAccount()
    }

    override fun onResume() {
        super.onResume()
        // A new unread subscription is added on each resume, and the earlier one is removed.
        hasUnreadDisposable?.let { disposables.remove(it) }
        // Forwards each unread flag to the host activity on the main thread; stream errors are
        // swallowed.
        val disposable = viewModel.hasUnreadSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { hasUnread: Boolean ->
                    viewReference?.get()?.onUnreadChanged(hasUnread)
                },
                { }
            )
        disposables.add(disposable)
        hasUnreadDisposable = disposable
        // Rebinds every cell on each resume, so values changed in screens opened from here appear
        // on return.
        adapter.notifyDataSetChanged()
    }

    private fun logoutAccount() {
        // Success and error both call onReset, so the host resets whether or not the connection
        // becomes ready.
        val disposable = viewModel.observeConnectionReady()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    viewReference?.get()?.onReset()
                },
                {
                    viewReference?.get()?.onReset()
                }
            )
        disposables.add(disposable)
    }

    override fun onAvatarClick() {
        showImageSourceDialog()
    }

    override fun onNicknameClick() {
        startActivity(Intent(requireContext(), NicknameActivity::class.java))
    }

    private fun showBirthdayPicker() {
        val dateSetListener = DatePickerDialog.OnDateSetListener { _, year, month, day ->
            val birthday = DateUtils.formatYmd(year, month, day)
            // Only the birthday field is set, so the update carries just that value.
            updateUserInfo(UserMoshi(birthday = birthday))
        }

        // The picker starts at the stored birthday; Calendar months are zero-based, matching the
        // month that DatePickerDialog expects and returns.
        val instance = DateUtils.parseDate(viewModel.getDeviceRepositoryUser().birthday)
        val cal = Calendar.getInstance().apply {
            time = instance
        }
        val year = cal[Calendar.YEAR]
        val month = cal[Calendar.MONTH]
        val day = cal[Calendar.DAY_OF_MONTH]

        val datePickerDialog = DatePickerDialog(
            requireContext(),
            dateSetListener,
            year,
            month,
            day
        )
        // Caps selection at the current moment so a future birthday cannot be picked.
        datePickerDialog.datePicker.maxDate = Date().time
        datePickerDialog.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed pickers and cameras end here, so the stored photo path and the image
        // are left untouched.
        if (resultCode != Activity.RESULT_OK) return

        when (requestCode) {
            REQUEST_CODE_CHOOSE_IMAGE -> {
                // A picker result with no URI is ignored without an alert.
                if (data?.data != null) {
                    try {
                        // The file descriptor is read only and is closed right after decoding; a
                        // failed read or decode throws into the catch and shows the
                        // unreadable-file alert.
                        val parcelFileDescriptor = requireContext().contentResolver
                            .openFileDescriptor(data.data!!, "r")
                        val fileDescriptor = parcelFileDescriptor?.fileDescriptor
                        val image = BitmapFactory.decodeFileDescriptor(fileDescriptor)
                        parcelFileDescriptor?.close()

                        // The picked image is shrunk before upload, so large gallery images are
                        // not sent at full size.
                        uploadBitmap(downscaleBitmap(image))

                    } catch (e: Exception) {
                        AppHelper.showAlert(
                            requireContext(),
                            R.string.activity_account_warning_unable_to_read_file
                        )
                    }
                }
            }
            REQUEST_CODE_TAKE_PHOTO -> {
                processCapturedPhoto()
            }
        }
    }

    private fun uploadBitmap(bitmap: Bitmap) {
        val byteArrayOutputStream = ByteArrayOutputStream()
        // Quality 100 keeps the most detail; the JPEG bytes are Base64 encoded with NO_WRAP so the
        // string has no line breaks.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream)
        val imageData = byteArrayOutputStream.toByteArray()
        byteArrayOutputStream.close()
        val base64 = Base64.encodeToString(imageData, Base64.NO_WRAP)
        // Only the icon field is set, so just the avatar is updated.
        updateUserInfo(UserMoshi(icon = base64))
    }

    private fun updateUserInfo(userMoshi: UserMoshi) {
        val userId = viewModel.getDeviceRepositoryUser().userId
        // Null and empty ids both stop here with an alert, before any loading dialog or request.
        if (userId.isNullOrEmpty()) {
            AppHelper.showAlert(
                requireContext(),
                R.string.activity_account_warning_delete_miss_user_id
            )
            return
        }

        // Dismisses a still-showing dialog from an earlier update before a new one replaces the
        // reference.
        if (loadingDialog?.isShowing == true) {
            loadingDialog!!.dismiss()
            loadingDialog = null
        }
        loadingDialog = LoadingDialog.Builder(requireContext()).build()

        // Success and failure both dismiss the dialog and rebind the list, so cells reflect the
        // repository state either way.
        val disposable = viewModel.updateUserInfo(userId, userMoshi)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { user ->
                    loadingDialog?.dismiss()
                    adapter.notifyDataSetChanged()
                },
                { error: Throwable ->
                    loadingDialog?.dismiss()

                    // HTTP errors are mapped first: listed server codes show a server alert,
                    // listed auth codes go to onAuthFailed, and any other mapped status of 500 or
                    // above also shows a server alert. For example, a 503 whose error is in
                    // neither list still gets the server alert, while a 404 or an unmapped
                    // response gets the network alert.
                    if (error is HttpException) {
                        val deviceError = ErrorMapper.toDeviceError(error)

                        if (deviceError?.error == ErrorCode.SERVER_INTERNAL_ERROR
                            || deviceError?.error == ErrorCode.SERVER_NOT_IMPLEMENTED
                            || deviceError?.error == ErrorCode.SERVER_BAD_GETAWAY
                        ) {
                            AppHelper.showAlert(
                                requireContext(),
                                R.string.warning_server_error
                            )
                        } else if (deviceError?.error == ErrorCode.INVALID_USER_ID
                            || deviceError?.error == ErrorCode.INVALID_REFRESH_TOKEN
                            || deviceError?.error == ErrorCode.NO_LOGIN_INFO
                        ) {
                            viewReference?.get()?.onAuthFailed()
                        } else if (deviceError != null && deviceError.code >= 500) {
                            AppHelper.showAlert(
                                requireContext(),
                                R.string.warning_server_error
                            )
                        } else {
                            AppHelper.showAlert(
                                requireContext(),
                                R.string.warning_network_error
                            )
                        }
                    } else if (error is SocketTimeoutException) {
                        // Timeouts and refused connections share the timeout message, an unknown
                        // host gets the network message, and every other throwable gets the
                        // internal error message.
                        AppHelper.showAlert(
                            requireContext(),
                            R.string.warning_network_timeout
                        )
                    } else if (error is UnknownHostException) {
                        AppHelper.showAlert(
                            requireContext(),
                            R.string.warning_network_error
                        )
                    } else if (error is ConnectException) {
                        AppHelper.showAlert(
                            requireContext(),
                            R.string.warning_network_timeout
                        )
                    } else {
                        AppHelper.showAlert(
                            requireContext(),
                            R.string.warning_internal_error
                        )
                    }
                    adapter.notifyDataSetChanged()
                }
            )
        disposables.add(disposable)
    }

    private fun downscaleBitmap(bitmap: Bitmap): Bitmap {
        val bmOptions = BitmapFactory.Options()
        // Integer division per side, e.g. 1000×800 gives min(5, 4) = 4; an image under 200 on
        // either side gives 0, which the decoder treats as 1, so it is not shrunk.
        val scaleFactor = Math.min(bitmap.width / 200, bitmap.height / 200)

        bmOptions.inJustDecodeBounds = false
        bmOptions.inSampleSize = scaleFactor
        bmOptions.inPurgeable = true

        val byteArrayOutputStream = ByteArrayOutputStream()
        // The bitmap is re-encoded to JPEG so it can be decoded again with the sample size, which
        // only applies when decoding.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream)
        val imageData = byteArrayOutputStream.toByteArray()
        byteArrayOutputStream.close()

        // The decoder subsamples by inSampleSize, rounding down to a power of two, so a factor of
        // 4 yields about a quarter of each side.
        return BitmapFactory.decodeByteArray(imageData, 0, imageData.size, bmOptions)
    }

    private fun showImageSourceDialog() {
        // Inflated without a parent because the bottom sheet supplies the container through
        // setContentView.
        val dialogView = layoutInflater.inflate(R.layout.dialog_image_source, null)
        val bottomSheetDialog = com.google.android.material.bottomsheet.BottomSheetDialog(requireContext())
        bottomSheetDialog.setCancelable(true)
        bottomSheetDialog.setContentView(dialogView)

        // Get views from layout
        val fromAlbumText = dialogView.findViewById<TextView>(R.id.text_from_album)
        val fromCameraText = dialogView.findViewById<TextView>(R.id.text_from_camera)

        // Set click listeners
        fromAlbumText.setOnClickListener {
            bottomSheetDialog.dismiss()
            pickImageFromGallery()
        }

        fromCameraText.setOnClickListener {
            bottomSheetDialog.dismiss()
            launchCamera()
        }

        bottomSheetDialog.show()
    }

    private fun pickImageFromGallery() {
        val intent = Intent()
        intent.type = "image/*"
        intent.action = Intent.ACTION_GET_CONTENT
        // The chooser lets the user pick any app that can return an image; its result arrives in
        // onActivityResult with REQUEST_CODE_CHOOSE_IMAGE.
        startActivityForResult(Intent.createChooser(intent, "CHOOSE"), REQUEST_CODE_CHOOSE_IMAGE)
    }

    private fun launchCamera() {
        // Without any camera hardware the user only sees the alert and no permission is requested.
        if (!requireContext().packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            AppHelper.showAlert(
                requireContext(),
                R.string.activity_account_warning_failed_to_open_camera
            )
            return
        }

        // From Android Q on, the storage checks count as granted, so only the camera permission
        // matters there.
        val hasStoragePermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || ContextCompat.checkSelfPermission(
            requireContext(),
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED

        val hasCameraPermission = ContextCompat.checkSelfPermission(
            requireContext(),
            Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED

        val hasReadPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || ContextCompat.checkSelfPermission(
            requireContext(),
            Manifest.permission.READ_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED

        // Runs only when all three checks pass; otherwise the permissions are requested and
        // onPermissionsResult calls this method again.
        if (hasStoragePermission && hasCameraPermission && hasReadPermission) {
            val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // If no app can handle the capture intent, nothing happens and no alert is shown.
            if (takePictureIntent.resolveActivity(requireContext().packageManager) != null) {
                var photoFile: File? = null
                try {
                    photoFile = createImageFile()
                } catch (ex: IOException) {
                    // Error occurred while creating the File
                    AppHelper.showAlert(
                        requireContext(),
                        R.string.activity_account_warning_failed_to_open_camera
                    )
                }
                if (photoFile != null) {
                    // FileProvider turns the private file into a content URI under this authority
                    // so the camera app can write to it.
                    val fileUri = FileProvider.getUriForFile(
                        requireContext(),
                        "ai.taldabex.android.vacuum.file_provider",
                        photoFile
                    )
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri)
                    // The camera writes into the file at photoPath, so the result intent's data is
                    // not read.
                    startActivityForResult(takePictureIntent, REQUEST_CODE_TAKE_PHOTO)
                }
            }
        } else {
            // When the system says a rationale is due for any of the three permissions, an
            // explanation dialog comes first and OK starts the same request.
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                shouldShowRequestPermissionRationale(Manifest.permission.CAMERA) ||
                shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)
            ) {
                AppHelper.showOkDialog(
                    requireContext(),
                    R.string.activity_account_warning_camera_permission,
                    { _, _ ->
                        permissionLauncher.launch(
                            arrayOf(
                                Manifest.permission.CAMERA,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            )
                        )
                    },
                    { _, _ -> }
                )
            } else {
                permissionLauncher.launch(
                    arrayOf(
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                )
            }
        }
    }

    @Throws(IOException::class)
    private fun createImageFile(): File {
        // The timestamp plus createTempFile's random suffix keeps names unique even for two
        // captures in the same second.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        // App-specific external pictures directory; if it is null, createTempFile falls back to
        // the default temp directory.
        val storageDir: File? = requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        val image = File.createTempFile(
            "JPEG_${timeStamp}_",
            ".jpg",
            storageDir
        ).apply {
            // Stored before returning so processCapturedPhoto can find the file after the camera
            // finishes.
            photoPath = absolutePath
        }
        return image
    }

    private fun onPermissionsResult(permissions: Map<String, Boolean>) {
        val cameraPermissionGranted = permissions[Manifest.permission.CAMERA]
        // From Q on, read and write are treated as granted whatever the map holds, matching the
        // checks in launchCamera.
        val readPermissionGranted = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) true else permissions[Manifest.permission.READ_EXTERNAL_STORAGE]
        val writePermissionGranted = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) true else permissions[Manifest.permission.WRITE_EXTERNAL_STORAGE]

        // A missing entry, as with an empty result map, ends here with neither the camera nor an
        // alert.
        if (cameraPermissionGranted != null && readPermissionGranted != null && writePermissionGranted != null) {
            if (cameraPermissionGranted && readPermissionGranted && writePermissionGranted) {
                // Calls launchCamera again, which re-checks permissions and then starts the
                // capture.
                launchCamera()
            } else {
                AppHelper.showAlert(
                    requireContext(),
                    R.string.activity_account_warning_failed_to_open_camera
                )
            }
        }
    }

    private fun processCapturedPhoto() {
        photoPath?.let { path ->
            // Let the media scanner add the captured photo to the gallery
            val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            val f = File(path)
            val contentUri = Uri.fromFile(f)
            mediaScanIntent.data = contentUri
            requireContext().sendBroadcast(mediaScanIntent)

            // The first decode with inJustDecodeBounds only fills outWidth and outHeight, without
            // loading pixels.
            val bmOptions = BitmapFactory.Options().apply {
                inJustDecodeBounds = true
            }
            BitmapFactory.decodeFile(path, bmOptions)
            val photoW = bmOptions.outWidth
            val photoH = bmOptions.outHeight

            // Same factor as downscaleBitmap, e.g. 4000×3000 gives min(20, 15) = 15, which the
            // decoder rounds down to 8.
            val scaleFactor = Math.min(photoW / 200, photoH / 200)
            bmOptions.apply {
                inJustDecodeBounds = false
                inSampleSize = scaleFactor
                inPurgeable = true
            }
            // The second decode loads the subsampled pixels, so the full-size photo is never held
            // in memory.
            val image = BitmapFactory.decodeFile(path, bmOptions)
            uploadBitmap(image!!)
        }
    }
}
