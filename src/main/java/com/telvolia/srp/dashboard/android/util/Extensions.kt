package com.telvolia.srp.dashboard.android.util

import android.content.res.Resources

/** This many dp in pixels. */
val Int.toPx: Int
    get() = (this * Resources.getSystem().displayMetrics.density).toInt()
