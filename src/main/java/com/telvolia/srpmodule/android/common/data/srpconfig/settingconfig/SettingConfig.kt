/*
 * Shape of the setting tab's config: logout and account as api nodes, and the privatePolicy link
 * under about, each part nullable.
 */
package com.telvolia.srpmodule.android.common.data.srpconfig.settingconfig

import com.telvolia.srpmodule.android.common.data.srpconfig.Api
import com.telvolia.srpmodule.android.common.data.srpconfig.ApiNode

data class SettingConfig(val setting: Setting?)

data class Setting(val logout: ApiNode?, val account: ApiNode?, val about: About?)

data class About(val privatePolicy: Api?)
