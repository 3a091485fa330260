/*
 * Lets ViewModelProvider build a MainViewModel that holds listener, which the default factory
 * cannot pass.
 */
package com.telvolia.srp.dashboard.android.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.telvolia.srp.dashboard.android.main.RequestResultCallBacks

/** Makes a MainViewModel that reports to listener. */
class MainViewModelFactory(private val listener: RequestResultCallBacks?) : ViewModelProvider.Factory {
    /**
     * Every call returns a new MainViewModel, whatever modelClass is.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = MainViewModel(listener) as T
}
