/*
 * Drives a login screen: text watchers copy the typed email, password and server address into one
 * User held in the companion object, and the sign-in click posts those fields to the sign-in
 * endpoint through the Volley service. The reply fills the user's token fields and possibly its
 * roles, and the outcome goes to the listener as progress, success or error. A shared error flag
 * makes the next edit or field click send onNormal once. Logout sends a delete to the same server.
 * Each sent request raises the idling-resource counter, and each of its reply paths lowers it
 * once.
 */
package com.telvolia.srp.dashboard.android.viewmodel

import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View

import androidx.lifecycle.ViewModel

import com.telvolia.srp.dashboard.android.APIManager
import com.telvolia.srp.dashboard.android.MyApp
import com.telvolia.srp.dashboard.android.R
import com.telvolia.srp.dashboard.android.database.User
import com.telvolia.srp.dashboard.android.login.LoginResultCallBacks
import com.telvolia.srp.dashboard.android.util.CustomIdlingResource
import com.telvolia.srpmodule.android.common.data.srpconfig.ssoconfig.SSOConfig
import com.telvolia.srpmodule.android.common.data.user.LoginInfo
import com.telvolia.srpmodule.android.common.data.user.UserRole
import com.telvolia.srpmodule.android.common.volley.VolleyService
import com.android.volley.Response
import com.android.volley.VolleyError

import org.json.JSONObject

class LoginViewModel(private val listener: LoginResultCallBacks?): ViewModel() {

    ////////// Service Provider //////////
    private val apiService = VolleyService.getInstance(MyApp.instance)
    /**
     * Both values are read once, when the view model is built, so later changes in MyApp are not
     * seen here.
     */
    var config: SSOConfig? = MyApp.configManager?.ssoConfig
    var srpApi: APIManager? = MyApp.apiManager

    ////////// Getters //////////
    val user: User
        get() = loginUser

    /**
     * Stays null until a sign-in reply carries a nested token and a non-empty role list; because
     * it lives in the companion, it survives resetUser and is shared by all instances.
     */
    fun getRoles(): ArrayList<UserRole>? {
        return loginUserRole
    }

    ////////// TextWatcher //////////
    fun getEmailTextWatcher(): TextWatcher {
        return object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Only the first edit after an error calls onNormal, because the flag is cleared
                // at once.
                if (isError) {
                    isError = false
                    listener?.onNormal()
                }
            }
            override fun afterTextChanged(s: Editable?) {
                // Writes go to the shared companion user, so every LoginViewModel instance sees
                // them.
                user.name = s.toString()
            }
        }
    }

    fun getPasswordTextWatcher(): TextWatcher {
        return object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (isError) {
                    isError = false
                    listener?.onNormal()
                }
            }
            override fun afterTextChanged(s: Editable?) {
                user.password = s.toString()
            }
        }
    }

    fun getUrlTextWatcher(): TextWatcher {
        return object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (isError) {
                    isError = false
                    listener?.onNormal()
                }
            }
            override fun afterTextChanged(s: Editable?) {
                user.url = s.toString()
                val str = s.toString()
                if (str.isNotEmpty()) {
                    user.url = if (str.contains("https://") or str.contains("http://"))
                        str else "https://$str"

                    user.url = removeLastSlash(user.url)
                }
            }
        }
    }

    /**
     * Acts on the shared companion user, so the reset reaches every instance.
     */
    fun resetUser() { user.reset() }

    override fun onCleared() {
        super.onCleared()
        Log.d(TAG, "onCleared")
    }

    private fun removeLastSlash(url: String): String {
        var modifiedUrl = url
        if (modifiedUrl.endsWith("/")) {
            // When the string ends in "/", this index is length minus one, so the substring drops
            // just that last character.
            val length = modifiedUrl.lastIndexOf("/")
            modifiedUrl = modifiedUrl.substring(0, length)
        }
        return modifiedUrl
    }

    private fun login() {
        // An invalid user sets the error flag and reports onError without sending anything or
        // touching the idling counter.
        if (user.isValid) {
            listener?.onProgress()
            // The shared base path is set to the typed server before posting, so the sign-in goes
            // to that server.
            VolleyService.basePath = user.url
            val jsonObject = JSONObject()
            // The name is sent under both "user" and "userName".
            jsonObject.put("user", user.name)
            jsonObject.put("userName", user.name)
            jsonObject.put("password", user.password)
            jsonObject.put("type", user.type)
            CustomIdlingResource.increment()
            apiService.post(srpApi?.signIn, jsonObject, LoginInfo::class.java,
                Response.Listener { response: LoginInfo ->
                    try {
                        // Two reply shapes are accepted: token fields nested in a token object, or
                        // token fields at the top level. Roles are only taken from the nested
                        // shape; otherwise earlier roles are kept.
                        if (response.token != null) {
                            // Missing nested values fall back to 0 or an empty string.
                            user.expiresIn = response.token?.expiresIn ?: 0
                            user.tokenType = response.token?.tokenType ?: ""
                            user.accessToken = response.token?.accessToken ?: ""
                            user.refreshToken = response.token?.refreshToken ?: ""
                            user.dashboardUrl = response.token?.dashboardUrl ?: ""
                            if (response.userRole?.isNotEmpty() == true) {
                                loginUserRole = ArrayList(response.userRole!!)
                            }
                        } else {
                            user.expiresIn = response.expiresIn
                            user.tokenType = response.tokenType
                            user.accessToken = response.accessToken
                            user.refreshToken = response.refreshToken
                            user.dashboardUrl = response.dashboardUrl ?: ""
                        }
                        listener?.onSuccess("Signin Success", user)
                        // If onSuccess throws, this line is skipped and the catch reports onError
                        // and decrements instead, so the counter still drops exactly once.
                        CustomIdlingResource.decrement()
                    } catch (e: Exception) {
                        // A reply that cannot be taken in fails the sign-in like an error reply
                        e.printStackTrace()
                        isError = true
                        listener?.onError(e)
                        CustomIdlingResource.decrement()
                    }
                }, Response.ErrorListener { error: VolleyError ->
                    isError = true
                    listener?.onError(error)
                    CustomIdlingResource.decrement()
                })
        } else {
            isError = true
            listener?.onError("Signin error")
        }
    }

    fun logout() {
        VolleyService.basePath = user.url
        CustomIdlingResource.increment()
        // Logout uses the same typed server address as login, set on the line above.
        apiService.delete("/auth/loginout", null) { response: Any? ->
            if (response is JSONObject) {
                // A JSON reply whose "msg" is anything other than "ok", or that has none, produces
                // neither onSuccess nor onError.
                if (response.optString("msg") == "ok") {
                    listener?.onSuccess("/auth/loginout", user)
                }
            } else {
                // Any non-JSON reply, including null, is reported with its text appended to the
                // message.
                listener?.onError("Logout error $response")
            }
            // Runs after either branch, so each logout reply lowers the counter once.
            CustomIdlingResource.decrement()
        }
    }

    fun onClicked(v: View) {
        when (v.id) {
            // Clicking a field only clears a pending error; the sign-in button is the sole trigger
            // for login.
            R.id.email_edit_text, R.id.password_edit_text -> {
                if (isError) {
                    isError = false
                    listener?.onNormal()
                }
            }
            R.id.sign_in_button -> {
                login()
            }
        }
    }

    fun onCheckedChange(view: View, isChecked: Boolean) {
        listener?.onCheckedChange(isChecked)
    }

    fun getDomainTitle(): String? {
        return config?.serverDomainTitle
    }

    // Applies the first usable "replace" rule from the SSO config
    fun getServerDomainTransform(url: String) : String {
        val serverDomainTransform = config?.serverDomainTransform
        if (!serverDomainTransform.isNullOrEmpty()) {
            for (i in serverDomainTransform.indices) {
                // Rules of any other type are skipped. For example, old "dev" and new "prod" turn
                // "dev.example.com" into "prod.example.com". Every occurrence is replaced, and the
                // url comes back unchanged when no rule applies.
                if (serverDomainTransform[i].type == "replace") {
                    val oldString = serverDomainTransform[i].oldString
                    val newString = serverDomainTransform[i].newString
                    if (oldString.isNullOrBlank() || newString.isNullOrBlank()) continue
                    return url.replace(oldString, newString)
                }
            }
        }
        return url
    }

    companion object {
        private const val DEBUG = false
        private const val TAG = "LoginViewModel"
        /**
         * Shared by all instances: set by any failed sign-in, cleared by the next edit or field
         * click.
         */
        private var isError = false
        var newAccount = false
        /**
         * One User for the whole process, starting empty with type "standard"; it is what the text
         * watchers fill and what login sends.
         */
        private val loginUser = User("", "", "", "standard",
            0, "", "", "", "")
        private var loginUserRole: ArrayList<UserRole>? = null
    }

}
