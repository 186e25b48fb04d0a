/*
 * Runs account registration. onCreate places either the phone or the e-mail register fragment in
 * register_root, and the fragments call back through the implemented interfaces. From the e-mail
 * form, switchFragment hides the form and adds the activation fragment, and back navigation from
 * the activation fragment reverses that. The fragment fields are reloaded from the fragment
 * manager when the activity is recreated, so they match what is attached. On success the user
 * moves to the home or device center screen and both this activity and LoginActivity are finished;
 * cancelling returns to LoginActivity.
 */
package com.dorrinia.android.robohome.views.register

import io.reactivex.disposables.CompositeDisposable
import app.activity.ActivityStack
import app.activity.BaseActivity
import ai.taldabex.android.app.views.home.HomeActivity
import ai.taldabex.android.vacuum.R
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.dorrinia.android.robohome.views.center.DeviceCenterActivity
import com.dorrinia.android.robohome.views.controls.CenterToolbar
import com.dorrinia.android.robohome.views.login.LoginActivity
import com.dorrinia.android.robohome.views.userTerm.UserTermActivity
import app.ui.binding.RegisterBinding
import app.robot.BuildFlavor
import register.AccountViewModel
import register.ActivateEmailFragment
import register.ActivateEmailFragment.EmailPromptRegisterInterface
import register.EmailRegisterFragment
import register.EmailRegisterFragment.IEmailRegisterInterface
import register.PhoneRegisterFragment
import register.PhoneRegisterFragment.IPhoneRegisterInterface
import app.ui.widget.TitleBarAction
import app.ui.widget.TitleBarListener

/**
 * Registration screen; hosts the phone or the e-mail register flow depending on the build flavor.
 */
class RegisterActivity : BaseActivity(),
    TitleBarListener,
    IPhoneRegisterInterface,
    IEmailRegisterInterface,
    EmailPromptRegisterInterface {

    private lateinit var toolbar: CenterToolbar

    /**
     * onCreate creates only one of welcomeFragment and deviceFragment on a fresh start, and the
     * other stays null.
     */
    private var welcomeFragment: PhoneRegisterFragment? = null
    private var deviceFragment: EmailRegisterFragment? = null
    /**
     * Non-null while the activation fragment is attached. switchFragment sets it when adding and
     * clears it when removing, and its null check stops a second instance from being added.
     */
    private var emailFragment: ActivateEmailFragment? = null

    private lateinit var registerViewModel: AccountViewModel

    private val disposables = CompositeDisposable()

    /**
     * Picks the next screen from isHomeFlavor, then finishes LoginActivity through ActivityStack
     * so that back from the next screen lands on neither login nor registration. onLoginSucceeded
     * does exactly the same.
     */
    override fun onUserReady() {
        val intent = if (BuildFlavor.getInstance().isHomeFlavor)
            Intent(this@RegisterActivity, HomeActivity::class.java)
        else
            Intent(this@RegisterActivity, DeviceCenterActivity::class.java)
        intent.putExtra("AFTER_SALES_PROMPT_TIP", "AFTER_SALES_PROMPT_TIP")
        startActivity(intent)

        // finish register and login activity
        ActivityStack.instance.finishActivity(LoginActivity::class.java)
        finish()
    }

    /**
     * This, finishRegister and onBack all open a new LoginActivity and then close registration.
     */
    override fun onEmailPromptCancelled() {
        startActivity(Intent(this@RegisterActivity, LoginActivity::class.java))
        finish()
    }

    override fun finishRegister() {
        startActivity(Intent(this@RegisterActivity, LoginActivity::class.java))
        finish()
    }

    // The e-mail form's callbacks: forward to the activation fragment, the terms page, or back to login.
    override fun onEmailRegistered(fragment: Fragment) = switchFragment(fragment)

    override fun openTermPage(userTermType: String) = openTerms(userTermType)

    override fun onBack() = finishRegister()

    /**
     * switch from register to [ActivateEmailFragment] or vice versa.
     *
     * @param fragmentToRemove fragment to remove
     */
    fun switchFragment(fragmentToRemove: Fragment) {
        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        // An EmailRegisterFragment argument means moving forward. The form is only hidden, not
        // removed, so it can be shown again when the user comes back from the activation step.
        if (fragmentToRemove is EmailRegisterFragment) {
            transaction.setCustomAnimations(R.anim.fragment_from_right, R.anim.fragment_leave_to_left)
            transaction.hide(fragmentToRemove)
            // The activation fragment is created only once; if emailFragment is already set, the
            // transaction only hides the form. The e-mail is read from the view model at this
            // moment and passed as the "email" argument.
            if (emailFragment == null) {
                emailFragment = ActivateEmailFragment()
                val bundle = Bundle()
                bundle.putString("email", registerViewModel.getUser().email)
                emailFragment!!.arguments = bundle
                transaction.add(R.id.register_root, emailFragment!!)
            }
        } else {
            // Any other argument is treated as the activation fragment leaving. It is removed,
            // emailFragment is cleared so the next forward switch builds a new one, and the hidden
            // e-mail form is shown again if deviceFragment exists.
            transaction.setCustomAnimations(R.anim.fragment_from_left, R.anim.fragment_leave_to_right)
            transaction.remove(fragmentToRemove)
            emailFragment = null
            deviceFragment?.apply {
                transaction.show(this)
            }
        }
        transaction.commit()
    }


    override fun onBackPressed() {
        // Only the activation step is handled here; any other fragment falls through to the
        // default back handling.
        val fragment = supportFragmentManager.findFragmentById(R.id.register_root)
        if (fragment is ActivateEmailFragment) {
            switchFragment(fragment)
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = RegisterBinding.inflate(layoutInflater)
        setContentView(binding.rootView)

        toolbar = binding.toolbar
        toolbar.setDelegate(this)

        // register view model
        registerViewModel = ViewModelProvider(this)[AccountViewModel::class.java]

        // After recreation the fragment manager has already restored the fragments, so only the
        // references are recovered. Adding new ones here would stack duplicates in register_root.
        if (savedInstanceState != null) {
            supportFragmentManager.fragments.forEach {
                when (it) {
                    is PhoneRegisterFragment -> welcomeFragment = it
                    is EmailRegisterFragment -> deviceFragment = it
                    is ActivateEmailFragment -> emailFragment = it
                }
            }
        } else if (BuildFlavor.getInstance().isDomestic && BuildFlavor.getInstance().isOwnBrand) {
            // The phone flow is used only when isDomestic and isOwnBrand are both true; every
            // other flavor gets the e-mail form.
            welcomeFragment = PhoneRegisterFragment()
            val transaction = supportFragmentManager.beginTransaction()
            transaction.add(R.id.register_root, welcomeFragment!!)
            transaction.commit()
        } else {
            deviceFragment = EmailRegisterFragment()
            val transaction = supportFragmentManager.beginTransaction()
            transaction.add(R.id.register_root, deviceFragment!!)
            transaction.commit()
        }
    }

    override fun onDestroy() {
        welcomeFragment = null
        deviceFragment = null
        emailFragment = null

        // Releases the view model and disposes the composite; the isDisposed check skips disposal
        // when it has already been done.
        registerViewModel.release()
        if (!disposables.isDisposed) {
            disposables.dispose()
            disposables.clear()
        }
        super.onDestroy()
    }

    override fun onTitleBarAction(element: TitleBarAction) {
        when (element) {
            TitleBarAction.BACK -> {
                val fragment = supportFragmentManager.findFragmentById(R.id.register_root)
                // Toolbar back matches onBackPressed only on the activation step. From any other
                // fragment it finishes the activity directly instead of running the default back
                // handling.
                if (fragment is ActivateEmailFragment) {
                    switchFragment(fragment)
                } else
                    finish()
            }
            else -> {
            }
        }
    }

    override fun onLoginSucceeded() {
        val intent = if (BuildFlavor.getInstance().isHomeFlavor)
            Intent(this@RegisterActivity, HomeActivity::class.java)
        else
            Intent(this@RegisterActivity, DeviceCenterActivity::class.java)
        intent.putExtra("AFTER_SALES_PROMPT_TIP", "AFTER_SALES_PROMPT_TIP")
        startActivity(intent)

        // finish register and login activity
        ActivityStack.instance.finishActivity(LoginActivity::class.java)
        finish()
    }

    /**
     * Opens the terms page with the given type under user_term_activity_type. Registration is not
     * finished, so it stays underneath.
     */
    override fun openTerms(type: String) {
        val intent = Intent(this@RegisterActivity, UserTermActivity::class.java)
        intent.putExtra("user_term_activity_type", type)
        startActivity(intent)
    }

    companion object
}
