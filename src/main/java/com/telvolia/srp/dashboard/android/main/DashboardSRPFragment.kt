package com.telvolia.srp.dashboard.android.main

/**
 * Bundle keys for the org id and name passed to DashboardSRPFragment.newInstance.
 */
private const val ARG_ORG_ID = "SELECTED_ORG_ID"
private const val ARG_ORG_NAME = "SELECTED_ORG_NAME"
