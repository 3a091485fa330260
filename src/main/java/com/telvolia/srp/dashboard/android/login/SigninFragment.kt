/*
 * Runs the sign-in screen: it fills the email, password and URL fields from saved preferences,
 * lets the user pick standard or LDAP sign-in, and reacts to login results through the
 * LoginResultCallBacks methods it implements. A LoginViewModel is built with this fragment handed
 * to its factory and bound to the layout. onResume gives that view model config and API objects
 * from MyApp and restores the last user, and onPause writes the user back to MyApp.srpPref.
 * Whether stored accounts exist is checked on an IO coroutine, and the account-list link is shown
 * or hidden on the UI thread. After a successful login with a valid user, the user may be saved to
 * the database before MainActivity starts. The other links replace the login container with the
 * sign-up, password-reset or account-list screen.
 */
package com.telvolia.srp.dashboard.android.login

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import com.telvolia.srp.dashboard.android.LoginActivity
import com.telvolia.srp.dashboard.android.MainActivity
import com.telvolia.srp.dashboard.android.MyApp
import com.telvolia.srp.dashboard.android.R
import com.telvolia.srp.dashboard.android.database.User
import com.telvolia.srp.dashboard.android.databinding.FragmentSsoSigninBinding
import com.telvolia.srp.dashboard.android.util.ProgressDialog
import com.telvolia.srp.dashboard.android.viewmodel.LoginViewModel
import com.telvolia.srp.dashboard.android.viewmodel.LoginViewModelFactory
import com.telvolia.srp.dashboard.android.viewmodel.UserViewModel
import com.telvolia.srpmodule.android.common.volley.VolleyService

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Argument keys for the selected SRP and its display name, written by newInstance and read in
 * onCreate.
 */
private const val ARG_SRP = "SELECTED_SRP"
private const val ARG_SRP_NAME = "SELECTED_SRP_NAME"

class SigninFragment : Fragment(), View.OnClickListener, LoginResultCallBacks {

    companion object {
        private const val TAG = "SigninFragment"
        private const val DEBUG = false
        @JvmStatic
        fun newInstance(srp: String, name: String): SigninFragment {
            return SigninFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_SRP, srp)
                    putString(ARG_SRP_NAME, name)
                }
            }
        }
    }

    /**
     * Names passed to PasswordFragment as its mode string. PasswordFragment matches the texts
     * "General" and "Reset", so renaming a constant changes which layout it shows.
     */
    enum class Mode {
        General,
        Reset
    }

    /**
     * Filled from the arguments in onCreate. The name is shown in the header and hint message and
     * is saved as currentSRP.
     */
    private var paramSRP: String? = null
    private var paramSRPName: String? = null
    private lateinit var loginViewModel: LoginViewModel
    /**
     * Created in onActivityCreated; hideProgress and onProgress need that to have run, since a
     * lateinit read before it throws.
     */
    private lateinit var progressDialog: ProgressDialog
    /**
     * Taken from the hosting LoginActivity in onResume and used by the IO lookups and by the
     * insert in onSuccess.
     */
    private lateinit var userViewModel: UserViewModel


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            paramSRP = it.getString(ARG_SRP)
            paramSRPName = it.getString(ARG_SRP_NAME)
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = DataBindingUtil.inflate<FragmentSsoSigninBinding>(
            inflater,
            R.layout.fragment_sso_signin,
            container,
            false
        )

        // The factory receives this fragment, which implements LoginResultCallBacks. Scoping to
        // the fragment keeps the same view model across configuration changes.
        loginViewModel = ViewModelProviders.of(
            this,
            LoginViewModelFactory(this)
        ).get(LoginViewModel::class.java)
        // Exposes the view model to the layout's binding expressions.
        binding.viewModel = loginViewModel

        return binding.root
    }

    /**
     * All five links go to onClick, which tells them apart by id.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.sign_in_standard_text_view).setOnClickListener(this)
        view.findViewById<TextView>(R.id.sign_in_ldap_text_view).setOnClickListener(this)
        view.findViewById<TextView>(R.id.account_list_text_view).setOnClickListener(this)
        view.findViewById<TextView>(R.id.sign_up_text_view).setOnClickListener(this)
        view.findViewById<TextView>(R.id.forget_password_text_view).setOnClickListener(this)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // These texts depend on paramSRPName, which onCreate has already set. With a name of Demo,
        // the message reads as the sign_in_to string, then " Demo Mobile App".
        requireView().findViewById<TextView>(R.id.srp_category_text_view).text = "WISE-PaaS/"
        requireView().findViewById<TextView>(R.id.srp_name_text_view).text = paramSRPName
        requireView().findViewById<TextView>(R.id.sign_in_msg).text =
            getString(R.string.sign_in_to) + " " + paramSRPName + " Mobile App"

        // Non-cancelable, so the user has to wait for the login to finish.
        progressDialog = ProgressDialog.newInstance()
        progressDialog.isCancelable = false

    }

    /**
     * Runs on every return to the screen: it refreshes the view model's config and API objects and
     * refills the fields. Everything sits in one try, so if there is no activity the thrown
     * exception skips every later step and is only logged.
     */
    override fun onResume() {
        super.onResume()

        try {
            loginViewModel.config = MyApp.configManager?.ssoConfig
            loginViewModel.srpApi = MyApp.apiManager

            // Must be set before showAccountList, whose IO coroutine reads it.
            userViewModel =
                activity?.let {
                    (it as LoginActivity).userViewModel
                } ?: throw Exception("Invalid LoginActivity")

            showAccountList()

            // newAccount is a flag held on LoginViewModel. When it is set, it is cleared and the
            // user is reset instead of being restored from preferences.
            if (LoginViewModel.newAccount) {
                LoginViewModel.newAccount = false
                loginViewModel.resetUser()
            } else {
                // restore last user from SRPPref
                val email = MyApp.srpPref?.getString("currentEmail", "") ?: ""
                val pwd = MyApp.srpPref?.getString("currentPW", null) ?: loginViewModel.user.password
                val url = MyApp.srpPref?.getString("currentUrl", "") ?: ""

                loginViewModel.user.also {
                    it.name = email
                    it.password = pwd
                    it.url = url
                }

                LoginViewModel.newAccount = false
                // The checkbox mirrors the stored remember flag, which is false when absent.
                val remember = MyApp.srpPref?.getBoolean("remember", false) ?: false
                requireView().findViewById<CheckBox>(R.id.remember_me_check_box).isChecked = remember
            }


            // Copies whichever user the branch above produced into the three edit texts.
            defaultUser(loginViewModel.user.name, loginViewModel.user.password, url = loginViewModel.user.url)

        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("SigninFragment", Unit.toString())
        }

    }

    /**
     * Saves the SRP name, URL and email on every pause. The password is stored only while remember
     * is true and is removed otherwise, so the next onResume falls back to the view model's
     * password.
     */
    override fun onPause() {
        super.onPause()

        // put current user to SRPPref
        MyApp.srpPref?.edit()?.putString("currentSRP", paramSRPName)?.apply()
        MyApp.srpPref?.edit()?.putString("currentUrl", loginViewModel.user.url)?.apply()
        MyApp.srpPref?.edit()?.putString("currentEmail", loginViewModel.user.name)?.apply()
        if (MyApp.srpPref?.getBoolean("remember", false) == true) {
            MyApp.srpPref?.edit()?.putString("currentPW", loginViewModel.user.password)?.apply()
        } else {
            MyApp.srpPref?.edit()?.remove("currentPW")?.apply()
        }

    }

    /**
     * Posts to the UI thread because showAccountList calls it from an IO coroutine. INVISIBLE,
     * unlike GONE, keeps the link's space in the layout.
     */
    private fun displayAccountList(isShow: Boolean) {
        activity?.runOnUiThread {
            // Skips the change once the fragment is no longer added.
            if (isAdded) { // only while attached to activity
                try {
                    if (isShow) {
                        requireView().findViewById<TextView>(R.id.account_list_text_view).visibility =
                            View.VISIBLE
                    } else {
                        requireView().findViewById<TextView>(R.id.account_list_text_view).visibility =
                            View.INVISIBLE
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.e("SigninFragment", Unit.toString())
                }
            }
        } // end runOnUiThread
    }

    /**
     * Queries the stored users off the main thread. A non-empty list shows the account-list link;
     * an empty list or a result of any other type hides it.
     */
    private fun showAccountList() {
        GlobalScope.launch(Dispatchers.IO) {

            when (val dbUserList = userViewModel.getAll()) {
                is List<*> -> {
                    if (dbUserList.size > 0) {
                        displayAccountList(true)
                    } else {
                        displayAccountList(false)
                    }
                }
                else -> {
                    displayAccountList(false)
                }

            }


        }
    } // end showAccountList


    /**
     * Looks up a stored user by URL and email on an IO coroutine, with empty strings standing in
     * for null arguments. A match is passed to setCurrentUser; no match is only logged.
     */
    private fun getDBUser(email: String? = null, url: String? = null) {
        GlobalScope.launch(Dispatchers.IO) {
            try {

                when (val dbUser = userViewModel.getUser(url ?: "", email ?: "")) {
                    is User -> {
                        setCurrentUser(dbUser, url)
                    }
                    else -> {
                        Log.e("SigninFragment", "getDBUser fail")
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("SigninFragment", Unit.toString())
            }
        }
    } // end getDBUser

    /**
     * Takes Any? so a database result can be passed unchecked; values that are not a User are
     * ignored. The work is posted to the UI thread because the caller runs on IO.
     */
    private fun setCurrentUser(user: Any?, url: String? = null) {
        try {
            if (user is User) {
                activity?.runOnUiThread {
                    if (isAdded) { // only while attached to activity
                        requireView().findViewById<CheckBox>(R.id.remember_me_check_box).isChecked =
                            true
                    }

                    // Copies the stored user into the view model, shows it in the fields and
                    // points VolleyService at that user's URL.
                    loginViewModel.user.initial(user)

                    defaultUser(
                        loginViewModel.user.name,
                        loginViewModel.user.password,
                        loginViewModel.user.url
                    )

                    VolleyService.basePath = url
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("SigninFragment", Unit.toString())
        }
    }

    /**
     * An exception from any branch is caught and logged here.
     */
    override fun onClick(view: View?) {
        try {
            when (view?.id) {
                com.telvolia.srp.dashboard.android.R.id.sign_up_text_view -> {
                    signUpPage()
                }
                com.telvolia.srp.dashboard.android.R.id.forget_password_text_view -> {
                    resetPasswordPage(Mode.Reset)
                }
                com.telvolia.srp.dashboard.android.R.id.sign_in_standard_text_view -> {
                    // Sets the sign-in type, highlights the standard tab and greys the LDAP one;
                    // the LDAP branch below does the reverse.
                    loginViewModel.user.type = "standard"

                    requireView().findViewById<TextView>(R.id.sign_in_standard_text_view)
                        .setTextColor(Color.parseColor("#3395FF"))
                    requireView().findViewById<TextView>(R.id.sign_in_ldap_text_view)
                        .setTextColor(Color.parseColor("#D8D8D8"))

                    requireView().findViewById<TextView>(R.id.sign_in_standard_text_view)
                        .setBackgroundResource(R.drawable.button_border_signin_select)
                    requireView().findViewById<TextView>(R.id.sign_in_ldap_text_view)
                        .setBackgroundResource(R.drawable.button_border_signin)


                }
                com.telvolia.srp.dashboard.android.R.id.sign_in_ldap_text_view -> {
                    loginViewModel.user.type = "ldap"

                    requireView().findViewById<TextView>(R.id.sign_in_standard_text_view)
                        .setTextColor(Color.parseColor("#D8D8D8"))
                    requireView().findViewById<TextView>(R.id.sign_in_ldap_text_view)
                        .setTextColor(Color.parseColor("#3395FF"))


                    requireView().findViewById<TextView>(R.id.sign_in_standard_text_view)
                        .setBackgroundResource(R.drawable.button_border_signin)
                    requireView().findViewById<TextView>(R.id.sign_in_ldap_text_view)
                        .setBackgroundResource(R.drawable.button_border_signin_select)

                }
                // Replaces the login container and adds the change to the back stack, so Back
                // returns here and onResume runs again.
                com.telvolia.srp.dashboard.android.R.id.account_list_text_view -> {
                    activity?.also {
                        it.supportFragmentManager
                            .beginTransaction()
                            .replace(
                                R.id.login_container,
                                AccountListFragment.newInstance()
                            )
                            .addToBackStack(null)
                            .commit()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("SigninFragment", Unit.toString())
        }
    }

    /**
     * Stores the remember choice. Unchecking also deletes the four saved keys, so nothing is
     * restored on the next onResume.
     */
    override fun onCheckedChange(isChecked: Boolean) {
        MyApp.srpPref?.edit()?.putBoolean("remember", isChecked)?.apply()
        if (!isChecked) {
            MyApp.srpPref?.edit()?.remove("currentSRP")?.apply()
            MyApp.srpPref?.edit()?.remove("currentUrl")?.apply()
            MyApp.srpPref?.edit()?.remove("currentEmail")?.apply()
            MyApp.srpPref?.edit()?.remove("currentPW")?.apply()
        }
    }

    private fun hideProgress() {

        // Dismisses only when a dialog object exists, so a call when nothing was shown has no
        // effect.
        if (progressDialog.dialog != null) {
            progressDialog.dismiss()
        }
    }

    /**
     * The message is not used; this only shows the progress dialog under the "Progress" tag.
     */
    override fun onProgress(message: String?) {
        activity?.also {
            it.supportFragmentManager.apply {
                progressDialog.show(it.supportFragmentManager, "Progress")
            }
        }
    }

    /**
     * Closes the dialog and passes the message to LoginActivity first. The cast throws for any
     * other host, and the catch then skips the rest.
     */
    override fun onSuccess(message: String, user: User) {

        try {

            hideProgress()

            (activity as LoginActivity).onSuccessMessage(message)

            // An invalid user leaves the screen as it is. A valid user opens MainActivity and, if
            // remember is set, is first inserted and has its SRP, URL and email saved.
            if (user.isValid) {
                MyApp.srpPref?.getBoolean("remember", false)?.also {
                    if (it) {
                        userViewModel.insert(user)
                        MyApp.srpPref?.edit()?.putString("currentSRP", paramSRPName)?.apply()
                        MyApp.srpPref?.edit()?.putString("currentUrl", user.url)?.apply()
                        MyApp.srpPref?.edit()?.putString("currentEmail", user.name)?.apply()
                    }
                }

                val intent = Intent(requireActivity(), MainActivity::class.java)
                startActivity(intent)
            } // end if

        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("SigninFragment", Unit.toString())
        }

    } // end onSuccess

    /**
     * Restores the normal look of the message and fields.
     */
    override fun onNormal() {

        signInNormalHint()

    }

    /**
     * Shows the error look before closing the dialog and forwarding the error to LoginActivity.
     */
    override fun onError(error: Any?) {
        Log.e("SigninFragment", "onError $error")
        try {

            signInErrorHint()

            hideProgress()
            (activity as LoginActivity).onErrorMessage(error)

        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("SigninFragment", Unit.toString())
        }
    }

    /**
     * Also a LoginResultCallBacks member; it needs the fragment's view to exist.
     */
    override fun defaultUser(email: String, password: String, url: String) {
        requireView().findViewById<EditText>(R.id.email_edit_text).setText(email)
        requireView().findViewById<EditText>(R.id.password_edit_text).setText(password)
        requireView().findViewById<EditText>(R.id.url_edit_text).setText(url)
    }

    /**
     * Null while there is no context, and both hint methods then leave the views unchanged.
     */
    private fun getColor(colorRes: Int): Int? {
        return context?.let { ContextCompat.getColor(it, colorRes) }
    }

    /**
     * Accent colour, the standard sign-in message with the SRP name, the first-field border on the
     * email field, and the second-field border on the password and URL fields.
     */
    private fun signInNormalHint() {

        getColor(R.color.colorAccent)?.also {

            // message
            requireView().findViewById<TextView>(R.id.sign_in_msg).setTextColor(it)
            requireView().findViewById<TextView>(R.id.sign_in_msg).text =
                getString(R.string.sign_in_to) + " " + paramSRPName + " Mobile App"

            // edit text border
            requireView().findViewById<EditText>(R.id.email_edit_text)
                .setBackgroundResource(R.drawable.edit_text_border)
            requireView().findViewById<EditText>(R.id.password_edit_text)
                .setBackgroundResource(R.drawable.edit_text_second_border)
            requireView().findViewById<EditText>(R.id.url_edit_text)
                .setBackgroundResource(R.drawable.edit_text_second_border)

            // edit text hint
            requireView().findViewById<EditText>(R.id.email_edit_text).setHintTextColor(it)
            requireView().findViewById<EditText>(R.id.password_edit_text).setHintTextColor(it)
            requireView().findViewById<EditText>(R.id.url_edit_text).setHintTextColor(it)
        }

    }

    /**
     * Mirror of signInNormalHint with the error colour, the error message and the error borders.
     */
    private fun signInErrorHint() {

        getColor(R.color.colorError)?.also { errorColor ->

            // message
            requireView().findViewById<TextView>(R.id.sign_in_msg).setTextColor(errorColor)
            requireView().findViewById<TextView>(R.id.sign_in_msg).text =
                getString(R.string.sign_in_error_msg)

            // edit text border
            requireView().findViewById<EditText>(R.id.email_edit_text)
                .setBackgroundResource(R.drawable.edit_text_error_border)
            requireView().findViewById<EditText>(R.id.password_edit_text)
                .setBackgroundResource(R.drawable.edit_text_error_second_border)
            requireView().findViewById<EditText>(R.id.url_edit_text)
                .setBackgroundResource(R.drawable.edit_text_error_second_border)

            // edit text hint
            requireView().findViewById<EditText>(R.id.email_edit_text).setHintTextColor(errorColor)
            requireView().findViewById<EditText>(R.id.password_edit_text)
                .setHintTextColor(errorColor)
            requireView().findViewById<EditText>(R.id.url_edit_text).setHintTextColor(errorColor)
        }

    }

    /**
     * The base path is set from the entered URL before navigating, so requests from the next
     * screen go to that server.
     */
    private fun signUpPage() {
        VolleyService.basePath = loginViewModel.user.url
        activity?.supportFragmentManager?.also {
            it.beginTransaction()
                .replace(
                    R.id.login_container,
                    SignupFragment.newInstance()
                )
                .addToBackStack(null)
                .commit()
        }
    }

    /**
     * Passes the mode's name, "Reset" for Mode.Reset, which PasswordFragment uses to pick its
     * reset layout. The base path is set first for its /auth/forgetpwd request.
     */
    private fun resetPasswordPage(m: Mode) {
        // open reset password page
        VolleyService.basePath = loginViewModel.user.url
        activity?.supportFragmentManager?.also {
            it.beginTransaction()
                .replace(
                    R.id.login_container,
                    PasswordFragment.newInstance(m.name)
                )
                .addToBackStack(null)
                .commit()
        }
    }

}
