/*
 * Hosts the message center screens in one container and keeps a shared toolbar matched to
 * whichever fragment is on top. Each screen is shown by replacing the container's fragment and
 * pushing the transaction onto the back stack. Toolbar back, system back and detail deletion all
 * go through updateToolbarForFragment, which pops one screen and restores that screen's title. The
 * view model carries the chosen message's fields to MessageDetailFragment, so they are written
 * before each detail transaction is committed. Three flags track edit mode for the device and
 * broadcast lists and the select-all state of the left button.
 */
package com.dorrinia.android.robohome.views.message_center

import ai.taldabex.android.vacuum.R
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import app.activity.BaseActivity
import com.dorrinia.android.common_models.moshi.MessageContentMoshi
import com.dorrinia.android.robohome.views.controls.CenterToolbar
import app.ui.binding.MessageCenterBinding
import app.ui.AppHelper
import app.devicemessage.BroadcastListFragment as BroadcastMessageFragment
import app.devicemessage.DeviceMessageFragment
import app.devicemessage.InvitationFragment
import app.devicemessage.MessageCenterFragment
import app.devicemessage.MessageDetailFragment
import app.devicemessage.MessageViewModel as MessageRepository
import app.devicemessage.MessageType
import app.ui.widget.TitleBarAction
import app.ui.widget.TitleBarListener

class MessageCenterActivity
    : BaseActivity(),
    TitleBarListener,
    MessageCenterFragment.MessageCenterInteraction,
    DeviceMessageFragment.DeviceMessageInteraction,
    BroadcastMessageFragment.BroadcastInteraction,
    MessageDetailFragment.ContentInteraction {

    // UI
    private lateinit var toolBar: CenterToolbar

    // data
    private lateinit var messageViewModel: MessageRepository
    // True while the device list is in edit mode; the right text button toggles it, and
    // updateToolbarForFragment resets it to false when the device list is left.
    private var isDeviceSelectAll: Boolean = false
    // Same edit-mode flag for the broadcast list, reset when that list is popped.
    private var isBroadcastSelectAll: Boolean = false
    // Whether the left button has selected every item; set to false whenever either list enters
    // edit mode, so the left button starts as "select all".
    private var isLeftSelectAll: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding: MessageCenterBinding = MessageCenterBinding.inflate(layoutInflater)
        setContentView(binding.root)
        toolBar = binding.toolbar

        // Scoped to this activity, so the same instance outlives configuration changes until
        // reset() in onDestroy.
        messageViewModel = ViewModelProvider(this)[MessageRepository::class.java]

        toolBar.setDelegate(this)

        supportFragmentManager.beginTransaction().apply {
            // After recreation the FragmentManager restores the back stack itself, so adding the
            // root again would stack a second copy.
            if (savedInstanceState == null) {
                replace(R.id.message_center_root, MessageCenterFragment())
                // The root is also on the back stack, but updateToolbarForFragment finishes the
                // activity instead of popping it.
                addToBackStack("center")
                commit()
            }
            // These two calls run on every creation, including recreation from saved state.
            toolBar.setRightButtonVisibility(true)
            toolBar.setTitle(resources.getString(R.string.fragment_message_center_title))
        }
    }

    /**
     * TitleBar button clicked event handler
     * @param element The button clicked.
     */
    override fun onTitleBarAction(element: TitleBarAction) {
        if (element == TitleBarAction.BACK) {
            updateToolbarForFragment()
        } else if (element == TitleBarAction.RIGHT_TEXT) {
            // The last fragment in the manager is taken as the visible screen; with no fragments
            // the action is ignored.
            val current = supportFragmentManager.fragments.lastOrNull() ?: return
            when (current) {
                is MessageDetailFragment -> {
                    // On the detail screen the right button is a delete button, and the fragment
                    // handles confirmation.
                    current.confirmDelete()
                }
                is DeviceMessageFragment -> {
                    // The right button toggles edit mode: the first press (false to true) hides
                    // back and shows "select all" and "done"; the next press restores the edit
                    // label and back button.
                    isDeviceSelectAll = !isDeviceSelectAll
                    current.requireAdapter()?.setCheckable(isDeviceSelectAll)
                    if (isDeviceSelectAll) {
                        isLeftSelectAll = false
                        toolBar.setBackButtonVisibility(false)
                        toolBar.setLeftButtonText(R.string.fragment_message_button_select_all)
                        toolBar.setRightButtonText(R.string.fragment_reset_pwd_done)
                        current.showActionButtons()
                        current.setEditMode(true)
                    } else {
                        toolBar.setRightButtonText(R.string.activity_device_center_button_edit)
                        toolBar.setBackButtonVisibility(true)
                        current.hideActionButtons()
                        current.setEditMode(false)
                    }
                    // Both entering and leaving edit mode clear the selection held in the view
                    // model, then the adapter redraws.
                    messageViewModel.selectAllBroadcasts(false)
                    current.requireAdapter()?.notifyDataSetChanged()
                }
                is BroadcastMessageFragment -> {
                    // Mirrors the device branch for the broadcast list, with its own flag and
                    // fragment methods.
                    isBroadcastSelectAll = !isBroadcastSelectAll
                    current.getRequiredAdapter().setCheckable(isBroadcastSelectAll)
                    if (isBroadcastSelectAll) {
                        isLeftSelectAll = false
                        toolBar.setBackButtonVisibility(false)
                        toolBar.setLeftButtonText(R.string.fragment_message_button_select_all)
                        toolBar.setRightButtonText(R.string.fragment_reset_pwd_done)
                        current.showButtons()
                        current.setSelectionMode(true)
                    } else {
                        toolBar.setRightButtonText(R.string.activity_device_center_button_edit)
                        toolBar.setBackButtonVisibility(true)
                        current.hideButtons()
                        current.setSelectionMode(false)
                    }
                    // As in the device branch, every toggle clears the view model's selection
                    // before redrawing.
                    messageViewModel.selectAllDevices(false)
                    current.getRequiredAdapter().notifyDataSetChanged()
                }
                is InvitationFragment -> {
                }
            }
        } else if (element == TitleBarAction.LEFT_TEXT) {
            // Flips the left button between "select all" and cancel: the first press sets true and
            // selects all, the second sets false and deselects.
            isLeftSelectAll = if (!isLeftSelectAll) {
                toolBar.setLeftButtonText(android.R.string.cancel)
                true
            } else {
                toolBar.setLeftButtonText(R.string.fragment_message_button_select_all)
                false
            }
            // The flag has already flipped, even when no list fragment is on top.
            val current = supportFragmentManager.fragments.lastOrNull() ?: return
            when (current) {
                is DeviceMessageFragment -> {
                    messageViewModel.selectAllBroadcasts(isLeftSelectAll)
                    current.requireAdapter()?.notifyDataSetChanged()
                }
                is BroadcastMessageFragment -> {
                    messageViewModel.selectAllDevices(isLeftSelectAll)
                    current.getRequiredAdapter().notifyDataSetChanged()
                }
            }
        }
    }

    // super is not called, so all back handling, including finishing, goes through
    // updateToolbarForFragment.
    override fun onBackPressed() {
        updateToolbarForFragment()
    }

    // Pops the top screen and restores the toolbar for the screen beneath it.
    private fun updateToolbarForFragment()
    {
        val current = supportFragmentManager.fragments.lastOrNull()
        if (current is DeviceMessageFragment) {
            isDeviceSelectAll = false
            toolBar.setBackButtonVisibility(true)
            // popBackStackImmediate pops synchronously, so the toolbar changes that follow apply
            // to the revealed center screen.
            supportFragmentManager.popBackStackImmediate()
            toolBar.setTitle(R.string.fragment_message_center_title)
            toolBar.setRightButtonVisibility(true)
        } else if (current is BroadcastMessageFragment) {
            isBroadcastSelectAll = false
            toolBar.setBackButtonVisibility(true)
            supportFragmentManager.popBackStackImmediate()
            toolBar.setTitle(R.string.fragment_message_center_title)
            toolBar.setRightButtonVisibility(true)
        } else if (current is InvitationFragment) {
            supportFragmentManager.popBackStackImmediate()
            toolBar.setTitle(R.string.fragment_message_center_title)
            toolBar.setRightButtonVisibility(true)
        } else if (current is MessageDetailFragment) {
            supportFragmentManager.popBackStackImmediate()
            // The detail screen can be opened from either list; the messageFilter written by
            // onItemTapped or onItemOpened decides which list title to restore.
            if (messageViewModel.messageFilter === MessageType.DeviceMessage) {
                toolBar.setTitle(R.string.fragment_messages_devices_title)
            } else if (messageViewModel.messageFilter === MessageType.BroadcastMessage) {
                toolBar.setTitle(R.string.fragment_message_notification_title)
            }
            toolBar.setRightButtonText(R.string.activity_device_center_button_edit)
            toolBar.setRightButtonVisibility(false)
        } else {
            // Any other top fragment, including the root center fragment, or none at all, closes
            // the activity instead of popping.
            finish()
        }
    }

    // Both callbacks restore the non-edit toolbar look but leave the edit-mode flags unchanged.
    override fun onSelectionExited() {
        toolBar.setBackButtonVisibility(true)
        toolBar.setRightButtonText(R.string.activity_device_center_button_edit)
    }

    override fun onSelectionCleared() {
        toolBar.setBackButtonVisibility(true)
        toolBar.setRightButtonText(R.string.activity_device_center_button_edit)
    }

    override fun onItemTapped(pos: Int) {
        // A tap on a broadcast item continues only if content, type and data are all non-null;
        // otherwise an alert is shown and nothing is opened.
        val broadcastContent: MessageContentMoshi.BroadcastMessageContentMoshi = messageViewModel.getDeviceMessages()[pos].broadcastContent ?: run {
            AppHelper.showAlert(this, R.string.fragment_message_warning_no_message_content)
            return
        }

        // we require both a type and a text
        val textType = broadcastContent.broadcastType ?: run {
            AppHelper.showAlert(this, R.string.fragment_message_warning_no_message_content)
            return
        }

        val text = broadcastContent.data ?: run {
            AppHelper.showAlert(this, R.string.fragment_message_warning_no_message_content)
            return
        }

        val id = messageViewModel.getDeviceMessages()[pos].msgId
        val broadcastId = messageViewModel.getDeviceMessages()[pos].title
        val deviceId = messageViewModel.getDeviceMessages()[pos].created

        // Written before the transaction so the new MessageDetailFragment finds them;
        // messageFilter later picks the title when going back.
        messageViewModel.broadcastContentType = textType
        messageViewModel.lastReadId = id
        messageViewModel.deviceId = deviceId
        messageViewModel.queryText = text
        messageViewModel.broadcastId = broadcastId
        messageViewModel.messageFilter = MessageType.BroadcastMessage

        // commit is asynchronous, but the toolbar calls inside apply run immediately.
        supportFragmentManager.beginTransaction().apply {
            setCustomAnimations(R.anim.fragment_from_right, R.anim.fragment_leave_to_right, R.anim.fragment_from_right, R.anim.fragment_leave_to_right)
            replace(R.id.message_center_root, MessageDetailFragment())
            addToBackStack("content")
            commit()
            toolBar.setTitle(R.string.fragment_message_notification_title)
            toolBar.setRightButtonVisibility(false)
            toolBar.setRightButtonText(R.string.fragment_content_delete)
        }
    }

    // A deleted message closes the detail screen exactly like a back press.
    override fun onContentDeleted() {
        updateToolbarForFragment()
    }

    // Same validation and navigation as onItemTapped, but for the device list backed by
    // getCachedMessages().
    override fun onItemOpened(pos: Int) {
        val deviceContent: MessageContentMoshi.DeviceMessageContentMoshi = messageViewModel.getCachedMessages()[pos].deviceContent ?: run {
            AppHelper.showAlert(this, R.string.fragment_message_warning_no_message_content)
            return
        }

        val type = deviceContent.messageType ?: run{
            AppHelper.showAlert(this, R.string.fragment_message_warning_no_message_content)
            return
        }

        val text = deviceContent.message ?: run{
            AppHelper.showAlert(this, R.string.fragment_message_warning_no_message_content)
            return
        }

        val id = messageViewModel.getCachedMessages()[pos].msgId
        val deviceName = messageViewModel.getCachedMessages()[pos].title
        // Called on the item before its fields are copied; its result is not used here.
        messageViewModel.getCachedMessages()[pos].parseMessageContentType()

        messageViewModel.contentTitle = text
        messageViewModel.deviceMessageId = id
        // Read again with a safe call, although deviceContent was already checked non-null above.
        messageViewModel.senderId = messageViewModel.getCachedMessages()[pos].deviceContent?.createdTimeStr
        messageViewModel.deviceContentType = type
        messageViewModel.deviceName = deviceName
        messageViewModel.messageFilter = MessageType.DeviceMessage

        supportFragmentManager.beginTransaction().apply {
            setCustomAnimations(R.anim.fragment_from_right, R.anim.fragment_leave_to_right, R.anim.fragment_from_right, R.anim.fragment_leave_to_right)
            replace(R.id.message_center_root, MessageDetailFragment())
            addToBackStack("content")
            commit()
            toolBar.setTitle(R.string.fragment_messages_devices_title)
            toolBar.setRightButtonVisibility(false)
            toolBar.setRightButtonText(R.string.fragment_content_delete)
        }
    }

    // The toolbar state depends on the cached list size at opening: a non-empty list hides the
    // right button and sets its label to edit, while an empty list shows it.
    override fun openDeviceMessages() {
        supportFragmentManager.beginTransaction().apply {
            setCustomAnimations(R.anim.fragment_from_right, R.anim.fragment_leave_to_right, R.anim.fragment_from_right, R.anim.fragment_leave_to_right)
            replace(R.id.message_center_root, DeviceMessageFragment())
            addToBackStack("device")
            commit()
            toolBar.setTitle(R.string.fragment_messages_devices_title)
            if (messageViewModel.getCachedMessages().size > 0) {
                toolBar.setRightButtonVisibility(false)
                toolBar.setRightButtonText(R.string.activity_device_center_button_edit)
            } else {
                toolBar.setRightButtonVisibility(true)
            }
        }
    }

    override fun openNotificationMessages() {
        supportFragmentManager.beginTransaction().apply {
            setCustomAnimations(R.anim.fragment_from_right, R.anim.fragment_leave_to_right, R.anim.fragment_from_right, R.anim.fragment_leave_to_right)
            replace(R.id.message_center_root, BroadcastMessageFragment())
            addToBackStack("broadcast")
            commit()
            toolBar.setTitle(R.string.fragment_message_notification_title)
            // The broadcast list's size is read from getDeviceMessages(), the same list
            // onItemTapped indexes.
            if (messageViewModel.getDeviceMessages().size > 0) {
                toolBar.setRightButtonVisibility(false)
                toolBar.setRightButtonText(R.string.activity_device_center_button_edit)
            } else {
                toolBar.setRightButtonVisibility(true)
            }
        }
    }

    // The right button's visibility is left as it was, and its action does nothing on the
    // invitation screen.
    override fun openShareMessages() {
        supportFragmentManager.beginTransaction().apply {
            setCustomAnimations(R.anim.fragment_from_right, R.anim.fragment_leave_to_right, R.anim.fragment_from_right, R.anim.fragment_leave_to_right)
            replace(R.id.message_center_root, InvitationFragment())
            addToBackStack("share")
            commit()
            toolBar.setTitle(R.string.fragment_invitation_messages_title)
        }
    }

    // Runs on every destroy, including configuration changes, so the view model's state is cleared
    // even though the instance survives.
    override fun onDestroy() {
        messageViewModel.reset()
        super.onDestroy()
    }
}
