/*
 * Row-tap callback. section defaults to 0, so callers may omit it.
 */
package com.telvolia.srp.dashboard.android.main

import android.view.View

interface OnCustomItemClickListener {
    fun onItemClick(view: View?, position: Int, section: Int = 0)
}
