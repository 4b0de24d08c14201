// Stand-in backend (see StubServer.kt): the lists the filter dialog and its bottom sheets choose
// from: locations (provinces, cities of a province, search, pages), data values, relation kinds
// and collection categories, all from the seed data.
package stubs.server

import com.google.gson.JsonObject

private const val PAGE_SIZE = 20

fun filterRoutes(routes: RouteTable, state: State) {
    routes.add("GET", "v1/Locations") { call ->
        val q = call.query
        val text = q["search_text"].orEmpty().trim()
        val found = when (q["output_type"]) {
            "province" -> state.objects(state.provinces).map { mapOf("province_id" to it.str("id"), "province_name" to it.str("name")) }
            "city" -> state.objects(state.cities)
                .filter { q["input_value"].isNullOrEmpty() || it.str("province_id") == q["input_value"] }
                .map {
                    mapOf(
                        "province_id" to it.str("province_id"), "province_name" to state.named(state.provinces, it.str("province_id")),
                        "city_id" to it.str("id"), "city_name" to it.str("name")
                    )
                }
            else -> return@add fail(400, "نوع خروجی نامعتبر است")
        }.filter { text.isEmpty() || (it["city_name"] ?: it["province_name"]).orEmpty().contains(text) }
        val page = (q["page"]?.toIntOrNull() ?: 1).coerceAtLeast(1)
        ok("مکان‌ها", mapOf("total" to found.size.toString(), "records" to found.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE)))
    }

    routes.add("GET", "v1/DataValues") { call ->
        val group = state.dataValues.getAsJsonArray(call.query["group_data"].orEmpty())
            ?: return@add fail(404, "گروه داده پیدا نشد")
        ok("مقادیر", state.objects(group).map { mapOf("id" to it.str("id"), "name" to it.str("name")) })
    }

    routes.add("GET", "v1/DataValues/RelationKinds") { _ ->
        ok("انواع رابطه", state.objects(state.dataValues.getAsJsonArray("relation_kind")).map {
            mapOf("relation_kind_id" to it.str("id"), "relation_kind_name" to it.str("name"))
        })
    }

    routes.add("GET", "v1/Collections/Categories") { call ->
        state.userByToken(call.token) ?: return@add fail(401, "توکن نامعتبر است", state = "invalid_token")
        val text = call.query["search_word"].orEmpty().trim()
        val records = state.objects(state.dataValues.getAsJsonArray("collection_category")).map { category ->
            val children = state.objects(category.getAsJsonArray("children"))
                .filter { text.isEmpty() || it.str("name")!!.contains(text) || category.str("name")!!.contains(text) }
            category to children
        }.filter { it.second.isNotEmpty() }.map { (category, children) ->
            mapOf("id" to category.str("id"), "name" to category.str("name"), "children" to children.map(::named))
        }
        ok("دسته‌بندی مجموعه‌ها", records)
    }
}

private fun named(item: JsonObject) = mapOf("id" to item.str("id"), "name" to item.str("name"))
