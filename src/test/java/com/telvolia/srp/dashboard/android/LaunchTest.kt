/*
 * Checks under Robolectric that launching the app ends on the SigninFragment of a LoginActivity,
 * with the dashboard configuration and its sign-in path loaded into MyApp.
 */
package com.telvolia.srp.dashboard.android

import com.telvolia.srp.dashboard.android.login.SigninFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Test
    fun launcherEndsOnSignInWithDashboardConfig() {
        val activity = launch()
        assertTrue(activity is LoginActivity)
        assertTrue(activity.fragment() is SigninFragment)
        // Both managers are nullable properties on MyApp, so a manager that was never set fails
        // these equalities as null.
        assertEquals("/auth/native", MyApp.apiManager?.signIn)
        assertEquals("dashboard", MyApp.configManager?.curSrpName)
    }
}
