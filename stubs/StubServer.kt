// Stand-in for the app's backend server (sign-in service plus dashboard and event API), which
// cannot be had here. It answers every request the app sends from the data in stubs/data.json,
// filtering it as each request asks. Run on its own: see README.md.
package stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.util.Base64
import java.util.UUID

class StubServer(dataFile: File = File("stubs/data.json"), port: Int = 0) {
    private val data = JsonParser.parseString(dataFile.readText()).asJsonObject
    private val accounts = data.getAsJsonArray("accounts").map { it.asJsonObject }
    private val tokens = HashMap<String, JsonObject>()
    private val started = Instant.now()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
        createContext("/") { exchange -> exchange.use { handle(it) } }
    }

    val url get() = "http://127.0.0.1:${server.address.port}"

    /** Method, path and query of every request received, in order. */
    val requests: MutableList<String> = java.util.Collections.synchronizedList(ArrayList())

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private class Answer(val status: Int, val body: Any, val headers: Map<String, String> = emptyMap())

    private fun handle(exchange: HttpExchange) {
        val query = exchange.requestURI.rawQuery.orEmpty().split("&").filter { it.contains("=") }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        // A group's dashboard url is this server under /g/<group>; the prefix is dropped.
        val path = exchange.requestURI.path.replace(Regex("^/g/[^/]+"), "")
        requests.add("${exchange.requestMethod} $path" + (exchange.requestURI.rawQuery?.let { "?$it" } ?: ""))
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val json = if (body.isBlank()) JsonObject() else JsonParser.parseString(body).asJsonObject
        val host = "http://" + exchange.requestHeaders.getFirst("Host")
        val user = exchange.requestHeaders.getFirst("Authorization")?.substringAfter(" ")?.let { tokens[it] }
        val answer = when {
            exchange.requestMethod == "POST" && path == "/auth/native" -> signIn(json, host)
            exchange.requestMethod == "POST" && path == "/auth/signup" -> signUp(json)
            exchange.requestMethod == "POST" && path == "/login" -> cookie(json)
            exchange.requestMethod == "DELETE" && path == "/auth/loginout" -> Answer(200, mapOf("msg" to "ok"))
            path == "/auth/forgetpwd" -> forgetPassword(query["userEmail"])
            !path.startsWith("/api/") -> Answer(404, mapOf("msg" to "not found"))
            user == null -> Answer(401, mapOf("msg" to "unauthorized"))
            // paths listed under "moved" answer a redirect that names no new place
            data.getAsJsonArray("moved")?.any { it.asString == path } == true -> Answer(302, mapOf("msg" to "moved"))
            path == "/api/dashboard/version" -> Answer(200, mapOf("version" to data.get("version").asString))
            path == "/api/user/orgs" -> Answer(200, roles(user))
            path == "/api/user/info" -> Answer(200, mapOf("firstName" to user.get("firstName")?.asString,
                "username" to user.get("email").asString, "mobilePhone" to user.get("mobilePhone")?.asString))
            path == "/api/frame" -> Answer(200, frames(query))
            path == "/api/search" -> Answer(200, data.getAsJsonArray("search")
                .filter { it.asJsonObject.get("orgId").asString == (query["orgId"] ?: "1") })
            path == "/api/groups" -> groups(host)
            path == "/api/events" -> Answer(200, events(query))
            else -> Answer(404, mapOf("msg" to "not found"))
        }
        val bytes = Gson().toJson(answer.body).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        answer.headers.forEach { (k, v) -> exchange.responseHeaders.add(k, v) }
        exchange.sendResponseHeaders(answer.status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun account(email: String?, password: String?) =
        accounts.firstOrNull { it.get("email").asString == email && it.get("password").asString == password }

    private fun roles(account: JsonObject) = account.getAsJsonArray("orgs").map { id ->
        val org = data.getAsJsonArray("orgs").map { it.asJsonObject }.first { it.get("id") == id }
        mapOf("id" to org.get("id").asInt, "orgId" to org.get("id").asInt, "name" to org.get("name").asString)
    }

    /** Bearer accounts get the tokens under "token" with their roles; Basic ones get them at top level. */
    private fun signIn(json: JsonObject, host: String): Answer {
        val email = json.get("userName")?.asString ?: json.get("user")?.asString
        val account = account(email, json.get("password")?.asString)
            ?: return Answer(401, mapOf("msg" to "wrong account or password"))
        val type = account.get("tokenType").asString
        val token = if (type == "Basic") Base64.getEncoder().encodeToString("$email:${json.get("password").asString}".toByteArray())
            else UUID.randomUUID().toString()
        tokens[token] = account
        val tokenInfo = mapOf("expiresIn" to 3600, "tokenType" to type, "accessToken" to token,
            "refreshToken" to UUID.randomUUID().toString(), "dashboardUrl" to host)
        return if (type == "Basic") Answer(200, tokenInfo)
            else Answer(200, mapOf("token" to tokenInfo, "userRole" to roles(account)))
    }

    private fun signUp(json: JsonObject): Answer {
        val email = json.get("userEmail")?.asString.orEmpty()
        return when {
            !email.contains("@") -> Answer(400, mapOf("msg" to "invalid email"))
            accounts.any { it.get("email").asString == email } -> Answer(409, mapOf("msg" to "account exists"))
            else -> Answer(200, mapOf("msg" to "ok"))
        }
    }

    private fun forgetPassword(email: String?) =
        if (accounts.any { it.get("email").asString == email }) Answer(200, mapOf("msg" to "mail sent"))
        else Answer(404, mapOf("msg" to "unknown email"))

    private fun cookie(json: JsonObject): Answer {
        account(json.get("user")?.asString, json.get("password")?.asString)
            ?: return Answer(401, mapOf("msg" to "wrong account or password"))
        return Answer(200, mapOf("msg" to "ok"), mapOf("Set-Cookie" to "session=${UUID.randomUUID()}; Path=/"))
    }

    private fun frames(query: Map<String, String>) = data.getAsJsonArray("frames").map { it.asJsonObject }.filter {
        it.get("orgId").asString == query["orgId"] && it.get("language").asString == query["language"] &&
            (query["srpName"] == null || it.get("srpName").asString == query["srpName"])
    }

    private fun groups(host: String): Answer {
        val items = data.getAsJsonArray("groups").map { it.asJsonObject }.map {
            mapOf("name" to it.get("name").asString, "dashboard_url" to host + it.get("path").asString)
        }
        return Answer(200, mapOf("e" to items, "total" to items.size, "status" to 200))
    }

    /** Events inside [startTs, endTs] whose level is asked (all when none is), newest first, count of them from index. */
    private fun events(query: Map<String, String>): Map<String, Any> {
        val start = Instant.parse(query["startTs"])
        val end = Instant.parse(query["endTs"])
        val levels = query["level"].orEmpty().split(",").filter { it.isNotEmpty() }
        val matching = data.getAsJsonArray("events").map { it.asJsonObject }
            .map { it to started.minusSeconds(60 * it.get("ageMinutes").asLong) }
            .filter { (event, time) -> !time.isBefore(start) && !time.isAfter(end) &&
                (levels.isEmpty() || event.get("level").asString in levels) }
            .sortedByDescending { it.second }
        val index = query["index"]?.toInt() ?: 0
        val count = query["count"]?.toInt() ?: matching.size
        val page = matching.drop(index).take(count).map { (event, time) ->
            mapOf("eventName" to event.get("eventName").asString, "content" to event.get("content").asString,
                "level" to event.get("level").asString, "eventTime" to time.toString().substringBefore(".").removeSuffix("Z") + "Z")
        }
        return mapOf("documents" to page, "totalCount" to matching.size)
    }
}

/** Runs the stand-in on its own: the port (8080 unless given) and the data file may be given. */
fun main(args: Array<String>) {
    val server = StubServer(File(args.getOrElse(1) { "stubs/data.json" }), args.getOrElse(0) { "8080" }.toInt()).start()
    println("Stand-in server on ${server.url}")
}
