package com.telvolia.srpmodule.android.common.data.grouplist

/** The group list: the groups in e, with the total count and the status code of the answer. */
data class GroupList(val e: List<GroupListItem>?, val total: Int, val status: Int)

/**
 * Only dashboard_url is declared nullable; name is expected in every item.
 */
data class GroupListItem(val name: String, val dashboard_url: String?)
