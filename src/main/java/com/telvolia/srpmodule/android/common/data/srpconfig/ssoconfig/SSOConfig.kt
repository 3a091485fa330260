package com.telvolia.srpmodule.android.common.data.srpconfig.ssoconfig

import com.telvolia.srpmodule.android.common.data.srpconfig.ApiNode

/**
 * Each endpoint is an ApiNode, so its URL is read as signIn?.api?.url.
 */
data class SSOConfig(
    val signIn: ApiNode?,
    val forgetPassword: ApiNode?,
    val signUp: ApiNode?,
    val serverDomainTitle: String?,
    val serverDomainTransform: List<DomainTransform>?
)

/** A rule applied to the server URL the user enters; "replace" swaps oldString for newString. */
data class DomainTransform(val type: String?, val oldString: String?, val newString: String?)
