/*
 * Runs a two-step password reset inside reset_pwd_root: a send-code fragment, then a
 * confirm-password fragment. onCodeSent hides the first and shows or adds the second. popFragment
 * removes the second and shows the first again; onBack, onBackPressed and toolbar back all use it
 * when the confirm step is current. A reset that needs a new login clears both user repositories'
 * sessions and returns to LoginActivity. onCreate recovers fragment references from the fragment
 * manager, so recreation reuses fragments that are already attached.
 */
package com.dorrinia.android.robohome.views.resetpwd

import app.activity.BaseActivity
import ai.taldabex.android.vacuum.R
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.dorrinia.android.robohome.views.controls.CenterToolbar
import com.dorrinia.android.robohome.views.login.LoginActivity
import app.ui.binding.ResetPwdBinding
import app.context.UserRepository
import app.resetpwd.AccountResetViewModel
import app.resetpwd.ResetPwdConfirmPwdFragment
import app.resetpwd.ResetPwdConfirmPwdFragment.ResetPwdInterface
import app.resetpwd.ResetPwdSendCodeFragment
import app.resetpwd.ResetPwdSendCodeFragment.ResetPwdSendCodeFragmentInterface
import app.ui.widget.TitleBarAction
import app.ui.widget.TitleBarListener

class ResetPwdActivity : BaseActivity(),
    TitleBarListener,
    ResetPwdInterface,
    ResetPwdSendCodeFragmentInterface {

    private lateinit var toolbar: CenterToolbar
    private lateinit var resetPwdSendCodeFragment: ResetPwdSendCodeFragment
    /**
     * Null until the code is sent, and null again after popFragment; onCodeSent creates a new one
     * when it is null.
     */
    private var resetPwdFragment: ResetPwdConfirmPwdFragment? = null
    private lateinit var viewModel: AccountResetViewModel

    /**
     * Expects the send-code fragment to be hidden behind the confirm step, so showing it restores
     * the first screen with a left-to-right animation.
     */
    private fun popFragment(fragmentToRemove: Fragment) {
        val fragmentManager = this.supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        transaction.setCustomAnimations(R.anim.fragment_from_left, R.anim.fragment_leave_to_right)
        transaction.remove(fragmentToRemove)
        resetPwdFragment = null
        transaction.show(resetPwdSendCodeFragment)
        transaction.commit()
    }

    /**
     * Does nothing while the send-code step is current, because only the confirm step can be
     * popped.
     */
    override fun onBack() {
        val fragment = supportFragmentManager.findFragmentById(R.id.reset_pwd_root)
        if (fragment is ResetPwdConfirmPwdFragment) {
            popFragment(fragment)
        }
    }

    override fun onReloginRequired() {
        // clear user session
        UserRepository.primaryRepository.clearSession()
        UserRepository.secondaryRepository.clearSession()

        startActivity(Intent(this@ResetPwdActivity, LoginActivity::class.java))
        finish()
    }

    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(R.id.reset_pwd_root)
        if (fragment is ResetPwdConfirmPwdFragment) {
            popFragment(fragment)
        } else {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ResetPwdBinding.inflate(layoutInflater)
        setContentView(binding.rootView)

        toolbar = binding.toolbar
        toolbar.setDelegate(this)

        viewModel = ViewModelProvider(this)[AccountResetViewModel::class.java]

        // Reuses a fragment restored after recreation, or creates a new one; isAdded below then
        // decides whether it still has to be attached.
        resetPwdSendCodeFragment = supportFragmentManager.fragments
            .filterIsInstance<ResetPwdSendCodeFragment>().firstOrNull() ?: ResetPwdSendCodeFragment()
        resetPwdFragment = supportFragmentManager.fragments
            .filterIsInstance<ResetPwdConfirmPwdFragment>().firstOrNull()
        if (!resetPwdSendCodeFragment.isAdded) {
            val transaction = this.supportFragmentManager.beginTransaction()
            transaction.add(R.id.reset_pwd_root, resetPwdSendCodeFragment)
            transaction.commit()
        }
    }

    override fun onDestroy() {
        viewModel.resetState()
        super.onDestroy()
    }

    override fun onTitleBarAction(element: TitleBarAction) {
        when (element) {
            TitleBarAction.BACK -> {
                val fragment = supportFragmentManager.findFragmentById(R.id.reset_pwd_root)
                if (fragment is ResetPwdConfirmPwdFragment) {
                    popFragment(fragment)
                } else
                    finish()
            }
            else -> {
            }
        }
    }

    override fun onCodeSent() {
        val transaction = this.supportFragmentManager.beginTransaction()
        transaction.hide(resetPwdSendCodeFragment)
        // Keeps an existing confirm fragment. isAdded then chooses show for one that is attached
        // but hidden, and add for a new one.
        resetPwdFragment = resetPwdFragment?:ResetPwdConfirmPwdFragment()
        if (resetPwdFragment!!.isAdded) {
            transaction.show(resetPwdFragment!!)
        } else {
            transaction.add(R.id.reset_pwd_root, resetPwdFragment!!)
        }
        transaction.commit()
    }

}
