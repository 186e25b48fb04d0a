/*
 * Holds a label, empty by default, and an untyped list of entries.
 */
package app.schedule.model

import java.util.ArrayList

class CleaningConfig {
    private var label = ""
    private var entries: MutableList<Any> = ArrayList()
}
