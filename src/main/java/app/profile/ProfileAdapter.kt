/*
 * Drives the profile settings list as a RecyclerView adapter whose rows are an avatar header,
 * generic setting cells and a logout row. The row list is built once from build flavor flags.
 * Binding maps each position back to a fixed full-list index, so one when branch per row can fill
 * it from the active UserRepository, GuideSettings or LocaleManager. Taps and switch toggles come
 * back to the adapter through its listener interfaces. They are either forwarded to a weakly held
 * ProfileActionListener or applied to settings directly. Rx work for the avatar photo is collected
 * in one CompositeDisposable.
 */
package app.profile

import io.reactivex.schedulers.Schedulers
import io.reactivex.disposables.CompositeDisposable
import app.rx.schedulers.AndroidSchedulers
import ai.taldabex.android.vacuum.R
import alexa.AreaUnit
import alexa.GuideSettings
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.widget.GenericCell
import app.context.UserRepository
import app.robot.BuildFlavor
import app.robot.LocaleManager
import com.dorrinia.android.common_models.enums.GenderEnum
import com.dorrinia.android.robohome.BaseApplication
import java.lang.ref.WeakReference
import push.registration.MultiVendorPushRegistrar

class ProfileAdapter(
    private val context: Context,
    private val listenerRef: WeakReference<ProfileActionListener>
) : RecyclerView.Adapter<ProfileViewHolder>(),
    GenericCell.CellListener, ProfileClickListener, LogoutListener {

    /**
     * These are view type ids: position 0 uses the portrait type, the last position uses the
     * logout type, and every other position uses the others type.
     */
    companion object {
        private const val CELL_TYPE_PORTRAIT = 1
        private const val CELL_TYPE_LOGOUT = 2
        private const val CELL_TYPE_OTHERS = 4
    }

    /**
     * The host screen implements this interface. It is held only through listenerRef, so once that
     * reference is cleared every forwarded event is dropped.
     */
    interface ProfileActionListener {
        fun onLogout()
        fun onCellClick(type: GenericCell.CellType)
        fun onNicknameClick()
        fun onAvatarClick()
    }

    // Decided once at construction; the matching repository is looked up on every access
    private val useSecondaryAccount: Boolean =
        !UserRepository.getInstance().hasValidAccessToken && UserRepository.getInstance().isMigrated

    /**
     * Re-evaluated on each access, so every bind reads current repository data. Which repository
     * is used stays fixed by useSecondaryAccount.
     */
    private val account: UserRepository
        get() = if (useSecondaryAccount) UserRepository.secondaryRepository else UserRepository.getInstance()

    /**
     * Only the size and last index of this list are read. Binding goes through fullIndex, so the
     * order here must stay in step with fullIndex and the onBindViewHolder branches.
     */
    private val cellItems = ArrayList<GenericCell.CellType>()
    private val disposables = CompositeDisposable()

    /**
     * With every flag allowing all rows the list has 17 entries, full indices 0 to 16. Each
     * excluded flavor row shortens it by one, and LOGOUT always stays last.
     */
    init {
        val flavor = BuildFlavor.getInstance()
        cellItems.apply {
            add(GenericCell.CellType.AVATAR)
            add(GenericCell.CellType.BIRTHDAY)
            add(GenericCell.CellType.GENDER)
            add(GenericCell.CellType.BIND_ACCOUNT)
            add(GenericCell.CellType.RESET_PASSWORD)
            add(GenericCell.CellType.DELETE_ACCOUNT)
            add(GenericCell.CellType.LANGUAGE)
            add(GenericCell.CellType.CHANGE_UNIT)
            add(GenericCell.CellType.PUSH_NOTIFICATION)
            if (flavor.isGuideSupported) {
                add(GenericCell.CellType.GUIDE)
            }
            if (!flavor.isHelpHidden) {
                add(GenericCell.CellType.HELP)
            }
            add(GenericCell.CellType.CONTACT_US)
            if (!flavor.isPartnerFlavor && !flavor.isOemFlavor && !flavor.isResellerFlavor) {
                add(GenericCell.CellType.USER_TERM)
            }
            add(GenericCell.CellType.PRIVACY)
            if (!flavor.isGoogle) {
                add(GenericCell.CellType.CHECK_APP_UPDATE)
            }
            add(GenericCell.CellType.VERSION)
            add(GenericCell.CellType.LOGOUT)
        }
    }

    /**
     * After dispose, a CompositeDisposable disposes anything added later right away. Any avatar
     * load started by a later bind would then stop at once, so call this only when the list is
     * torn down.
     */
    fun clearDisposables() {
        disposables.dispose()
    }

    // Maps a position to its index in the list with GUIDE, HELP and USER_TERM all present.
    private fun fullIndex(position: Int): Int {
        val flavor = BuildFlavor.getInstance()
        var index = position
        // The checks run in list order, and each one sees the already shifted index. For example,
        // with GUIDE and HELP both missing, position 9 becomes 10 and then 11, which is
        // CONTACT_US. CHECK_APP_UPDATE is not skipped here; branches 14 to 16 handle the Google
        // flavor themselves.
        if (!flavor.isGuideSupported && index >= 9) index++
        if (flavor.isHelpHidden && index >= 10) index++
        if ((flavor.isPartnerFlavor || flavor.isOemFlavor || flavor.isResellerFlavor) && index >= 12) index++
        return index
    }

    /**
     * Every branch checks the holder type first, so a holder of an unexpected type is left
     * untouched.
     */
    override fun onBindViewHolder(holder: ProfileViewHolder, position: Int) {
        when (fullIndex(position)) {
            0 -> {
                if (holder is AvatarViewHolder) {
                    val byteArray = account.photo

                    if (byteArray != null && byteArray.isNotEmpty()) {
                        // Decode and crop the stored photo to a square off the main thread
                        disposables.add(io.reactivex.Observable
                            .just(byteArray)
                            .map {
                                // Crops from the top-left corner to a square of the shorter side,
                                // so a 400 by 300 image keeps its left 300 by 300. A null decode
                                // result throws inside map, and the error callback then shows the
                                // default avatar.
                                val img = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)
                                val w = Math.min(img.width, img.height)
                                Bitmap.createBitmap(img, 0, 0, w, w, null, false)
                            }
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                // The result arrives on the main thread, where the view may be
                                // changed.
                                holder.setRoundedAvatar(it)
                            }, {
                                holder.setAvatar(
                                    BitmapFactory.decodeResource(context.resources, R.mipmap.default_user_avatar)
                                )
                            })
                        )
                    } else {
                        // With no stored photo, the first default is set and then replaced by the
                        // rounded second default.
                        holder.setAvatar(BitmapFactory.decodeResource(context.resources, R.mipmap.default_user_avatar))
                        holder.setRoundedAvatar(BitmapFactory.decodeResource(context.resources, R.mipmap.default_user_avatar_2))
                    }

                    val nickname = account.nickname
                    val region = account.region
                    val city = account.city

                    // The fallback order is nickname, then region, then city. If all three are
                    // null, the text is left as it was.
                    if (nickname != null) {
                        holder.setNickname(nickname)
                    } else if (region != null) {
                        holder.setNickname(region)
                    } else if (city != null) {
                        holder.setNickname(city)
                    }
                }
            }
            1 -> {
                if (holder is CellViewHolder) {
                    holder.cellItem.bind(GenericCell.CellType.BIRTHDAY)
                    holder.cellItem.setDescriptionText(account.birthday)
                    holder.cellItem.setArrowVisible(true)
                }
            }
            2 -> {
                if (holder is CellViewHolder) {
                    holder.cellItem.bind(GenericCell.CellType.GENDER)
                    holder.cellItem.setDescriptionText(
                        when (account.gender) {
                            GenderEnum.FEMALE -> context.getString(R.string.gender_female)
                            GenderEnum.MALE -> context.getString(R.string.gender_male)
                            // The when is exhaustive over GenderEnum, so adding an enum value
                            // stops this from compiling until a string is chosen for it.
                            GenderEnum.UNKNOWN -> context.getString(R.string.gender_unknown)
                        }
                    )
                    holder.cellItem.setArrowVisible(true)
                }
            }
            3 -> {
                if (holder is CellViewHolder) {
                    holder.cellItem.bind(GenericCell.CellType.BIND_ACCOUNT)
                    // A null account value shows as empty text.
                    holder.cellItem.setDescriptionText(account.account ?: "")
                }
            }

            4 -> {
                if (holder is CellViewHolder) {
                    holder.cellItem.bind(GenericCell.CellType.RESET_PASSWORD)
                }
            }

            5 -> {
                if (holder is CellViewHolder) {
                    holder.cellItem.bind(GenericCell.CellType.DELETE_ACCOUNT)
                }
            }

            6 -> {
                if (holder is CellViewHolder) {
                    holder.cellItem.bind(GenericCell.CellType.LANGUAGE)
                    // This enum-name description is overwritten below by the localized language
                    // name.
                    holder.cellItem.setDescriptionText(LocaleManager.getInstance(BaseApplication.globalContext).getLanguage().name)
                    holder.cellItem.setArrowVisible(true)
                    val currentLocaleName = LocaleManager.getInstance(BaseApplication.globalContext).getLanguage()
                    val language = currentLocaleName.locale.getDisplayLanguage(currentLocaleName.locale)
                    // Shows the language's name in its own locale, with the first character
                    // title-cased by that locale's rules.
                    holder.cellItem.setDescriptionText(language.replaceFirstChar { it.titlecase(currentLocaleName.locale) })
                }
            }

            7 -> {
                if (holder is CellViewHolder) {
                    // This is exhaustive over AreaUnit, like the gender branch.
                    val description = when (GuideSettings.getInstance().areaUnit) {
                        AreaUnit.UNIT_METER -> context.getString(R.string.activity_account_item_area_unit_meter)
                        AreaUnit.UNIT_FEET -> context.getString(R.string.activity_account_item_area_unit_ft)
                    }

                    holder.cellItem.bind(GenericCell.CellType.CHANGE_UNIT)
                    holder.cellItem.setDescriptionText(description)
                    holder.cellItem.setArrowVisible(true)
                }
            }

            8 -> {
                if (holder is CellViewHolder) {
                    holder.cellItem.bind(GenericCell.CellType.PUSH_NOTIFICATION)
                    // The switch shows the stored setting; user toggles come back through
                    // onSwitchToggled.
                    holder.cellItem.setSwitchState(GuideSettings.getInstance().isMessageNotificationOpen())
                }
            }
            9 -> {
                if (holder is CellViewHolder) {
                    holder.cellItem.bind(GenericCell.CellType.GUIDE)
                }
            }
            10 -> {
                if (holder is CellViewHolder) {
                    holder.cellItem.bind(GenericCell.CellType.HELP)
                }
            }
            11 -> {
                if (holder is CellViewHolder) {
                    holder.cellItem.bind(GenericCell.CellType.CONTACT_US)
                }
            }
            12 -> {
                if (holder is CellViewHolder) {
                    holder.cellItem.bind(GenericCell.CellType.USER_TERM)
                }
            }
            13 -> {
                if (holder is CellViewHolder) {
                    holder.cellItem.bind(GenericCell.CellType.PRIVACY)
                }
            }
            // In the Google flavor CHECK_APP_UPDATE is absent, so full index 14 is VERSION and 15
            // is the last row. Otherwise index 14 is CHECK_APP_UPDATE.
            14 -> {
                if (holder is CellViewHolder) {
                    if (BuildFlavor.getInstance().isGoogle) {
                        holder.cellItem.bind(GenericCell.CellType.VERSION)
                        holder.cellItem.setDescriptionText("2.1.0(10130)")
                    } else {
                        holder.cellItem.bind(GenericCell.CellType.CHECK_APP_UPDATE)
                    }
                }
            }
            // Index 15 is the last row for Google builds and VERSION for all other builds.
            15 -> {
                if (holder is CellViewHolder) {
                    if (BuildFlavor.getInstance().isGoogle) {
                        holder.cellItem.bind(GenericCell.CellType.LOGOUT)
                    } else {
                        holder.cellItem.bind(GenericCell.CellType.VERSION)
                        holder.cellItem.setDescriptionText("2.1.0(10130)")
                    }
                }
            }
            // Index 16 exists only outside the Google flavor.
            16 -> {
                if (holder is CellViewHolder && !BuildFlavor.getInstance().isGoogle) {
                    holder.cellItem.bind(GenericCell.CellType.LOGOUT)
                }
            }
            else -> {

            }
        }
    }

    /**
     * Called by GenericCell rows, because each cell gets this adapter as its listener in
     * onCreateViewHolder.
     */
    override fun onCellClick(type: GenericCell.CellType) {
        listenerRef.get()?.onCellClick(type)
    }

    override fun onLogoutClicked() {
        listenerRef.get()?.onLogout()
    }

    /**
     * The view type from getItemViewType picks the layout. Generic cells are built in code rather
     * than inflated.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProfileViewHolder = when (viewType) {
        CELL_TYPE_PORTRAIT -> {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.view_profile_avatar_app2, parent, false)
            AvatarViewHolder(view, this)
        }

        CELL_TYPE_LOGOUT -> {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.view_profile_logout_app2, parent, false)
            LogoutViewHolder(view, this)
        }

        else -> {
            CellViewHolder(GenericCell(context).apply { setListener(this@ProfileAdapter) })
        }
    }

    override fun getItemCount() = cellItems.size

    /**
     * Only PUSH_NOTIFICATION reacts here. The setting is stored before the push channel is turned
     * on or off, so later binds show the new state.
     */
    override fun onSwitchToggled(type: GenericCell.CellType, enabled: Boolean) {
        if (type == GenericCell.CellType.PUSH_NOTIFICATION) {
            GuideSettings.getInstance().setMessageNotificationOpen(enabled)

            if (!enabled) {
                MultiVendorPushRegistrar.turnOffPushChannel2()
            } else {
                MultiVendorPushRegistrar.turnOnPushChannel2()
            }
        }
    }

    /**
     * This must agree with cellItems, which starts with AVATAR and ends with LOGOUT.
     */
    override fun getItemViewType(position: Int): Int =
        if (position == 0)
            CELL_TYPE_PORTRAIT
        else if (position == cellItems.size - 1)
            CELL_TYPE_LOGOUT
        else
            CELL_TYPE_OTHERS

    override fun onNicknameClick() {
        listenerRef.get()?.onNicknameClick()
    }

    override fun onAvatarClick() {
        listenerRef.get()?.onAvatarClick()
    }
}
