// Stand-in backend (see StubServer.kt): profiles of persons and of the signed-in user, their
// skill votes, related collections, comments (pps) with likes and reports, wrong-information
// reports, introducing a new person, the people a user introduced and avatar uploads. What
// changes is kept on the person objects of the state ("votes", "relations", "comments", ...).
package stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

private val UNAUTHORIZED = fail(401, "توکن نامعتبر است", state = "invalid_token")
private const val ACTIVITY_AREA = "محدوده فعالیت"

private fun JsonObject.array(key: String): JsonArray =
    getAsJsonArray(key) ?: JsonArray().also { add(key, it) }

private fun nextId(items: List<JsonObject>, key: String) =
    ((items.mapNotNull { it.str(key)?.toIntOrNull() }.maxOrNull() ?: 0) + 1).toString()

/**
 * Finds the person a call is about: {person_code}, or the person of {user_code}, which must be
 * the token's user. The first of the pair is the caller's user.
 */
private fun target(state: State, call: Call): Triple<JsonObject?, JsonObject?, Reply?> {
    val user = state.userByToken(call.token) ?: return Triple(null, null, UNAUTHORIZED)
    val userCode = call.params["user_code"]
    if (userCode != null && userCode != user.str("user_code")) return Triple(user, null, fail(403, "دسترسی ندارید"))
    val person = state.person(call.params["person_code"] ?: user.str("person_code"))
        ?: return Triple(user, null, fail(404, "شخص پیدا نشد"))
    return Triple(user, person, null)
}

private fun skills(state: State, person: JsonObject) = synchronized(state) {
    val votes = state.objects(person.array("votes"))
    person.getAsJsonArray("skills").map { it.asString }.map { id ->
        val mine = votes.filter { it.str("arzyabi_id") == id }
        val plus = mine.count { it.str("status") == "1" }
        val minus = mine.count { it.str("status") == "0" }
        mapOf(
            "azryabi_id" to id, "arzyabi_name" to state.named(state.skills, id),
            "arzyabi_positive_score" to plus.toString(), "arzyabi_negative_score" to minus.toString(),
            "arzyabi_total_score" to (plus - minus).toString()
        )
    }
}

private fun relations(state: State, person: JsonObject) = synchronized(state) {
    state.objects(person.array("relations")).map {
        mapOf(
            "first_relation_id" to it.str("relation_id"), "first_related_id" to it.str("collection_id"),
            "name" to it.str("name"), "relation_kind_id" to it.str("relation_kind_id"),
            "relation_kind" to it.str("relation_kind"), "entity_pelak" to it.str("pelak"),
            "province_name" to state.named(state.provinces, it.str("province_id")),
            "city_name" to state.named(state.cities, it.str("city_id")),
            "avatar" to "${state.baseUrl}v1/Collections/${it.str("collection_id")}/Pic"
        )
    }
}

private fun comments(state: State, person: JsonObject) = synchronized(state) {
    state.objects(person.array("comments")).map {
        val likes = state.objects(it.array("likes"))
        val like = likes.count { l -> l.str("value") == "like" }
        val dislike = likes.count { l -> l.str("value") == "dislike" }
        mapOf(
            "id" to it.str("id"), "text" to it.str("text"), "parent_id" to it.str("parent_id"),
            "person_code" to person.str("person_code"), "register_User_name" to it.str("register_user_name"),
            "register_date" to it.str("register_date"),
            "avatar" to "${state.baseUrl}v1/Users/${it.str("user_code")}/Pic",
            "like_detail" to mapOf("sum" to (like - dislike).toString(), "like" to like.toString(), "dislike" to dislike.toString())
        )
    }
}

/** core's profile() plus the township of each address, which the person screen shows. */
private fun fullProfile(state: State, person: JsonObject): Map<String, Any?> {
    val base = profile(state, person).toMutableMap()
    base["addresses"] = state.objects(person.getAsJsonArray("addresses")).map {
        mapOf(
            "id" to it.str("id"),
            "province_id" to (it.str("province_id") ?: person.str("province_id")),
            "province_name" to state.named(state.provinces, it.str("province_id") ?: person.str("province_id")),
            "city_id" to (it.str("city_id") ?: person.str("city_id")),
            "city_name" to state.named(state.cities, it.str("city_id") ?: person.str("city_id")),
            "township_name" to state.named(state.cities, it.str("city_id") ?: person.str("city_id")),
            "address" to it.str("address"), "geo_point" to it.str("geo_point"),
            "address_kind_id" to it.str("address_kind_id"), "address_kind_name" to it.str("address_kind_name")
        )
    }
    return base
}

private fun list(records: List<Any>) = mapOf("total" to records.size.toString(), "records" to records)

fun profileRoutes(routes: RouteTable, state: State) {
    for (owner in listOf("v1/Persons/{person_code}", "v1/Users/{user_code}")) {
        routes.add("GET", "$owner/ArzyabiScore") { call ->
            val (_, person, error) = target(state, call)
            error ?: ok("مهارت ها", list(skills(state, person!!)))
        }

        routes.add("POST", "$owner/Arzyabi/{arzyabi_id}/ArzyabiRate") { call ->
            val (user, person, error) = target(state, call)
            if (error != null) return@add error
            val skill = call.params.getValue("arzyabi_id")
            val status = call.json().get("status")?.asInt
            if (status != 0 && status != 1) return@add fail(400, "امتیاز نامعتبر است")
            if (person!!.getAsJsonArray("skills").none { it.asString == skill }) return@add fail(404, "مهارت پیدا نشد")
            synchronized(state) {
                val votes = person.array("votes")
                votes.firstOrNull { it.asJsonObject.str("arzyabi_id") == skill && it.asJsonObject.str("user_code") == user!!.str("user_code") }
                    ?.let { votes.remove(it) }
                votes.add(JsonObject().apply {
                    addProperty("arzyabi_id", skill); addProperty("user_code", user!!.str("user_code")); addProperty("status", status.toString())
                })
            }
            ok("امتیاز شما ثبت شد")
        }

        routes.add("GET", "$owner/RelatedCollections") { call ->
            val (_, person, error) = target(state, call)
            error ?: ok("مجموعه ها", list(relations(state, person!!)))
        }

        routes.add("POST", "$owner/Relation/{relation_id}/RelationRate") { call ->
            val (_, person, error) = target(state, call)
            if (error != null) return@add error
            val status = call.json().str("status")
            if (status != "expire" && status != "delete") return@add fail(400, "وضعیت نامعتبر است")
            val relations = person!!.array("relations")
            val relation = relations.firstOrNull { it.asJsonObject.str("relation_id") == call.params["relation_id"] }
                ?: return@add fail(404, "ارتباط پیدا نشد")
            synchronized(state) { relations.remove(relation) }
            ok(if (status == "delete") "مجموعه از پروفایل حذف شد" else "مجموعه تا اطلاع بعدی نمایش داده نمی شود")
        }

        routes.add("GET", "$owner/RelatedPps") { call ->
            val (_, person, error) = target(state, call)
            error ?: ok("نظرات", list(comments(state, person!!)))
        }

        routes.add("POST", "$owner/RequestRegisterPps") { call ->
            val (user, person, error) = target(state, call)
            if (error != null) return@add error
            val body = call.json()
            val text = body.str("message")?.trim()
            if (text.isNullOrEmpty()) return@add fail(400, "متن نظر خالی است")
            val comments = person!!.array("comments")
            val parent = body.str("parent_id")
            if (parent != null && state.objects(comments).none { it.str("id") == parent && it.str("parent_id") == null })
                return@add fail(404, "نظر پیدا نشد")
            val writer = state.person(user!!.str("person_code"))
            synchronized(state) {
                comments.add(JsonObject().apply {
                    addProperty("id", nextId(state.objects(state.persons).flatMap { p -> state.objects(p.array("comments")) }, "id"))
                    addProperty("text", text); addProperty("parent_id", parent)
                    addProperty("user_code", user.str("user_code"))
                    addProperty("register_user_name", "${writer?.str("name")} ${writer?.str("family")}")
                    addProperty("register_date", SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(Date()))
                })
            }
            ok("نظر شما ثبت شد")
        }
    }

    routes.add("GET", "v1/Persons/{person_code}/PersonProfile") { call ->
        val (_, person, error) = target(state, call)
        error ?: ok("پروفایل شخص", fullProfile(state, person!!))
    }

    routes.add("POST", "v1/Persons/{person_code}/Pps/{Pps_id}/Like") { call ->
        val (user, person, error) = target(state, call)
        if (error != null) return@add error
        val value = call.json().str("value")
        if (value != "like" && value != "dislike") return@add fail(400, "مقدار نامعتبر است")
        val comment = state.objects(person!!.array("comments")).firstOrNull { it.str("id") == call.params["Pps_id"] }
            ?: return@add fail(404, "نظر پیدا نشد")
        synchronized(state) {
            val likes = comment.array("likes")
            likes.firstOrNull { it.asJsonObject.str("user_code") == user!!.str("user_code") }?.let { likes.remove(it) }
            likes.add(JsonObject().apply { addProperty("user_code", user!!.str("user_code")); addProperty("value", value) })
        }
        ok(if (value == "like") "نظر را پسندیدید" else "نظر را نپسندیدید")
    }

    routes.add("POST", "v1/Persons/{person_code}/Pps/{Pps_id}/RequestPpsError") { call ->
        val (user, person, error) = target(state, call)
        if (error != null) return@add error
        val reportId = call.json().get("report_id")?.asInt
        if (reportId !in 1..3) return@add fail(400, "دلیل گزارش نامعتبر است")
        val comment = state.objects(person!!.array("comments")).firstOrNull { it.str("id") == call.params["Pps_id"] }
            ?: return@add fail(404, "نظر پیدا نشد")
        synchronized(state) {
            comment.array("reports").add(JsonObject().apply { addProperty("user_code", user!!.str("user_code")); addProperty("report_id", reportId) })
        }
        ok("گزارش شما ثبت شد")
    }

    routes.add("POST", "v1/Persons/{person_code}/InformationErrorReport") { call ->
        val (user, person, error) = target(state, call)
        if (error != null) return@add error
        val report = call.json()
        if (report.entrySet().none { !it.value.isJsonNull && it.value.asString.isNotBlank() })
            return@add fail(400, "اطلاعاتی وارد نشده است")
        report.addProperty("user_code", user!!.str("user_code"))
        synchronized(state) { person!!.array("information_reports").add(report) }
        ok("گزارش شما ثبت شد و بررسی می شود")
    }

    routes.add("GET", "v1/Users/{user_code}/PersonsIntroduced") { call ->
        val (user, _, error) = target(state, call)
        if (error != null) return@add error
        val introduced = synchronized(state) { state.objects(state.persons).filter { it.str("introduced_by") == user!!.str("user_code") } }
        ok("معرفی شدگان", introduced.map {
            mapOf(
                "person_code" to it.str("person_code"), "name" to it.str("name"), "family" to it.str("family"),
                "avatar" to "${state.baseUrl}v1/Persons/${it.str("person_code")}/Pic",
                "state_id" to it.str("state_id"), "state_name" to if (it.str("state_id") == "3") "تایید شده" else "در حال بررسی",
                "city_name" to state.named(state.cities, it.str("city_id")),
                "province_name" to state.named(state.provinces, it.str("province_id")),
                "mobile_number" to state.objects(it.getAsJsonArray("contacts")).firstOrNull { c -> c.str("type_id") == "5" }?.str("value")
            )
        })
    }

    routes.add("POST", "v2/Persons") { call ->
        val user = state.userByToken(call.token) ?: return@add UNAUTHORIZED
        val args = call.json()
        val name = args.str("name")?.trim()
        val family = args.str("family")?.trim()
        if (name.isNullOrEmpty() || family.isNullOrEmpty()) return@add fail(400, "نام و نام خانوادگی الزامی است")
        val skills = args.getAsJsonArray("arzyabi")?.map { it.asString }.orEmpty()
        if (skills.isEmpty() || skills.any { state.named(state.skills, it) == null }) return@add fail(400, "مهارت نامعتبر است")
        val address = args.getAsJsonArray("address")?.firstOrNull()?.asJsonObject
        val provinceId = address?.str("province_id")
        val cityId = address?.str("city_abadi_id")
        if (state.named(state.provinces, provinceId) == null) return@add fail(400, "استان نامعتبر است")
        val code = synchronized(state) {
            val number = nextId(state.objects(state.persons).map { p -> JsonObject().apply { addProperty("n", p.str("pelak")) } }, "n")
            val contacts = JsonArray()
            args.getAsJsonArray("contact")?.forEachIndexed { i, c ->
                contacts.add(c.asJsonObject.deepCopy().apply { addProperty("id", "$number$i") })
            }
            state.persons.add(JsonObject().apply {
                addProperty("person_code", "P$number"); addProperty("pelak", number)
                addProperty("name", name); addProperty("family", family); addProperty("sex_id", args.str("sex_id"))
                addProperty("birth_date", args.str("birth_date")); addProperty("province_id", provinceId); addProperty("city_id", cityId)
                addProperty("geo_point", address?.str("geo_point")); addProperty("score", 0)
                add("skills", JsonArray().apply { skills.forEach { add(it) } })
                add("contacts", contacts)
                add("addresses", JsonArray().apply {
                    add(JsonObject().apply {
                        addProperty("id", "1"); addProperty("address_kind_id", address?.str("address_kind_id"))
                        addProperty("address_kind_name", ACTIVITY_AREA); addProperty("address", address?.str("address"))
                        addProperty("province_id", provinceId); addProperty("city_id", cityId)
                    })
                })
                addProperty("introduced_by", user.str("user_code")); addProperty("state_id", "1")
            })
            "P$number"
        }
        ok("شخص با موفقیت معرفی شد", mapOf("person_code" to code))
    }

    routes.add("DELETE", "v1/Persons/{person_code}/RegisterRequest") { call ->
        val (user, person, error) = target(state, call)
        if (error != null) return@add error
        if (person!!.str("introduced_by") != user!!.str("user_code")) return@add fail(403, "این شخص را شما معرفی نکرده اید")
        synchronized(state) { state.persons.remove(person) }
        ok("درخواست معرفی حذف شد", mapOf("person_code" to person.str("person_code")))
    }

    routes.add("POST", "v1/Persons/{person_code}/Files") { call ->
        val (_, person, error) = target(state, call)
        if (error != null) return@add error
        if (!call.body.contains("name=\"file[]\"")) return@add fail(400, "فایلی ارسال نشده است")
        val url = "${state.baseUrl}v1/Persons/${person!!.str("person_code")}/Pic"
        synchronized(state) { person.addProperty("avatar_size", call.body.length) }
        ok("تصویر با موفقیت بارگذاری شد", mapOf("file_id" to person.str("person_code"), "file_url" to url, "file_type" to "image/jpeg"))
    }
}
