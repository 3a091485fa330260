package com.telvolia.srpmodule.android.common.data.event

/** One page of events, newest first, with the count of all events in the range. */
data class Event(val documents: List<DocumentsItem>?, val totalCount: Int)

/**
 * levelColor and currentTime are var so they can be filled in after parsing.
 */
data class DocumentsItem(
    val eventName: String?,
    val content: String?,
    val eventTime: String,
    val level: String,
    var levelColor: String?,
    var currentTime: String?
)
