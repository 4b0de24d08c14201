// Stand-in backend (see StubServer.kt): the call history the contact actions log (a call or a
// message to a person), kept in State.
package stubs.server

import com.google.gson.JsonObject

fun contactRoutes(routes: RouteTable, state: State) {
    routes.add("POST", "v1/Users/{user_code}/CallHistory") { call ->
        val user = state.userByToken(call.token) ?: return@add fail(401, "توکن نامعتبر است", state = "invalid_token")
        if (user.str("user_code") != call.params["user_code"]) return@add fail(403, "دسترسی ندارید")
        val body = call.json()
        state.person(body.str("person_code")) ?: return@add fail(404, "شخص پیدا نشد")
        val type = body.str("connection_type")
        if (type != "call_out" && type != "sms_out") return@add fail(400, "نوع ارتباط نامعتبر است")
        synchronized(state) {
            state.callHistory.add(JsonObject().apply {
                addProperty("user_code", user.str("user_code")); addProperty("person_code", body.str("person_code")); addProperty("connection_type", type)
            })
        }
        ok("ثبت شد")
    }
}
