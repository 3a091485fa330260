/*
 * Sets up process-wide state when the application starts and exposes it through the companion
 * object. That state is a cookie manager installed as the java.net default so all such connections
 * share one accept-all cookie store, two SharedPreferences files, the default language and the
 * list shown by SRPListActivity. onCreate must finish before any companion lateinit is read, and
 * SRPListAdapter reads instance in its field initializers. Activities call setLocale to apply
 * DEFAULT_LANG, and setConfigManager builds the per-SRP managers.
 */
package com.telvolia.srp.dashboard.android

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.util.Log

import com.telvolia.srpmodule.android.common.data.srpframe.SSOSRPList
import com.android.volley.VolleyLog

import java.net.CookieHandler
import java.net.CookieManager
import java.net.CookiePolicy
import java.util.Locale

class MyApp : Application() {
    override fun onCreate() {
        super.onCreate()
        instance = this

        cookieManager = CookieManager(null, CookiePolicy.ACCEPT_ALL)
        CookieHandler.setDefault(cookieManager)

        pref = getSharedPreferences("com.telvolia.srp.setting", MODE_PRIVATE)
        srpPref = getSharedPreferences("com.telvolia.srp", MODE_PRIVATE)
        // A stored "language" value wins; otherwise the device locale is lowercased and mapped,
        // e.g. "zh_TW" becomes "zh_tw" and is kept, while "en_US" becomes "en_us" and falls back
        // to "en".
        DEFAULT_LANG = srpPref?.getString("language", getSupportLanguage(Locale.getDefault().toString().toLowerCase()))

        getSSOSRPList()

        VolleyLog.DEBUG = MyApp.DEBUG
    }


    /**
     * Appends a String, which SRPListAdapter renders as a section header, then two SSOSRPList
     * rows, so positions 1 and 2 are the selectable entries.
     */
    private fun getSSOSRPList() {
        srpList.add("WISE-PaaS")
        srpList.add(SSOSRPList("WISE-PaaS","Dashboard"))
        srpList.add(SSOSRPList("WISE-PaaS","APM"))
    }

    private fun getSupportLanguage(language: String) : String{
        return when(language){
            "zh_tw" -> "zh_tw"
            "zh_cn" -> "zh_cn"
            else -> "en"
        }
    }

    companion object {
        private const val DEBUG = false
        private const val TAG = "MyApp"

        lateinit var instance: MyApp
            private set

        lateinit var cookieManager: CookieManager
            private set

        var pref: SharedPreferences? = null
            private set

        var srpPref: SharedPreferences? = null
            private set

        var configManager: ConfigManager? = null
            private set
        var apiManager: APIManager? = null
            private set

        var DEFAULT_LANG: String? = null

        var FIRST_LAUNCH = true

        var srpList: ArrayList<Any> = arrayListOf()

        /**
         * Creates APIManager before ConfigManager; if the first constructor throws, configManager
         * keeps its previous value and the error is only logged.
         */
        fun setConfigManager(srpNme: String) {
            try {
                apiManager = APIManager(srpNme)
                configManager = ConfigManager(srpNme)
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e(TAG, Unit.toString())
            }
        }

        /**
         * Null or unrecognised codes map to English. Locale.setDefault and updateConfiguration
         * change the default locale and the given context's resources, so callers run this before
         * inflating views.
         */
        fun setLocale(context: Context, lang: String? = DEFAULT_LANG) {
            try {
                val locale = when (lang) {
                    "en" -> Locale.ENGLISH
                    "zh_tw" -> Locale.TRADITIONAL_CHINESE
                    "zh_cn" -> Locale.SIMPLIFIED_CHINESE
                    else -> Locale.ENGLISH
                }
                Locale.setDefault(locale)
                val config = context.resources.configuration
                config.setLocale(locale)
                context.createConfigurationContext(config)
                context.resources.updateConfiguration(config, context.resources.displayMetrics)
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e(TAG, Unit.toString())
            }
        }
    }
}
