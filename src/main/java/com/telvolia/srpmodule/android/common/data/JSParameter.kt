package com.telvolia.srpmodule.android.common.data

import org.json.JSONObject

/** The message the dashboard page sends through its JavaScript bridge. */
data class JSParameter(
    val name: String?,
    val status: String?,
    val type: String?,
    val url: String?,
    val dashboard: String?,
    val title: String?,
    val popup: Boolean?,
    val selfRedirect: Boolean?,
    val time: JSONObject?,
    val variable: List<JSONObject>?
)
