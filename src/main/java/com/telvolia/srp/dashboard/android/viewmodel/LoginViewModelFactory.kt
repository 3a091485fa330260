/*
 * Lets ViewModelProvider build a LoginViewModel that holds listener, which the default factory
 * cannot pass.
 */
package com.telvolia.srp.dashboard.android.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.telvolia.srp.dashboard.android.login.LoginResultCallBacks

/** Makes a LoginViewModel that reports to listener. */
class LoginViewModelFactory(private val listener: LoginResultCallBacks?) : ViewModelProvider.Factory {
    /**
     * Every call returns a new LoginViewModel, whatever modelClass is.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = LoginViewModel(listener) as T
}
