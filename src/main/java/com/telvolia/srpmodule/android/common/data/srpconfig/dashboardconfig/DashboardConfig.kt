/*
 * Shapes of the dashboard tab's config: endpoint nodes for the domain, its groups and the menu,
 * plus the srpFrame switches; every field is nullable, so a key that is absent reads as null.
 */
package com.telvolia.srpmodule.android.common.data.srpconfig.dashboardconfig

import com.telvolia.srpmodule.android.common.data.srpconfig.Api

data class DashboardConfig(val dashboard: DashboardTab?)

data class DashboardTab(val dashboardDomain: DashboardDomain?, val dashboardMenu: DashboardMenu?)

data class DashboardDomain(val api: Api?, val groupApi: Api?)

data class DashboardMenu(val api: Api?, val srpFrame: SrpFrameSetting?)

/** Which of org, frame and menu the dashboard settings offer. */
data class SrpFrameSetting(val org: Boolean?, val frame: Boolean?, val menu: Boolean?)
