/*
 * Hosts a bottom-navigation screen that swaps an events, dashboard or settings fragment into one
 * container. The current and previous tab indexes live in companion-object fields, so every
 * instance in the process shares them. Each resume redraws the selected tab and lazily builds the
 * config and three view models. If the login user has no URL, it loads the stored user on a
 * background coroutine. Otherwise it starts the refresh service when the token type is "Bearer".
 * Request errors arriving through the callback interface become localized toasts.
 */
package com.telvolia.srp.dashboard.android

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import com.telvolia.srp.dashboard.android.database.User
import com.telvolia.srp.dashboard.android.login.EditTextDialog
import com.telvolia.srp.dashboard.android.main.DashboardFragment
import com.telvolia.srp.dashboard.android.main.EventFragment
import com.telvolia.srp.dashboard.android.main.RequestResultCallBacks
import com.telvolia.srp.dashboard.android.main.SettingFragment
import com.telvolia.srp.dashboard.android.service.BackgroundIntentService
import com.telvolia.srp.dashboard.android.viewmodel.LoginViewModel
import com.telvolia.srp.dashboard.android.viewmodel.LoginViewModelFactory
import com.telvolia.srp.dashboard.android.viewmodel.MainViewModel
import com.telvolia.srp.dashboard.android.viewmodel.MainViewModelFactory
import com.telvolia.srp.dashboard.android.viewmodel.UserViewModel
import com.android.volley.AuthFailureError
import com.android.volley.NetworkError
import com.android.volley.NoConnectionError
import com.android.volley.ParseError
import com.android.volley.ServerError
import com.android.volley.TimeoutError
import com.google.android.material.bottomnavigation.BottomNavigationView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MainActivity : AppCompatActivity(), RequestResultCallBacks {
    var mainViewModel: MainViewModel? = null
    var loginViewModel: LoginViewModel? = null
    var userViewModel: UserViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        MyApp.setLocale(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val navView = findViewById<BottomNavigationView>(R.id.nav_main)
        navView.setOnNavigationItemSelectedListener { menuItem ->
            previousPosition = selectedPosition
            when (menuItem.itemId) {
                R.id.dashboard_nav -> {
                    // These indexes are also menu positions in goToMainPage, so the menu order
                    // must be events, dashboard, settings.
                    selectedPosition = 1
                }
                R.id.event_nav -> {
                    selectedPosition = 0
                }
                R.id.setting_nav -> {
                    selectedPosition = 2
                }
            }
            goToMainPage(selectedPosition)
            // Returning true lets the navigation view mark the tapped item as selected.
            true
        }
    }

    private fun initialSetup() {
        try {
            // Built only once, from the "currentSRP" preference with "dashboard" as default. If
            // srpPref is null, the nullable toString passes the text "null".
            if (MyApp.configManager == null) {
                MyApp.setConfigManager(
                    MyApp.srpPref?.getString("currentSRP", "dashboard").toString())
            }
            // The null checks make repeated calls from onResume cheap. Each view model is obtained
            // from this activity's ViewModelProviders scope.
            if (mainViewModel == null) {
                mainViewModel = ViewModelProviders.of(
                    this,
                    MainViewModelFactory(this)
                ).get(MainViewModel::class.java)
            }
            if (loginViewModel == null) {
                loginViewModel = ViewModelProviders.of(
                    this,
                    LoginViewModelFactory(null)
                ).get(LoginViewModel::class.java)
            }
            if (userViewModel == null) {
                userViewModel =
                    ViewModelProviders.of(this).get(UserViewModel::class.java)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, Unit.toString())
        }
    }

    override fun onResume() {
        super.onResume()
        try {
            // The fragment is replaced on every resume, so the tab shown always matches
            // selectedPosition.
            goToMainPage(selectedPosition)
            initialSetup()
            // With no user URL, the stored user is read first, and getDBUser calls
            // backgroundRefresh itself once that read succeeds.
            if (loginViewModel?.user?.url.isNullOrEmpty()) {
                getDBUser()
            } else {
                backgroundRefresh()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, Unit.toString())
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the refresh service that backgroundRefresh may have started.
        BackgroundIntentService.stopAction(this)
    }

    override fun onBackPressed() {
        // Settings hides the bottom bar, so back returns to the saved tab. For example, going from
        // events (0) to settings sets previous to 0, and back shows events again.
        if (selectedPosition == 2) {
            selectedPosition = previousPosition
            goToMainPage(selectedPosition)
        } else {
            exit()
        }
    }

    private fun backgroundRefresh() {
        // Only bearer-token users get a refresh. Any missing field or sign-in path is sent as an
        // empty string.
        if (loginViewModel?.user?.tokenType == "Bearer") {
            BackgroundIntentService.startActionRefresh(
                this,
                loginViewModel?.user?.url ?: "",
                loginViewModel?.srpApi?.signIn ?: "",
                loginViewModel?.user?.name ?: "",
                loginViewModel?.user?.password ?: "",
                loginViewModel?.user?.type ?: "",
            )
        }
    }

    /**
     * Sets both indexes back to the dashboard. Because they are shared, the next resume of any
     * instance also shows the dashboard.
     */
    fun resetPosition() {
        selectedPosition = 1
        previousPosition = 1
    }

    private fun goToMainPage(position: Int) {
        val navView = findViewById<BottomNavigationView>(R.id.nav_main)
        // position must be a valid menu index; the when below handles only 0, 1 and 2.
        val menuItem = navView.menu.getItem(position)
        menuItem.isChecked = true
        when (position) {
            1 -> {
                navView.visibility = View.VISIBLE;
                // The commit runs synchronously and is still allowed after state has been saved,
                // which matters because onResume calls this.
                supportFragmentManager.beginTransaction().replace(
                    R.id.main_container,
                    DashboardFragment.newInstance()
                ).commitNowAllowingStateLoss()
            }
            0 -> {
                navView.visibility = View.VISIBLE;
                supportFragmentManager.beginTransaction()
                    .replace(R.id.main_container, EventFragment.newInstance())
                    .commitNowAllowingStateLoss()
            }
            2 -> {
                navView.visibility = View.GONE;
                supportFragmentManager.beginTransaction().replace(
                    R.id.main_container,
                    SettingFragment.newInstance()
                ).commitNowAllowingStateLoss()
            }
        }
    }

    private fun getDBUser() {
        // Runs on the IO dispatcher in GlobalScope, so it is not cancelled with the activity, and
        // backgroundRefresh runs off the main thread here.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val url = MyApp.srpPref?.getString("currentUrl", "") ?: ""
                val name = MyApp.srpPref?.getString("currentEmail", "") ?: ""
                val result = userViewModel?.getUser(url, name)
                // The type check turns both a null result and a missing view model into the
                // failure branch.
                if (result is User) {
                    // The found user is handed to the login view model's user before
                    // backgroundRefresh reads url, name, password and type from it.
                    loginViewModel?.user?.initial(result)
                    backgroundRefresh()
                } else {
                    Log.e(TAG, "getUser fail")
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e(TAG, Unit.toString())
            }
        }
    }

    private fun exit() {
        try {
            val dialog = EditTextDialog.newInstance(
                getString(R.string.exit),
                getString(R.string.exit_message),
                false
            )
            // The dialog is not cancelable, so only its OK or cancel callbacks close it, and OK
            // also finishes the activity.
            dialog.setCancelable(false)
            dialog.onOK = {
                dialog.dismiss()
                finish()
            }
            dialog.onCancel = {
                dialog.dismiss()
            }
            dialog.show(supportFragmentManager, "Exit")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, Unit.toString())
        }
    }

    override fun onSuccess(message: String?) {

    }

    /**
     * This may be called off the main thread, so the toast is posted through runOnUiThread. An
     * empty message means no toast.
     */
    override fun onError(error: Any?) {
        var message = ""
        Log.e(TAG, "onError $error")
        try {
            message = when (error) {
                null -> "Null Error"
                is AuthFailureError -> {
                    // The splash screen is opened, but this activity is not finished, and the auth
                    // message is still shown.
                    goSplash()
                    getMessage(R.string.auth_failure_error)
                }
                is TimeoutError, is NoConnectionError -> {
                    getMessage(R.string.no_connection_error)
                }
                is ParseError -> getMessage(R.string.parse_error)
                is NetworkError -> getMessage(R.string.network_error)
                is ServerError -> {
                    // Redirect responses are not reported to the user
                    when (error.networkResponse.statusCode) {
                        // Redirect statuses yield an empty message, which the check below turns
                        // into no toast.
                        301, 302, 303 -> ""
                        else -> getMessage(R.string.server_error)
                    }
                }
                is Exception -> error.localizedMessage ?: "Exception Error"
                is String -> error
                else -> ""
            }
            if (message.isNotEmpty()) {
                runOnUiThread {
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, Unit.toString())
        }
    }

    private fun getMessage(stringId: Int): String {
        return getString(stringId)
    }

    private fun goSplash() {
        startActivity(Intent(this, SplashActivity::class.java))
    }

    private fun goLogin() {
        // Runs on the UI thread so it can be called from any thread. It starts the login screen
        // and closes this one.
        runOnUiThread {
            val intent = Intent(this, LoginActivity::class.java)
            startActivity(intent)
            finish()
        }
    }

    companion object {
        private const val TAG = "MainActivity"
        private const val DEBUG = false

        // Bottom navigation index: 0 = events, 1 = dashboard, 2 = settings
        var selectedPosition = 1
        var previousPosition = 1
    }
}
