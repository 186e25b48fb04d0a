/*
 * Shows the device-sharing options as a list of up to three rows and passes taps on them to the
 * host activity. Row positions 0, 1 and 2 tie together the adapter slots, the icon list and the
 * click routing. An activity-scoped TrialDeviceViewModel supplies cached values for
 * refreshShareItems and Rx streams for the trial config and share count, and each result
 * overwrites its row. onAttach must cast the activity before any click, and onCreate must fetch
 * the view model before onCreateView uses it. All subscriptions go into one CompositeDisposable,
 * which is cleared when the view is destroyed.
 */
package app.lanteto

import alexa.ErrorMapper
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import ai.taldabex.android.vacuum.R
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.error.ApiException
import app.error.ErrorCode
import logging.Logger
import app.robot.BuildFlavor
import app.ui.AppHelper
import app.ui.binding.ShareDeviceBinding
import app.rx.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class ShareDeviceFragment : Fragment() {
    // 界面交互，所有的界面交互事情都交给宿主 Activity 操作
    private lateinit var iShareDeviceInteraction: IShareDeviceInteraction

    private lateinit var recyclerView: RecyclerView
    private var adapter: ShareItemAdapter? = null
    /**
     * Decoded in onCreateView in row order. For builds not matched in getItemCount, its size sets
     * the number of rows.
     */
    private var icons: List<Bitmap>? = null

    private lateinit var viewModel : TrialDeviceViewModel

    /**
     * Holds every subscription made by the observe methods. It is cleared in onDestroyView rather
     * than disposed, so a recreated view can still add to it.
     */
    private val disposables = CompositeDisposable()

    /**
     * Requests the trial config for the current device and writes row 2. It does nothing when
     * there is no device or device id. Only null authorities count as off here, and a failed
     * request is logged and also shows the off text.
     */
    private fun observeLanteTo() {
        viewModel.getDevice()?.let {
            it.deviceId?.let { deviceId ->
                val disposable = viewModel.fetchTrialConfig(deviceId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ redeemData ->
                        if (redeemData.authorities != null) {
                            adapter?.setLanteToItem(ShareItem(resources.getString(R.string.fragment_random_share_title),
                                resources.getString(R.string.fragment_device_share_text_random_share_on)))
                        } else {
                            adapter?.setLanteToItem(ShareItem(resources.getString(R.string.fragment_random_share_title),
                                resources.getString(R.string.fragment_device_share_text_random_share_off)))
                        }
                    }, { err ->
                        Logger.error("get user trial device failed" + err.message)
                        adapter?.setLanteToItem(ShareItem(resources.getString(R.string.fragment_random_share_title),
                            resources.getString(R.string.fragment_device_share_text_random_share_off)))
                    })
                disposables.add(disposable)
            }
        }
    }

    /**
     * Subscribes to the share count for the current device and writes row 0 together with its
     * has-users flag. Each kind of error shows exactly one alert.
     */
    private fun observeShareCount() {
        viewModel.getDevice()?.let {
            it.deviceId?.let { deviceId ->
                val disposable = viewModel.observeShareNum(deviceId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ count ->
                        if (count > 0) {
                            // Example: a count of 3 is formatted into the share_user_count text
                            // and passes true, which keeps the normal manager icon on partner
                            // builds.
                            adapter?.setManagerItem(ShareItem(resources.getString(R.string.fragment_share_management_title),
                                String.format(resources.getString(R.string.fragment_device_share_text_share_user_count), count)),true)
                        } else {
                            adapter?.setManagerItem(ShareItem(resources.getString(R.string.fragment_share_management_title),
                                resources.getString(R.string.fragment_device_share_text_not_shared)),false)
                        }
                    }, { err ->
                        Logger.error("get share number failed" + err.message)
                        // requireContext() throws if the fragment is no longer attached when the
                        // error arrives.
                        when (err) {
                            is UnknownHostException -> {
                                AppHelper.showAlert(
                                    requireContext(),
                                    R.string.warning_no_internet_connection
                                )
                            }
                            is ApiException -> {
                                // Shadows the outer err with the mapped device error. A null
                                // mapping falls through to the generic network-error alert.
                                val err = ErrorMapper.instance.toDeviceError(err)
                                when (err?.error) {
                                    // These server-side codes share one server-error alert.
                                    ErrorCode.SERVER_INTERNAL_ERROR, ErrorCode.SERVER_NOT_IMPLEMENTED, ErrorCode.SERVER_BAD_GETAWAY -> {
                                        AppHelper.showAlert(
                                            requireContext(),
                                            R.string.warning_server_error
                                        )
                                    }
                                    // Token, user-id and missing-login codes show the
                                    // failed-to-connect text.
                                    ErrorCode.INVALID_REFRESH_TOKEN, ErrorCode.INVALID_USER_ID, ErrorCode.NO_LOGIN_INFO -> {
                                        AppHelper.showAlert(
                                            requireContext(),
                                            R.string.warning_failed_to_connect_the_server
                                        )
                                    }
                                    else -> {
                                        AppHelper.showAlert(
                                            requireContext(),
                                            R.string.warning_network_error
                                        )
                                    }
                                }
                            }

                            is SocketTimeoutException -> {
                                AppHelper.showAlert(
                                    requireContext(),
                                    R.string.warning_network_timeout
                                )
                            }

                            is ConnectException -> {
                                // A refused connection uses the same timeout text as a socket
                                // timeout.
                                AppHelper.showAlert(
                                    requireContext(),
                                    R.string.warning_network_timeout
                                )
                            }

                            else -> {
                                // Any other throwable shows the internal-error alert.
                                AppHelper.showAlert(
                                    requireContext(),
                                    R.string.warning_internal_error
                                )
                            }
                        }
                    })
                disposables.add(disposable)
            }
        }
    }

    /**
     * Fills rows 2 and 0 right away from values the view model already holds. Unlike
     * observeLanteTo, it treats an empty authorities list as off. It can also be called from
     * outside the fragment.
     */
    fun refreshShareItems() {
        if (viewModel.getTrialAuthorities().isNotEmpty()) {
            adapter?.setLanteToItem(ShareItem(resources.getString(R.string.fragment_random_share_title),
                resources.getString(R.string.fragment_device_share_text_random_share_on)))
        } else {
            adapter?.setLanteToItem(ShareItem(resources.getString(R.string.fragment_random_share_title),
                resources.getString(R.string.fragment_device_share_text_random_share_off)))
        }
        // Example: a getShareNum() of 0 or less shows the not-shared text with hasUsers false. A
        // value of 2 shows the formatted count with true.
        if (viewModel.getShareNum() <= 0) {
            adapter?.setManagerItem(ShareItem(resources.getString(R.string.fragment_share_management_title),
                resources.getString(R.string.fragment_device_share_text_not_shared)),false)
        } else {
            adapter?.setManagerItem(ShareItem(resources.getString(R.string.fragment_share_management_title),
                String.format(resources.getString(R.string.fragment_device_share_text_share_user_count), viewModel.getShareNum())),true)
        }
    }

    /**
     * Fails fast when the host activity does not implement IShareDeviceInteraction. The
     * ClassCastException is replaced by a RuntimeException that carries no cause.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        try {
            iShareDeviceInteraction = requireActivity() as IShareDeviceInteraction
        } catch (e: ClassCastException) {
            throw RuntimeException("type conversion failed")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity, so this fragment shares one view-model instance, and its cached
        // share data, with everything else using that activity's store.
        viewModel = ViewModelProvider(requireActivity())[TrialDeviceViewModel::class.java]
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToParent is false because the fragment manager attaches the returned root view
        // itself.
        val binding = ShareDeviceBinding.inflate(inflater, container, false)

        recyclerView = binding.recyclerView
        // The order must match row positions 0 to 2, because onBindViewHolder indexes this list by
        // position.
        icons = listOf(
            BitmapFactory.decodeResource(resources, R.mipmap.fragment_share_device_manager_icon),
            BitmapFactory.decodeResource(resources, R.mipmap.fragment_share_device_to_user_icon),
            BitmapFactory.decodeResource(resources, R.mipmap.fragment_share_device_random_icon)
        )

        val layoutManager = LinearLayoutManager(activity)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = layoutManager
        recyclerView.addItemDecoration(
            DividerItemDecoration(
                activity,
                DividerItemDecoration.VERTICAL
            )
        )
        // icons was assigned just above, so the non-null assertion holds here.
        adapter = ShareItemAdapter(requireActivity(), icons!!, ShareItemClickHandler())
        recyclerView.adapter = adapter

        // The async results and refreshShareItems both write rows 0 and 2, and whichever runs last
        // decides what is shown.
        observeLanteTo()
        observeShareCount()
        // Row 1 gets a fixed title and an empty description, which onBindViewHolder hides anyway.
        adapter?.setShareToAccountItem(
            ShareItem(
                resources.getString(R.string.fragment_device_share_text_share_to_account),
                ""
            )
        )

        refreshShareItems()

        return binding.root
    }

    /**
     * Clearing keeps the container usable, so the next onCreateView can add new subscriptions to
     * it.
     */
    override fun onDestroyView() {
        if (!disposables.isDisposed) {
            disposables.apply {
                clear()
            }
        }
        super.onDestroyView()
    }

    /**
     * The host activity must implement these callbacks. Each one corresponds to one row position
     * in ShareItemClickHandler.
     */
    interface IShareDeviceInteraction {
        fun onShareManagerClicked()
        fun onShareToUserClicked()
        fun onLanteToClicked()
    }

    /**
     * Sends a tapped row to the host: 0 to manager, 1 to share-to-user, 2 to LanteTo. Any other
     * position is ignored.
     */
    inner class ShareItemClickHandler : OnItemClickListener {
        override fun onItemClick(v: View, position: Int) {
            when (position) {
                0 -> {
                    iShareDeviceInteraction.onShareManagerClicked()
                }
                1 -> {
                    iShareDeviceInteraction.onShareToUserClicked()
                }
                2 -> {
                    iShareDeviceInteraction.onLanteToClicked()
                }
            }
        }
    }

    /**
     * Keeps three fixed slots indexed by row position. Each setter replaces one slot and rebinds
     * the whole list. As an inner class, it reads the fragment's resources directly.
     */
    inner class ShareItemAdapter constructor(
        private var context: Context,
        private var icons: List<Bitmap>,
        private var itemClick: OnItemClickListener
    ) : RecyclerView.Adapter<ShareItemAdapter.ItemViewHolder>() {
        /**
         * Each slot starts with a null title and description until a setter fills it.
         */
        private var items = arrayOf(ShareItem(), ShareItem(), ShareItem())

        /**
         * Only setManagerItem sets this. On partner builds it decides which icon row 0 shows.
         */
        private var hasShareUsers = false

        fun setLanteToItem(shareItem: ShareItem) {
            items[2] = shareItem
            notifyDataSetChanged()
        }

        fun setShareToAccountItem(shareItem: ShareItem) {
            items[1] = shareItem
            notifyDataSetChanged()
        }

        fun setManagerItem(shareItem: ShareItem, hasUsers: Boolean) {
            hasShareUsers = hasUsers
            items[0] = shareItem
            notifyDataSetChanged()
        }

        /**
         * Attaches one listener per created view. The listener reads the current position from the
         * view tag set during binding, so recycled views report the right row.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.fragment_share_device_recyclerview_item, parent, false)
            val holder = ItemViewHolder(view)

            view.setOnClickListener(ItemClickListener())
            return holder
        }

        /**
         * The listed build flavors show only rows 0 and 1, which drops the LanteTo row. Every
         * other build shows one row per icon, which is three.
         */
        override fun getItemCount(): Int {
            return if (BuildFlavor.getInstance().isOemBuild ||
                BuildFlavor.getInstance().isRetailFlavor ||
                BuildFlavor.getInstance().isResellerBuild ||
                BuildFlavor.getInstance().isResellerBrand ||
                BuildFlavor.getInstance().isPartnerBuild) {
                2
            } else {
                icons.size
            }
        }

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            // On partner builds, row 0 shows a separate icon while no users are shared with. That
            // icon is decoded on every bind.
            if (position == 0) {
                if (BuildFlavor.getInstance().isPartnerBuild) {
                    if (hasShareUsers) {
                        holder.iconView.setImageBitmap(icons[position])
                    } else {
                        holder.iconView.setImageBitmap(BitmapFactory.decodeResource(resources, R.mipmap.fragment_share_manager_no_msg_icon))
                    }
                } else {
                    holder.iconView.setImageBitmap(icons[position])
                }
            } else {
                holder.iconView.setImageBitmap(icons[position])
            }

            // The title is written only when set, so an unfilled slot keeps the view's current
            // text.
            items[position].typeName?.let {
                holder.typeView.text = it
            }

            // Row 1 hides its description, while rows 0 and 2 show theirs. A null desc shows empty
            // text.
            when (position) {
                0 -> {
                    holder.descView.visibility = View.VISIBLE
                    holder.descView.text = items[position].desc
                }

                1 -> {
                    holder.descView.visibility = View.GONE
                }

                2 -> {
                    holder.descView.visibility = View.VISIBLE
                    holder.descView.text = items[position].desc
                }
            }

            holder.itemView.tag = position
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * Looks up the three child views once for each inflated row layout.
         */
        inner class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val iconView: ImageView = itemView.findViewById(R.id.iv_share_device_icon)
            val typeView: TextView = itemView.findViewById(R.id.text_share_device_type)
            val descView: TextView = itemView.findViewById(R.id.text_share_device_desc)
        }

        inner class ItemClickListener : View.OnClickListener {
            override fun onClick(v: View?) {
                if (v == null) {
                    return
                }

                val tag = v.tag
                // The tag stays unset until the view is bound, and any tag that is not an Int is
                // ignored.
                if (tag is Int) {
                    itemClick.onItemClick(v, tag)
                }
            }
        }
    }

    interface OnItemClickListener {
        fun onItemClick(v: View, position: Int)
    }

}
