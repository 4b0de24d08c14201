// Stand-in backend (see StubServer.kt): what the registration form loads (locations, data values),
// the form's data for a verified mobile that has no user, and the registration request itself.
package stubs.server

import com.google.gson.JsonObject

private const val PAGE_SIZE = 20
private val MOBILE = Regex("09\\d{9}")

fun registerRoutes(routes: RouteTable, state: State) {
    routes.add("GET", "v1/DataValues") { call ->
        val group = call.query["group_data"].orEmpty()
        val values = state.dataValues.getAsJsonArray(group) ?: return@add fail(404, "گروه داده پیدا نشد")
        ok("مقادیر $group", values)
    }

    // input_type "province" with a province id lists its cities (or villages); anything else
    // lists the provinces. search_text filters by name, page pages by PAGE_SIZE.
    routes.add("GET", "v1/Locations") { call ->
        val text = call.query["search_text"].orEmpty().trim()
        val records: List<Map<String, String?>> = when (call.query["output_type"]) {
            "province" -> state.objects(state.provinces).map {
                mapOf("province_id" to it.str("id"), "province_name" to it.str("name"))
            }
            "city" -> state.objects(state.cities)
                .filter { call.query["input_type"] != "province" || it.str("province_id") == call.query["input_value"] }
                .map {
                    mapOf(
                        "province_id" to it.str("province_id"),
                        "province_name" to state.named(state.provinces, it.str("province_id")),
                        "city_id" to it.str("id"), "city_name" to it.str("name")
                    )
                }
            "village" -> emptyList()
            else -> return@add fail(400, "نوع خروجی نامعتبر است")
        }
        val found = records.filter { (it["city_name"] ?: it["province_name"] ?: "").contains(text) }
        val page = (call.query["page"]?.toIntOrNull() ?: 1).coerceAtLeast(1)
        ok("مکان‌ها", mapOf(
            "total" to found.size.toString(),
            "records" to found.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE)
        ))
    }

    routes.add("POST", "v3/Persons") { call ->
        val request = call.json()
        val mobile = request.str("registerPhone").orEmpty()
        val introducer = request.str("introducer").orEmpty()
        when {
            !MOBILE.matches(mobile) -> fail(400, "شماره همراه ثبت نام معتبر نیست")
            state.userByMobile(mobile) != null -> fail(409, "این شماره قبلا ثبت نام کرده است")
            request.str("name").isNullOrBlank() || request.str("family").isNullOrBlank() ->
                fail(400, "نام و نام خانوادگی لازم است")
            state.userByMobile(introducer) == null -> fail(400, "شماره معرف متعلق به هیچ کاربری نیست")
            synchronized(state.registrations) { state.registrations.any { it.str("registerPhone") == mobile } } ->
                fail(409, "درخواست ثبت نام این شماره قبلا ثبت شده است")
            else -> {
                synchronized(state.registrations) { state.registrations.add(request) }
                ok("درخواست ثبت نام شما ثبت شد و پس از بررسی فعال می‌شود")
            }
        }
    }
}

/** RegisterUser's data for a verified mobile with no user: the person holding it, if any. */
fun registrationData(state: State, mobile: String): Map<String, Any?> {
    val person = state.objects(state.persons).firstOrNull { person ->
        state.objects(person.getAsJsonArray("contacts")).any { it.str("value") == mobile }
    }
    return mapOf(
        "is_user" to false,
        "mobile" to mobile,
        "person" to person?.let { listOf(personOf(state, it)) },
        "addresses" to (person?.let { addressesOf(state, it) } ?: emptyList()),
        "arzyabi" to (person?.getAsJsonArray("skills")?.map { id ->
            mapOf("arzyabi_id" to id.asString, "arzyabi_name" to state.named(state.skills, id.asString))
        } ?: emptyList()),
        "contacts" to emptyList<Any>()
    )
}

private fun personOf(state: State, person: JsonObject) = mapOf(
    "person_code" to person.str("person_code"),
    "pelak" to person.str("pelak"),
    "name" to person.str("name"),
    "family" to person.str("family"),
    "sex_id" to person.str("sex_id"),
    "sex_name" to state.named(state.dataValues.getAsJsonArray("sex"), person.str("sex_id")),
    "national_id" to person.str("national_id")
)

private fun addressesOf(state: State, person: JsonObject) = state.objects(person.getAsJsonArray("addresses")).map {
    mapOf(
        "id" to it.str("id"),
        "address_kind_id" to it.str("address_kind_id"),
        "address_kind_name" to it.str("address_kind_name"),
        "address" to it.str("address"),
        "province_id" to person.str("province_id"),
        "province_name" to state.named(state.provinces, person.str("province_id")),
        "city_id" to person.str("city_id"),
        "city_name" to state.named(state.cities, person.str("city_id"))
    )
}
