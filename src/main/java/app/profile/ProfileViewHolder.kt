/*
 * Abstract base shared by the avatar, cell and logout holders that ProfileAdapter creates.
 */
package app.profile

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class ProfileViewHolder(view: View) : RecyclerView.ViewHolder(view) {

}
