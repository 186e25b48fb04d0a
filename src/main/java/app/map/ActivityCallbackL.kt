package app.map

/**
 * Delegate of the map image control panel (add, delete, edit, name, picture, room tools).
 */
interface ActivityCallbackL {
    fun onAddClick()
    fun onDeleteClick()
    fun onEditClick()
    fun onNameClick()
    fun onUploadPictureClick()
    fun onSmartPartitionRecalcClick()
    fun onSmartPartitionAreaChooseClick()
    fun onSmartPartitionAreaFanModeClick()
    fun onSmartPartitionAreaMopModeClick()
}
