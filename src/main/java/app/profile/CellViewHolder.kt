/*
 * Wraps a GenericCell view so the adapter can bind it by cell type.
 */
package app.profile

import app.ui.widget.GenericCell

class CellViewHolder(val cellItem: GenericCell) : ProfileViewHolder(cellItem) {

}
