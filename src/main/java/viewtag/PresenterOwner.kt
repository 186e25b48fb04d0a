/*
 * Interface for a type that also extends o_2 and exposes a presenter property.
 */
package viewtag

import androidx.lifecycle.o_2
import viewtag.c_2

interface PresenterOwner : o_2 {
    val presenter: c_2
}
