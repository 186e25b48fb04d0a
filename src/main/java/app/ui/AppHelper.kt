/*
 * Collects stateless Android UI helpers: showing and hiding the keyboard, toasts, alert dialogs,
 * screenshot capture, PNG encoding, and checks for email, phone and UUID strings. Screenshot
 * capture returns an RxJava Single. On API 26 and up, captureScreenshot goes through
 * captureWindowBitmap, and the PixelCopy callback finishes the emitter in onPixelCopyResult. The
 * confirm helpers end in showConfirmDialog, while the alert and message helpers build their
 * AlertDialogs directly. getUniqueUserKey keeps one persisted value through PrefsHelper.
 */
package app.ui

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Build
import android.os.Handler
import android.view.PixelCopy
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import io.reactivex.SingleEmitter
import java.io.ByteArrayOutputStream
import java.util.UUID

object AppHelper {

    /**
     * Copies the visible window frame into a fresh ARGB_8888 bitmap sized to the content view; the
     * Single completes later, from the PixelCopy callback.
     */
    private fun captureWindowBitmap(view: View, activity: Activity, emitter: SingleEmitter<Bitmap>) {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val rect = Rect()
        activity.window.decorView.getWindowVisibleDisplayFrame(rect)
        // The no-argument Handler binds to the Looper of the thread that subscribes, so the result
        // callback is delivered on that thread.
        PixelCopy.request(
            activity.window,
            rect,
            bitmap,
            { result -> onPixelCopyResult(emitter, bitmap, result) },
            Handler()
        )
    }

    private fun onPixelCopyResult(emitter: SingleEmitter<Bitmap>, bitmap: Bitmap, result: Int) {
        if (result == PixelCopy.SUCCESS) {
            emitter.onSuccess(bitmap)
        } else {
            // Any PixelCopy result code other than SUCCESS becomes an IllegalArgumentException
            // with no message.
            emitter.onError(IllegalArgumentException())
        }
    }

    /**
     * The safe cast makes this a no-op when the service is not an InputMethodManager.
     */
    fun showKeyboard(context: Context, view: View) {
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    fun showToast(context: Context, messageId: Int) {
        Toast.makeText(context, context.resources.getString(messageId), Toast.LENGTH_SHORT).show()
    }

    fun showWarning(context: Context, messageId: Int) {
        showWarningText(context, context.resources.getString(messageId))
    }

    fun showWarningText(context: Context, text: String) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show()
    }

    /**
     * Returns null for a null bitmap. The PNG bytes are already in the stream before an optional
     * recycle, so recycling cannot affect the result.
     */
    fun bitmapToPng(bitmap: Bitmap?, recycle: Boolean): ByteArray? {
        val targetBitmap = bitmap ?: return null
        val outputStream = ByteArrayOutputStream()
        // PNG is lossless, so the quality value of 100 is ignored by the encoder.
        targetBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
        if (recycle) {
            targetBitmap.recycle()
        }
        val bytes = outputStream.toByteArray()
        try {
            // Closing a ByteArrayOutputStream has no effect; any exception is swallowed.
            outputStream.close()
        } catch (_: Exception) {
        }
        return bytes
    }

    /**
     * Accepts only a 32-character string and inserts hyphens in the 8-4-4-4-12 layout. For
     * example, "0123456789abcdef0123456789abcdef" becomes "01234567-89ab-cdef-0123-456789abcdef".
     * Non-hex content makes fromString throw, and the result is then null.
     */
    fun parseUuid(str: String): UUID? {
        if (str.length != 32) {
            return null
        }
        return try {
            val part1 = str.slice(0..7)
            val part2 = str.slice(8..11)
            val part3 = str.slice(12..15)
            val part4 = str.slice(16..19)
            val part5 = str.slice(20..31)
            UUID.fromString("$part1-$part2-$part3-$part4-$part5")
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Synchronized on AppHelper, so concurrent first calls in this process cannot each generate
     * and store a different key.
     */
    @Synchronized
    fun getUniqueUserKey(context: Context): String {
        if (PrefsHelper.containsKey(context, "com.dorrinia.android.unique_user_key")) {
            // A key that is present but reads as null falls through, and a new random UUID (36
            // characters, hyphenated) overwrites it.
            PrefsHelper.getString(context, "com.dorrinia.android.unique_user_key")?.let { return it }
        }
        val value = UUID.randomUUID().toString()
        PrefsHelper.putString(context, "com.dorrinia.android.unique_user_key", value)
        return value
    }

    fun hideKeyboard(context: Context, view: View) {
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * An account is valid when it passes either the email check or the phone check.
     */
    fun isValidAccount(account: String): Boolean {
        return isValidEmail(account) || isValidPhone(account)
    }

    /**
     * getPackageInfo throws NameNotFoundException for a missing package. The exception is caught
     * and printed, info stays null, and the result is false.
     */
    fun isPackageInstalled(context: Context, pakName: String): Boolean {
        var info: PackageInfo? = null
        try {
            info = context.packageManager.getPackageInfo(pakName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return info != null
    }

    fun isValidEmail(s: String?): Boolean {
        if (s == null) return false
        // The pattern is compiled on every call. Leading and trailing whitespace is tolerated, and
        // the domain must end in a dot plus letters: "a.b@x-y.com" matches, while "a@b" does not.
        val pattern = java.util.regex.Pattern.compile("^\\s*\\w+(?:\\.?[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$")
        return pattern.matcher(s).matches()
    }

    fun isValidPhone(phone: String): Boolean {
        // Requires exactly 11 characters, a leading '1' and digits only; "10000000000" passes.
        return phone.length == 11 && phone.startsWith("1") && android.text.TextUtils.isDigitsOnly(phone)
    }

    /**
     * On API 26+ capture is asynchronous through PixelCopy. Older versions copy the view's drawing
     * cache synchronously and wrap it in an already-completed Single.
     */
    fun captureScreenshot(activity: Activity): io.reactivex.Single<Bitmap> {
        val view = activity.window.decorView.findViewById<View>(android.R.id.content)
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            io.reactivex.Single.create { emitter ->
                captureWindowBitmap(view, activity, emitter)
            }
        } else {
            view.setDrawingCacheEnabled(true)
            // The cache bitmap is copied before caching is disabled, because disabling the cache
            // can release the original.
            val bitmap = Bitmap.createBitmap(view.drawingCache)
            view.setDrawingCacheEnabled(false)
            io.reactivex.Single.just(bitmap)
        }
    }

    fun showConfirmDialog(
        context: Context,
        messageId: Int,
        positiveTextId: Int,
        negativeTextId: Int,
        positiveListener: DialogInterface.OnClickListener,
        negativeListener: DialogInterface.OnClickListener,
    ) {
        AlertDialog.Builder(context)
            .setMessage(messageId)
            .setPositiveButton(positiveTextId, positiveListener)
            .setNegativeButton(negativeTextId, negativeListener)
            .show()
    }

    fun showOkDialog(
        context: Context,
        messageId: Int,
        positiveListener: DialogInterface.OnClickListener,
        negativeListener: DialogInterface.OnClickListener,
    ) {
        // Uses the platform's OK and Cancel strings as button labels.
        showConfirmDialog(context, messageId, android.R.string.ok, android.R.string.cancel, positiveListener, negativeListener)
    }

    fun showKeyboardDelayed(context: Context, view: View) {
        // The 200 ms delay gives the view time to be laid out and focused before the input method
        // is asked to show.
        view.postDelayed({ showKeyboard(context, view) }, 200)
    }

    fun showAlert(
        context: Context,
        messageId: Int,
        listener: DialogInterface.OnClickListener? = null,
    ) {
        // Substitutes a no-op listener when none is given; the button still dismisses the dialog.
        val proxy = listener ?: DialogInterface.OnClickListener { _, _ -> }
        AlertDialog.Builder(context)
            .setMessage(messageId)
            .setPositiveButton(android.R.string.ok, proxy)
            .show()
    }

    fun showMessage(context: Context, messageId: Int) {
        // Resolves the message id and shows it without a click listener.
        showMessageDialog(context, context.resources.getString(messageId))
    }

    fun showMessageDialog(
        context: Context,
        message: String,
        listener: DialogInterface.OnClickListener? = null,
    ) {
        val proxy = listener ?: DialogInterface.OnClickListener { _, _ -> }
        AlertDialog.Builder(context)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, proxy)
            .show()
    }
}
