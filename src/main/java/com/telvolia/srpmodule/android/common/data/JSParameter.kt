package com.telvolia.srpmodule.android.common.data

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.annotations.JsonAdapter
import org.json.JSONObject
import java.lang.reflect.Type

/** The message the dashboard page sends through its JavaScript bridge. */
data class JSParameter(
    val name: String?,
    val status: String?,
    val type: String?,
    val url: String?,
    val dashboard: String?,
    val title: String?,
    val popup: Boolean?,
    val selfRedirect: Boolean?,
    @JsonAdapter(JSONObjects::class) val time: JSONObject?,
    @JsonAdapter(JSONObjects::class) val variable: List<JSONObject>?
)

/** Reads a JSON object as a JSONObject, and an array of them as a list of JSONObjects. */
class JSONObjects : JsonDeserializer<Any> {
    /**
     * An array becomes a list of JSONObjects; anything else goes to JSONObject, which throws if
     * the text is not an object.
     */
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Any =
        if (json.isJsonArray) json.asJsonArray.map { JSONObject(it.toString()) } else JSONObject(json.toString())
}
