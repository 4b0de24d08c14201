// Stand-in backend (see StubServer.kt): the signed-in user's roles, profile and club state.
package stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/** The user of the call's token when it may act as userCode (null: no such user code). */
private fun signedIn(state: State, call: Call): JsonObject? = state.userByToken(call.token)

private val UNAUTHORIZED = fail(401, "توکن نامعتبر است", state = "invalid_token")

fun userRoutes(routes: RouteTable, state: State) {
    routes.add("GET", "v1/Users/{user_code}/Roles") { call ->
        val user = signedIn(state, call) ?: return@add UNAUTHORIZED
        if (user.str("user_code") != call.params["user_code"]) return@add fail(403, "دسترسی ندارید")
        ok("نقش های کاربر", mapOf("roles" to user.getAsJsonArray("roles")))
    }

    routes.add("GET", "v1/Users/{user_code}/UserProfile") { call ->
        val user = signedIn(state, call) ?: return@add UNAUTHORIZED
        if (user.str("user_code") != call.params["user_code"]) return@add fail(403, "دسترسی ندارید")
        val person = state.person(user.str("person_code")) ?: return@add fail(404, "شخص پیدا نشد")
        ok("پروفایل کاربر", profile(state, person))
    }

    routes.add("GET", "v1/Users/ClubState") { call ->
        val user = signedIn(state, call) ?: return@add UNAUTHORIZED
        val score = state.person(user.str("person_code"))?.get("score")?.asInt ?: 0
        val medal = state.objects(state.medals)
            .filter { (it.str("require_score")?.toInt() ?: 0) <= score }
            .maxByOrNull { it.str("require_score")!!.toInt() }
        ok("وضعیت باشگاه", mapOf(
            "total_score" to score.toString(),
            "activation_date" to user.str("activation_date"),
            "current_medal" to listOfNotNull(medal?.deepCopy()?.apply { addProperty("medal_date", user.str("activation_date")) })
        ))
    }
}

/** A person as PersonProfileResponseModel reads it. */
fun profile(state: State, person: JsonObject): Map<String, Any?> {
    val code = person.str("person_code")
    val contactTypes = state.dataValues.getAsJsonArray("contact_type")
    val networks = state.dataValues.getAsJsonArray("socialnet_address")
    return mapOf(
        "user_scores" to person.get("score")?.asInt,
        "person" to listOf(mapOf(
            "person_code" to code,
            "pelak" to person.str("pelak"),
            "name" to person.str("name"),
            "family" to person.str("family"),
            "sex_id" to person.str("sex_id"),
            "sex_name" to state.named(state.dataValues.getAsJsonArray("sex"), person.str("sex_id")),
            "national_id" to person.str("national_id"),
            "birth_date" to person.str("birth_date"),
            "is_favorite" to "0",
            "avatar" to "${state.baseUrl}v1/Persons/$code/Pic"
        )),
        "addresses" to state.objects(person.getAsJsonArray("addresses")).map {
            mapOf(
                "id" to it.str("id"),
                "province_id" to person.str("province_id"),
                "province_name" to state.named(state.provinces, person.str("province_id")),
                "city_id" to person.str("city_id"),
                "city_name" to state.named(state.cities, person.str("city_id")),
                "address" to it.str("address"),
                "geo_point" to person.str("geo_point"),
                "address_kind_id" to it.str("address_kind_id"),
                "address_kind_name" to it.str("address_kind_name")
            )
        },
        "contacts" to state.objects(person.getAsJsonArray("contacts")).map {
            val network = state.objects(networks).firstOrNull { n -> n.str("id") == it.str("usage_id") }
            mapOf(
                "id" to it.str("id"),
                "type_id" to it.str("type_id"),
                "type_name" to state.named(contactTypes, it.str("type_id")),
                "usage_id" to it.str("usage_id"),
                "usage_name" to network?.str("name"),
                // A social id stored as typed is answered as a link: its network's address + the id.
                "value" to it.str("value")?.let { v ->
                    if (it.str("type_id") == "1" && "://" !in v) network?.str("address").orEmpty() + v else v
                },
                "social_network_logo" to if (it.str("type_id") == "1") network?.str("logo") else null
            )
        },
        "arzyabi" to person.getAsJsonArray("skills").map { id ->
            mapOf("arzyabi_id" to id.asString, "arzyabi_name" to state.named(state.skills, id.asString))
        },
        "relation" to state.objects(person.getAsJsonArray("relations") ?: JsonArray()).map {
            mapOf(
                "relation_id" to it.str("relation_id"),
                "related_id" to it.str("collection_id"),
                "name" to it.str("name"),
                "relation_kind_id" to it.str("relation_kind_id"),
                "relation_kind" to it.str("relation_kind"),
                "entity_pelak" to it.str("pelak"),
                "province_id" to it.str("province_id"),
                "province_name" to state.named(state.provinces, it.str("province_id")),
                "city_id" to it.str("city_id"),
                "city_name" to state.named(state.cities, it.str("city_id")),
                "avatar" to "${state.baseUrl}v1/Collections/${it.str("collection_id")}/Pic"
            )
        }
    )
}
