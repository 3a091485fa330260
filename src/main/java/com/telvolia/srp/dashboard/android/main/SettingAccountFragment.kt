/*
 * Shows the signed-in account's name, email and phone on a settings sub-screen. On each resume it
 * takes both view models from the hosting MainActivity. It then starts an IO coroutine that builds
 * a JSON of the token type and access token and asks mainViewModel for user info. A UserInfo
 * result goes to showUserInfo, which picks each field with fallbacks; any other result fills the
 * fields from the login name alone. The back button, the background button and the hardware back
 * key all return to SettingFragment.
 */
package com.telvolia.srp.dashboard.android.main

import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.telvolia.srp.dashboard.android.MainActivity
import com.telvolia.srp.dashboard.android.R
import com.telvolia.srp.dashboard.android.viewmodel.LoginViewModel
import com.telvolia.srp.dashboard.android.viewmodel.MainViewModel
import com.telvolia.srpmodule.android.common.data.userinfo.UserInfo

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * Serves as its own click listener, so both back controls are routed through onClick.
 */
class SettingAccountFragment : Fragment(), View.OnClickListener{

    /**
     * Assigned in onResume; supplies the login name and the tokens sent with the lookup.
     */
    private lateinit var loginViewModel: LoginViewModel
    /**
     * Assigned in onResume; the type of its getUserInfo result decides which display path runs.
     */
    private lateinit var mainViewModel: MainViewModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching; the view is looked up later in onActivityCreated and by the
        // display code.
        return inflater.inflate(R.layout.fragment_setting_account, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        view!!.findViewById<ImageButton>(R.id.account_back_button).setOnClickListener(
            this
        )
        view!!.findViewById<Button>(R.id.account_back_background_button).setOnClickListener(
            this
        )

        // The root view must be focusable and hold focus for the key listener below to receive the
        // back key.
        view?.isFocusableInTouchMode = true
        view?.requestFocus()
        // Only the key-down of back is consumed (true). The matching key-up and every other key
        // return false and pass on.
        view?.setOnKeyListener { _, keyCode, event ->
            if ((event.action == KeyEvent.ACTION_DOWN) && keyCode == KeyEvent.KEYCODE_BACK) {
                backToSettingFragment()
                true
            } else {
                false
            }
        }
    }

    /**
     * Called from the IO coroutine, so loginViewModel must already be assigned by onResume.
     */
    fun getParams(): JSONObject {
        val json = JSONObject()
        json.put("tokenType", loginViewModel.user.tokenType)
        json.put("Authorization", loginViewModel.user.accessToken)
        return json
    }

    private fun getUserInfo() {
        // The lookup runs on the IO dispatcher, and every view write is posted back with
        // runOnUiThread.
        GlobalScope.launch(Dispatchers.IO) {
            val params = getParams()
            val result = mainViewModel.getUserInfo(params)
            // Any result that is not a UserInfo, whatever its type, takes the fallback path.
            if (result is UserInfo) {
                showUserInfo(result)
            } else {
                // No user info available: fall back to the login name, shown without its "@" domain part
                try {
                    var userName = loginViewModel.user.name
                    userName = userName.substringBefore("@")
                    // Email shows the full login name, including the part after "@"; phone stays
                    // empty.
                    var userEmail = loginViewModel.user.name
                    var userPhone = ""
                    this@SettingAccountFragment.activity?.runOnUiThread {
                        view?.findViewById<TextView>(R.id.account_name_text_view)?.text = userName
                        view?.findViewById<TextView>(R.id.account_email_text_view)?.text = userEmail
                        view?.findViewById<TextView>(R.id.account_phone_text_view)?.text = userPhone
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.e(TAG,e.toString())
                }
            }
        }
    }

    /**
     * Each field takes the server value only when it is neither null nor empty: firstName for
     * name, username for email, mobilePhone for phone. Example: for login name "ab@cd", an empty
     * firstName and a null username, the screen shows name "ab" and email "ab@cd".
     */
    fun showUserInfo(result: UserInfo) {
        try {
            var userName = loginViewModel.user.name
            // A name is cut at "@" only when it has one.
            userName = userName.substringBefore("@")
            var userEmail = ""
            var userPhone = ""
            if (!result.firstName.isNullOrEmpty()) {
                userName = result.firstName
            }
            userEmail = if (!result.username.isNullOrEmpty()) {
                result.username
            } else {
                loginViewModel.user.name
            }
            userPhone = if (!result.mobilePhone.isNullOrEmpty()) {
                result.mobilePhone
            } else {
                ""
            }
            // Views are written on the UI thread because this runs from the IO coroutine; a null
            // activity skips the update.
            this@SettingAccountFragment.activity?.runOnUiThread {
                try {
                    view!!.findViewById<TextView>(R.id.account_name_text_view).text = userName
                    view!!.findViewById<TextView>(R.id.account_email_text_view).text = userEmail
                    view!!.findViewById<TextView>(R.id.account_phone_text_view).text = userPhone
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    Log.e(TAG,e.toString())
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG,e.toString())
        }
    }

    override fun onResume() {
        super.onResume()
        try {
            // Both view models are fetched on every resume, before getUserInfo runs, because
            // getParams and showUserInfo read them and the lateinit fields would throw if unset.
            this.mainViewModel = (this.activity as MainActivity?)?.mainViewModel ?: throw  Exception("Invalid MainActivity")
            this.loginViewModel = (this.activity as MainActivity?)?.loginViewModel ?: throw  Exception("Invalid MainActivity")
            getUserInfo()
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG,e.toString())
        }
    }

    override fun onPause() {
        super.onPause()
        // After this, the back key is not handled while paused; the listener is set only in
        // onActivityCreated.
        view?.setOnKeyListener(null)
    }

    override fun onClick(v: View?) {
        // Both back controls lead to the same navigation; any other id, or a null view, does
        // nothing.
        when (v?.id) {
            R.id.account_back_background_button -> backToSettingFragment()
            R.id.account_back_button -> backToSettingFragment()
            else -> {}
        }
    }

    private fun backToSettingFragment() {
        // commitNowAllowingStateLoss performs the replace synchronously and does not throw if the
        // activity state was already saved.
        activity?.supportFragmentManager?.beginTransaction()?.replace(
            R.id.main_container,
            SettingFragment.newInstance()
        )?.commitNowAllowingStateLoss()
    }

    companion object {
        @JvmStatic
        fun newInstance(): SettingAccountFragment = SettingAccountFragment()

        private const val DEBUG = false
        /**
         * Tag for every Log.e call made when an exception is caught here.
         */
        private const val TAG = "SettingAccountFragment"
    }
}
