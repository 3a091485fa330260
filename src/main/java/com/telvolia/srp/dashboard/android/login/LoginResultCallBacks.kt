/*
 * Declares the calls a login flow uses to report progress, success with the User, errors, a
 * checkbox change and default credentials.
 */
package com.telvolia.srp.dashboard.android.login

import com.telvolia.srp.dashboard.android.database.User

interface LoginResultCallBacks {

    fun onProgress(message: String? = null)

    fun onSuccess(message: String, user: User)

    fun onNormal()

    fun onError(error: Any?)

    fun onCheckedChange(isChecked: Boolean)

    fun defaultUser(email: String, password: String, url: String)
}
