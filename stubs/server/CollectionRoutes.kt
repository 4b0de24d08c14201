// Stand-in backend (see StubServer.kt): the collections list that CollectionsActivity pages
// through. The collections are the ones the persons of the state stand in relation to (each
// relation names its collection, pelak, province and city).
package stubs.server

fun collectionRoutes(routes: RouteTable, state: State) {
    routes.add("GET", "v2/Collections") { call ->
        state.userByToken(call.token) ?: return@add fail(401, "توکن نامعتبر است", state = "invalid_token")
        val q = call.query
        val found = knownCollections(state)
            .filter { it.str("name").orEmpty().contains(q["name"].orEmpty().trim()) }
            .filter { q["province_id"].isNullOrEmpty() || it.str("province_id") == q["province_id"] }
            .filter { q["city_id"].isNullOrEmpty() || it.str("city_id") == q["city_id"] }
            .filter { q["category_id"].isNullOrEmpty() || it.str("category_id") == q["category_id"] }
        val page = (q["page"]?.toIntOrNull() ?: 1).coerceAtLeast(1)
        val records = found.drop((page - 1) * 20).take(20).map {
            mapOf(
                "pelak" to it.str("pelak"), "name" to it.str("name"),
                "address" to listOf(mapOf("province_id" to it.str("province_id"), "province_name" to state.named(state.provinces, it.str("province_id")), "city_id" to it.str("city_id"), "city_name" to state.named(state.cities, it.str("city_id")), "address_text" to ""))
            )
        }
        ok("مجموعه‌ها", mapOf("total" to found.size.toString(), "records" to records))
    }
}
