/*
 * Drives the main dashboard screen end to end under Robolectric against the inherited server. Each
 * test checks the web view's loaded URL, titles, saved preferences or the request log in
 * server.requests. Selection lives on the adapter classes, so noSelection resets it before every
 * test. serve restarts the server on edited data so that one test can change one answer.
 */
package com.telvolia.srp.dashboard.android

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.telvolia.srp.dashboard.android.main.DashboardExpandableAdapter
import com.telvolia.srp.dashboard.android.main.DashboardFragment
import com.telvolia.srp.dashboard.android.main.DashboardOrgFragment
import com.telvolia.srp.dashboard.android.main.DashboardSRPFragment
import com.telvolia.srp.dashboard.android.main.DashboardSettingFragment
import com.telvolia.srp.dashboard.android.main.GroupListAdapter
import com.telvolia.srp.dashboard.android.main.SRPFrameListAdapter
import com.telvolia.srpmodule.android.common.volley.VolleyService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DashboardJobsTest : ServerTest() {

    /**
     * The selection fields belong to the adapter classes rather than to instances, so without this
     * reset a choice made in one test would carry into the next.
     */
    @Before
    fun noSelection() {
        DashboardExpandableAdapter.selectedSection = -1
        DashboardExpandableAdapter.selectedPosition = -1
        GroupListAdapter.selectedPosition = 0
        SRPFrameListAdapter.selectedPosition = -1
    }

    private fun web(main: MainActivity) = shadowOf(main.findViewById<WebView>(R.id.dashboard_webview))

    private fun title(main: MainActivity) = main.findViewById<TextView>(R.id.dashboard_title_text_view).text.toString()

    private fun list(main: MainActivity) = main.findViewById<RecyclerView>(R.id.dashboard_recycler_view)

    /** The row of the dashboard list whose title is text. */
    private fun row(main: MainActivity, text: String): TextView {
        // findViewHolderForAdapterPosition gives null for rows that are not laid out, so only rows
        // on screen can match; the wait lets the list fill first.
        waitFor { (0 until (list(main).adapter?.itemCount ?: 0)).any { rowText(main, it)?.text == text } }
        return (0 until list(main).adapter!!.itemCount).firstNotNullOf { rowText(main, it)?.takeIf { v -> v.text == text } }
    }

    private fun rowText(main: MainActivity, position: Int): TextView? {
        val item = list(main).findViewHolderForAdapterPosition(position)?.itemView ?: return null
        // A row shows one of two title views; the layer1 id is tried first, and the layer2 id when
        // it is absent.
        return item.findViewById(R.id.dashboard_layer1_title_text_view) ?: item.findViewById(R.id.dashboard_layer2_title_text_view)
    }

    /** The main screen of the SRP at position in the SRP list (2 is APM), reached through that list. */
    private fun mainScreenOf(position: Int): MainActivity {
        // Opens SRPListActivity directly after launch, picks the row at position, confirms with
        // Done and signs in on the LoginActivity that Done started; the result is the activity the
        // login starts next.
        launch()
        val context = ApplicationProvider.getApplicationContext<MyApp>()
        val srpList = start(Intent(context, SRPListActivity::class.java))
        ShadowLooper.idleMainLooper()
        srpList.findViewById<RecyclerView>(R.id.sso_select_srp_recycler_view).findViewHolderForAdapterPosition(position)!!
            .itemView.performClick()
        srpList.findViewById<TextView>(R.id.sso_select_srp_done_text_view).performClick()
        val login = signIn("admin@example.com", "admin123", activity = next(srpList) as LoginActivity)
        waitFor { shadowOf(login).peekNextStartedActivity() != null }
        return next(login) as MainActivity
    }

    @Test
    fun dashboardShowsFrameMenuAndLoadsChosenEntry() {
        val main = mainScreen()
        // The first load must be the overview dashboard under the server's /mobile path, before
        // any check of the screen.
        waitFor { web(main).lastLoadedUrl == server.url + "/mobile/d/overview" }
        assertEquals("Overview", title(main))
        // the title has room, and every control of the top bar lies on the screen
        assertTrue(main.findViewById<TextView>(R.id.dashboard_title_text_view).width > 0)
        // A control passes when its left edge is at 0 or beyond and its right edge lies within the
        // window's width, so a top bar that overflows the screen fails.
        for (id in intArrayOf(R.id.dashboard_setting_background_button, R.id.dashboard_setting_button, R.id.dashboard_list_button,
                R.id.dashboard_lsva_background_button, R.id.dashboard_lsva_button, R.id.dashboard_time_background_button, R.id.dashboard_time_button)) {
            val control = main.findViewById<View>(id)
            val at = IntArray(2).also { control.getLocationInWindow(it) }
            assertTrue(at[0] >= 0 && at[0] + control.width <= main.window.decorView.width)
        }
        assertTrue(server.requests.any { it.startsWith("GET /api/dashboard/version") })
        assertTrue(server.requests.any { it.startsWith("GET /api/frame") && it.contains("orgId=1") && it.contains("language=en") })

        // each row is set in by its own depth
        val margin = { text: String -> (row(main, text).layoutParams as RelativeLayout.LayoutParams).leftMargin }
        // Rows at different depths take different start margins from the layer dimension
        // resources; Machines is compared with the second and Machine A with the third.
        assertEquals(main.resources.getDimensionPixelSize(R.dimen.layer3_margin_start), margin("Machine A"))
        assertEquals(main.resources.getDimensionPixelSize(R.dimen.layer2_margin_start), margin("Machines"))

        // A dashboard row loads under the server's /mobile path, while the Vendor site row loads
        // its off-server address unchanged.
        row(main, "Machine A").performClick()
        waitFor { web(main).lastLoadedUrl == server.url + "/mobile/d/machine-a" }
        assertEquals("Machine A", title(main))
        row(main, "Vendor site").performClick()
        waitFor { web(main).lastLoadedUrl == "https://www.example.com/status" }

        // the list button toggles the list
        val background = main.findViewById<RelativeLayout>(R.id.dashboard_recycler_view_background)
        // Only a change is checked, so the test holds whether the list starts shown or hidden.
        val shown = background.visibility
        main.findViewById<ImageButton>(R.id.dashboard_list_button).performClick()
        assertTrue(background.visibility != shown)
    }

    /** Restarts the stand-in with its data changed by change. */
    private fun serve(change: (String) -> String) {
        // The change is plain text replacement on stubs/data.json, read from the working
        // directory; text that is not found leaves the data as it was, and the test then runs on
        // the unchanged answers.
        val data = java.io.File.createTempFile("data", ".json").apply {
            writeText(change(java.io.File("stubs/data.json").readText()))
            deleteOnExit()
        }
        server.stop()
        server = stubs.StubServer(data).start()
    }

    @Test
    fun dashboardOfUserOutsideOrgOneLoadsThatOrg() {
        // a Basic sign-in brings no roles, so the org list is asked for them
        serve { it.replace("\"tokenType\": \"Basic\", \"orgs\": [1]", "\"tokenType\": \"Basic\", \"orgs\": [2]") }
        // After the edit the Basic user belongs to org 2 only, so the dashboard must come from org
        // 2's frame on a host other than the test server, and 2 must be saved as orgId.
        val main = mainScreen("basic@example.com", "basic123")
        waitFor { web(main).lastLoadedUrl == "https://energy.example.com/mobile/d/energy" }
        assertEquals(2, MyApp.srpPref?.getInt("orgId", 0))
    }

    @Test
    fun redirectedFrameListIsAskedOnceMore() {
        // replaceFirst on the first brace puts a moved entry naming /api/frame at the top of the
        // data object.
        serve { it.replaceFirst("{", "{\"moved\": [\"/api/frame\"],") }
        mainScreen()
        waitFor { server.requests.count { it.startsWith("GET /api/frame") } == 2 }
        // answers are handed over on the main thread: let a few more come
        repeat(25) { Thread.sleep(20); ShadowLooper.idleMainLooper() }
        // Exactly two frame requests must be logged even after the extra idling, so a request
        // repeated more often fails here.
        assertEquals(2, server.requests.count { it.startsWith("GET /api/frame") })
    }

    @Test
    fun basicUserFirstGetsCookie() {
        // a colon in the password is part of it
        serve { it.replace("\"basic123\"", "\"basic:123\"") }
        val main = mainScreen("basic@example.com", "basic:123")
        waitFor { web(main).lastLoadedUrl == server.url + "/mobile/d/overview" }
        // The app must post to /login, and the cookie store must then hold a session cookie for
        // the server's URL.
        assertTrue("POST /login" in server.requests)
        assertTrue(android.webkit.CookieManager.getInstance().getCookie(server.url).contains("session="))
    }

    @Test
    fun javascriptBridgeChangesDashboardAndButtons() {
        val main = mainScreen()
        waitFor { web(main).lastLoadedUrl == server.url + "/mobile/d/overview" }
        // The bridge is looked up by the name it was added to the web view under.
        val bridge = web(main).getJavascriptInterface("appJsInterface") as DashboardFragment.JSInterface
        // Traced: dashboard /d/line, variable var-site A and time from now-6h give basePath +
        // /mobile/d/line?var-site=A&from=now-6h, with the variables before the time and a ?
        // opening the query.
        bridge.changeDashboard("""{"type":"dashboard","dashboard":"/d/line","title":"Line view","time":{"from":"now-6h"},"variable":[{"var-site":"A"}]}""")
        waitFor { title(main) == "Line view" }
        assertEquals(VolleyService.basePath + "/mobile/d/line?var-site=A&from=now-6h", web(main).lastLoadedUrl)
        // When the dashboard path already holds a query, ?kiosk, the variables and the time are
        // joined with & after it instead.
        bridge.changeDashboard("""{"type":"dashboard","dashboard":"/d/line?kiosk","title":"Kiosk line","time":{"from":"now-6h"},"variable":[{"var-site":"B"}]}""")
        waitFor { title(main) == "Kiosk line" }
        assertEquals(VolleyService.basePath + "/mobile/d/line?kiosk&var-site=B&from=now-6h", web(main).lastLoadedUrl)

        // The status arrives as the string true; afterwards the LSVA button is shown and selected,
        // and the time button is hidden.
        bridge.changeDashboardControllerStatus("""{"name":"LSVA","status":"true"}""")
        ShadowLooper.idleMainLooper()
        val lsva = main.findViewById<ImageButton>(R.id.dashboard_lsva_button)
        assertEquals(View.VISIBLE, lsva.visibility)
        assertTrue(lsva.isSelected)
        assertEquals(View.INVISIBLE, main.findViewById<ImageButton>(R.id.dashboard_time_button).visibility)
        lsva.performClick()
        // Pressing the LSVA button runs openDialog('LSVA') in the page through a javascript: URL.
        assertEquals("javascript:openDialog('LSVA')", web(main).lastLoadedUrl)
    }

    @Test
    fun oldServerVersionOnlyWarns() {
        // Lowering the served version to 1.2.9 puts it under 1.3.1, the version that the toast
        // names.
        serve { it.replace("\"version\": \"1.3.2\"", "\"version\": \"1.2.9\"") }
        mainScreen()
        waitFor { ShadowToast.getTextOfLatestToast() == "dashboard version need upgrade to 1.3.1" }
        assertFalse(server.requests.any { it.startsWith("GET /api/frame") })
        val fragment = DashboardFragment()
        assertTrue(fragment.versionCompare("1.2.9", "1.3.1") < 0)
        assertTrue(fragment.versionCompare("1.3.1.1", "1.3.1") > 0)
        assertEquals(0, fragment.versionCompare("1.3.1", "1.3.1"))
    }

    @Test
    fun groupsChooseTheDashboardServer() {
        val main = mainScreenOf(2)
        waitFor { main.findViewById<TextView>(R.id.dashboard_group_name_text_view).text == "Headquarters" }
        waitFor { server.requests.any { it.startsWith("GET /api/search") } }
        assertEquals(server.url + "/g/hq", VolleyService.basePath)
        waitFor { web(main).lastLoadedUrl == server.url + "/mobile/d/d-line1/line-1" }
        // row is called only for its wait and for its check that a Home row shows.
        row(main, "Home")

        // The refresh image opens a dialog that lists the groups; the row at 1 is Plant B, and the
        // positive button with it chosen switches basePath to /g/plant-b.
        main.findViewById<ImageView>(R.id.dashboard_refresh_group_image_view).performClick()
        ShadowLooper.idleMainLooper()
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        val groups = dialog.findViewById<RecyclerView>(R.id.group_list_recycler_view)!!
        waitFor { groups.findViewHolderForAdapterPosition(1) != null }
        groups.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // BUTTON_POSITIVE is defined on DialogInterface, so the constant read through
        // android.app.AlertDialog also names the button of the androidx dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { main.findViewById<TextView>(R.id.dashboard_group_name_text_view).text == "Plant B" }
        assertEquals(server.url + "/g/plant-b", VolleyService.basePath)

        main.findViewById<ImageView>(R.id.dashboard_refresh_group_image_view).performClick()
        ShadowLooper.idleMainLooper()
        val second = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        second.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(second.isShowing)
    }

    @Test
    fun dashboardSettingsChooseOrgAndFrame() {
        // Setting leads to the org list, the org row's button leads to that org's frames, and Done
        // leads back to the dashboard.
        val main = mainScreen()
        waitFor { web(main).lastLoadedUrl == server.url + "/mobile/d/overview" }
        main.findViewById<ImageButton>(R.id.dashboard_setting_button).performClick()
        assertTrue(main.fragment() is DashboardSettingFragment)
        main.findViewById<TextView>(R.id.dashboard_setting_org_text_view).performClick()
        assertTrue(main.fragment() is DashboardOrgFragment)
        val orgs = main.findViewById<RecyclerView>(R.id.select_org_recycler_view)
        waitFor { orgs.findViewHolderForAdapterPosition(1) != null }
        orgs.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.org_list_title_text_view).let {
            assertEquals("Plant B", it.text)
        }
        orgs.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<ImageButton>(R.id.org_list_button).performClick()
        assertTrue(main.fragment() is DashboardSRPFragment)
        val frames = main.findViewById<RecyclerView>(R.id.select_srp_recycler_view)
        waitFor { frames.findViewHolderForAdapterPosition(0) != null }
        // Done before a choice changes nothing
        main.findViewById<TextView>(R.id.select_srp_done_text_view).performClick()
        assertTrue(main.fragment() is DashboardSRPFragment)
        // Choosing the first frame of Plant B and then Done returns to DashboardFragment, with 2
        // saved as orgId in srpPref and Energy saved as srpName in pref.
        frames.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        main.findViewById<TextView>(R.id.select_srp_done_text_view).performClick()

        assertTrue(main.fragment() is DashboardFragment)
        assertEquals(2, MyApp.srpPref?.getInt("orgId", 0))
        assertEquals("Energy", MyApp.pref?.getString("srpName", null))
        waitFor { web(main).lastLoadedUrl == "https://energy.example.com/mobile/d/energy" }
        assertEquals("Energy", title(main))
    }
}
