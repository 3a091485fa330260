/*
 * Lists the user's roles as selectable organisations and moves the user to the next screen once
 * one is chosen. onResume takes both view models from the hosting MainActivity. It uses the login
 * view model's roles, or the main view model's when that returns null. It marks the row whose org
 * equals mainViewModel.curOrgId in OrgListAdapter's shared static selectedPosition, then builds
 * the RecyclerView. When getFrameSetting() is true, a row tap opens DashboardSRPFragment for that
 * org; otherwise the Done text is shown and writes the chosen org id to MyApp.srpPref before
 * opening DashboardFragment. Both back buttons and the hardware back key return to
 * DashboardSettingFragment.
 */
package com.telvolia.srp.dashboard.android.main

import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.telvolia.srp.dashboard.android.MainActivity
import com.telvolia.srp.dashboard.android.MyApp
import com.telvolia.srp.dashboard.android.R
import com.telvolia.srp.dashboard.android.viewmodel.LoginViewModel
import com.telvolia.srp.dashboard.android.viewmodel.MainViewModel
import com.telvolia.srpmodule.android.common.data.user.UserRole
import kotlin.jvm.JvmStatic

class DashboardOrgFragment : Fragment(), View.OnClickListener {

    /**
     * Assigned in onResume from the hosting MainActivity, as is loginViewModel; any use before
     * then throws UninitializedPropertyAccessException.
     */
    private lateinit var mainViewModel: MainViewModel
    private lateinit var loginViewModel: LoginViewModel

    /**
     * Bound in onCreateView, which runs before onResume and therefore before drawOrgList
     * configures it.
     */
    private lateinit var orgListRecyclerView: RecyclerView

    /**
     * Pending org choice, seeded from mainViewModel.curOrgId in onResume and overwritten by each
     * row tap; Done persists it, writing 1 when it is null.
     */
    private var srpOrgId: Int? = null

    companion object {
        private const val DEBUG = false
        private const val TAG = "DashboardOrgFragment"

        @JvmStatic
        fun newInstance() = DashboardOrgFragment()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val ret = inflater.inflate(R.layout.fragment_dashboard_org, container, false)
        orgListRecyclerView = ret.findViewById(R.id.select_org_recycler_view)
        return ret
    }

    /**
     * Runs after onCreateView, so requireView() has a view to return here.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val rootView = requireView()

        if (DEBUG) Log.d(TAG, "onActivityCreated")
        rootView.findViewById<ImageButton>(R.id.select_org_back_button).setOnClickListener(this)
        rootView.findViewById<Button>(R.id.select_org_back_background_button).setOnClickListener(this)

        rootView.findViewById<TextView>(R.id.select_org_done_text_view).setOnClickListener(this)

        // handle system back button press
        view?.isFocusableInTouchMode = true
        view?.requestFocus()
        // The root view is made focusable in touch mode and given focus so this key listener
        // receives key events at all.
        view?.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
                var ret = false
                // Only the DOWN event of the back key is consumed, which triggers navigation once
                // per press; every other key returns false and passes on.
                if (event.action == KeyEvent.ACTION_DOWN) {
                    when (keyCode) {
                        KeyEvent.KEYCODE_BACK -> {
                            backToSettingFragment()
                            ret = true
                        }
                    }

                } // endif - ACTION_DOWN
                return ret
            }
        }) // end OnKeyListener
    }

    override fun onResume() {
        // Any failure below, including a missing or wrong host activity, is logged instead of
        // crashing the fragment.
        try {
            super.onResume()
            if (DEBUG) Log.d(TAG, "onResume")

            // set up viewModel
            activity?.let {
                // A host that is not MainActivity fails the cast with ClassCastException; a null
                // activity or a null view model throws the Exception; the catch block logs both.
                mainViewModel =
                    (it as MainActivity).mainViewModel ?: throw Exception("Invalid MainActivity")
            } ?: throw Exception("Invalid MainActivity")

            activity?.let {
                loginViewModel =
                    (it as MainActivity).loginViewModel ?: throw Exception("Invalid MainActivity")
            } ?: throw Exception("Invalid MainActivity")

            srpOrgId = mainViewModel.curOrgId
            // true means a row tap navigates straight to the frame screen; false leaves navigation
            // to the Done text, which is made visible here.
            val isFromSetting = mainViewModel.getFrameSetting()
            if (!isFromSetting) requireView().findViewById<TextView>(R.id.select_org_done_text_view).visibility = View.VISIBLE
            // The main view model's roles are used only when login returns null; an empty login
            // list is kept and leaves the list undrawn.
            var roles = loginViewModel.getRoles()
            if (roles == null) roles = mainViewModel.roles

            // With null or empty roles, neither the preselection nor the adapter is set, so the
            // RecyclerView stays empty.
            if (roles != null && roles.isNotEmpty()) {
                getSRPFrameDefaultOrg(roles)
                drawOrgList(roles, isFromSetting)
            }

        } catch (e: Exception) {
            Log.e(TAG, e.printStackTrace().toString())
        }
    }

    override fun onPause() {
        super.onPause()
        if (DEBUG) Log.d(TAG, "onPause")
        // Detaches the back-key listener while the fragment is not resumed.
        view?.setOnKeyListener(null)
    }

    /**
     * commitNowAllowingStateLoss replaces the fragment synchronously and does not throw if the
     * activity state is already saved.
     */
    private fun backToSettingFragment() {
        activity?.let {
            it.supportFragmentManager.beginTransaction()
                .replace(R.id.main_container, DashboardSettingFragment.newInstance())
                .commitNowAllowingStateLoss()

        }
    }

    /** get selected org */
    private fun getSRPFrameDefaultOrg(roles: ArrayList<UserRole>) {
        // Compares as strings, so an org id matches whatever type orgId or id have; e.g. curOrgId
        // 5 with orgId null and id 5 selects that row. With several matches the last one wins, and
        // with none the shared selectedPosition keeps its old value.
        for ((pos, m) in roles.withIndex()) {
            val role = m
            val org = if (role.orgId != null) role.orgId else role.id
            if (mainViewModel.curOrgId.toString() == org.toString()) {
                if (DEBUG) Log.d(TAG, "getSRPDefaultOrg $pos is selected")
                OrgListAdapter.selectedPosition = pos
            }
        }
    }

    private fun drawOrgList(roles: ArrayList<UserRole>, isFromSetting: Boolean) {

        val onCustomItemClickListener = object : OnCustomItemClickListener {
            override fun onItemClick(view: View?, position: Int, section: Int) {
                if (DEBUG) Log.d(TAG, "onItemClick | $position")

                try {
                    // Falls back from orgId to id converted to Int, then to 1; e.g. orgId null, id
                    // 7 gives 7, and any exception thrown here is caught below.
                    srpOrgId = roles[position].orgId ?: roles[position].id?.toInt() ?: 1
                    val orgName = roles[position].name

                    if (DEBUG) Log.d(TAG, "onItemClick > position: $position, orgId: $srpOrgId")

                    // Outside settings mode a tap only records srpOrgId; the Done text then
                    // persists it.
                    if (isFromSetting) {
                        activity?.let {
                            it.supportFragmentManager.beginTransaction().replace(
                                R.id.main_container,
                                DashboardSRPFragment.newInstance(srpOrgId ?: 1, orgName)
                            ).commitNowAllowingStateLoss()

                        }
                    }

                } catch (e: Exception) {
                    Log.e(TAG, e.printStackTrace().toString())
                }

            }
        }

        (orgListRecyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        if (DEBUG) Log.d(TAG, "onViewCreated :: layoutmanager")
        // vertical
        val orgListVerticalLayoutManager =
            LinearLayoutManager(context).apply {
                // Lets the layout manager prefetch 10 rows when the list is first laid out.
                initialPrefetchItemCount = 10
                isItemPrefetchEnabled = true
            }
        orgListRecyclerView.layoutManager = orgListVerticalLayoutManager
        // Tells the RecyclerView that adapter changes do not alter its own size.
        orgListRecyclerView.setHasFixedSize(true)

        // A new adapter is built on every resume from the same roles list and mode.
        val orgListAdapter =
            OrgListAdapter(roles, isFromSetting, onCustomItemClickListener)
        orgListRecyclerView.adapter = orgListAdapter


    }


    override fun onClick(v: View?) {
        if (v == null) return
        if (DEBUG) Log.d(TAG, "onClick")

        when (v.id) {
            R.id.select_org_back_button, R.id.select_org_back_background_button -> backToSettingFragment()

            R.id.select_org_done_text_view -> {
                // Done does nothing until some row is selected in OrgListAdapter. It clears the
                // dashboard adapter's shared selection so the next dashboard starts with nothing
                // highlighted.
                if (OrgListAdapter.selectedPosition != -1) {
                    // reset to blue or gray on next update
                    DashboardExpandableAdapter.selectedSection = -1
                    DashboardExpandableAdapter.selectedPosition = -1

                    // update
                    MyApp.srpPref?.edit()?.putInt("orgId", srpOrgId ?: 1)?.apply()
                    activity?.let {
                        it.supportFragmentManager.beginTransaction().replace(
                            R.id.main_container,
                            DashboardFragment()
                        ).commitNowAllowingStateLoss()

                    }
                }
            }
        }


    }


}
