/*
 * Holds the process-wide application and a weakly held devices listener.
 */
package app.context

import android.app.Application
import java.lang.ref.WeakReference

object ApplicationHolder {
    var application: Application? = null
    var activityRef: WeakReference<UserRepository.DevicesListener>? = null
}
