/*
 * Builds the account settings list from a fixed sequence of cell types that is set up once, shown
 * as avatar, gender, logout and generic cell rows. Binding reads profile data from the active user
 * repository and app-wide settings from GuideSettings. Clicks from every row type are funneled
 * into the single AccountListener as cell types or gender choices. Row positions are fixed
 * constants that match the list only because its first ten entries are always added; later entries
 * depend on the build flavor.
 */
package app.settings.account

import ai.taldabex.android.vacuum.R
import alexa.AreaUnit
import alexa.GuideSettings
import android.content.Context
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.context.UserRepository
import app.robot.BuildFlavor
import app.ui.widget.GenericCell
import com.dorrinia.android.common_models.enums.GenderEnum
import push.registration.MultiVendorPushRegistrar

class AccountAdapter(private val context: Context, private val listener: AccountListener) : RecyclerView.Adapter<BaseViewHolder>(), AccountActionListener, GenericCell.CellListener,
    GenderListener, AccountMenuListener {
    // The secondary account is shown while the primary one is migrated but has no valid token
    private val guestMode: Boolean =
        !UserRepository.primaryRepository.hasValidAccessToken && UserRepository.primaryRepository.isMigrated

    /**
     * guestMode is read once at construction, so a later sign-in or token change only shows up in
     * a newly created adapter.
     */
    private fun activeAccount(): UserRepository = if (guestMode) UserRepository.secondaryRepository else UserRepository.primaryRepository

    /**
     * Index i holds the cell type shown at position i; its size is the item count and its last
     * index is the logout row.
     */
    private val items: ArrayList<GenericCell.CellType> = ArrayList()

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        when (position) {
            POSITION_USER_AVATAR -> {
                if (holder is AvatarViewHolder) {
                    val avatar = activeAccount().photo
                    // A null or empty photo falls back to the default avatar, while bytes that
                    // fail to decode leave the current image unchanged.
                    if (avatar != null && avatar.isNotEmpty()) {
                        val bm = BitmapFactory.decodeByteArray(avatar, 0, avatar.size)
                        if (bm != null)
                            holder.setAvatar(bm)
                    } else {
                        val bm = BitmapFactory.decodeResource(context.resources, R.mipmap.default_user_avatar)
                        holder.setAvatar(bm)
                    }
                }
            }
            POSITION_USER_NICKNAME -> {
                if (holder is CellViewHolder) {
                    holder.cellItem.bind(GenericCell.CellType.NICKNAME)

                    // The title falls back from nickname to region to city; if all three are null,
                    // no title is set here.
                    if (activeAccount().nickname != null) {
                        holder.cellItem.setTitle(activeAccount().nickname!!)
                    } else if (activeAccount().region != null) {
                        holder.cellItem.setTitle(activeAccount().region!!)
                    } else if (activeAccount().city != null) {
                        holder.cellItem.setTitle(activeAccount().city!!)
                    }
                }
            }
            POSITION_USER_GENDER -> {
                if (holder is GenderViewHolder) {
                    holder.showGender(activeAccount().gender)
                }
            }
            POSITION_USER_BIRTHDATE -> {
                if (holder is CellViewHolder) {
                    holder.cellItem.bind(GenericCell.CellType.BIRTHDAY)

                    holder.cellItem.setDescriptionText(activeAccount().birthday)
                }
            }
            POSITION_BIND_ACCOUNT -> {
                if (holder is CellViewHolder) {
                    holder.cellItem.bind(GenericCell.CellType.BIND_ACCOUNT)
                    // With no account the title is the label followed by a lone trailing space.
                    holder.cellItem.setTitle(context.getText(R.string.activity_account_item_bind_account).toString() + " " + (activeAccount().account ?: ""))
                }
            }
            POSITION_AREA_UNIT -> {
                if (holder is CellViewHolder) {
                    // The unit label follows the app-wide setting, not the active account.
                    val unitType: AreaUnit = GuideSettings.instance.areaUnit
                    val unitDescription = when (unitType) {
                        AreaUnit.UNIT_METER -> context.getString(R.string.activity_account_item_area_unit_meter)
                        AreaUnit.UNIT_FEET -> context.getString(R.string.activity_account_item_area_unit_ft)
                    }
                    holder.cellItem.bind(GenericCell.CellType.CHANGE_UNIT, unitDescription)
                }
            }
            POSITION_PUSH_NOTIFICATION -> {
                if (holder is CellViewHolder) {
                    holder.cellItem.bind(GenericCell.CellType.PUSH_NOTIFICATION)
                    // The switch mirrors the stored notification setting; onSwitchToggled writes
                    // changes back to it.
                    holder.cellItem.setSwitchState(GuideSettings.instance.isMessageNotificationOpen())
                }
            }
            else -> {
                // Other positions, the divider included, bind their cell type from items; the
                // logout row also lands here but is not a CellViewHolder, so it is skipped.
                if (holder is CellViewHolder) {
                    holder.cellItem.bind(items[position])
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when (viewType) {
            VIEW_USER_AVATAR -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.view_account_avatar, parent, false)
                AvatarViewHolder(view, this)
            }
            VIEW_USER_GENDER -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.view_account_gender, parent, false)
                GenderViewHolder(view, this)
            }
            VIEW_USER_LOGOUT -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.view_account_logout, parent, false)
                LogoutViewHolder(view, this)
            }
            else -> {
                // Divider and plain account rows both get a GenericCell, since VIEW_DIVIDER has no
                // branch of its own.
                val cellView = GenericCell(context)
                cellView.setListener(this)
                CellViewHolder(cellView)
            }
        }
    }

    override fun onCellClick(type: GenericCell.CellType) {
        listener.onCellClick(type)
    }

    override fun onGenderSelected(gender: GenderEnum) {
        listener.onGenderSelected(gender)
    }

    /**
     * Logout and avatar taps are turned into cell types, so AccountListener needs only two
     * methods.
     */
    override fun onLogoutClick() {
        listener.onCellClick(GenericCell.CellType.LOGOUT)
    }

    override fun onAvatarClick() {
        listener.onCellClick(GenericCell.CellType.AVATAR)
    }

    override fun getItemCount(): Int = items.size

    /**
     * Only the push switch has an effect: the setting is saved first, then the push channel is
     * turned on or off to match.
     */
    override fun onSwitchToggled(type: GenericCell.CellType, toggled: Boolean) {
        when (type) {
            GenericCell.CellType.PUSH_NOTIFICATION -> {
                GuideSettings.instance.setMessageNotificationOpen(toggled)
                if (toggled) {
                    MultiVendorPushRegistrar.turnOnPushChannel2()
                } else {
                    MultiVendorPushRegistrar.turnOffPushChannel2()
                }
            }
            else -> {

            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when (position) {
            POSITION_USER_AVATAR -> VIEW_USER_AVATAR
            POSITION_USER_GENDER -> VIEW_USER_GENDER
            POSITION_DIVIDER -> VIEW_DIVIDER
            // Branches are tried in order; the list always holds at least fourteen entries, so its
            // last index never collides with positions 0, 3 or 6.
            items.size - 1 -> VIEW_USER_LOGOUT
            else -> VIEW_ACCOUNT_ITEM
        }
    }

    /**
     * This block relies on items being initialized first, which holds because property
     * initializers and init blocks run in the order they are written.
     */
    init {
        // The first ten entries are unconditional, so their indices match the POSITION_ constants
        // below.
        items.add(GenericCell.CellType.AVATAR)
        items.add(GenericCell.CellType.NICKNAME)
        items.add(GenericCell.CellType.BIRTHDAY)
        items.add(GenericCell.CellType.GENDER)
        items.add(GenericCell.CellType.BIND_ACCOUNT)
        items.add(GenericCell.CellType.RESET_PASSWORD)
        items.add(GenericCell.CellType.DIVIDER)
        items.add(GenericCell.CellType.CHANGE_UNIT)
        items.add(GenericCell.CellType.LANGUAGE)
        items.add(GenericCell.CellType.PUSH_NOTIFICATION)
        if (BuildFlavor.instance.isGuideSupported) {
            items.add(GenericCell.CellType.GUIDE)
        }
        if (!BuildFlavor.instance.isContactOnlyBrand) {
            items.add(GenericCell.CellType.HELP)
        }
        items.add(GenericCell.CellType.ABOUT)
        // && binds tighter than ||: contact-only brands always get this entry, and other builds
        // get it only when isOwnBrand is true and isGoogle is false.
        if (BuildFlavor.instance.isOwnBrand && !BuildFlavor.instance.isGoogle || BuildFlavor.instance.isContactOnlyBrand) {
            items.add(GenericCell.CellType.CONTACT_US)
        }
        if (!BuildFlavor.instance.isResellerBrand && !BuildFlavor.instance.isWhiteBackgroundBrand && !BuildFlavor.instance.isOemBrand) {
            items.add(GenericCell.CellType.USER_TERM)
        }
        items.add(GenericCell.CellType.PRIVACY)

        if (!BuildFlavor.instance.isGoogle) {
            items.add(GenericCell.CellType.CHECK_APP_UPDATE)
        }

        items.add(GenericCell.CellType.DELETE_ACCOUNT)
        items.add(GenericCell.CellType.LOGOUT)
    }

    /**
     * View types and positions are separate number spaces, so VIEW_USER_LOGOUT and
     * POSITION_USER_GENDER can both be 3 without clashing.
     */
    private companion object {
        const val VIEW_USER_AVATAR = 1
        const val POSITION_USER_AVATAR = 0

        const val VIEW_USER_GENDER = 2
        const val POSITION_USER_GENDER = 3

        const val VIEW_DIVIDER = 5
        const val POSITION_DIVIDER = 6

        const val POSITION_AREA_UNIT = 7

        const val POSITION_PUSH_NOTIFICATION = 9

        const val VIEW_USER_LOGOUT = 3

        const val VIEW_ACCOUNT_ITEM = 4

        const val POSITION_USER_NICKNAME = 1
        const val POSITION_USER_BIRTHDATE = 2
        const val POSITION_BIND_ACCOUNT = 4

    }
}
