/*
 * Abstract RecyclerView view holder base that GenderViewHolder and LogoutViewHolder extend.
 */
package app.settings.account

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class BaseViewHolder(view: View) : RecyclerView.ViewHolder(
    view
)
