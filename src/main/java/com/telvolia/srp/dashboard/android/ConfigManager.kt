/*
 * Loads an SRP JSON configuration from an app raw resource chosen by name, and uses Gson to parse
 * it into the whole SRPConfig plus one config per tab. The constructor reads the resource twice:
 * first it maps the whole file, then it reads it again as org.json objects to walk mainPage.tab
 * and map each tab's config by its type. Any failure is logged, and every field not yet assigned
 * stays null.
 */
package com.telvolia.srp.dashboard.android

import android.util.Log
import com.telvolia.srpmodule.android.common.data.srpconfig.SRPConfig
import com.telvolia.srpmodule.android.common.data.srpconfig.dashboardconfig.DashboardConfig
import com.telvolia.srpmodule.android.common.data.srpconfig.eventconfig.EventConfig
import com.telvolia.srpmodule.android.common.data.srpconfig.settingconfig.SettingConfig
import com.telvolia.srpmodule.android.common.data.srpconfig.ssoconfig.SSOConfig
import com.google.gson.Gson
import org.json.JSONArray
import org.json.JSONObject
import java.io.InputStream
import java.util.Scanner

open class ConfigManager(srpName: String) {
    companion object {
        private const val DEBUG = false
        private const val TAG = "ConfigManager"
    }

    var curSrpName = srpName.toLowerCase()
    var srpConfig: SRPConfig? = null
    var ssoConfig: SSOConfig? = null
    var eventConfig: EventConfig? = null
    var dashboardConfig: DashboardConfig? = null
    var settingConfig: SettingConfig? = null

    init {
        try {
            // Only "apm" picks its own file; "dashboard" and any other name load the dashboard
            // config.
            val configId = when(srpName.toLowerCase()) {
                "apm" -> R.raw.srp_apm_config
                "dashboard" -> R.raw.srp_dashboard_config
                else -> R.raw.srp_dashboard_config
            }

            srpConfig = getConfig(configId,  SRPConfig::class.java)
            ssoConfig = srpConfig?.login?.sso
            val tabList = srpConfig?.mainPage?.tab
            val tabListCount = srpConfig?.mainPage?.tab?.count()

            // Each tab's config is picked from the raw JSON by its "type"
            val rawJson = JSONObject(readRawResource(configId))
            // get and the casts throw if mainPage or tab is missing or has the wrong type. The
            // catch below then keeps the srpConfig and ssoConfig values that were already set.
            val mainPageObj = (rawJson.get("mainPage")) as JSONObject
            val tabArray = (mainPageObj.get("tab")) as JSONArray

            // The typed tab list only gates the loop; the loop walks the raw tabArray, so every
            // entry there must be an object holding a config object.
            if (tabList != null && tabListCount != null) {
                for (i in 0 until tabArray.length()) {
                    val tabObj = (tabArray.get(i)) as JSONObject
                    val tabConfig = (tabObj.get("config")) as JSONObject
                    val type = tabObj.get("type")
                    // Unknown types are ignored; if two tabs share a type, the later one wins.
                    when (type) {
                        "event" -> {
                            eventConfig = getConfig(tabConfig, EventConfig::class.java)
                        }
                        "dashboard" -> {
                            dashboardConfig = getConfig(tabConfig, DashboardConfig::class.java)
                        }
                        "setting" -> {
                            settingConfig = getConfig(tabConfig, SettingConfig::class.java)
                        }
                    }
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, e.toString())
        }
    }

    private fun readRawResource(res: Int): String {
        val inputStream: InputStream = MyApp.instance.resources.openRawResource(res)
        return readStream(inputStream)
    }

    private fun readStream(inputStream: InputStream): String {
        // The \\A delimiter makes the whole stream a single token, so an empty resource yields "".
        // use closes the scanner together with its stream.
        return Scanner(inputStream).useDelimiter("\\A").use { scanner ->
            if (scanner.hasNext()) scanner.next() else ""
        }
    }

    private fun<T> getConfig(res: Int, clz: Class<T>): T {
        val json: String = readRawResource(res)
        return Gson().fromJson(json, clz)
    }

    private fun<T> getConfig(jsonObject: JSONObject, clz: Class<T>): T {
        return Gson().fromJson(jsonObject.toString(), clz)
    }

}
