package com.telvolia.srpmodule.android.common.data.srpconfig

import com.telvolia.srpmodule.android.common.data.srpconfig.ssoconfig.SSOConfig

/** Shape of a raw SRP config file: the login screen's SSO config, the main page's tabs and the languages. */
data class SRPConfig(
    val login: Login?,
    val mainPage: MainPage?,
    val language: ArrayList<String>?
)

/**
 * sso stays null when the login block has none.
 */
data class Login(val sso: SSOConfig?)

/**
 * Each tab keeps only its type here.
 */
data class MainPage(val tab: List<Tab>?)

/** A tab's config is read from the raw JSON by its type (see ConfigManager). */
data class Tab(val type: String?)

/** An endpoint node: "api": {"url": ...}. */
data class ApiNode(val api: Api?)

data class Api(val url: String?)
