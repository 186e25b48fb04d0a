/*
 * Stores the Application globally and initializes Realm with it; application stays null until init
 * runs.
 */
package appcontext

import android.app.Application
import io.realm.Realm

object AppContextHolder {
    var application : Application? = null
        private set

    fun init(context : Application) {
        this.application = context
        Realm.init(context)
    }
}
