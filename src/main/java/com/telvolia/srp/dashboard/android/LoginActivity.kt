/*
 * Hosts the sign-in screen. On a fresh start, onCreate places a SigninFragment in login_container.
 * Every onResume runs initialSetup, which creates the login and user view models once and hands
 * the login model the SSO config and API manager held by MyApp. getURL opens a non-cancelable
 * dialog whose OK handler stores a transformed domain as the user's url. Login results arrive
 * through LoginResultCallBacks, and errors are mapped by type to a message shown as a toast on the
 * UI thread.
 */
package com.telvolia.srp.dashboard.android

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders

import com.telvolia.srp.dashboard.android.database.User
import com.telvolia.srp.dashboard.android.login.EditTextDialog
import com.telvolia.srp.dashboard.android.login.LoginResultCallBacks
import com.telvolia.srp.dashboard.android.login.SigninFragment
import com.telvolia.srp.dashboard.android.util.ProgressDialog
import com.telvolia.srp.dashboard.android.viewmodel.LoginViewModel
import com.telvolia.srp.dashboard.android.viewmodel.LoginViewModelFactory
import com.telvolia.srp.dashboard.android.viewmodel.UserViewModel
import com.telvolia.srpmodule.android.common.data.srpframe.SSOSRPList
import com.android.volley.AuthFailureError
import com.android.volley.NetworkError
import com.android.volley.NoConnectionError
import com.android.volley.ParseError
import com.android.volley.ServerError
import com.android.volley.TimeoutError

class LoginActivity : AppCompatActivity(), LoginResultCallBacks {
    companion object {
        private const val TAG = "LoginActivity"
        private const val DEBUG = false
    }
    var loginViewModel: LoginViewModel? = null
    var userViewModel: UserViewModel? = null
    private var progressDialog: ProgressDialog? = null

    private fun goSplash(){
        startActivity(Intent(this, SplashActivity::class.java))
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        if (DEBUG) Log.d(TAG, "onCreate(savedInstanceState:${savedInstanceState})")
        // Runs before super.onCreate and setContentView, so the locale call takes effect before
        // the layout is inflated.
        MyApp.setLocale(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        progressDialog = ProgressDialog.newInstance()
        progressDialog?.setCancelable(false)
        // The fragment is placed only on a fresh start; after recreation the restored fragment
        // stays instead of being replaced again.
        if (savedInstanceState == null) {
            try {
                val srpSite = "WISE-PaaS/"
                val srpTitle = "Dashboard"
                if ( srpSite.isNotEmpty()&& srpTitle.isNotEmpty())  {
                    supportFragmentManager.beginTransaction()
                            .replace(R.id.login_container, SigninFragment.newInstance( srpSite, srpTitle))
                            .commitNowAllowingStateLoss()
                }else {
                    // A missing preference or a null srpPref both give -1, which sends the user to
                    // the splash screen instead of indexing srpList.
                    val selectPosition = MyApp.srpPref?.getInt("srpPosition", -1) ?: -1
                    if (selectPosition != -1) {
                        val srp = MyApp.srpList[selectPosition]
                        // Only SSOSRPList entries open the sign-in fragment; an entry of any other
                        // type leaves the container empty.
                        if (srp is SSOSRPList) {
                            supportFragmentManager.beginTransaction()
                                .replace(R.id.login_container, SigninFragment.newInstance(srp.srp, srp.name))
                                .commitNowAllowingStateLoss()
                        }
                    }else goSplash()
                }
            }catch (e:Exception){
                e.printStackTrace()
                Log.e(TAG, Unit.toString())
            }
        }
    }

    private fun initialSetup(){
        try {
            if(MyApp.configManager!=null) {
                // Runs only when a config manager already exists; it reads the stored current site
                // name, defaulting to "dashboard", and rebuilds the config manager from it.
                val srp=MyApp.srpPref?.getString(
                    "currentSRP",
                    "dashboard"
                ).toString()
                MyApp.setConfigManager(srp)
            }
            // The null checks keep the same view-model references across repeated onResume calls.
            if(this.loginViewModel == null) this.loginViewModel = ViewModelProviders
                .of(this, LoginViewModelFactory(null))
                .get(LoginViewModel::class.java)
            if(this.userViewModel == null)  this.userViewModel = ViewModelProviders.of(this).get(UserViewModel::class.java)
            // Config and API are reassigned on every resume, so a config manager rebuilt above
            // reaches the view model.
            this.loginViewModel?.config =MyApp.configManager?.ssoConfig
            this.loginViewModel?.srpApi = MyApp.apiManager
        }catch (e:Exception){
            e.printStackTrace()
            Log.e(TAG, Unit.toString())
        }
    }

    override fun onResume() {
        if (DEBUG) Log.d(TAG, "onResume()")
        super.onResume()
        initialSetup()
        MyApp.FIRST_LAUNCH = false
    }


    override fun onBackPressed() {
        if (DEBUG) Log.d(TAG, "onBackPressed()")
        val fm=supportFragmentManager
        // Back pops one fragment while the back stack has entries; only with an empty stack does
        // the activity close.
        if(fm.backStackEntryCount>0) {
            fm.popBackStackImmediate()
        }else{
            super.onBackPressed()
            finish()
        }
    }


    fun getURL(url: String? = null) {
        if (DEBUG) Log.d(TAG, "getURL(url:$url)")
        try {
            val title = this.loginViewModel?.getDomainTitle() ?: getString(R.string.domain_url)
            val dialog = EditTextDialog.newInstance(title, url)
            dialog.setCancelable(false)
            // Blank input keeps the dialog open and calls onError; otherwise the trimmed text is
            // transformed by the view model and stored as the user's url, and both dialogs close.
            dialog.onOK = {
                val input = dialog.editText.text.trimEnd('/')
                if (!input.isBlank()) {
                    progressDialog?.show(supportFragmentManager, "Progress")
                    val strUrl = input.toString()
                    val domain = this.loginViewModel?.getServerDomainTransform(strUrl) ?: ""
                    this.loginViewModel?.user?.url = domain
                    progressDialog?.dismiss()
                    dialog.dismiss()
                } else dialog.onError()
            }
            // Cancel resets the field state with onNormal before closing, so no error look is
            // carried into the next time the dialog is shown.
            dialog.onCancel = {
                dialog.onNormal()
                dialog.dismiss()
            }
            dialog.show(supportFragmentManager, "Dashboard URL")
        }catch (e:Exception){
            e.printStackTrace()
            Log.e(TAG, Unit.toString())
        }
    }

    /**
     * These callbacks take no action here; only onSuccess and onError below do any work.
     */
    override fun defaultUser(email: String, password: String, url: String) {}
    override fun onCheckedChange(isChecked: Boolean) {}
    override fun onNormal() {}
    override fun onProgress(message: String?) {}

    fun onSuccessMessage(message: String) {
        Log.d(TAG, "onSuccess " + message)
    }

    fun onErrorMessage(error: Any?) {
        Log.e(TAG, "onError " + error)
        try {
            var errorMsg: String =""
            // NoConnectionError is tested before NetworkError because in Volley it is a subclass
            // of NetworkError and would otherwise get the generic network message. Any other
            // Exception falls to its localized message, and values of other types end up as
            // "Unknown Error" below.
            if (error==null) errorMsg= "Null Error"
            else if (error is String) errorMsg= error
            else if (error is AuthFailureError) errorMsg= getMessage(R.string.auth_failure_error)
            else if (error is TimeoutError || error is NoConnectionError) errorMsg=getMessage(R.string.no_connection_error)
            else if (error is NetworkError) errorMsg= getMessage(R.string.network_error)
            else if (error is ServerError) errorMsg= getMessage(R.string.server_error)
            else if (error is ParseError) errorMsg=getMessage(R.string.parse_error)
            else if (error is Exception) errorMsg=error.localizedMessage ?: "Exception Error"
            if (errorMsg.isEmpty()) errorMsg = "Unknown Error"
            // Posting to the UI thread lets this method be called from any thread, since a Toast
            // must be shown from the main thread.
            this.runOnUiThread {
                Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show()
            }

        } catch (e:Exception) {
            e.printStackTrace()
            Log.e(TAG, Unit.toString())
        }
    }

    private fun getMessage(stringId: Int): String {
        if (DEBUG) Log.d(TAG, "getString(error)")
        return getString(stringId)
    }

    /**
     * Success is only logged; no navigation happens here.
     */
    override fun onSuccess(message: String, user: User) {
        onSuccessMessage(message)
    }

    override fun onError(error: Any?) {
        onErrorMessage(error)
    }
}
