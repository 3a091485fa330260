package com.telvolia.srpmodule.android.common.data.user

/** An org the user belongs to (GET /api/user/orgs, or the sign-in's userRole). */
data class UserRole(val id: Int?, val orgId: Int?, val name: String?)
