/*
 * Shows the languages the app offers and saves the one the user picks as the app language. Each
 * onResume asks the host MainActivity's MainViewModel for language codes, turns each known code
 * into an English name and a native name, and gives both lists to LanguageListAdapter. The
 * adapter's static selectedPosition holds the chosen row; onResume sets it from the saved
 * "language" preference, and the Done handler reads it back as an index into languageCode.
 * Back-key handling is attached in onActivityCreated and removed in onPause, and every exit
 * replaces this fragment with SettingFragment.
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
import com.telvolia.srp.dashboard.android.viewmodel.MainViewModel
import java.util.Locale

class SettingLanguageFragment : Fragment(), View.OnClickListener {

    private lateinit var languageRecyclerView: RecyclerView
    private lateinit var mainViewModel: MainViewModel
    /**
     * English names shown per row; kept in step with translated, so index i in both lists
     * describes the same row.
     */
    private var list = arrayListOf<String>()
    /**
     * Native names for the same rows as list, added in the same order.
     */
    private var translated = arrayListOf<String>()
    /**
     * Codes from the view model, or the fallback codes; the Done handler reads the code for the
     * selected row from here.
     */
    private var languageCode = arrayListOf<String>()

    companion object {
        private const val DEBUG = false
        private const val TAG = "SettingLanguageFragment"

        @JvmStatic
        fun newInstance(): SettingLanguageFragment = SettingLanguageFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_setting_language, container, false)
        languageRecyclerView = view.findViewById(R.id.language_recycler_view)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<ImageButton>(R.id.language_back_button).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.language_back_background_button).setOnClickListener(this)
        // The back image, its background button and the Done text all go to onClick.
        requireView().findViewById<TextView>(R.id.language_done_text_view).setOnClickListener(this)

        // Listen for the back key on the fragment's root view
        view?.isFocusableInTouchMode = true
        // The root view must hold focus for its OnKeyListener to get key events, and
        // focusable-in-touch-mode lets it take focus on a touch screen.
        view?.requestFocus()
        view?.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(view: View?, i: Int, keyEvent: KeyEvent): Boolean {
                // True only when the back key press is handled here
                var lastTouchDown = false
                // When the key is pressed
                if (keyEvent.action == KeyEvent.ACTION_DOWN) {
                    // When the key pressed is back button
                    if (i == KeyEvent.KEYCODE_BACK) {
                        lastTouchDown = true
                        // Jump to Settings page
                        backToSettingFragment()
                    }
                }
                // Other keys, and the back key's ACTION_UP, return false so they pass on to other
                // handlers.
                return lastTouchDown
            }
        })
    }

    override fun onResume() {
        super.onResume()
        try {
            // A host that is not MainActivity throws ClassCastException; either error lands in the
            // catch with the lists untouched, so on the first resume they stay empty and the
            // fallback below fills them.
            mainViewModel = (activity?.let { it as MainActivity }?.mainViewModel
                ?: throw Exception("Invalid MainActivity"))
            languageCode = mainViewModel.getLanguageList()
            // Cleared on each resume so that returning to the fragment does not append the same
            // names twice.
            list.clear()
            translated.clear()
            languageCode.forEach {
                // Codes are compared in lower case, so "ZH_TW" also matches; any other code adds
                // no row.
                when (it.lowercase(Locale.getDefault())) {
                    "en" -> {
                        list.add("English")
                        translated.add("English")
                    }

                    "zh_cn" -> {
                        list.add("Chinese Simplified")
                        translated.add("简体中文")
                    }

                    "zh_tw" -> {
                        list.add("Chinese Traditional")
                        translated.add("繁體中文")
                    }
                }
            }
            // The adapter gets the same list instances, not copies.
            drawLanguageList()
        } catch (e: Exception) {
            Log.e("SettingLanguageFragment", e.printStackTrace().toString())
        }

        // This fallback runs after drawLanguageList, so it fills the same list objects that the
        // adapter holds, and the codes its rows stand for.
        if(list.isEmpty()){
            list.addAll(arrayListOf("English","Chinese Simplified","Chinese Traditional"))
            translated.addAll(arrayListOf("English","简体中文","繁體中文"))
            languageCode = arrayListOf("en","zh_cn","zh_tw")
        }

        // The saved code becomes a row index, e.g. "zh_tw" gives 2; a missing preference uses
        // MyApp.DEFAULT_LANG, and a null preference store uses "en".
        LanguageListAdapter.selectedPosition =
            getLanguagePosition(
                MyApp.srpPref?.getString("language", MyApp.DEFAULT_LANG) ?: "en"
            )
    }

    override fun onPause() {
        super.onPause()
        // Avoid key conflict
        view?.setOnKeyListener(null)
    }

    override fun onClick(view: View?) {
        try {
            when (view?.id) {
                // When back button is clicked
                R.id.language_back_button, R.id.language_back_background_button -> {
                    // Jump to Settings page
                    backToSettingFragment()
                }
                // When Done text view is clicked
                R.id.language_done_text_view -> {
                    var language = "en"
                    try {
                        // The selected row indexes languageCode directly.
                        language = languageCode[LanguageListAdapter.selectedPosition]

                        MyApp.srpPref?.edit()?.putString("language", language)?.apply()
                        // Remove the selection on the Dashboard
                        DashboardExpandableAdapter.selectedSection = -1
                        DashboardExpandableAdapter.selectedPosition = -1
                        // The stored "id" is removed along with the dashboard selection reset
                        // above.
                        MyApp.pref?.edit()?.remove("id")?.apply()

                    } catch (e: Exception) {
                        Log.e("SettingLanguageFragment", "save language exception ${e.printStackTrace()}")
                    } finally {
                        // Keep the selected language as the app default
                        MyApp.DEFAULT_LANG = language
                        // Change language
                        MyApp.setLocale(activity!!.baseContext)
                        // After the recreate, the fragment swap below is committed at once, even
                        // if the activity's state has already been saved.
                        activity?.recreate()
                        // Jump to Settings page
                        activity?.supportFragmentManager?.beginTransaction()
                            ?.replace(R.id.main_container, SettingFragment())
                            ?.commitNowAllowingStateLoss()
                    }
                }
            }

        } catch (e: Exception) {
            Log.e("SettingLanguageFragment", e.printStackTrace().toString())
        }
    }

    /**
     * Order en, zh_cn, zh_tw matches the fallback lists; any other code falls to row 0.
     */
    private fun getLanguagePosition(language: String): Int {
        return when (language) {
            "en" -> 0
            "zh_cn" -> 1
            "zh_tw" -> 2
            else -> 0
        }
    }

    // Jump to Settings Fragment
    private fun backToSettingFragment() {
        // No back-stack entry is added, so this fragment is replaced, not kept under
        // SettingFragment.
        activity?.supportFragmentManager?.beginTransaction()
            ?.replace(R.id.main_container, SettingFragment.newInstance())
            ?.commitNowAllowingStateLoss()
    }

    // Show all the languages
    private fun drawLanguageList() {
        val listener = object : OnCustomItemClickListener {
            override fun onItemClick(view: View?, position: Int, section: Int) {
                // Nothing to do on item click
            }
        }
        (languageRecyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        // Up to ten rows may be prefetched when the list first becomes visible.
        languageRecyclerView.layoutManager = LinearLayoutManager(context).apply {
            initialPrefetchItemCount = 10
            isItemPrefetchEnabled = true
        }
        // Tells RecyclerView that adapter content changes do not change its own size.
        languageRecyclerView.setHasFixedSize(true)
        languageRecyclerView.adapter = LanguageListAdapter(list, translated, listener)
    }

}
