/*
 * Points the HTTP client and cookie at a server, checks that the server's dashboard version is
 * supported, then loads either a menu list or an SRP frame list and draws it in the fragment. The
 * steps run in a fixed order: base path and cookie first, then the version check, the org list,
 * the frame check, and finally the list fetch.
 */
package com.telvolia.srpmodule.android.main.dashboard

import android.util.Log
import com.telvolia.srpmodule.android.common.util.CustomIdlingResource
import com.telvolia.srpmodule.android.common.volley.VolleyService
import com.telvolia.srpmodule.android.viewmodel.LoginViewModel
import com.telvolia.srpmodule.android.viewmodel.MainViewModel

private suspend fun DashboardFragment.loadMenuOrSRPFrame(url: String?, login: LoginViewModel, main: MainViewModel, language: String) {
    try {
        // This is paired with the decrement in finally, so the idling counter is released even
        // when a step throws.
        CustomIdlingResource.increment()
        // A null or empty url falls back to the logged-in user's server url.
        if (url.isNullOrEmpty()) {
            VolleyService.setBasePath(login.user.url)
            setCookie(login.user.url, login.user.tokenType, login.user.accessToken)
        } else {
            VolleyService.setBasePath(url)
            setCookie(url, login.user.tokenType, login.user.accessToken)
        }

        val versionSupport = getDashboardVersion(login, main)

        if (versionSupport) {

            getOrgList(login, main)

            checkSRPFrameExist(language, login, main)

            val srpFrameHeaders = defaultSRPFrameHeaders(language, login, main)
            val srpFrameParams = defaultSRPFrameParams(language, login, main)

            // The menu setting chooses which list to fetch, and both fetches receive the same
            // headers and params.
            val list = if (main.checkMenuSetting()) {
                getMenuList(language, srpFrameHeaders, srpFrameParams, login, main)
            } else {
                getSRPFrameList(language, srpFrameHeaders, srpFrameParams, login, main)
            }

            // An empty result leaves dashboardList unchanged and only shows a toast.
            if (list.size > 0) {
                dashboardList.clear()
                dashboardList.addAll(list)
                // If the activity is null, nothing is drawn, although dashboardList has already
                // been replaced.
                activity?.runOnUiThread {
                    // The fragment may have been detached while the lists were loading
                    if (isAdded) {
                        drawDashboardList(list)
                        getSelectedDashboard(list, DashboardFragment.selectedMenu)

                        val section = DashboardExpandableAdapter.selectedSection
                        val child = DashboardExpandableAdapter.selectedPosition
                        expandSelectedDashboard(list, section, child)
                    }
                }
            } else {
                showToast("Dashboard is empty")
            }

            // An existing baseDashboardUrl is kept and is never overwritten here.
            if (baseDashboardUrl.isNullOrEmpty()) {
                baseDashboardUrl = login.user.url
            }
        } else {
            showToast("Dashboard version need upgrade to 1.3.1")
        }


    } catch (ex: Exception) {
        ex.printStackTrace()
        Log.e("DashboardFragment", Unit.toString())
    } finally {
        CustomIdlingResource.decrement()
    }
}
