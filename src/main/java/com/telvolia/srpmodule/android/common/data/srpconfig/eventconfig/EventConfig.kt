package com.telvolia.srpmodule.android.common.data.srpconfig.eventconfig

import com.telvolia.srpmodule.android.common.data.srpconfig.Api

/**
 * Every block is nullable, while each Level's three fields are declared non-null.
 */
data class EventConfig(val event: EventTab?)

data class EventTab(val api: Api?, val filter: Filter?)

data class Filter(val level: List<Level>?)

/** An event level: the value sent to and returned by the server, its colour and its title. */
data class Level(val value: String, val color: String, val title: String)
