/*
 * A user's first name, username and mobile phone, any of which may be null.
 */
package com.telvolia.srpmodule.android.common.data.userinfo

data class UserInfo(val firstName: String?, val username: String?, val mobilePhone: String?)
