package ai.taldabex.android.app.views.home.message.invitationlist

import ai.taldabex.android.app.views.home.message.invitationcontent.InvitationContentActivity
import ai.taldabex.android.vacuum.R
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.activity.BaseActivity
import app.context.UserRepository
import app.invitation.InvitationAdapter
import app.invitation.InvitationListener
import app.invitation.InvitationViewModel
import app.ui.DateUtils
import app.ui.binding.InvitationListBinding
import app.ui.widget.TitleBarAction
import app.ui.widget.TitleBarListener
import com.dorrinia.android.robohome.views.controls.CenterToolbar
import app.rx.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

class InvitationListActivity : BaseActivity(), TitleBarListener, InvitationListener {
    private lateinit var toolbar: CenterToolbar
    private lateinit var recyclerView: RecyclerView
    private lateinit var emptyConstraintLayout: ConstraintLayout

    private lateinit var viewModel: InvitationViewModel
    private var adapter: InvitationAdapter? = null

    private val disposables = CompositeDisposable()

    override fun onAccept(position: Int) {
        // A migrated account without a valid token falls back to the secondary repository's user id
        val userId = UserRepository.primaryRepository.let {
            if (!it.hasValidAccessToken && it.isMigrated)
                UserRepository.secondaryRepository.userId
            else
                UserRepository.primaryRepository.userId
        }

        if (userId == null) {
            AlertDialog.Builder(this)
                .setMessage(R.string.warning_internal_error)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                }
                .show()
            return
        }

        val invitation = viewModel.invitations[position]
        viewModel.acceptInvitation(invitation.deviceId, userId)
    }

    override fun onDecline(position: Int) {
        // A migrated account without a valid token falls back to the secondary repository's user id
        val userId = UserRepository.primaryRepository.let {
            if (!it.hasValidAccessToken && it.isMigrated)
                UserRepository.secondaryRepository.userId
            else
                UserRepository.primaryRepository.userId
        }

        if (userId == null) {
            AlertDialog.Builder(this)
                .setMessage(R.string.warning_internal_error)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                }
                .show()
            return
        }

        val invitation = viewModel.invitations[position]
        viewModel.rejectInvitation(invitation.deviceId, userId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val binding = InvitationListBinding.inflate(layoutInflater)
        setContentView(binding.root)

        toolbar = binding.toolbar.apply {
            delegate = this@InvitationListActivity
        }

        recyclerView = binding.listRecyclerView

        emptyConstraintLayout = binding.emptyConstraint

        viewModel = ViewModelProvider(this).get(InvitationViewModel::class.java)
        adapter = InvitationAdapter(this)

        recyclerView.apply {
            layoutManager = LinearLayoutManager(this@InvitationListActivity)
            addItemDecoration(
                DividerItemDecoration(
                    this@InvitationListActivity,
                    DividerItemDecoration.VERTICAL
                )
            )
            adapter = this@InvitationListActivity.adapter
        }

        viewModel.fetchInvitations()

        val disposable = viewModel.invitationsSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { invitations ->
                if (invitations.isEmpty()) {
                    emptyConstraintLayout.visibility = View.VISIBLE
                    recyclerView.visibility = View.GONE
                } else {
                    emptyConstraintLayout.visibility = View.GONE
                    recyclerView.visibility = View.VISIBLE
                    adapter?.setData(invitations)
                }
            }
        disposables.add(disposable)
    }

    override fun onDestroy() {
        disposables.dispose()
        viewModel.dispose()
        super.onDestroy()
    }

    override fun onItemClick(position: Int) {
        val intent = Intent(this, InvitationContentActivity::class.java)
        val invitation = viewModel.invitations[position]
        intent.putExtra("DEVICE_NAME", invitation.deviceName)
        intent.putExtra("OWNER", invitation.ownerNickname)
        intent.putExtra("DATE", invitation.created?.let { DateUtils.isoToDotDate(it) } ?: "")
        intent.putExtra("DEVICE_ID", invitation.deviceId)
        startActivity(intent)
    }

    override fun onTitleBarAction(element: TitleBarAction) {
        finish()
    }
}
