/*
 * Attaches a presenter owner to a view under a keyed tag; null clears it.
 */
package viewtag

import android.view.View

fun View.setPresenterTag(presenter: PresenterOwner?) {
    setTag(ViewTagKeys.presenter, presenter)
}
