/*
 * Thin wrappers over the SharedPreferences file named after the app's package name. The mode
 * defaults to private. Reads return the given default when a key is absent, and getString's
 * default is null. Writes go through the androidx edit extension.
 */
package app.ui

import android.content.Context
import androidx.core.content.edit

object PrefsHelper {

    fun containsKey(context: Context, key: String, mode: Int = Context.MODE_PRIVATE): Boolean {
        return context.getSharedPreferences(context.packageName, mode).contains(key)
    }

    fun getBoolean(context: Context, key: String, defaultValue: Boolean = false, mode: Int = Context.MODE_PRIVATE): Boolean {
        return context.getSharedPreferences(context.packageName, mode).getBoolean(key, defaultValue)
    }

    fun getInt(context: Context, key: String, defaultValue: Int, mode: Int = Context.MODE_PRIVATE): Int {
        return context.getSharedPreferences(context.packageName, mode).getInt(key, defaultValue)
    }

    fun getString(context: Context, key: String, defaultValue: String? = null, mode: Int = Context.MODE_PRIVATE): String? {
        return context.getSharedPreferences(context.packageName, mode).getString(key, defaultValue)
    }

    fun putBoolean(context: Context, key: String, value: Boolean, mode: Int = Context.MODE_PRIVATE) {
        // The edit block defaults to apply(): readers see the value in memory at once, while the
        // disk write is queued asynchronously.
        context.getSharedPreferences(context.packageName, mode).edit {
            putBoolean(key, value)
        }
    }

    fun putInt(context: Context, key: String, value: Int, mode: Int = Context.MODE_PRIVATE) {
        context.getSharedPreferences(context.packageName, mode).edit {
            putInt(key, value)
        }
    }

    fun putString(context: Context, key: String, value: String, mode: Int = Context.MODE_PRIVATE) {
        context.getSharedPreferences(context.packageName, mode).edit {
            putString(key, value)
        }
    }
}
