/*
 * A menu of four text views: three swap a sub-page into main_container, and the fourth asks
 * LoginViewModel to log out. The fragment hands itself to the view model factory as the
 * LoginResultCallBacks. On onSuccess it resets MainActivity's position, starts LoginActivity and
 * finishes the current activity. onError forwards the error to MainActivity, and the remaining
 * callbacks do nothing.
 */
package com.telvolia.srp.dashboard.android.main

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.telvolia.srp.dashboard.android.LoginActivity
import com.telvolia.srp.dashboard.android.MainActivity
import com.telvolia.srp.dashboard.android.R
import com.telvolia.srp.dashboard.android.database.User
import com.telvolia.srp.dashboard.android.login.LoginResultCallBacks
import com.telvolia.srp.dashboard.android.viewmodel.LoginViewModel
import com.telvolia.srp.dashboard.android.viewmodel.LoginViewModelFactory

/**
 * The settings page of the bottom bar: account, language and about pages, and sign-out, which
 * sends the logout request and returns to the sign-in screen.
 */
class SettingFragment : Fragment(), View.OnClickListener, LoginResultCallBacks {

    companion object {
        private const val TAG = "SettingFragment"

        @JvmStatic
        fun newInstance() = SettingFragment()
    }

    private lateinit var loginViewModel: LoginViewModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view model is created before any click can arrive. ViewModelProviders.of(this)
        // scopes it to this fragment, so a recreated view gets the same instance.
        loginViewModel = ViewModelProviders.of(this, LoginViewModelFactory(this)).get(LoginViewModel::class.java)
        return inflater.inflate(R.layout.fragment_setting, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // All four views share this fragment as their listener, and onClick dispatches by id.
        for (id in arrayOf(R.id.setting_account_text_view, R.id.setting_language_text_view,
                R.id.setting_about_text_view, R.id.setting_sign_out_text_view)) {
            view.findViewById<TextView>(id).setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.setting_account_text_view -> replaceWith(SettingAccountFragment.newInstance())
            R.id.setting_language_text_view -> replaceWith(SettingLanguageFragment.newInstance())
            R.id.setting_about_text_view -> replaceWith(SettingAboutFragment.newInstance())
            // This only starts the request; leaving the screen happens in onSuccess.
            R.id.setting_sign_out_text_view -> loginViewModel.logout()
        }
    }

    private fun replaceWith(fragment: Fragment) {
        // The replace is committed synchronously with state loss allowed and without a back-stack
        // entry; with no activity, nothing happens.
        activity?.supportFragmentManager?.beginTransaction()
            ?.replace(R.id.main_container, fragment)
            ?.commitNowAllowingStateLoss()
    }

    override fun onSuccess(message: String, user: User) {
        // If the fragment is detached when the result arrives, nothing happens.
        val activity = activity ?: return
        (activity as? MainActivity)?.resetPosition()
        // LoginActivity is started before the hosting activity finishes, so the sign-in screen
        // takes its place.
        startActivity(Intent(activity, LoginActivity::class.java))
        activity.finish()
    }

    /**
     * If the host is not a MainActivity, the error is dropped.
     */
    override fun onError(error: Any?) {
        (activity as? MainActivity)?.onError(error)
    }

    /**
     * These callbacks need no handling on this screen.
     */
    override fun onProgress(message: String?) {}
    override fun onNormal() {}
    override fun onCheckedChange(isChecked: Boolean) {}
    override fun defaultUser(email: String, password: String, url: String) {}
}
