package com.telvolia.srp.dashboard.android

import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.StubServer

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = StubServer().start()
    }

    @After
    fun tearDown() = server.stop()

    private fun signIn(email: String, password: String, url: String): LoginActivity {
        val activity = launch() as LoginActivity
        activity.findViewById<EditText>(R.id.email_edit_text).setText(email)
        activity.findViewById<EditText>(R.id.password_edit_text).setText(password)
        activity.findViewById<EditText>(R.id.url_edit_text).setText(url)
        activity.findViewById<Button>(R.id.sign_in_button).performClick()
        return activity
    }

    @Test
    fun signInOpensMainScreen() {
        val activity = signIn("admin@example.com", "admin123", server.url + "/")
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue("POST /auth/native" in server.requests)
        assertEquals(server.url, activity.loginViewModel?.user?.url)
    }
}
