/*
 * Shows the SRP list, restores the previously chosen entry and passes the confirmed choice to
 * LoginActivity. Row taps write the selected position into SRPListAdapter's companion. On confirm
 * it is copied into srpPref under "srpPosition", and onResume reads it back. selectSRP holds the
 * matching SSOSRPList. onCreate must run drawSSOSRPList before onResume uses the lateinit adapter.
 */
package com.telvolia.srp.dashboard.android

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.telvolia.srp.dashboard.android.main.OnCustomItemClickListener
import com.telvolia.srpmodule.android.common.data.srpframe.SSOSRPList

class SRPListActivity : AppCompatActivity() {

    private val srpList: ArrayList<Any> = MyApp.srpList

    /**
     * An empty srp marks that nothing has been chosen, which keeps the done button inert.
     */
    private var selectSRP: SSOSRPList = SSOSRPList("", "")

    private lateinit var srpRecyclerView: RecyclerView
    private lateinit var srpListAdapter: SRPListAdapter

    private var srpPref: SharedPreferences? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate so the language is applied before the layout is inflated.
        MyApp.setLocale(this@SRPListActivity)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_srplist)

        srpPref = MyApp.srpPref

        findViewById<TextView>(R.id.sso_select_srp_done_text_view).setOnClickListener {
            if (selectSRP.srp.isNotEmpty()) {
                // a different SRP was picked: reset settings and remember the choice
                if ((srpPref?.getInt("srpPosition", -1) ?: -1) != SRPListAdapter.selectedPosition) {
                    // Settings in MyApp.pref are cleared only when the confirmed position differs
                    // from the stored one (default -1), so confirming the same SRP again keeps
                    // them.
                    MyApp.pref?.edit()?.clear()?.apply()
                    srpPref?.edit()?.putInt("srpPosition", SRPListAdapter.selectedPosition)?.apply()
                    srpPref?.edit()?.putString("currentSRP", selectSRP.name)?.apply()
                }
                // The login screen is opened on every confirm, whether or not the stored choice
                // changed.
                val i = Intent(this@SRPListActivity, LoginActivity::class.java)
                i.putExtra("srp",selectSRP.srp)
                i.putExtra("srpName",selectSRP.name)
                startActivity(i)
            }
        }

        srpRecyclerView = findViewById(R.id.sso_select_srp_recycler_view)

        drawSSOSRPList(srpList)

    }

    override fun onResume() {
        super.onResume()
        try {
            // Restores the stored position, e.g. 1 selects the first SSOSRPList entry. Position 0
            // is the section String and is skipped by the type check, and an out-of-range stored
            // value ends in the catch below.
            SRPListAdapter.selectedPosition = srpPref?.getInt("srpPosition", -1) ?: -1
            srpListAdapter.notifyDataSetChanged()
            if (SRPListAdapter.selectedPosition >= 0 && srpList[SRPListAdapter.selectedPosition] is SSOSRPList) {
                selectSRP = srpList[SRPListAdapter.selectedPosition] as SSOSRPList
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, Unit.toString())
        }
    }

    private fun drawSSOSRPList(srpList: ArrayList<Any>) {
        val onItemClickListener = object : OnCustomItemClickListener {
            override fun onItemClick(v: View?, position: Int, section: Int) {
                // Taps on section Strings are ignored, leaving selectSRP unchanged.
                when (val any = srpList[position]) {
                    is SSOSRPList -> {
                        selectSRP = any
                    }
                }
            }
        }

        val layoutManager = LinearLayoutManager(this@SRPListActivity)
        layoutManager.initialPrefetchItemCount = 15
        layoutManager.isSmoothScrollbarEnabled = true
        (srpRecyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        // With change animations disabled, the rows rebound by notifyItemChanged when the
        // selection moves redraw in place without a cross-fade.
        srpRecyclerView.layoutManager = layoutManager
        srpRecyclerView.setHasFixedSize(true)
        srpRecyclerView.isNestedScrollingEnabled = false
        srpListAdapter = SRPListAdapter(srpList, onItemClickListener)
        srpRecyclerView.adapter = srpListAdapter
    }

    companion object {
        private const val DEBUG = false
        private const val TAG = "SRPListActivity"
    }
}
