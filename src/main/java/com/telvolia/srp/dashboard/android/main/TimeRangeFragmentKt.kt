@file:JvmName("TimeRangeFragmentKt")

package com.telvolia.srp.dashboard.android.main

/**
 * Key for an event-status argument; no code shown here reads it.
 */
private const val ARG_EVENT_STATUS = "eventStatus"
