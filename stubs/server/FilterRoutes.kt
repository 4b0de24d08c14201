// Stand-in backend (see StubServer.kt): the lists some bottom sheets choose from beside the
// locations and data values of RegisterRoutes: relation kinds and collection categories, from the
// seed data.
package stubs.server

import com.google.gson.JsonObject

fun filterRoutes(routes: RouteTable, state: State) {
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
