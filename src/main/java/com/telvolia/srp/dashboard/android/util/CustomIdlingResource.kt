package com.telvolia.srp.dashboard.android.util

import androidx.test.espresso.idling.CountingIdlingResource

/** Counts the requests under way, so that a test can wait until the app is idle. */
object CustomIdlingResource {
    private const val RESOURCE = "GLOBAL"

    @JvmField
    val countingIdlingResource = CountingIdlingResource(RESOURCE)

    /**
     * Pair every call with one decrement(); tests wait until the count is back at zero.
     */
    fun increment() = countingIdlingResource.increment()

    fun decrement() = countingIdlingResource.decrement()
}
