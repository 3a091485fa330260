/*
 * Fetches the dashboard server version using the user's token. If the version is new enough, it
 * continues on the UI thread to the dashboard list, or to the organization list when the user has
 * no roles. loadGroupList fetches groups the same way and hands them to ApplyGroupItemRunnable.
 */
package com.telvolia.srp.dashboard.android.main

import android.util.Log
import android.widget.Toast
import org.json.JSONObject

private const val TAG = "DashboardFragment"

suspend fun DashboardFragment.fetchDashboardVersion(url: String) {
    val httpParams: JSONObject
    var response: Any?
    try {
        httpParams = JSONObject().apply {
            put("tokenType", loginViewModel.user.tokenType)
            put("Authorization", loginViewModel.user.accessToken)
        }
        // If the request fails, the function returns here and neither list is loaded.
        response = mainViewModel.getDashboardVersion(httpParams)
    } catch (e: Exception) {
        Log.e(TAG, e.printStackTrace().toString())
        return
    }
    try {
        // Servers older than 1.3.1 only get a warning
        if (response is String && !response.contains("empty") && versionCompare(response, "1.3.1") < 0) {
            try {
                // In this branch no list is loaded, and the toast is skipped when the fragment has
                // no activity.
                activity?.runOnUiThread {
                    Toast.makeText(context, "dashboard version need upgrade to 1.3.1", Toast.LENGTH_LONG).show()
                }
            } catch (e: Exception) {
                Log.e(TAG, e.printStackTrace().toString())
            }
        } else {
            activity?.runOnUiThread {
                // With roles, checkOrgIdExist runs before getDashboardList(url); otherwise the org
                // list loads from the user's url.
                if (loginViewModel.getRoles() != null) {
                    mainViewModel.checkOrgIdExist(loginViewModel.getRoles())
                    getDashboardList(url)
                } else getOrgList(loginViewModel.user.url)
            }
        }
    } catch (e: Exception) {
        Log.e(TAG, e.printStackTrace().toString())
    }
}

/**
 * Loads the group list with the user's token and applies the chosen group, whose dashboard url
 * becomes the base of the dashboard list.
 */
suspend fun DashboardFragment.loadGroupList() {
    try {
        val httpParams = JSONObject().apply {
            put("tokenType", loginViewModel.user.tokenType)
            put("Authorization", loginViewModel.user.accessToken)
        }
        // A null e ends quietly, with no group applied.
        val items = mainViewModel.getGroupList(httpParams).e ?: return
        activity?.runOnUiThread(ApplyGroupItemRunnable(this, items))
    } catch (e: Exception) {
        Log.e(TAG, e.printStackTrace().toString())
    }
}
