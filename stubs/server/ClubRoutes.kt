// Stand-in backend (see StubServer.kt): the club. Help (score rules, gifts, medals), the user's
// score history and bought gifts, buying a gift with the score, the top list by score, and the
// medal rule for opening a person found by person code (the rest of BisimchiSearch is
// SearchRoutes.kt's).
package stubs.server

import com.google.gson.JsonObject
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

private const val PAGE_SIZE = 10

/** The score rules: id, name and the points each event gives. */
private val RULES = listOf(Triple("1", "ثبت نام در باشگاه", 50), Triple("2", "معرفی فرد جدید", 50), Triple("3", "ثبت نظر", 10))

fun clubRoutes(routes: RouteTable, state: State) {
    val search = RouteTable().also { searchRoutes(it, state) }
    val history = HashMap<String, MutableList<Map<String, String?>>>()
    val bought = HashMap<String, MutableList<Map<String, String?>>>()
    val medals = state.objects(state.medals).sortedBy { it.str("require_score")!!.toInt() }
    fun score(user: JsonObject) = state.person(user.str("person_code"))?.get("score")?.asInt ?: 0
    fun rank(score: Int) = medals.indexOfLast { it.str("require_score")!!.toInt() <= score }
    fun logo(medal: JsonObject?) = medal?.let { state.baseUrl + it.str("medal_logo") }

    /** The user's events, newest first; at first the user's score split into rule events. */
    fun historyOf(user: JsonObject) = synchronized(history) {
        history.getOrPut(user.str("user_code")!!) {
            var rest = score(user)
            val events = mutableListOf<Map<String, String?>>()
            for ((id, name, points) in RULES) {
                while (rest >= points && (id != "1" || events.isEmpty())) {
                    events.add(0, mapOf("score_id" to id, "score_name" to name, "score" to "$points", "date_time" to user.str("activation_date")))
                    rest -= points
                }
            }
            events
        }
    }

    routes.add("GET", "v1/DataValues/ClubHelp") { call ->
        state.userByToken(call.token) ?: return@add fail(401, "توکن نامعتبر است", state = "invalid_token")
        ok("راهنمای باشگاه", mapOf(
            "scores" to RULES.map { (id, name, points) -> mapOf("score_id" to id, "score_name" to name, "plus_score" to "$points", "max_score_in_month" to "${points * 10}") },
            "gifts" to state.objects(state.gifts).map { gift ->
                val medal = medals.getOrNull(rank(gift.str("score")!!.toInt()))
                mapOf("gift_id" to gift.str("gift_id"), "gift_name" to gift.str("gift_name"), "require_score" to gift.str("score"),
                    "require_medal_id" to medal?.str("medal_id"), "require_medal_name" to medal?.str("medal_name"),
                    "require_medal_logo" to logo(medal), "gift_type" to "outApp", "url" to "${state.baseUrl}v1/Gifts/${gift.str("gift_id")}.png")
            },
            "medals" to medals.mapIndexed { i, medal ->
                mapOf("score_medal_id" to medal.str("medal_id"), "score_medal_name" to medal.str("medal_name"),
                    "require_medal_id" to medals.getOrNull(i - 1)?.str("medal_id"), "require_medal_name" to medals.getOrNull(i - 1)?.str("medal_name"),
                    "medalDescription" to "${medal.str("require_score")} امتیاز", "require_score" to medal.str("require_score"), "url" to logo(medal))
            }
        ))
    }

    routes.add("GET", "v1/Users/ScoreDetail") { call ->
        val user = state.userByToken(call.token) ?: return@add fail(401, "توکن نامعتبر است", state = "invalid_token")
        val events = historyOf(user)
        val page = (call.query["page"]?.toIntOrNull() ?: 1).coerceAtLeast(1)
        ok("جزئیات امتیاز", mapOf("total" to events.size.toString(), "records" to events.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE)))
    }

    routes.add("GET", "v1/Users/GiftList") { call ->
        val user = state.userByToken(call.token) ?: return@add fail(401, "توکن نامعتبر است", state = "invalid_token")
        ok("هدیه های شما", synchronized(history) { bought[user.str("user_code")].orEmpty().toList() })
    }

    routes.add("POST", "v1/Users/{user_code}/BuyGift") { call ->
        val user = state.userByToken(call.token) ?: return@add fail(401, "توکن نامعتبر است", state = "invalid_token")
        if (user.str("user_code") != call.params["user_code"]) return@add fail(403, "دسترسی ندارید")
        val giftId = call.json().get("gift_id")?.asString
        val gift = state.objects(state.gifts).firstOrNull { it.str("gift_id") == giftId } ?: return@add fail(404, "هدیه پیدا نشد")
        val price = gift.str("score")!!.toInt()
        val person = state.person(user.str("person_code")) ?: return@add fail(404, "شخص پیدا نشد")
        val events = historyOf(user)
        synchronized(history) {
            val have = person.get("score")?.asInt ?: 0
            if (have < price) return@add fail(400, "امتیاز شما برای این هدیه کافی نیست ($have از $price)")
            person.addProperty("score", have - price)
            val now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm"))
            events.add(0, mapOf("score_id" to "gift", "score_name" to "دریافت ${gift.str("gift_name")}", "score" to "-$price", "date_time" to now))
            val mine = bought.getOrPut(user.str("user_code")!!) { mutableListOf() }
            mine.add(0, mapOf("giftID" to giftId, "gift_name" to gift.str("gift_name"), "user_gift_medal_date_time" to now,
                "score_user_gift_medal_id" to "${mine.size + 1}", "user_gift_medal_status_name" to "در انتظار ارسال"))
        }
        ok("درخواست ${gift.str("gift_name")} ثبت شد")
    }

    routes.add("GET", "v1/Persons/BisimchiSearch") { call ->
        val user = state.userByToken(call.token) ?: return@add fail(401, "توکن نامعتبر است", state = "invalid_token")
        val sortBy = call.query["sort_by"]
        val code = call.query["person_code"]
        if (sortBy == "score") {
            val limit = call.query["limit"]?.toIntOrNull() ?: 100
            val page = (call.query["page"]?.toIntOrNull() ?: 1).coerceAtLeast(1)
            val top = state.objects(state.persons).sortedByDescending { it.get("score")?.asInt ?: 0 }
            return@add ok("برترین ها", mapOf("total" to top.size.toString(), "records" to top.drop((page - 1) * limit).take(limit).map {
                mapOf("person_code" to it.str("person_code"), "name" to it.str("name"), "family" to it.str("family"), "score" to it.get("score")?.asString,
                    "maharatSathe2Name" to state.named(state.skills, it.getAsJsonArray("skills").firstOrNull()?.asString),
                    "avatar_link" to "${state.baseUrl}v1/Persons/${it.str("person_code")}/Pic")
            }))
        }
        val person = state.person(code)
        if (code != null && person != null) {
            val needed = rank(person.get("score")?.asInt ?: 0)
            if (needed > rank(score(user))) return@add fail(403, "برای دیدن این پروفایل باید نشان ${medals[needed].str("medal_name")} را داشته باشید")
        }
        search.find(call.method, call.path)!!.first(call)
    }
}
