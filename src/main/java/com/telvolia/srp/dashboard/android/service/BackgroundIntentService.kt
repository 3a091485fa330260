/*
 * Keeps a login token fresh in the background by logging in again on a repeating timer.
 * startActionRefresh packs url, api, name, password and type into an intent, and onHandleIntent
 * starts the timer only when all five are non-empty. Each tick runs reLogin, which posts the
 * credentials as JSON. A returned LoginInfo is turned into a User and inserted through repository
 * on the IO dispatcher. A null response or an error opens LoginActivity instead, and stopAction
 * cancels the shared timer and this instance's coroutine job.
 */
package com.telvolia.srp.dashboard.android.service

import android.app.IntentService
import android.content.Context
import android.content.Intent
import android.util.Log
import com.telvolia.srp.dashboard.android.LoginActivity
import com.telvolia.srp.dashboard.android.MyApp
import com.telvolia.srp.dashboard.android.database.User
import com.telvolia.srp.dashboard.android.database.UserRepository
import com.telvolia.srp.dashboard.android.database.UserRoom
import com.telvolia.srp.dashboard.android.util.CustomIdlingResource
import com.telvolia.srpmodule.android.common.data.user.LoginInfo
import com.telvolia.srpmodule.android.common.volley.VolleyService
import com.android.volley.Response
import com.android.volley.VolleyError
import java.util.Timer
import java.util.TimerTask
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * The action strings choose the branch taken in onHandleIntent, and the extras carry the login
 * parameters. The companion builders and the handler must use the same keys.
 */
private const val ACTION_REFRESH = "com.telvolia.srp.dashboard.android.service.action.REFRESH_TOKEN"
private const val ACTION_STOP = "com.telvolia.srp.dashboard.android.service.action.STOP"
private const val EXTRA_URL = "com.telvolia.srp.dashboard.android.service.extra.URL"
private const val EXTRA_API = "com.telvolia.srp.dashboard.android.service.extra.API"
private const val EXTRA_NAME = "com.telvolia.srp.dashboard.android.service.extra.NAME"
private const val EXTRA_PASSWORD = "com.telvolia.srp.dashboard.android.service.extra.PASSWORD"
private const val EXTRA_TYPE = "com.telvolia.srp.dashboard.android.service.extra.TYPE"

class BackgroundIntentService : IntentService("DashboardIntentService") {

    /**
     * parentJob is the parent of every coroutine launched from scope, so cancelling it in
     * handleActionStop also cancels any pending insert.
     */
    private var parentJob = Job()
    /**
     * This reads the coroutineContext getter, which uses parentJob; parentJob is already set
     * because property initializers run in order. scope is also passed to UserRoom.getInstance.
     */
    val scope = CoroutineScope(coroutineContext)
    /**
     * Stays null if database setup in onCreate throws; repository?.insert then skips the write.
     */
    var repository: UserRepository? = null
    private val apiService = VolleyService.getInstance(MyApp.instance)

    private val coroutineContext: CoroutineContext
        get() {
            return parentJob + Dispatchers.Main
        }

    override fun onCreate() {
        super.onCreate()
        try {
            val dao = UserRoom.getInstance(this, scope).userDao()
            if (repository == null) {
                repository = UserRepository(dao)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, e.toString())
        }
    }

    override fun onHandleIntent(intent: Intent?) {

        // A null intent or an unknown action matches no branch and does nothing.
        when (intent?.action) {
            ACTION_REFRESH -> {
                // A missing extra becomes "", so the single isNotEmpty check below rejects absent
                // and empty values alike.
                val password = intent?.getStringExtra(EXTRA_PASSWORD) ?: ""
                val url = intent?.getStringExtra(EXTRA_URL) ?: ""
                val api = intent?.getStringExtra(EXTRA_API) ?: ""
                val name = intent?.getStringExtra(EXTRA_NAME) ?: ""
                val type = intent?.getStringExtra(EXTRA_TYPE) ?: ""
                if (password.isNotEmpty() && url.isNotEmpty() && api.isNotEmpty() && name.isNotEmpty() && type.isNotEmpty())
                    handleActionRefresh(url, api, name, password, type)
                else
                    Log.e(TAG, "onHandleIntent variable is empty")
            }
            ACTION_STOP -> {
                handleActionStop()
            }
        }
    }

    private fun handleActionRefresh(url: String, api: String, name: String, password: String, type: String) {
        try {
            // One timer for the process, as each intent reaches a new instance: a refresh
            // replaces the earlier one. Log in again right away, then every 1,000,000 ms
            timer.cancel()
            timer = Timer()
            timer.scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    reLogin(url, api, name, password, type)
                }
            }, 0, 1000000)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, e.toString())
        }
    }


    /**
     * Cancelling the companion timer stops further reLogin calls whichever instance scheduled
     * them. parentJob.cancel only reaches coroutines launched from this instance's scope.
     */
    private fun handleActionStop() {
        timer.cancel()
        parentJob.cancel()
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required to start an activity from a Service context. Together
     * with CLEAR_TASK, it clears the existing task so LoginActivity becomes its root.
     */
    fun backLogin() {
        val intent = Intent(this@BackgroundIntentService, LoginActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }

    /**
     * Runs on the Timer's thread. The body sends name under both "user" and "userName".
     */
    private fun reLogin(url: String, api: String, name: String, password: String, type: String) {
        try {
            val data = JSONObject()
            data.put("user", name)
            data.put("userName", name)
            data.put("password", password)
            data.put("type", type)

            // Counts the request as pending. The success and failure paths below each decrement
            // once their outcome is handled.
            CustomIdlingResource.increment()

            // The endpoint is plain concatenation, so url "base/" with api "auth" posts to
            // "base/auth". The response body is parsed into LoginInfo.
            apiService.post(url + api, data, LoginInfo::class.java, Response.Listener<LoginInfo> { response ->
                if (response != null) {
                    // The database insert is moved off the listener's thread onto Dispatchers.IO,
                    // and the launched coroutine stays a child of parentJob.
                    scope.launch(Dispatchers.IO) {
                        try {
                            // Two response shapes are accepted. A nested token object wins, with
                            // its missing fields defaulting to 0 or "". Otherwise the top-level
                            // fields are used, and only dashboardUrl is defaulted.
                            val user = if (response.token != null) {
                                User(url, name, password, type, response.token?.expiresIn ?: 0, response.token?.tokenType
                                        ?: "", response.token?.accessToken
                                        ?: "", response.token?.refreshToken
                                        ?: "", response.token?.dashboardUrl
                                        ?: "")
                            } else {
                                User(url, name, password, type, response.expiresIn, response.tokenType,
                                        response.accessToken, response.refreshToken,
                                        response.dashboardUrl ?: "")
                            }
                            repository?.insert(user)

                            CustomIdlingResource.decrement()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Log.e(TAG, e.toString())
                        }
                    }
                } else {
                    backLogin()
                    CustomIdlingResource.decrement()
                }
            }, Response.ErrorListener { error ->
                val isVolleyError = error is VolleyError
                backLogin()
                CustomIdlingResource.decrement()
            })
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, e.toString())
        }
    }

    companion object {
        private const val TAG = "BackgroundIntentService"
        private const val DEBUG = false
        /**
         * Held in the companion, so one timer exists per process and is shared across service
         * instances. The one created at class load is cancelled by the first refresh.
         */
        private var timer = Timer()
        @JvmStatic
        fun startActionRefresh(context: Context, url: String, api: String, name: String, password: String, type: String) {
            val intent = Intent(context, BackgroundIntentService::class.java)
            intent.action = ACTION_REFRESH
            intent.putExtra(EXTRA_URL, url)
            intent.putExtra(EXTRA_API, api)
            intent.putExtra(EXTRA_NAME, name)
            intent.putExtra(EXTRA_PASSWORD, password)
            intent.putExtra(EXTRA_TYPE, type)
            context.startService(intent)
        }

        @JvmStatic
        fun stopAction(context: Context) {
            val intent = Intent(context, BackgroundIntentService::class.java)
            intent.action = ACTION_STOP
            context.startService(intent)
        }
    }
}
