/*
 * A dialog fragment whose whole view is the dialog_progress layout, inflated without attaching it
 * to the container; newInstance takes no arguments and returns a fresh instance on each call.
 */
package com.telvolia.srp.dashboard.android.util

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.telvolia.srp.dashboard.android.R

/** A spinner shown while a request is under way. */
class ProgressDialog : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_progress, container, false)

    companion object {
        @JvmStatic
        fun newInstance() = ProgressDialog()
    }
}
