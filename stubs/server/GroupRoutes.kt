// Stand-in backend (see StubServer.kt): renaming one of the user's groups and sharing it with
// another user (found by the pelak of the user's person), who gets a copy with the same members.
package stubs.server

import com.google.gson.JsonObject

fun groupRoutes(routes: RouteTable, state: State) {
    /** The call's group when the token's user owns the path's user code and group, else the refusal. */
    fun owned(call: Call): Pair<JsonObject?, Reply?> {
        val user = state.userByToken(call.token) ?: return null to fail(401, "توکن نامعتبر است", state = "invalid_token")
        val userCode = user.str("user_code")
        if (userCode != call.params["user_code"]) return null to fail(403, "دسترسی ندارید")
        val group = state.objects(state.groups).firstOrNull { it.str("user_code") == userCode && it.str("group_id") == call.params["group_id"] }
        return group to (if (group == null) fail(404, "گروه پیدا نشد") else null)
    }

    routes.add("PUT", "v1/Users/{user_code}/Groups/{group_id}") { call ->
        val (group, refused) = owned(call)
        if (refused != null) return@add refused
        val name = call.json().str("group_name")?.trim().orEmpty()
        if (name.isEmpty()) return@add fail(400, "نام گروه نباید خالی باشد")
        synchronized(state) { group!!.addProperty("group_name", name) }
        ok("نام گروه به «$name» تغییر کرد")
    }

    routes.add("POST", "v1/Users/{user_code}/Groups/{group_id}/Share") { call ->
        val (group, refused) = owned(call)
        if (refused != null) return@add refused
        val pelak = call.json().str("pelak")?.trim()
        val person = state.objects(state.persons).firstOrNull { pelak != null && it.str("pelak") == pelak }
        val target = state.objects(state.users).firstOrNull { person != null && it.str("person_code") == person.str("person_code") }
            ?: return@add fail(404, "کاربری با این پلاک پیدا نشد")
        if (target.str("user_code") == group!!.str("user_code")) return@add fail(400, "گروه را نمی‌توان با خودتان به اشتراک گذاشت")
        synchronized(state) {
            val next = (state.objects(state.groups).mapNotNull { it.str("group_id")?.toIntOrNull() }.maxOrNull() ?: 0) + 1
            state.groups.add(JsonObject().apply {
                addProperty("group_id", next.toString()); addProperty("user_code", target.str("user_code"))
                addProperty("group_name", group.str("group_name")); addProperty("type", "private"); addProperty("pin", "0")
                add("members", group.getAsJsonArray("members").deepCopy())
            })
        }
        ok("گروه «${group.str("group_name")}» با ${person!!.str("name")} ${person.str("family")} به اشتراک گذاشته شد")
    }
}
