package com.telvolia.srpmodule.android.common.data.srpframe

/** An SRP frame of an org (GET /api/frame): its menu tree and dashboard URL in one language. */
data class SRPFrame(
    val id: Int,
    val orgId: Int,
    val srpName: String,
    val language: String,
    val configJs: ConfigJs
)

/**
 * menu is declared required; dashboard, and so its url, may be missing.
 */
data class ConfigJs(val menu: Menu, val dashboard: FrameDashboard?)

data class Menu(val list: List<MenuList>)

data class FrameDashboard(val url: String?)
