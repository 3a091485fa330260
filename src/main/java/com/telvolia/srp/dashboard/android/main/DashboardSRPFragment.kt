/*
 * Shows the frame list of one organisation and lets the user choose a frame or the menu entry,
 * then saves the choice and opens DashboardFragment. The org id and name arrive as fragment
 * arguments read in onCreate. onResume loads both view models and the saved org, name and
 * language, and sets up the menu row. It then starts getSRPFrameList on an IO coroutine. That call
 * may preselect a matching frame in SRPFrameListAdapter's shared static selectedPosition, and
 * drawSRPFrameList builds the list on the UI thread. The srpOrgId, srpFrameId, srpName,
 * srpLanguage and preIsMenu fields hold the pending choice. Preselection, row taps and the menu
 * tap overwrite them, and only the Done text writes them to preferences and to
 * mainViewModel.isMenu.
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

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.telvolia.srp.dashboard.android.MainActivity
import com.telvolia.srp.dashboard.android.MyApp
import com.telvolia.srp.dashboard.android.R
import com.telvolia.srp.dashboard.android.viewmodel.LoginViewModel
import com.telvolia.srp.dashboard.android.viewmodel.MainViewModel
import com.telvolia.srpmodule.android.common.data.srpframe.SRPFrame
import com.android.volley.VolleyError

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * Bundle keys that newInstance writes and onCreate reads back.
 */
private const val ARG_ORG_ID = "SELECTED_ORG_ID"
private const val ARG_ORG_NAME = "SELECTED_ORG_NAME"

class DashboardSRPFragment : Fragment(), View.OnClickListener {

    // UI
    private val selected = ContextCompat.getColor(MyApp.instance, R.color.skyBlue)
    /**
     * Both colours are resolved when the fragment object is constructed, so MyApp.instance must
     * already exist by then.
     */
    val normal = ContextCompat.getColor(MyApp.instance, R.color.white)
    private lateinit var srpListRecyclerView: RecyclerView
    private lateinit var srpListAdapter: SRPFrameListAdapter

    // data
    private lateinit var mainViewModel: MainViewModel
    private lateinit var loginViewModel: LoginViewModel
    /**
     * The organisation whose frames are listed, taken from the arguments; it is also the org
     * chosen when the menu entry is tapped.
     */
    private var paramOrgID: Int? = null
    private var paramOrgName: String? = null
    /**
     * Pending selection fields; they are saved to preferences only when Done is tapped.
     */
    var srpOrgId: Int? = null
    var srpFrameId: Int? = null
    var srpName: String? = null
    var srpLanguage: String? = null
    /**
     * Pending menu mode, copied into mainViewModel.isMenu on Done.
     */
    var preIsMenu = false

    companion object {
        @JvmStatic
        fun newInstance(orgId: Int, orgName: String?): DashboardSRPFragment {
            val fragment = DashboardSRPFragment()
            // Storing the values as arguments lets the framework hand them back in onCreate after
            // the fragment is recreated.
            Bundle().apply {
                putInt(ARG_ORG_ID, orgId)
                putString(ARG_ORG_NAME, orgName)
                fragment.arguments = this
            }
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            paramOrgID = it.getInt(ARG_ORG_ID)
            paramOrgName = it.getString(ARG_ORG_NAME)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_dashboard_srp, container, false)
        srpListRecyclerView = view.findViewById(R.id.select_srp_recycler_view)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<ImageButton>(R.id.select_srp_back_button).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.select_srp_back_background_button).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.select_srp_done_text_view).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.select_srp_dashboard_menu_text_view).setOnClickListener(this)

        view?.let {
            it.isFocusableInTouchMode = true
            it.requestFocus()
            it.setOnKeyListener(object: View.OnKeyListener {
                override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
                    // Consumes only the DOWN event of the back key; every other key passes on.
                    return if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                        backToOrgFragment()
                        true
                    } else false
                }
            })
        }
    }

    override fun onResume() {
        super.onResume()
        try {
            // map MainViewModel
            mainViewModel = (activity as MainActivity?)?.mainViewModel ?: throw Exception("Invalid MainActivity")
            loginViewModel = (activity as MainActivity?)?.loginViewModel ?: throw Exception("Invalid MainActivity")

            // The org comes from srpPref, with curOrgId as the default when the key is absent;
            // name and language come from MyApp.pref with view-model defaults.
            srpOrgId = MyApp.srpPref?.getInt("orgId", mainViewModel.curOrgId)
            srpName = MyApp.pref?.getString("srpName", mainViewModel.curSRPName)
            srpLanguage = MyApp.pref?.getString("language", mainViewModel.curLanguage)
            srpFrameId = mainViewModel.curSRPFrameId

            // set menu select button
            val hasMenu = mainViewModel.getMenuSetting()
            val isMenu = mainViewModel.isMenu
            preIsMenu = isMenu
            // The menu entry appears only when getMenuSetting() is true. It shows as selected only
            // in menu mode and when this org is the current one; e.g. isMenu true, paramOrgID 3,
            // curOrgId 5 leaves it unselected.
            if (hasMenu) {
                requireView().findViewById<TextView>(R.id.select_srp_dashboard_menu_text_view).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.select_srp_dashboard_frame_divide_image1).visibility = View.VISIBLE
                if (isMenu && paramOrgID != null && paramOrgID == mainViewModel.curOrgId) {
                    requireView().findViewById<ImageButton>(R.id.select_srp_dashboard_menu_select_button).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.select_srp_dashboard_menu_text_view)
                        .setTextColor(selected)
                } else {
                    requireView().findViewById<ImageButton>(R.id.select_srp_dashboard_menu_select_button).visibility = View.INVISIBLE
                    requireView().findViewById<TextView>(R.id.select_srp_dashboard_menu_text_view)
                        .setTextColor(normal)
                }
            }

            // get SRP frameList
            getSRPFrameList(isMenu, paramOrgID!!, srpLanguage!!)

        } catch (e: Exception) {
            // show error message
            val msg = "${e.printStackTrace()}"
            Log.e(DashboardSRPFragment::class.java.simpleName, msg)
        }
    }

    override fun onPause() {
        super.onPause()
        view?.setOnKeyListener(null)  // Free resource
    }

    /**
     * Returns to the org list, replacing the container synchronously even after state is saved.
     */
    private fun backToOrgFragment() {
        activity?.supportFragmentManager?.beginTransaction()?.replace(R.id.main_container, DashboardOrgFragment.newInstance())?.commitNowAllowingStateLoss()
    }

    /**
     * Loads the SRP frame list of the organisation.
     * When not in menu mode and the organisation is the saved one, the saved frame is preselected;
     * otherwise no list item is selected.
     */
    private fun getSRPFrameList(isMenu: Boolean, orgId: Int, lang: String) {
        // Runs the request on the IO dispatcher in GlobalScope, so it is not cancelled with the
        // fragment; UI work is posted back in drawSRPFrameList.
        GlobalScope.launch(Dispatchers.IO) {

            // The request body carries the org, language, token type and access token of the
            // logged-in user.
            val body = JSONObject()
            body.put("orgId", orgId)
            body.put("language", lang)
            body.put("tokenType", loginViewModel.user.tokenType)
            body.put("Authorization", loginViewModel.user.accessToken)
            val result = mainViewModel.getSRPFrameList(body)

            // A successful call yields an Array and a failed one a VolleyError; any other result
            // is ignored and nothing is drawn.
            when (result) {
                is Array<*> -> {
                    @Suppress("UNCHECKED_CAST")
                    result as Array<Any>

                    // A saved frame can be preselected only outside menu mode and when the listed
                    // org is the saved one, e.g. paramOrgID 3 with srpOrgId 3 from srpPref.
                    // Otherwise the shared selection is cleared to NO_POSITION.
                    if (!isMenu && paramOrgID == srpOrgId) {
                        getSRPFrameDefaultLanguage(result, srpFrameId, srpName, srpLanguage)
                    } else {
                        SRPFrameListAdapter.selectedPosition = RecyclerView.NO_POSITION
                    }

                    drawSRPFrameList(result)
                }
                is VolleyError -> {
                    try {
                        // networkResponse may be null, in which case the log just shows null.
                        Log.e(DashboardSRPFragment::class.java.simpleName, "getSRPFrameList volleyError ${result.networkResponse}")
                    } catch (e: Exception) {
                        val msg = "${e.printStackTrace()}"
                        Log.e(DashboardSRPFragment::class.java.simpleName, msg)
                    }
                }
            }
        }
    }

    /**
     * A frame matches only when both its name and its language equal the saved ones, with null
     * treated as empty text. Non-SRPFrame entries are skipped and the last match wins. When
     * nothing matches, selectedPosition is left unchanged, and on a match the pending fields take
     * the frame's values.
     */
    private fun getSRPFrameDefaultLanguage(list: Array<Any>, frameId: Int?, name: String?, lang: String?) {
        for ((index, frameData) in list.withIndex()) {
            if (frameData is SRPFrame) {
                if ((name ?: "") == frameData.srpName) {
                    if ((lang ?: "") == frameData.language) {
                        SRPFrameListAdapter.selectedPosition = index
                        srpOrgId = frameData.orgId
                        srpFrameId = frameData.id
                        srpName = frameData.srpName
                        srpLanguage = frameData.language
                    }
                }
            }
        }
    }

    private fun drawSRPFrameList(list: Array<Any>) {
        // Runs on the main thread because this is called from the IO coroutine; when the fragment
        // is detached and activity is null, the list is not drawn.
        activity?.runOnUiThread(Runnable {
            val listener = object: OnCustomItemClickListener {
                override fun onItemClick(v: View?, position: Int, section: Int) {
                    try {
                        // Tapping a frame leaves menu mode, unmarks the menu entry and makes that
                        // frame the pending choice; non-SRPFrame rows are ignored.
                        if (list[position] is SRPFrame) {
                            val frame = list[position] as SRPFrame
                            preIsMenu = false
                            requireView().findViewById<ImageButton>(R.id.select_srp_dashboard_menu_select_button).visibility = View.INVISIBLE
                            requireView().findViewById<TextView>(R.id.select_srp_dashboard_menu_text_view).setTextColor(normal)

                            srpOrgId = frame.orgId
                            srpFrameId = frame.id
                            srpName = frame.srpName
                            srpLanguage = frame.language
                        }
                    } catch (e: Exception) {
                        val msg = "${e.printStackTrace()}"
                        Log.e(DashboardSRPFragment::class.java.simpleName, msg)
                    }
                }
            }
            // Fix blinking
            (srpListRecyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

            // Prefetches 10 rows when the list is first laid out.
            val linearLayoutManager = LinearLayoutManager(context).apply {
                initialPrefetchItemCount = 10
                isItemPrefetchEnabled = true  // Enable item prefetching for improved performance
            }

            srpListRecyclerView.apply {
                layoutManager = linearLayoutManager
                setHasFixedSize(true)  // Set fixed size for recyclerView items
                // srpListAdapter is assigned here, so it exists only after the first successful
                // load.
                srpListAdapter = SRPFrameListAdapter(list, listener)
                adapter = srpListAdapter
            }
        })
    }

    /**
     * Writes only Int and String values to MyApp.pref; a null or other value writes nothing, e.g.
     * a null srpFrameId leaves "id" unchanged.
     */
    private fun saveSharePreference(key: String, value: Any?) {
        try {
            when (value) {
                is Int -> {
                    MyApp.pref?.edit()?.putInt(key, value)?.apply()
                }
                is String -> {
                    MyApp.pref?.edit()?.putString(key, value)?.apply()
                }
            }
        } catch (e: Exception) {
            val msg = "${e.printStackTrace()}"
            Log.e(DashboardSRPFragment::class.java.simpleName, msg)
        }
    }
    override fun onClick(v: View?) {
        v?.let {
            try {
                when (it.id) {
                    R.id.select_srp_back_button, R.id.select_srp_back_background_button -> {
                        backToOrgFragment()
                    }
                    // The menu entry clears the list selection and marks itself. The pending
                    // choice becomes this org with frame 0, an empty name and the default language
                    // ("en" when that is null).
                    R.id.select_srp_dashboard_menu_text_view -> {
                        preIsMenu = true
                        SRPFrameListAdapter.selectedPosition = RecyclerView.NO_POSITION
                        srpListAdapter.notifyDataSetChanged()
                        requireView().findViewById<ImageButton>(R.id.select_srp_dashboard_menu_select_button).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.select_srp_dashboard_menu_text_view).setTextColor(selected)
                        srpOrgId = paramOrgID
                        srpFrameId = 0
                        srpName = ""
                        srpLanguage = MyApp.DEFAULT_LANG ?: "en"
                    }
                    R.id.select_srp_done_text_view -> {
                        // Done is ignored until either a list row is selected or the menu check is
                        // visible.
                        if (SRPFrameListAdapter.selectedPosition == RecyclerView.NO_POSITION && requireView().findViewById<ImageButton>(R.id.select_srp_dashboard_menu_select_button).visibility != View.VISIBLE) {
                            return
                        }
                        // Clears the dashboard adapter's shared selection so the next dashboard
                        // starts with nothing highlighted.
                        DashboardExpandableAdapter.selectedSection = RecyclerView.NO_POSITION  // clear
                        DashboardExpandableAdapter.selectedPosition = RecyclerView.NO_POSITION  // clear
                        mainViewModel.isMenu = preIsMenu  // isMenu to MainViewModel

                        // update sharePreference
                        MyApp.srpPref?.edit()?.putInt("orgId", srpOrgId ?: 1)?.apply()
                        saveSharePreference("id", srpFrameId)
                        saveSharePreference("srpName", srpName)
                        saveSharePreference("language", srpLanguage)

                        // jump to the DashboardFragment
                        activity?.supportFragmentManager?.beginTransaction()?.replace(R.id.main_container, DashboardFragment())?.commitNowAllowingStateLoss()
                    }
                }
            } catch (e: Exception) {
                val msg = "${e.printStackTrace()}"
                Log.e(DashboardSRPFragment::class.java.simpleName, msg)
            }
        }
    }
}
