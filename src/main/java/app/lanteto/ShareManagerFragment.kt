/*
 * Lists who a device is shared with: pending invitations first, then bound users, each row with a
 * cancel button. Data comes from the activity-scoped TrialDeviceViewModel. loadShareNumber asks it
 * for a share count, switches between the list and an empty-state layout, and calls
 * notifyDataSetChanged so the adapter rereads the view model's invitation and user lists. A
 * confirmed cancel maps the row's position to one of those lists and calls onReject or onUnbind,
 * and their success reloads the count and so redraws the rows. Every subscription goes into one
 * CompositeDisposable that onDestroyView clears.
 */
package app.lanteto

import ai.taldabex.android.vacuum.R
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import logging.Logger
import app.ui.binding.ShareManagerBinding
import app.ui.widget.LoadingDialog
import com.dorrinia.android.common_models.moshi.DeviceUserMoshi
import com.dorrinia.android.common_models.moshi.InvitationMoshi
import com.dorrinia.android.common_models.moshi.InvitationStatus
import app.rx.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

class ShareManagerFragment : Fragment() {
    /**
     * Both views are set in onCreateView; being lateinit, reading them before that throws.
     */
    private lateinit var recyclerView: RecyclerView
    private lateinit var shareManagerEmpty: ConstraintLayout
    private lateinit var viewModel: TrialDeviceViewModel
    private var adapter: ShareManagerAdapter? = null
    /**
     * Loading dialog kept so a finished request can dismiss it; replaced on each confirmed cancel.
     */
    private var dialog: LoadingDialog? = null
    /**
     * clear(), unlike dispose(), leaves this container usable, so a view recreated after
     * onDestroyView can add new subscriptions here.
     */
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the host activity, so the device and lists this fragment reads are the ones
        // other screens of that activity filled in.
        viewModel = requireActivity().run {
            ViewModelProvider(this).get(TrialDeviceViewModel::class.java)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        val binding = ShareManagerBinding.inflate(inflater, container, false)

        recyclerView = binding.shareManagerRecyclerView
        shareManagerEmpty = binding.shareManagerLayout

        val layoutManager = LinearLayoutManager(activity).also {
            it.orientation = LinearLayoutManager.VERTICAL
        }

        recyclerView.layoutManager = layoutManager
        recyclerView.addItemDecoration(
            DividerItemDecoration(
                activity,
                DividerItemDecoration.VERTICAL
            )
        )

        // The adapter keeps no copy of the data; it reads the view model's lists on every call, so
        // a refresh only needs notifyDataSetChanged.
        adapter =
            ShareManagerAdapter(requireActivity(), ShareItemClickListener())
        recyclerView.adapter = adapter

        // Runs on each view creation, so returning to this screen fetches the count again.
        loadShareNumber()
        return binding.root
    }

    private fun loadShareNumber() {
        // Requires the view model to hold a device already, since the !! throws on a null device.
        // Results move to the main thread because both handlers touch views.
        disposables.add(
            viewModel.observeShareNum(deviceId = viewModel.getDevice()?.deviceId!!)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    ::callShareNumberSuccess,
                    ::callShareNumberError
                )
        )
    }

    /**
     * A count of 0 or less shows the empty layout; a count of 3 shows the list. The full rebind
     * then draws rows from whatever lists the view model holds now.
     */
    private fun callShareNumberSuccess(integer: Int) {
        Logger.debug("get share number success")

        showEmptyState(integer <= 0)

        adapter?.notifyDataSetChanged()

    }

    /**
     * Only logs; the list and the empty layout keep their current visibility.
     */
    private fun callShareNumberError(e: Throwable) {
        Logger.error("get share number failed" + e.message)

    }

    /**
     * true shows the empty-state layout and hides the list, false does the reverse, so exactly one
     * of the two is visible.
     */
    fun showEmptyState(exists: Boolean) {
        if (exists) {
            shareManagerEmpty.visibility = View.VISIBLE
            recyclerView.visibility = View.GONE
        } else {
            recyclerView.visibility = View.VISIBLE
            shareManagerEmpty.visibility = View.GONE
        }
    }


    override fun onDestroyView() {
        // Disposed before the view goes, so no pending callback touches views that no longer
        // exist.
        disposables.clear()
        super.onDestroyView()
    }


    /**
     * Indexes are relative to one list: onReject gets an index into the invitation list, onUnbind
     * an index into the device-user list.
     */
    interface ItemClickListener {
        fun onUnbind(view: View, index: Int)
        fun onReject(view: View, index: Int)
    }

    inner class ShareItemClickListener : ShareManagerFragment.ItemClickListener {
        /**
         * Sends bindUser for the user at index in the device-user list. Success and failure both
         * dismiss the loading dialog; only success reloads the count, which refreshes the rows.
         */
        override fun onUnbind(view: View, index: Int) {
            disposables.add(
                viewModel.bindUser(
                    deviceId = viewModel.getDevice()!!.deviceId,
                    userId = viewModel.getDeviceUserList()[index]
                        .userId
                )
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        {
                            Logger.debug("unbind success")
                            dialog?.dismiss()

                            loadShareNumber()

                        },
                        { e ->
                            Logger.error("unbind failed" + e.message)
                            dialog?.dismiss()
                        }
                    )
            )
        }

        override fun onReject(view: View, index: Int) {
            // A null or empty device id stops here before any request is made.
            if (viewModel.getDevice()?.deviceId.isNullOrEmpty()) {
                return
            }

            // Calls fetchDeviceUser with the invitee of the invitation at index, then handles the
            // result the same way as onUnbind.
            disposables.add(
                viewModel.fetchDeviceUser(
                    deviceId = viewModel.getDevice()!!.deviceId,
                    userId = viewModel
                        .getInvitationList()[index]
                        .inviteeId
                )
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        {
                            Logger.debug("cancel share  success")
                            dialog?.dismiss()

                            loadShareNumber()

                        },
                        { e ->
                            Logger.error("reject failed" + e.message)
                            dialog?.dismiss()

                        }
                    )
            )
        }

    }

    /**
     * Rows are invitations first, then bound users. With 2 invitations and 3 users, positions 0
     * and 1 are invitations, positions 2 to 4 are users, and getItemCount gives 5.
     */
    inner class ShareManagerAdapter(
        private val context: Context,
        private val itemClickListener: ItemClickListener,
    ) : RecyclerView.Adapter<ShareManagerAdapter.ShareViewHolder>() {

        inner class ShareViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            private val rootView = view
            private val deviceIcon: ImageView = view.findViewById(R.id.share_manager_device_icon)
            val deviceText: TextView = view.findViewById(R.id.share_manager_device_text)
            val cancelButton: Button = view.findViewById(R.id.share_manager_cancel_btn)
        }

        /**
         * A position below the invitation count binds an invitation. Otherwise the position minus
         * that count indexes the user list, so with 2 invitations, position 3 shows user 1.
         */
        override fun onBindViewHolder(holder: ShareViewHolder, position: Int) {
            val numBound = viewModel.getDeviceUserList().size
            val numInvited = viewModel.getInvitationList().size
            val total = viewModel.getTotalUserCount()

            if (numInvited != 0 && position < numInvited) {
                bindInvitation(
                    viewModel.getInvitationList()[position],
                    holder
                )
            }

            if (numBound != 0 && position >= numInvited && position <= total) {
                bindDeviceUser(
                    viewModel.getDeviceUserList()[position - numInvited],
                    holder
                )
            }

            // Holders are recycled, so the tag is rewritten on every bind; the click listener
            // reads it at click time to learn the current row.
            holder.cancelButton.tag = position
        }

        /**
         * Ids equal positions, so a row's id changes whenever rows before it are added or removed.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int,
        ): ShareViewHolder {
            val view = LayoutInflater.from(context)
                .inflate(R.layout.fragment_share_manager_recyclerview_item, parent, false)

            val holder = ShareViewHolder(view)
            // Set once per holder; the same listener serves every row the holder later shows and
            // relies on the tag for the position.
            holder.cancelButton.setOnClickListener(CancelClickListener())

            return holder
        }

        inner class CancelClickListener : View.OnClickListener {
            override fun onClick(view: View?) {
                // Asks for confirmation first; the negative button's handler does nothing, and the
                // dialog closes on either button.
                AlertDialog.Builder(requireContext())
                    .setMessage(R.string.fragment_device_share_warning_cancel_share)
                    .setPositiveButton(android.R.string.ok) { dialog, which ->
                        onCancelConfirmed(
                            this@ShareManagerFragment,
                            view,
                            this@ShareManagerAdapter,
                            dialog,
                            which
                        )
                    }
                    .setNegativeButton(android.R.string.cancel) { dialog, which ->
                        onCancelDismissed(
                            dialog,
                            which
                        )
                    }
                    .show()
            }

            private fun onCancelConfirmed(
                fragment: ShareManagerFragment,
                view: View?,
                adapter: ShareManagerAdapter,
                dialog: DialogInterface,
                whichButton: Int,
            ) {
                // Any loading dialog still showing is dismissed and dropped before a new one is
                // built, so the fragment references only one.
                if (fragment.dialog != null
                    && fragment.dialog?.isShowing == true
                ) {
                    fragment.dialog?.dismiss()
                    fragment.dialog = null
                }

                fragment.dialog = LoadingDialog.Builder(fragment.requireContext())
                    .build()

                // Same split as onBindViewHolder: with 2 invitations and 3 users, tag 1 calls
                // onReject with 1 and tag 4 calls onUnbind with 2. The upper bound makes a tag
                // past both lists, for example after they shrank, do nothing.
                val position = view!!.tag as Int
                val numRejected = fragment.viewModel.getInvitationList().size
                val numBound = fragment.viewModel.getDeviceUserList().size

                if (numRejected != 0 && position < numRejected) {
                    adapter.itemClickListener.onReject(view, position)
                }

                if (numBound != 0 && position >= numRejected && position < numRejected + numBound) {
                    adapter.itemClickListener.onUnbind(view, position - numRejected)
                }
            }

            private fun onCancelDismissed(dialog: DialogInterface, whichButton: Int) {
                // do nothing
            }

        }

        /**
         * Read live from the view model, so the count follows the lists without a copy.
         */
        override fun getItemCount(): Int {
            return viewModel.getInvitationList().size + viewModel.getDeviceUserList().size
        }

        /**
         * Bound users always get an enabled red cancel button.
         */
        private fun bindDeviceUser(moshi: DeviceUserMoshi, holder: ShareViewHolder) {
            @Suppress("DEPRECATION") val message = String.format(
                resources.getString(R.string.fragment_device_share_text_shared_with_user),
                moshi.nickname
            )

            holder.deviceText.text = message

            holder.cancelButton.isEnabled = true

            holder.cancelButton
                .background = ContextCompat.getDrawable(context, R.drawable.btn_hollow_bg_red)

            holder.cancelButton
                .text = resources
                .getString(R.string.fragment_share_management_button_cancel_button)

            // Context.getColor exists only from API 23 (M); older versions use the deprecated
            // Resources.getColor.
            @Suppress("DEPRECATION") val color = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                resources.getColor(R.color.buttonWarningRed)
            } else {
                context.getColor(R.color.buttonWarningRed)
            }
            holder.cancelButton.setTextColor(color)
        }

        /**
         * INVITED or ACCEPTED invitations get the same enabled red cancel button as bound users.
         * REJECTED or DISMISSED ones get a disabled gray button with the declined text.
         */
        private fun bindInvitation(moshi: InvitationMoshi, holder: ShareViewHolder) {
            @Suppress("DEPRECATION") val message = String.format(
                resources.getString(R.string.fragment_device_share_text_shared_with_user),
                moshi.inviteeNickname
            )

            holder.deviceText.text = message

            val sentInvite =
                moshi.invitationStatus == InvitationStatus.INVITED ||
                        moshi.invitationStatus == InvitationStatus.ACCEPTED

            if (sentInvite) {
                // make cancel clickable
                holder.cancelButton.isEnabled = true

                holder.cancelButton
                    .background = ContextCompat
                    .getDrawable(context, R.drawable.btn_hollow_bg_red)

                holder.cancelButton
                    .text = resources
                    .getString(R.string.fragment_share_management_button_cancel_button)

                @Suppress("DEPRECATION") val color =
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        resources.getColor(R.color.buttonWarningRed)
                    } else {
                        context.getColor(R.color.buttonWarningRed)
                    }
                holder.cancelButton.setTextColor(color)
            } else {
                // make cancel un-clickable
                if (moshi.invitationStatus == InvitationStatus.REJECTED
                    || moshi.invitationStatus == InvitationStatus.DISMISSED
                ) {
                    holder.cancelButton.isEnabled = false

                    holder.cancelButton
                        .background = ContextCompat
                        .getDrawable(context, R.drawable.btn_hollow_bg_gray)

                    holder.cancelButton
                        .text = resources
                        .getString(R.string.fragment_invitation_messages_button_declined)

                    @Suppress("DEPRECATION") val color =
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            resources.getColor(R.color.textGray)
                        } else {
                            context.getColor(R.color.textGray)
                        }
                    holder.cancelButton.setTextColor(color)
                }
            }
        }
    }

}
