// Stand-in backend (see StubServer.kt): the settings page's calls: the app's change log, sign-out
// of a device, a comment about the app and the download of the newest version's package.
package stubs.server

fun settingsRoutes(routes: RouteTable, state: State) {
    routes.add("GET", "v1/Apps/ChangeLog") { call ->
        if (call.query["package_name"] != state.app.str("package_name")) return@add fail(400, "بسته نامعتبر است")
        ok("تاریخچه تغییرات", state.changeLog)
    }

    routes.add("POST", "v1/Apps/{user_code}/LogoutApp") { call ->
        val userCode = call.params.getValue("user_code")
        if (call.json().str("unique_id").isNullOrBlank()) return@add fail(400, "شناسه دستگاه لازم است")
        if (state.userByCode(userCode) == null) return@add fail(404, "کاربر پیدا نشد")
        state.tokens.entries.removeIf { it.value == userCode }
        ok("از حساب کاربری خارج شدید")
    }

    routes.add("POST", "v1/Apps/RequestRegisterPps") { call ->
        val user = state.userByToken(call.token) ?: return@add fail(401, "توکن نامعتبر است", state = "invalid_token")
        val body = call.json()
        val message = body.str("message")?.trim()
        if (message.isNullOrEmpty()) return@add fail(400, "متن نظر خالی است")
        state.appComments.add(mapOf("user_code" to user.str("user_code"), "types" to body.str("types"), "message" to message))
        ok("نظر شما ثبت شد")
    }

    routes.add("GET", "v1/Apps/Download/{file}") { call ->
        if ("v1/Apps/Download/" + call.params["file"] != state.app.str("download_path")) return@add fail(404, "فایل پیدا نشد")
        Reply(200, versionPackage(state))
    }
}

/** The newest version's package: its name and version, padded to 64 KB so a download has steps. */
fun versionPackage(state: State): ByteArray =
    "${state.app.str("package_name")} ${state.app.str("latest_version")}\n".toByteArray().copyOf(64 * 1024)
