/*
 * Drives the sign-in side of the app through Robolectric against the per-test server that
 * ServerTest starts, and checks both the screens and what reaches the server or the Room database.
 * Each test launches or starts a real activity and clicks views. It then runs the main looper or
 * polls with waitFor until asynchronous work shows, and asserts on views, toasts, dialogs,
 * preferences, recorded requests or stored users. Recorded requests are strings that begin with
 * method and path, such as "POST /auth/native". Tests that count accounts empty the table first,
 * so only their own rows are present.
 */
package com.telvolia.srp.dashboard.android

import android.app.AlertDialog
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.telvolia.srp.dashboard.android.database.User
import com.telvolia.srp.dashboard.android.database.UserRoom
import com.android.volley.Request
import com.telvolia.srp.dashboard.android.login.AccountListFragment
import com.telvolia.srp.dashboard.android.login.AccountManagerFragment
import com.telvolia.srp.dashboard.android.login.EditTextDialog
import com.telvolia.srp.dashboard.android.login.SigninFragment
import com.telvolia.srp.dashboard.android.util.SwipeController
import com.telvolia.srpmodule.android.common.volley.GetJsonRequest
import com.telvolia.srpmodule.android.common.volley.GetRequest
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.GlobalScope
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginJobsTest : ServerTest() {

    /**
     * Converts the CharSequence to a String so assertEquals can compare it with plain string
     * literals.
     */
    private fun text(activity: LoginActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * This is a getter, so every use calls UserRoom.getInstance again with the application context
     * and GlobalScope instead of keeping a DAO in a field.
     */
    private val dao get() = UserRoom.getInstance(ApplicationProvider.getApplicationContext(), GlobalScope).userDao()

    /**
     * Like every DAO call in this class, the read is wrapped in offMain.
     */
    private fun users() = offMain { dao.all }

    private fun user(name: String, url: String) = User(url, name, "pw-$name", "standard", 0, "", "", "", "")

    /** Enters the server URL on the sign-in screen and taps the link linkId. */
    private fun openFromSignIn(linkId: Int): LoginActivity {
        val activity = launch() as LoginActivity
        // The URL is entered before the click so the screen that linkId opens sends its requests
        // to this test's server.
        activity.findViewById<EditText>(R.id.url_edit_text).setText(server.url)
        activity.findViewById<TextView>(linkId).performClick()
        // Runs the tasks the click posted, such as the fragment change, before the caller looks up
        // views on the new screen.
        ShadowLooper.idleMainLooper()
        return activity
    }

    @Test
    fun srpListHighlightsChoiceAndDoneOpensSignIn() {
        val context = ApplicationProvider.getApplicationContext<MyApp>()
        // Stores a language preference; the test checks below that Done removes it.
        MyApp.pref?.edit()?.putString("language", "zh_tw")?.apply()
        val activity = start(Intent(context, SRPListActivity::class.java))
        val list = activity.findViewById<RecyclerView>(R.id.sso_select_srp_recycler_view)
        ShadowLooper.idleMainLooper()
        // The list shows one row per entry of MyApp.srpList.
        assertEquals(MyApp.srpList.size, list.adapter!!.itemCount)
        assertEquals("WISE-PaaS", (list.findViewHolderForAdapterPosition(0)!!.itemView as android.view.ViewGroup)
            .findViewById<TextView>(R.id.srp_frame_list_title_text_view).text)
        // Chooses the third entry by clicking the parent view of that row's title.
        list.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<TextView>(R.id.srp_frame_list_item_title_text_view).let {
            (it.parent as android.view.View).performClick()
        }
        ShadowLooper.idleMainLooper()
        // The choice is read from SRPListAdapter.selectedPosition, which lives on the adapter
        // class rather than on an instance.
        assertEquals(2, SRPListAdapter.selectedPosition)
        activity.findViewById<TextView>(R.id.sso_select_srp_done_text_view).performClick()
        // Done removes the "language" key from MyApp.pref and saves the chosen entry as currentSRP
        // in srpPref. It also starts LoginActivity with that entry as the srpName extra.
        assertFalse(MyApp.pref!!.contains("language"))
        assertEquals("APM", MyApp.srpPref?.getString("currentSRP", null))
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, intent.component?.className)
        assertEquals("APM", intent.getStringExtra("srpName"))
    }

    @Test
    fun signInWithRememberMeStoresAccount() {
        // Empties the table so the single row checked below can only come from this sign-in.
        offMain { dao.deleteAll() }
        // The URL is given with a trailing slash. The stored url equals server.url, so the slash
        // is dropped before saving.
        val activity = signIn("admin@example.com", "admin123", server.url + "/", remember = true)
        // Sign-in finishes asynchronously, so the test polls until MainActivity has been started.
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue("POST /auth/native" in server.requests)
        waitFor { users().isNotEmpty() }
        assertEquals(server.url, users()[0].url)
    }

    @Test
    fun typedUrlGetsSchemeAndLosesTrailingSlash() {
        val activity = launch() as LoginActivity
        type(activity, R.id.url_edit_text, "srp.example.com/")
        assertEquals("https://srp.example.com", activity.loginViewModel?.user?.url)
    }

    @Test
    fun signInErrorsShowHintAndMessage() {
        // A blank email and password give "Signin error" both in the form message and in a toast,
        // without asking the server.
        val empty = signIn("", "")
        assertEquals("Signin error", text(empty, R.id.sign_in_msg))
        assertEquals("Signin error", ShadowToast.getTextOfLatestToast())

        signIn("admin@example.com", "wrong")
        // The toast from the blank attempt is still the latest one, so the test waits for a
        // different text before comparing.
        waitFor { ShadowToast.getTextOfLatestToast() != "Signin error" }
        assertEquals(empty.getString(R.string.auth_failure_error), ShadowToast.getTextOfLatestToast())

        // Binding port 0 yields a free port, and use closes the socket at once. Nothing listens
        // there, so this sign-in can only fail to connect and show the no-connection message.
        val closed = java.net.ServerSocket(0).use { it.localPort }
        signIn("admin@example.com", "admin123", "http://127.0.0.1:$closed")
        waitFor { ShadowToast.getTextOfLatestToast() == empty.getString(R.string.no_connection_error) }
    }

    @Test
    fun accountListFillsFormAndManagerDeletesSwipedAccount() {
        offMain { dao.deleteAll() }
        // Inserts two accounts for this server, a first and then b.
        offMain { dao.insert(user("a@example.com", server.url)) }
        offMain { dao.insert(user("b@example.com", server.url)) }
        val activity = launch() as LoginActivity
        // The account-list link becomes visible only after launch finishes its asynchronous work,
        // so the test waits before clicking it.
        waitFor { activity.findViewById<TextView>(R.id.account_list_text_view).visibility == android.view.View.VISIBLE }
        activity.findViewById<TextView>(R.id.account_list_text_view).performClick()
        ShadowLooper.idleMainLooper()
        val list = activity.findViewById<RecyclerView>(R.id.account_list_recyclerView)
        waitFor { list.findViewHolderForAdapterPosition(1) != null }
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // back from the account manager the list is drawn anew, and the earlier choice is gone
        activity.findViewById<TextView>(R.id.account_list_manage_account_text_view).performClick()
        ShadowLooper.idleMainLooper()
        activity.findViewById<TextView>(R.id.account_manager_cancel_text_view).performClick()
        ShadowLooper.idleMainLooper()
        val again = activity.findViewById<RecyclerView>(R.id.account_list_recyclerView)
        waitFor { again.findViewHolderForAdapterPosition(1) != null }
        // Done with no row chosen stays on the account list.
        activity.findViewById<TextView>(R.id.account_list_done_text_view).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(activity.fragment() is AccountListFragment)
        again.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // With b chosen again, Done returns to the sign-in form and fills in its email.
        activity.findViewById<TextView>(R.id.account_list_done_text_view).performClick()
        waitFor { activity.fragment() is SigninFragment && activity.findViewById<EditText>(R.id.email_edit_text) != null }
        assertEquals("b@example.com", text(activity, R.id.email_edit_text))

        // the account manager: a swiped row is marked, and Done deletes it and the remembered login
        activity.findViewById<TextView>(R.id.account_list_text_view).performClick()
        ShadowLooper.idleMainLooper()
        activity.findViewById<TextView>(R.id.account_list_manage_account_text_view).performClick()
        ShadowLooper.idleMainLooper()
        val manager = activity.fragment() as AccountManagerFragment
        val rows = activity.findViewById<RecyclerView>(R.id.account_manager_recyclerView)
        waitFor { rows.findViewHolderForAdapterPosition(1) != null }
        // swipeController is private, so reflection reaches it to simulate a left swipe on the
        // second row without touch events.
        val swipe = AccountManagerFragment::class.java.getDeclaredField("swipeController").apply { isAccessible = true }
        (swipe.get(manager) as SwipeController).onSwiped(rows.findViewHolderForAdapterPosition(1)!!, ItemTouchHelper.LEFT)
        // leaving the app and coming back draws the list again, with one swipe helper and one decoration
        val drawn = rows.adapter
        // Pausing and resuming through the activity's controller redraws the list, which waitFor
        // detects as a new adapter instance.
        controllers[activity]!!.pause().resume()
        waitFor { rows.adapter !== drawn }
        // ItemTouchHelper adds itself as an item decoration, so the count of two is the helper
        // plus one other decoration. Attaching either again on each resume would raise the count.
        assertEquals(2, rows.itemDecorationCount)
        activity.findViewById<TextView>(R.id.account_manager_done_text_view).performClick()
        // the screen goes back to the list once the deletions and the login reset are done
        waitFor { activity.fragment() is AccountListFragment }
        // Only the swiped row b was deleted, and the remembered currentEmail was reset to an empty
        // string.
        assertEquals("a@example.com", users().single().name)
        assertEquals("", MyApp.srpPref?.getString("currentEmail", "") ?: "")
    }

    @Test
    fun accountManagerDeleteAllAsksFirst() {
        offMain { dao.deleteAll() }
        offMain { dao.insert(user("a@example.com", server.url)) }
        val activity = launch() as LoginActivity
        waitFor { activity.findViewById<TextView>(R.id.account_list_text_view).visibility == android.view.View.VISIBLE }
        activity.findViewById<TextView>(R.id.account_list_text_view).performClick()
        ShadowLooper.idleMainLooper()
        activity.findViewById<TextView>(R.id.account_list_manage_account_text_view).performClick()
        ShadowLooper.idleMainLooper()
        activity.findViewById<TextView>(R.id.account_manager_delete_all_text_view).performClick()
        ShadowLooper.idleMainLooper()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals(1, users().size)
        activity.findViewById<TextView>(R.id.account_manager_done_text_view).performClick()
        // Done deletes the last account. With none left, the screen returns to sign-in instead of
        // the list.
        waitFor { users().isEmpty() && activity.fragment() is SigninFragment }
    }

    @Test
    fun resetPasswordShowsSuccessOrError() {
        val activity = openFromSignIn(R.id.forget_password_text_view)
        val email = activity.findViewById<EditText>(R.id.email_edit_text)
        val reset = activity.findViewById<android.widget.Button>(R.id.reset_password_button)
        // With the email field empty, pressing reset sends no forget-password request.
        reset.performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(server.requests.any { it.contains("/auth/forgetpwd") })

        email.setText("admin@example.com")
        reset.performClick()
        // A known email gets the success message and an unknown one the error message, so the
        // server's answer decides which text is shown.
        waitFor { text(activity, R.id.reset_password_msg) == activity.getString(R.string.reset_password_msg) }
        email.setText("nobody@example.com")
        reset.performClick()
        waitFor { text(activity, R.id.reset_password_msg) == activity.getString(R.string.reset_password_error_msg) }
    }

    @Test
    fun signUpSendsToConfigPath() {
        val activity = openFromSignIn(R.id.sign_up_text_view)
        activity.findViewById<EditText>(R.id.sign_up_email_edit_text).setText("new@example.com")
        activity.findViewById<android.widget.Button>(R.id.sign_up_button).performClick()
        waitFor { text(activity, R.id.sign_up_msg) == activity.getString(R.string.sign_up_msg) }
        // The sign-up request goes to POST /auth/signup on this test's server.
        assertTrue("POST /auth/signup" in server.requests)
    }

    @Test
    fun serverUrlDialogTransformsUrl() {
        val activity = launch() as LoginActivity
        // getURL shows an EditTextDialog under the tag "Dashboard URL", which the test finds below
        // through the fragment manager.
        activity.getURL()
        ShadowLooper.idleMainLooper()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val urlDialog = activity.supportFragmentManager.findFragmentByTag("Dashboard URL") as EditTextDialog
        val save = urlDialog.onOK
        var saves = 0
        // Wraps onOK to count calls while still running the original save.
        urlDialog.onOK = { saves++; save?.invoke() }
        // Saving with an empty field keeps the dialog open and shows the input error message
        // inside it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(dialog.isShowing)
        assertEquals(activity.getString(R.string.input_url_error_msg), dialog.findViewById<TextView>(R.id.text_view_dialog).text)

        dialog.findViewById<EditText>(R.id.edit_text_dialog).setText("https://portal-srp.example.com/")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(dialog.isShowing)
        assertEquals("https://dashboard-srp.example.com", activity.loginViewModel?.user?.url)
        // the blank Save and this one: closing the dialog runs no Save again
        assertEquals(2, saves)

        // a host with an underscore keeps https
        activity.getURL()
        ShadowLooper.idleMainLooper()
        val second = ShadowDialog.getLatestDialog() as AlertDialog
        // The same rewrite applies when the host holds an underscore, and the scheme stays https.
        second.findViewById<EditText>(R.id.edit_text_dialog).setText("https://portal-srp_a.example.com")
        second.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("https://dashboard-srp_a.example.com", activity.loginViewModel?.user?.url)
    }

    @Test
    fun getRequestsEncodeValuesAndKeepEveryParameter() {
        // Authorization is among the parameters but is left out of the expected URL. count and q
        // are appended in insertion order.
        val params = JSONObject().put("count", "5").put("q", "a b&c=d").put("Authorization", "t")
        val url = "http://accounts.example.com/api/search"
        // Both request classes take the URL wrapped in a Ref.ObjectRef; the GetJsonRequest also
        // gets an empty ObjectRef as its second argument.
        val json = GetJsonRequest(params, Ref.ObjectRef(), Ref.ObjectRef<String>().apply { element = url }, {},
            Request.Method.GET, url, null, {}, {})
        val gson = GetRequest(params, Ref.ObjectRef<String>().apply { element = url }, Any::class.java, {}, {},
            Request.Method.GET, url, Any::class.java, {}, {})
        for (request in listOf<Request<*>>(json, gson)) {
            // Values are form-encoded, so "a b&c=d" becomes "a+b%26c%3Dd": a space becomes +, &
            // becomes %26 and = becomes %3D.
            assertEquals("$url?count=5&q=a+b%26c%3Dd", request.url)
            // Volley asks again for the url: nothing is added twice
            assertEquals("$url?count=5&q=a+b%26c%3Dd", request.url)
        }
    }
}
