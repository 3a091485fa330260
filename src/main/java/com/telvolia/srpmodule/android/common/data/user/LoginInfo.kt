package com.telvolia.srpmodule.android.common.data.user

/** The sign-in answer: the tokens under "token" with the user's roles, or the same tokens at top level. */
data class LoginInfo(
    val token: Token?,
    val userRole: List<UserRole>?,
    val expiresIn: Int,
    val tokenType: String,
    val accessToken: String,
    val refreshToken: String,
    val dashboardUrl: String?
)

/**
 * Unlike the top-level tokens of LoginInfo, these string fields are nullable.
 */
data class Token(
    val expiresIn: Int,
    val tokenType: String?,
    val accessToken: String?,
    val refreshToken: String?,
    val dashboardUrl: String?
)
