/*
 * Room entity for a stored login, keyed by the pair url and name, so two rows may share a url but
 * not both fields; it also has a validity check and in-place copy and clear helpers.
 */
package com.telvolia.srp.dashboard.android.database

import android.text.TextUtils
import androidx.room.Entity

@Entity(tableName = "user", primaryKeys = ["url", "name"])
data class User(
    var url: String,
    var name: String,
    var password: String,
    var type: String,
    var expiresIn: Int,
    var tokenType: String,
    var accessToken: String,
    var refreshToken: String,
    var dashboardUrl: String
) {
    /**
     * Only url and name are checked, since they form the primary key.
     */
    val isValid: Boolean get() = !TextUtils.isEmpty(url) && !TextUtils.isEmpty(name)

    /**
     * Copies every field except type from the given user.
     */
    fun initial(user: User) {
        url = user.url
        name = user.name
        password = user.password
        expiresIn = user.expiresIn
        tokenType = user.tokenType
        accessToken = user.accessToken
        refreshToken = user.refreshToken
        dashboardUrl = user.dashboardUrl
    }

    /**
     * Clears the same fields that initial copies; type keeps its value.
     */
    fun reset() {
        url = ""
        name = ""
        password = ""
        expiresIn = 0
        dashboardUrl = ""
        tokenType = ""
        accessToken = ""
        refreshToken = ""
    }
}
