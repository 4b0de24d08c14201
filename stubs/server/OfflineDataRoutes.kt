// Stand-in backend (see StubServer.kt): the offline caller-ID data. OfflineData answers with a
// link the server itself serves; that link gives a zip holding one CSV made from the persons.
package stubs.server

import java.io.ByteArrayOutputStream
import java.security.MessageDigest
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

fun offlineDataRoutes(routes: RouteTable, state: State) {
    routes.add("GET", "v1/Apps/OfflineData") { call ->
        when {
            state.userByToken(call.token) == null -> fail(401, "دسترسی غیرمجاز", state = "invalid_token")
            call.query["package_name"] != state.app.str("package_name") -> fail(400, "بسته نامعتبر است")
            else -> ok("لینک داده‌های آفلاین", mapOf("url" to state.baseUrl + "v1/Apps/OfflineData/File.zip"))
        }
    }

    routes.add("GET", "v1/Apps/OfflineData/File.zip") { _ ->
        Reply(200, offlineDataZip(state))
    }
}

/**
 * One line per phone number of each person: name,family,province    -    city,phoneHash,personCode;
 * the hash is SHA-256 (lowercase hex) of the number with its non-digits dropped and +98 made 0.
 */
fun offlineDataCsv(state: State): String = buildString {
    for (person in state.objects(state.persons)) {
        val city = state.objects(state.cities).firstOrNull { it.str("id") == person.str("city_id") }
        val region = "${state.named(state.provinces, person.str("province_id"))}    -    ${city?.str("name")}"
        for (contact in person.getAsJsonArray("contacts")?.map { it.asJsonObject }.orEmpty()) {
            val phone = contact.str("value") ?: continue
            if (!phone.matches(Regex("\\+?[\\d\\s-]+"))) continue
            append(listOf(person.str("name"), person.str("family"), region, phoneHash(phone), person.str("person_code")).joinToString(","))
            append('\n')
        }
    }
}

fun phoneHash(phone: String): String {
    val normalized = phone.replace(Regex("[^\\d+]"), "").replace("+", "00").replace("0098", "0")
    return MessageDigest.getInstance("SHA-256").digest(normalized.toByteArray()).joinToString("") { "%02x".format(it) }
}

private fun offlineDataZip(state: State): ByteArray {
    val bytes = ByteArrayOutputStream()
    ZipOutputStream(bytes).use { zip ->
        zip.putNextEntry(ZipEntry("OfflineData.csv"))
        zip.write(offlineDataCsv(state).toByteArray(Charsets.UTF_8))
        zip.closeEntry()
    }
    return bytes.toByteArray()
}
