/*
 * Wraps a GenericCell so adapters can reach it as cellItem when binding.
 */
package app.settings.account

import app.ui.widget.GenericCell

class CellViewHolder(val cellItem: GenericCell) : BaseViewHolder(cellItem)
