// Stand-in backend (see StubServer.kt): editing a person's or the user's own profile, the user's
// avatar upload, the collection categories of the new-collection form and creating a collection.
// Edits are written onto the person objects of the state; new collections go into
// state.collections, which v2/Collections lists too.
package stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject

private val UNAUTHORIZED = fail(401, "توکن نامعتبر است", state = "invalid_token")

/** Every collection the state knows: those persons stand in relation to and the created ones. */
fun knownCollections(state: State): List<JsonObject> = synchronized(state) {
    (state.objects(state.persons).flatMap { state.objects(it.getAsJsonArray("relations") ?: JsonArray()) } +
        state.objects(state.collections)).distinctBy { it.str("pelak") }
}

/**
 * Applies an EditPersonArgs body: names, sex, birth date, national id, contacts (replaced), skills
 * (replaced when sent), the activity-area address, and relations (set per collection pelak).
 */
private fun edit(state: State, person: JsonObject, args: JsonObject): Reply {
    val name = args.str("name")?.trim()
    val family = args.str("family")?.trim()
    if (name.isNullOrEmpty() || family.isNullOrEmpty()) return fail(400, "نام و نام خانوادگی الزامی است")
    val skills = args.getAsJsonArray("arzyabi")?.map { it.asString }
    if (skills != null && skills.any { state.named(state.skills, it) == null }) return fail(400, "مهارت نامعتبر است")
    val address = args.getAsJsonArray("address")?.firstOrNull()?.asJsonObject
    val provinceId = address?.str("province_id")
    if (provinceId != null && state.named(state.provinces, provinceId) == null) return fail(400, "استان نامعتبر است")
    val kinds = state.dataValues.getAsJsonArray("relation_kind")
    val relations = args.getAsJsonArray("relation")?.map { it.asJsonObject }.orEmpty().map { r ->
        val collection = knownCollections(state).firstOrNull { it.str("pelak") == r.str("entity_pk_id") }
            ?: return fail(404, "مجموعه پیدا نشد")
        collection to r.str("relation_kind_id")
    }
    synchronized(state) {
        person.addProperty("name", name)
        person.addProperty("family", family)
        args.str("sex_id")?.let { person.addProperty("sex_id", it) }
        args.str("birth_date")?.let { person.addProperty("birth_date", it) }
        args.str("national_id")?.let { person.addProperty("national_id", it) }
        // The edit forms send only social ids, emails and mobiles (types 1, 2, 5); the other types stay.
        val keptContacts = state.objects(person.getAsJsonArray("contacts") ?: JsonArray()).filter { it.str("type_id") !in listOf("1", "2", "5") }
        person.add("contacts", JsonArray().apply {
            keptContacts.forEach(::add)
            args.getAsJsonArray("contact")?.forEachIndexed { i, c ->
                add(c.asJsonObject.deepCopy().apply { addProperty("id", "${person.str("pelak")}$i") })
            }
        })
        skills?.let { person.add("skills", JsonArray().apply { it.forEach(::add) }) }
        if (provinceId != null) {
            person.addProperty("province_id", provinceId)
            address.str("city_abadi_id")?.let { person.addProperty("city_id", it) }
            address.str("geo_point")?.let { person.addProperty("geo_point", it) }
            val kept = state.objects(person.getAsJsonArray("addresses") ?: JsonArray()).filter { it.str("address_kind_id") != "4" }
            person.add("addresses", JsonArray().apply {
                kept.forEach(::add)
                add(JsonObject().apply {
                    addProperty("id", ((kept.mapNotNull { it.str("id")?.toIntOrNull() }.maxOrNull() ?: 0) + 1).toString())
                    addProperty("address_kind_id", "4"); addProperty("address_kind_name", "محدوده فعالیت")
                    addProperty("address", address.str("address"))
                    addProperty("province_id", provinceId); addProperty("city_id", address.str("city_abadi_id"))
                })
            })
        }
        val list = person.getAsJsonArray("relations") ?: JsonArray().also { person.add("relations", it) }
        relations.forEach { (collection, kind) ->
            list.firstOrNull { it.asJsonObject.str("pelak") == collection.str("pelak") }?.let { list.remove(it) }
            list.add(collection.deepCopy().apply {
                addProperty("relation_id", "${collection.str("pelak")}-${person.str("pelak")}")
                addProperty("relation_kind_id", kind); addProperty("relation_kind", state.named(kinds, kind))
            })
        }
    }
    return ok("اطلاعات با موفقیت ویرایش شد", mapOf("person_code" to person.str("person_code")))
}

fun editRoutes(routes: RouteTable, state: State) {
    routes.add("PUT", "v1/Persons/{person_code}/RequestEditPerson") { call ->
        state.userByToken(call.token) ?: return@add UNAUTHORIZED
        val person = state.person(call.params["person_code"]) ?: return@add fail(404, "شخص پیدا نشد")
        edit(state, person, call.json())
    }

    routes.add("PUT", "v1/Users/{user_code}/RequestEditUser") { call ->
        val user = state.userByToken(call.token) ?: return@add UNAUTHORIZED
        if (user.str("user_code") != call.params["user_code"]) return@add fail(403, "دسترسی ندارید")
        edit(state, state.person(user.str("person_code")) ?: return@add fail(404, "شخص پیدا نشد"), call.json())
    }

    routes.add("POST", "v1/Users/{user_code}/Files") { call ->
        val user = state.userByToken(call.token) ?: return@add UNAUTHORIZED
        if (user.str("user_code") != call.params["user_code"]) return@add fail(403, "دسترسی ندارید")
        if (!call.body.contains("name=\"file[]\"")) return@add fail(400, "فایلی ارسال نشده است")
        val person = state.person(user.str("person_code")) ?: return@add fail(404, "شخص پیدا نشد")
        synchronized(state) { person.addProperty("avatar_size", call.body.length) }
        ok("تصویر با موفقیت بارگذاری شد", mapOf(
            "file_id" to user.str("user_code"), "file_type" to "image/jpeg",
            "file_url" to "${state.baseUrl}v1/Persons/${person.str("person_code")}/Pic"
        ))
    }

    // The collection categories (type "main": the top level) of the new-collection form.
    routes.add("GET", "v1/Categories") { call ->
        val categories = state.objects(state.dataValues.getAsJsonArray("collection_category"))
        val records = if (call.query["type"] == "main") categories else categories.flatMap { state.objects(it.getAsJsonArray("children")) }
        ok("دسته‌بندی‌ها", mapOf("total" to records.size.toString(), "records" to records.map {
            mapOf("id" to it.str("id"), "name" to it.str("name"), "level" to if (call.query["type"] == "main") "1" else "2")
        }))
    }

    routes.add("POST", "v3/Collections") { call ->
        state.userByToken(call.token) ?: return@add UNAUTHORIZED
        val args = call.json()
        val name = args.str("name")?.trim()
        if (name.isNullOrEmpty()) return@add fail(400, "نام مجموعه الزامی است")
        if (knownCollections(state).any { it.str("name") == name }) return@add Reply(200, mapOf("state" to "err", "description" to "مجموعه‌ای با این نام وجود دارد"))
        val category = args.getAsJsonArray("category_id")?.firstOrNull()?.takeUnless { it.isJsonNull }?.asString
        if (state.objects(state.dataValues.getAsJsonArray("collection_category")).none { it.str("id") == category })
            return@add fail(400, "دسته بندی نامعتبر است")
        val address = args.getAsJsonObject("address")
        val cityId = address?.str("city_id")?.ifEmpty { null } ?: address?.str("village_id")
        val id = synchronized(state) {
            val id = (knownCollections(state).mapNotNull { it.str("collection_id")?.toIntOrNull() }.maxOrNull() ?: 0) + 1
            state.collections.add(JsonObject().apply {
                addProperty("collection_id", "$id"); addProperty("pelak", "C$id"); addProperty("name", name)
                addProperty("category_id", category); addProperty("collection_type_id", args.str("collection_type_id"))
                addProperty("management_type_id", args.str("management_type_id"))
                addProperty("province_id", state.objects(state.cities).firstOrNull { it.str("id") == cityId }?.str("province_id"))
                addProperty("city_id", cityId); addProperty("address", address?.str("address"))
            })
            id
        }
        ok("مجموعه $name ثبت شد", mapOf("pelak" to "C$id"))
    }
}
