/*
 * Requests several runtime permissions in one launch, keyed by permission name.
 * getSynchronousResult answers at once when there is nothing to ask or everything is already held;
 * otherwise the caller launches the Intent from PermissionsIntentFactory, which carries the names
 * as an extra, and parseResult pairs the returned names with their grant codes.
 */
package activity.result

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

class RequestMultiplePermissions :
    ActivityResultContract<Array<String>, Map<String, @JvmSuppressWildcards Boolean>>() {

    /**
     * Shared with RequestPermission, so both contracts build the same request Intent.
     */
    companion object PermissionsIntentFactory {
        fun createIntent(input: Array<String>): Intent {
            return Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS")
                .putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input)
        }
    }

    override fun getSynchronousResult(
        context: Context,
        input: Array<String>
    ): SynchronousResult<Map<String, @JvmSuppressWildcards Boolean>>? {
        // An empty request needs no dialog, so it resolves at once to an empty map.
        if (input.isEmpty()) return SynchronousResult(emptyMap())

        input.forEach { permission ->
            val isGranted = ContextCompat.checkSelfPermission(context, permission) ==
                    PackageManager.PERMISSION_GRANTED
            // One missing permission makes the whole method return null, which tells the caller to
            // launch the Intent instead.
            if (!isGranted) return null
        }

        // every permission is already granted
        return SynchronousResult(input.associate { permission -> permission to true })
    }

    override fun createIntent(context: Context, input: Array<String>): Intent {
        return PermissionsIntentFactory.createIntent(input)
    }

    override fun parseResult(
        resultCode: Int,
        intent: Intent?
    ): Map<String, @JvmSuppressWildcards Boolean> {
        if (resultCode != Activity.RESULT_OK) return emptyMap()
        if (intent == null) return emptyMap()

        val permissions: Array<String?>? =
            intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS")
        val grantResults: IntArray? =
            intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS")

        if (grantResults != null && permissions != null) {

            val inputSize0 = grantResults.size
            val output = ArrayList<Boolean>(inputSize0)
            for (item in grantResults) {
                output.add(item == PackageManager.PERMISSION_GRANTED)
            }
            // Names and flags pair by index, and zip stops at the shorter list; for example, two
            // names with one grant code give a one-entry map.
            return permissions.filterNotNull()
                .zip(output)
                .toMap()
        } else {
            return emptyMap()
        }
    }
}
