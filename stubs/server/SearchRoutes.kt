// Stand-in backend (see StubServer.kt): the people search (BisimchiSearch) over the seed persons:
// text, skill, province, city, gender, one person, the user's favourites or one of the user's
// groups, and distance from a point, in pages.
package stubs.server

import com.google.gson.JsonObject
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

private const val PAGE_SIZE = 10

fun searchRoutes(routes: RouteTable, state: State) {
    routes.add("GET", "v1/Persons/BisimchiSearch") { call ->
        val user = state.userByToken(call.token) ?: return@add fail(401, "توکن نامعتبر است", state = "invalid_token")
        val q = call.query.filterValues { it.isNotEmpty() && it != "null" }
        val point = q["geo_point"]?.let { latLng(it) }
        val range = q["distance"]?.split(",")?.mapNotNull { it.trim().toDoubleOrNull() }
        val text = q["search_text"]?.trim().orEmpty()
        val favorites = favoritesOf(state, user.str("user_code")).map { it.asString }
        val members = q["group_id"]?.let { groupMembers(state, user.str("user_code"), it) ?: emptyList() }
        val found = state.objects(state.persons).map { it to point?.let { p -> latLng(it.str("geo_point"))?.let { meters(p, it) } } }
            .filter { (person, _) ->
                (q["person_code"] == null || person.str("person_code") == q["person_code"]) &&
                    (q["skill_id"] == null || person.getAsJsonArray("skills").any { it.asString == q["skill_id"] }) &&
                    (q["province_id"] == null || person.str("province_id") == q["province_id"]) &&
                    (q["city_id"] == null || person.str("city_id") == q["city_id"]) &&
                    (q["sex_id"] == null || person.str("sex_id") == q["sex_id"]) &&
                    (q["is_favorite"] != "1" || person.str("person_code") in favorites) &&
                    (members == null || person.str("person_code") in members) &&
                    (text.isEmpty() || searchable(state, person).contains(text))
            }
            .filter { (_, m) -> point == null || range == null || range.size != 2 || (m != null && m >= range[0] && m <= range[1]) }
            .sortedBy { (_, m) -> m ?: 0.0 }
            .map { it.first }
        val page = (q["page"]?.toIntOrNull() ?: 1).coerceAtLeast(1)
        val records = found.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE).map { record(state, it, favorites) }
        ok("نتیجه جستجو", mapOf("total" to found.size.toString(), "records" to records))
    }
}

private fun searchable(state: State, person: JsonObject) =
    listOf(person.str("name"), person.str("family")).plus(person.getAsJsonArray("skills").map { state.named(state.skills, it.asString) })
        .joinToString(" ")

private fun latLng(text: String?): Pair<Double, Double>? {
    val parts = text?.split(",")?.mapNotNull { it.trim().toDoubleOrNull() } ?: return null
    return if (parts.size == 2) parts[0] to parts[1] else null
}

/** Great-circle distance in meters. */
private fun meters(a: Pair<Double, Double>, b: Pair<Double, Double>): Double {
    val rad = Math.PI / 180
    val dLat = (b.first - a.first) * rad
    val dLng = (b.second - a.second) * rad
    val h = sin(dLat / 2) * sin(dLat / 2) + cos(a.first * rad) * cos(b.first * rad) * sin(dLng / 2) * sin(dLng / 2)
    return 6371000 * 2 * atan2(sqrt(h), sqrt(1 - h))
}

/** A person as BisimchiSearchResponseModel.Record reads it. */
private fun record(state: State, person: JsonObject, favorites: List<String>): Map<String, Any?> {
    val code = person.str("person_code")
    return mapOf(
        "person_code" to code,
        "name" to person.str("name"),
        "family" to person.str("family"),
        "sex_id" to person.str("sex_id"),
        "sex_name" to state.named(state.dataValues.getAsJsonArray("sex"), person.str("sex_id")),
        "mobile" to state.objects(person.getAsJsonArray("contacts")).filter { it.str("type_id") == "5" }.joinToString(",") { it.str("value")!! },
        "province_id" to person.str("province_id"),
        "province_name" to state.named(state.provinces, person.str("province_id")),
        "city_id" to person.str("city_id"),
        "city_name" to state.named(state.cities, person.str("city_id")),
        "score" to person.get("score")?.asString,
        "avatar_link" to "${state.baseUrl}v1/Persons/$code/Pic",
        "is_favorite" to if (code in favorites) "1" else "0",
        "geo_point" to person.str("geo_point")
    )
}
