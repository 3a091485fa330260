/*
 * Tests the settings side of the main screen after a real sign-in. It covers the account page for
 * three kinds of accounts, language choice, the privacy policy page, sign-out followed by a new
 * sign-in, and the background token refresh service. settings() signs in and switches the bottom
 * bar to the settings tab. app() returns the Robolectric shadow of the application, from which
 * started service intents are read and then run synchronously with Robolectric.buildIntentService.
 */
package com.telvolia.srp.dashboard.android

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.telvolia.srp.dashboard.android.database.UserRoom
import com.telvolia.srp.dashboard.android.main.DashboardFragment
import com.telvolia.srp.dashboard.android.main.SettingFragment
import com.telvolia.srp.dashboard.android.service.BackgroundIntentService
import kotlinx.coroutines.GlobalScope
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

@RunWith(RobolectricTestRunner::class)
class SettingsJobsTest : ServerTest() {

    private fun settings(email: String = "admin@example.com", password: String = "admin123"): MainActivity {
        val main = mainScreen(email, password)
        main.findViewById<BottomNavigationView>(R.id.nav_main).selectedItemId = R.id.setting_nav
        // Fails early unless the settings tab shows SettingFragment.
        assertTrue(main.fragment() is SettingFragment)
        return main
    }

    private fun text(main: MainActivity, id: Int) = main.findViewById<TextView>(id).text.toString()

    private fun app() = shadowOf(ApplicationProvider.getApplicationContext<MyApp>())

    @Test
    fun accountPageShowsUserInfo() {
        val main = settings()
        main.findViewById<TextView>(R.id.setting_account_text_view).performClick()
        // The account page fills asynchronously, with name, email and phone taken from the
        // server's data for this account.
        waitFor { text(main, R.id.account_name_text_view) == "Admin" }
        assertEquals("admin@example.com", text(main, R.id.account_email_text_view))
        assertEquals("+1 555 0100", text(main, R.id.account_phone_text_view))
        main.findViewById<ImageButton>(R.id.account_back_button).performClick()
        assertTrue(main.fragment() is SettingFragment)
    }

    @Test
    fun accountPageWithoutFirstNameShowsLoginName() {
        val main = settings("viewer@example.com", "viewer123")
        main.findViewById<TextView>(R.id.setting_account_text_view).performClick()
        waitFor { text(main, R.id.account_email_text_view) == "viewer@example.com" }
        // This account has no first name, so the name field shows "viewer" instead.
        assertEquals("viewer", text(main, R.id.account_name_text_view))
    }

    @Test
    fun accountPageShowsFirstNameOfLdapNameWithoutAt() {
        val main = settings("jlee", "ldap123")
        main.findViewById<TextView>(R.id.setting_account_text_view).performClick()
        // A login name without an @ still shows the account's first name, "Jamie".
        waitFor { text(main, R.id.account_name_text_view) == "Jamie" }
    }

    /** Opens the language page, which lists three languages, and chooses the third. */
    private fun chooseThirdLanguage(main: MainActivity) {
        main.findViewById<TextView>(R.id.setting_language_text_view).performClick()
        val list = main.findViewById<RecyclerView>(R.id.language_recycler_view)
        waitFor { list.findViewHolderForAdapterPosition(2) != null }
        // Exactly three languages are listed, and choosing the third saves "zh_tw" in srpPref.
        assertEquals(3, list.adapter!!.itemCount)
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        main.findViewById<TextView>(R.id.language_done_text_view).performClick()
        assertEquals("zh_tw", MyApp.srpPref?.getString("language", null))
    }

    @Test
    fun languagePageSwitchesAppLanguage() {
        val main = settings()
        chooseThirdLanguage(main)
        // Choosing it changes the JVM's default locale.
        assertEquals(Locale.TRADITIONAL_CHINESE, Locale.getDefault())
        ShadowLooper.idleMainLooper()
        // The activity is rebuilt for the new locale, so the label is read from the controller's
        // current instance rather than from main.
        assertEquals("帳號", text(controllers[main]!!.get() as MainActivity, R.id.setting_account_text_view))
        // Switches back to English so later tests do not start in the Chinese locale.
        MyApp.setLocale(main, "en")
    }

    @Test
    fun languagePageWithoutConfiguredLanguagesOffersTheDefaultThree() {
        val main = settings()
        // Even with the configured list emptied, three languages are still offered.
        MyApp.configManager!!.srpConfig!!.language!!.clear()
        chooseThirdLanguage(main)
        MyApp.setLocale(main, "en")
    }

    @Test
    fun aboutPageOpensPrivacyPolicy() {
        val main = settings()
        main.findViewById<TextView>(R.id.setting_about_text_view).performClick()
        main.findViewById<ImageButton>(R.id.setting_privacy_policy_button).performClick()
        ShadowLooper.idleMainLooper()
        // The WebView's last loaded URL is the privacy policy address.
        assertEquals("https://www.example.com/privacy", shadowOf(main.findViewById<WebView>(R.id.privacy_webview)).lastLoadedUrl)
        main.findViewById<ImageButton>(R.id.privacy_back_button).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(main.fragment() is SettingFragment)
    }

    @Test
    fun signOutReturnsToSignIn() {
        val main = settings()
        main.findViewById<TextView>(R.id.setting_sign_out_text_view).performClick()
        waitFor { shadowOf(main).peekNextStartedActivity() != null }
        // Sign-out sends DELETE /auth/loginout and then starts LoginActivity.
        assertTrue("DELETE /auth/loginout" in server.requests)
        assertEquals(LoginActivity::class.java.name, shadowOf(main).peekNextStartedActivity().component?.className)

        // signing in again opens the main screen on the dashboard, with its bottom bar
        val login = signIn("admin@example.com", "admin123", activity = next(main) as LoginActivity)
        waitFor { shadowOf(login).peekNextStartedActivity() != null }
        val again = next(login) as MainActivity
        // The settings tab had hidden the bottom bar. After signing in again, the dashboard shows
        // with the bar visible.
        assertTrue(again.fragment() is DashboardFragment)
        assertEquals(View.VISIBLE, again.findViewById<BottomNavigationView>(R.id.nav_main).visibility)
    }

    @Test
    fun refreshServiceStoresNewTokenAndStopsWithMainScreen() {
        val main = mainScreen()
        // Signing in starts BackgroundIntentService, captured here as the next started service.
        val refresh = app().nextStartedService
        assertEquals(BackgroundIntentService::class.java.name, refresh.component?.className)
        val token = main.loginViewModel!!.user.accessToken
        val service = Robolectric.buildIntentService(BackgroundIntentService::class.java, refresh).create()
        // handleIntent runs the refresh synchronously. The account stored afterwards has a
        // different access token, of type Bearer.
        service.handleIntent()
        val dao = UserRoom.getInstance(main, GlobalScope).userDao()
        waitFor { offMain { dao.all }.any { it.name == "admin@example.com" } }
        val stored = offMain { dao.getUser(server.url, "admin@example.com") }
        assertNotEquals(token, stored.accessToken)
        assertEquals("Bearer", stored.tokenType)

        // Destroying the main screen starts the service with the STOP action.
        controllers[main]!!.pause().stop().destroy()
        val stop = app().nextStartedService
        assertEquals("com.telvolia.srp.dashboard.android.service.action.STOP", stop.action)
        Robolectric.buildIntentService(BackgroundIntentService::class.java, stop).create().handleIntent()
        // the refresh timer that the first instance started is cancelled: it takes no more work
        val timer = BackgroundIntentService::class.java.getDeclaredField("timer").apply { isAccessible = true }.get(null) as Timer
        assertThrows(IllegalStateException::class.java) { timer.schedule(object : TimerTask() { override fun run() {} }, 1000) }
    }

    @Test
    fun refusedRefreshOpensSignIn() {
        mainScreen()
        // A changed password in the intent makes the server refuse the refresh, and the service
        // then starts LoginActivity.
        val refresh = app().nextStartedService.putExtra("com.telvolia.srp.dashboard.android.service.extra.PASSWORD", "changed")
        val service = Robolectric.buildIntentService(BackgroundIntentService::class.java, refresh).create()
        service.handleIntent()
        waitFor { shadowOf(service.get()).peekNextStartedActivity() != null }
        assertEquals(LoginActivity::class.java.name, shadowOf(service.get()).nextStartedActivity.component?.className)
    }
}
