/*
 * Requests one runtime permission. It wraps the name in a one-element array for the
 * multi-permission Intent and reduces the returned grant codes to one Boolean.
 */
package activity.result

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

class RequestPermission : ActivityResultContract<String, Boolean>() {
    override fun getSynchronousResult(context: Context, input: String): SynchronousResult<Boolean>? {
        val granted =
            ContextCompat.checkSelfPermission(context, input) == PackageManager.PERMISSION_GRANTED
        if (granted) {
            return SynchronousResult(true)
        }
        // Null tells the caller the permission is not yet held, so the request Intent must be
        // launched.
        return null
    }

    override fun createIntent(context: Context, input: String): Intent {
        return RequestMultiplePermissions.PermissionsIntentFactory.createIntent(arrayOf(input))
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Boolean {
        if (intent == null || resultCode != Activity.RESULT_OK) return false
        val grantResults =
            intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS")
        // True if any returned code is granted; a missing code array gives false.
        return grantResults?.any { it == PackageManager.PERMISSION_GRANTED } ?: false
    }
}
