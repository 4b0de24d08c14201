// Stand-in backend (see StubServer.kt): the home page's slides and skill categories, the user's
// groups (list, create, pin, delete, members) and favourite people, and membership requests for
// persons, kept in State.
package stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject

private val UNAUTHORIZED = fail(401, "توکن نامعتبر است", state = "invalid_token")

/** The signed-in user of the call when it is the path's user code, else the refusal to send. */
private fun owner(state: State, call: Call): Pair<String?, Reply?> {
    val user = state.userByToken(call.token) ?: return null to UNAUTHORIZED
    val code = user.str("user_code")
    if (code != call.params["user_code"]) return null to fail(403, "دسترسی ندارید")
    return code to null
}

private fun group(state: State, userCode: String?, groupId: String?) =
    state.objects(state.groups).firstOrNull { it.str("user_code") == userCode && it.str("group_id") == groupId }

/** A form field ("person_code=P1") or a JSON field of the body. */
private fun field(call: Call, name: String): String? =
    call.body.split('&').map { it.split('=', limit = 2) }.firstOrNull { it[0] == name && it.size == 2 }
        ?.let { java.net.URLDecoder.decode(it[1], "UTF-8") } ?: call.json().str(name)

/** The person codes the user keeps as favourites (changed in place). */
fun favoritesOf(state: State, userCode: String?): JsonArray = synchronized(state) {
    state.favorites.getAsJsonArray(userCode) ?: JsonArray().also { state.favorites.add(userCode, it) }
}

/** The member codes of one of the user's groups, or null. */
fun groupMembers(state: State, userCode: String?, groupId: String?): List<String>? =
    group(state, userCode, groupId)?.getAsJsonArray("members")?.map { it.asString }

fun homeRoutes(routes: RouteTable, state: State) {
    routes.add("GET", "v1/Apps/Slides") { call ->
        val slides = state.objects(state.slides).filter {
            (call.query["slide_type"].isNullOrEmpty() || it.str("slide_type") == call.query["slide_type"]) &&
                (call.query["slide_id"].isNullOrEmpty() || it.str("id") == call.query["slide_id"])
        }
        ok("اسلایدها", slides.map {
            mapOf(
                "slide_id" to it.str("id"), "image_link" to state.baseUrl + it.str("image"),
                "caption" to it.str("title"), "description" to it.str("title"),
                "type" to it.str("type"), "page" to it.str("page"), "url" to it.str("url")
            )
        })
    }

    routes.add("GET", "v2/DataValues/Skills") { call ->
        // The category tree is open: the registration form of a user without a token loads it.
        if (call.query["search_text"] == null && call.query["page"] == null) {
            val records = state.objects(state.categories).map { category ->
                mapOf(
                    "name" to category.str("name"), "parent_id" to category.str("id"),
                    "children" to state.objects(state.skills).filter { it.str("category_id") == category.str("id") }.map {
                        mapOf(
                            "skill_id" to it.str("id"), "skill_name" to it.str("name"),
                            "skill_parent_name" to category.str("name"),
                            "icon_name" to "${state.baseUrl}v2/DataValues/Skills/${it.str("id")}/Icon"
                        )
                    }
                )
            }.filter { (it["children"] as List<*>).isNotEmpty() }
            return@add ok("دسته‌بندی مهارت‌ها", mapOf("total" to records.size.toString(), "records" to records))
        }
        state.userByToken(call.token) ?: return@add UNAUTHORIZED
        val text = call.query["search_text"].orEmpty().trim()
        val found = state.objects(state.skills).filter { text.isEmpty() || it.str("name")!!.contains(text) }
        val page = (call.query["page"]?.toIntOrNull() ?: 1).coerceAtLeast(1)
        ok("مهارت‌ها", mapOf("total" to found.size.toString(), "records" to found.drop((page - 1) * 20).take(20).map {
            mapOf("skill_id" to it.str("id"), "skill_name" to it.str("name"), "icon_name" to "${state.baseUrl}v2/DataValues/Skills/${it.str("id")}/Icon")
        }))
    }

    routes.add("GET", "v1/Users/{user_code}/Groups") { call ->
        val (userCode, refused) = owner(state, call)
        if (refused != null) return@add refused
        val type = call.query["type"].orEmpty()
        val records = synchronized(state) {
            state.objects(state.groups).filter { it.str("user_code") == userCode && (type.isEmpty() || it.str("type") == type) }.map {
                mapOf(
                    "group_id" to it.str("group_id"), "group_name" to it.str("group_name"),
                    "is_private" to if (it.str("type") == "private") "1" else "0",
                    "is_special" to if (it.str("type") == "special") "1" else "0",
                    "pin" to it.str("pin"), "member_count" to it.getAsJsonArray("members").size().toString(),
                    "avatar_url" to "${state.baseUrl}v1/Users/$userCode/Groups/${it.str("group_id")}/Avatar"
                )
            }
        }
        ok("گروه‌های کاربر", mapOf("total" to records.size.toString(), "records" to records))
    }

    routes.add("POST", "v1/Users/{user_code}/Groups") { call ->
        val (userCode, refused) = owner(state, call)
        if (refused != null) return@add refused
        val name = call.json().str("group_name")?.trim().orEmpty()
        if (name.isEmpty()) return@add fail(400, "نام گروه نباید خالی باشد")
        val id = synchronized(state) {
            val next = (state.objects(state.groups).mapNotNull { it.str("group_id")?.toIntOrNull() }.maxOrNull() ?: 0) + 1
            state.groups.add(JsonObject().apply {
                addProperty("group_id", next.toString()); addProperty("user_code", userCode)
                addProperty("group_name", name); addProperty("type", "private"); addProperty("pin", "0")
                add("members", JsonArray())
            })
            next
        }
        ok("گروه «$name» ایجاد شد", mapOf("group_id" to id))
    }

    routes.add("PATCH", "v1/Users/{user_code}/Groups/{group_id}/Pin/{pin}") { call ->
        val (userCode, refused) = owner(state, call)
        if (refused != null) return@add refused
        val pin = call.params["pin"]
        if (pin != "0" && pin != "1") return@add fail(400, "مقدار سنجاق نامعتبر است")
        val group = group(state, userCode, call.params["group_id"]) ?: return@add fail(404, "گروه پیدا نشد")
        synchronized(state) { group.addProperty("pin", pin) }
        ok(if (pin == "1") "گروه سنجاق شد" else "سنجاق گروه برداشته شد")
    }

    routes.add("DELETE", "v1/Users/{user_code}/Groups/{group_id}") { call ->
        val (userCode, refused) = owner(state, call)
        if (refused != null) return@add refused
        val group = group(state, userCode, call.params["group_id"]) ?: return@add fail(404, "گروه پیدا نشد")
        synchronized(state) { state.groups.remove(group) }
        ok("گروه «${group.str("group_name")}» حذف شد")
    }

    routes.add("POST", "v1/Users/{user_code}/Groups/{group_id}/Persons") { call ->
        val (userCode, refused) = owner(state, call)
        if (refused != null) return@add refused
        val group = group(state, userCode, call.params["group_id"]) ?: return@add fail(404, "گروه پیدا نشد")
        val code = field(call, "person_code")
        if (state.person(code) == null) return@add fail(404, "شخص پیدا نشد")
        val members = group.getAsJsonArray("members")
        synchronized(state) { if (members.none { it.asString == code }) members.add(code) }
        ok("به گروه «${group.str("group_name")}» افزوده شد")
    }

    routes.add("DELETE", "v1/Users/{user_code}/Groups/{group_id}/Persons") { call ->
        val (userCode, refused) = owner(state, call)
        if (refused != null) return@add refused
        val group = group(state, userCode, call.params["group_id"]) ?: return@add fail(404, "گروه پیدا نشد")
        val code = field(call, "person_code")
        val members = group.getAsJsonArray("members")
        val member = members.firstOrNull { it.asString == code } ?: return@add fail(404, "این شخص عضو گروه نیست")
        synchronized(state) { members.remove(member) }
        ok("از گروه «${group.str("group_name")}»")
    }

    routes.add("POST", "v1/Users/{user_code}/FavoriteGroupMembers") { call ->
        val (userCode, refused) = owner(state, call)
        if (refused != null) return@add refused
        val code = field(call, "person_code")
        if (state.person(code) == null) return@add fail(404, "شخص پیدا نشد")
        val favorites = favoritesOf(state, userCode)
        synchronized(state) { if (favorites.none { it.asString == code }) favorites.add(code) }
        ok("به افراد منتخب افزوده شد")
    }

    routes.add("DELETE", "v1/Users/{user_code}/FavoriteGroupMembers") { call ->
        val (userCode, refused) = owner(state, call)
        if (refused != null) return@add refused
        val code = field(call, "person_code")
        val favorites = favoritesOf(state, userCode)
        val favorite = favorites.firstOrNull { it.asString == code } ?: return@add fail(404, "این شخص در افراد منتخب نیست")
        synchronized(state) { favorites.remove(favorite) }
        ok("از افراد منتخب حذف شد")
    }

    routes.add("POST", "v1/Users/{user_code}/RequestRegisterRoles") { call ->
        val (userCode, refused) = owner(state, call)
        if (refused != null) return@add refused
        val body = call.json()
        val person = state.person(body.str("person_code")) ?: return@add fail(404, "شخص پیدا نشد")
        val role = body.str("user_role").orEmpty()
        if (role.isEmpty()) return@add fail(400, "نقش درخواستی مشخص نیست")
        val duplicate = synchronized(state) {
            state.objects(state.roleRequests).any { it.str("person_code") == person.str("person_code") && it.str("user_role") == role }
                .also { found ->
                    if (!found) state.roleRequests.add(JsonObject().apply {
                        addProperty("person_code", person.str("person_code")); addProperty("user_role", role); addProperty("user_code", userCode)
                    })
                }
        }
        if (duplicate) fail(409, "درخواست عضویت این شخص قبلا ثبت شده است")
        else ok("درخواست عضویت «${person.str("name")} ${person.str("family")}» ثبت شد")
    }
}
