package com.telvolia.srpmodule.android.common.data.srpframe

/**
 * An entry of the dashboard list, from a frame's menu tree or from the dashboard search (/api/search).
 * type is "dash-folder", "dash-db", "dashboard" or "url"; selected marks the entry chosen first.
 */
open class SRPMenuList(
    val id: Int? = null,
    val uid: String? = null,
    val title: String? = null,
    val type: String? = null,
    val url: String? = null,
    val dashboard: String? = null,
    val mobile: String? = null,
    val selected: Boolean? = null,
    val folderUid: String? = null
)

/** A first-level entry: a folder or a dashboard. */
class MenuList(
    id: Int?, uid: String?, title: String?, type: String?, url: String? = null, folderUid: String? = null,
    val list: List<MenuSecondList>? = null
) : SRPMenuList(id, uid, title, type, url, folderUid = folderUid)

/**
 * Passes no folderUid or mobile; MenuList in turn passes no dashboard, mobile or selected.
 */
class MenuSecondList(
    id: Int?, uid: String?, title: String?, type: String?, url: String?, dashboard: String?,
    val list: List<MenuThirdList>?, selected: Boolean?
) : SRPMenuList(id, uid, title, type, url, dashboard, selected = selected)

/**
 * Sets none of the fields through its constructor and has no nested list, so the tree ends here.
 */
class MenuThirdList : SRPMenuList()
