// Stand-in backend (see StubServer.kt): the start and sign-in. The sign-in code is written to
// the server's log in place of the SMS.
package stubs.server

import java.security.SecureRandom

private val random = SecureRandom()
private val MOBILE = Regex("09\\d{9}")

fun signInRoutes(routes: RouteTable, state: State) {
    routes.add("POST", "v1/Users/{mobile}/RequestRegisterUser") { call ->
        val mobile = call.params.getValue("mobile")
        if (!MOBILE.matches(mobile)) return@add fail(400, "شماره موبایل معتبر نیست")
        val code = (1000 + random.nextInt(9000)).toString()
        state.codes[mobile] = code
        log("sign-in code for $mobile: $code")
        ok("کد تایید به شماره $mobile ارسال شد", mapOf("new_version" to state.app.str("latest_version")))
    }

    routes.add("POST", "v2/Users/{mobile}/RegisterUser") { call ->
        val mobile = call.params.getValue("mobile")
        val code = call.json().str("confirm_code")
        if (code == null || state.codes[mobile] != code) return@add fail(400, "کد تایید اشتباه است")
        state.codes.remove(mobile)
        val user = state.userByMobile(mobile)
            ?: return@add ok("کاربر ثبت نام نکرده است", registrationData(state, mobile))
        if (user.get("active")?.asBoolean != true)
            return@add fail(403, "حساب شما هنوز فعال نشده است", data = mapOf("is_user" to true, "mobile" to mobile))
        val person = state.person(user.str("person_code"))
        ok("ورود موفق", mapOf(
            "is_user" to true,
            "is_new" to 0,
            "access_token" to state.newToken(user.str("user_code")!!),
            "expire_in" to "2592000",
            "user_code" to user.str("user_code"),
            "person_code" to user.str("person_code"),
            "login" to user.str("login"),
            "mobile" to mobile,
            "name" to person?.str("name"),
            "family" to person?.str("family"),
            "sex_id" to person?.str("sex_id"),
            "sex_name" to state.named(state.dataValues.getAsJsonArray("sex"), person?.str("sex_id")),
            "birth_year" to person?.str("birth_date")?.substringBefore('/'),
            "province_id" to person?.str("province_id"),
            "province_name" to state.named(state.provinces, person?.str("province_id")),
            "city_id" to person?.str("city_id"),
            "city_name" to state.named(state.cities, person?.str("city_id")),
            "avatar" to mapOf("type" to "image", "url" to "${state.baseUrl}v1/Persons/${user.str("person_code")}/Pic"),
            "access" to user.getAsJsonArray("roles").map { it.asString },
            "user_scores" to person?.get("score")?.asInt
        ))
    }

    routes.add("POST", "v1/Apps/{user_code}/CheckLogin") { call ->
        val userCode = call.params.getValue("user_code")
        val version = call.json().str("current_version") ?: ""
        when {
            !versionAtLeast(version, state.app.str("min_version")!!) ->
                fail(403, "نسخه برنامه قدیمی است، لطفا برنامه را به روز کنید")
            userCode.isNotEmpty() && state.userByCode(userCode) == null ->
                fail(401, "کاربر پیدا نشد", state = "invalid_token")
            else -> ok("مجاز")
        }
    }

    routes.add("GET", "v1/Apps/CheckUpdate") { call ->
        val latest = state.app.str("latest_version")!!
        val current = call.query["current_version"] ?: ""
        if (call.query["package_name"] != state.app.str("package_name")) return@add fail(400, "بسته نامعتبر است")
        ok(if (versionAtLeast(current, latest)) "برنامه به روز است" else "نسخه جدید موجود است", mapOf(
            "new_version" to latest,
            "download_url" to state.baseUrl + state.app.str("download_path"),
            "current_version_is_valid" to if (versionAtLeast(current, state.app.str("min_version")!!)) "1" else "0"
        ))
    }
}

fun versionAtLeast(version: String, min: String): Boolean {
    val a = version.split('.').map { it.toIntOrNull() ?: 0 }
    val b = min.split('.').map { it.toIntOrNull() ?: 0 }
    for (i in 0 until maxOf(a.size, b.size)) {
        val x = a.getOrElse(i) { 0 }
        val y = b.getOrElse(i) { 0 }
        if (x != y) return x > y
    }
    return true
}
