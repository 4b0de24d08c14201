// Stand-in backend (see StubServer.kt): the in-memory data, loaded from the seed file.
package stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class State(seed: JsonObject) {
    val app: JsonObject = seed.getAsJsonObject("app")
    val provinces: JsonArray = seed.getAsJsonArray("provinces")
    val cities: JsonArray = seed.getAsJsonArray("cities")
    val categories: JsonArray = seed.getAsJsonArray("categories")
    val skills: JsonArray = seed.getAsJsonArray("skills")
    val dataValues: JsonObject = seed.getAsJsonObject("data_values")
    val persons: JsonArray = seed.getAsJsonArray("persons")
    val users: JsonArray = seed.getAsJsonArray("users")
    val slides: JsonArray = seed.getAsJsonArray("slides")
    val medals: JsonArray = seed.getAsJsonArray("medals")
    val gifts: JsonArray = seed.getAsJsonArray("gifts")
    val changeLog: JsonArray = seed.getAsJsonArray("change_log")

    /** Comments about the app that users sent (RequestRegisterPps). */
    val appComments: MutableList<Map<String, String?>> = java.util.Collections.synchronizedList(mutableListOf())
    val groups: JsonArray = seed.getAsJsonArray("groups")
    val favorites: JsonObject = seed.getAsJsonObject("favorites")
    /** Membership (role) requests users sent for persons: person_code, user_role, user_code. */
    val roleRequests = JsonArray()

    /** Collections created through v3/Collections (EditRoutes). */
    val collections = JsonArray()

    /** Sign-in codes by mobile, and the signed-in user code by token. */
    val codes = ConcurrentHashMap<String, String>()
    val tokens = ConcurrentHashMap<String, String>()

    /** Calls and messages users made to persons (CallHistory): user_code, person_code, connection_type. */
    val callHistory = JsonArray()

    /** Registration requests (v3/Persons) as sent. */
    val registrations = mutableListOf<JsonObject>()

    var baseUrl: String = ""

    fun objects(array: JsonArray): List<JsonObject> = array.map { it.asJsonObject }

    fun userByMobile(mobile: String) = objects(users).firstOrNull { it.str("mobile") == mobile }
    fun userByCode(userCode: String) = objects(users).firstOrNull { it.str("user_code") == userCode }
    fun userByToken(token: String?) = token?.let { tokens[it] }?.let { userByCode(it) }
    fun person(personCode: String?) = objects(persons).firstOrNull { it.str("person_code") == personCode }

    fun newToken(userCode: String): String = UUID.randomUUID().toString().also { tokens[it] = userCode }

    fun named(array: JsonArray, id: String?) = objects(array).firstOrNull { it.str("id") == id }?.str("name")

    companion object {
        fun load(file: File = File(System.getProperty("stub.server.seed") ?: "stubs/server/seed.json")) =
            State(JsonParser.parseString(file.readText()).asJsonObject)
    }
}

fun JsonObject.str(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.asString
