package com.telvolia.srp.dashboard.android

import android.widget.Button
import android.widget.EditText
import com.telvolia.srp.dashboard.android.viewmodel.LoginViewModel
import org.junit.After
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import stubs.StubServer

/** Starts the stand-in server on a free loopback port around each test. */
abstract class ServerTest {
    lateinit var server: StubServer

    /** The data the server answers from; a test may give its own. */
    open fun data() = java.io.File("stubs/data.json")

    @Before
    fun startServer() {
        // Port 0 in the constructor lets the system pick a free loopback port, so the server has
        // to be started before tests read server.url.
        server = StubServer(data()).start()
        // the page shown first is kept across activities: start each test on the dashboard
        MainActivity.selectedPosition = 1
        MainActivity.previousPosition = 1
        // nor are roles of an earlier sign-in known, as in a new process
        LoginViewModel::class.java.getDeclaredField("loginUserRole").apply { isAccessible = true }.set(null, null)
    }

    @After
    fun stopServer() = server.stop()

    /** Fills the sign-in form of activity (the launched app's by default), then taps Sign In. */
    fun signIn(email: String, password: String, url: String = server.url, remember: Boolean = false,
               activity: LoginActivity = launch() as LoginActivity): LoginActivity {
        activity.findViewById<EditText>(R.id.email_edit_text).setText(email)
        activity.findViewById<EditText>(R.id.password_edit_text).setText(password)
        // Only the url goes through type, which fails the test if the field cannot take focus. The
        // two fields above are set directly.
        type(activity, R.id.url_edit_text, url)
        // performClick toggles the box, so this assumes it starts unchecked.
        if (remember) activity.findViewById<android.widget.CheckBox>(R.id.remember_me_check_box).performClick()
        activity.findViewById<Button>(R.id.sign_in_button).performClick()
        return activity
    }

    /** Signs in and opens the main screen the sign-in starts. */
    fun mainScreen(email: String = "admin@example.com", password: String = "admin123"): MainActivity {
        val login = signIn(email, password)
        // Sign-in answers over the network; next would fail on a null intent before LoginActivity
        // has started the main screen.
        waitFor { shadowOf(login).peekNextStartedActivity() != null }
        return next(login) as MainActivity
    }
}
