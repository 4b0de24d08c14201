/*
 * Lists the contact fields a user can choose to share, each with the title its list row shows.
 */
package ir.nordetor.application.view.people.dialog.sharecontact

enum class ShareContactItemEnum(
    val title: String
) {
    FIRST_LAST_NAME("نام و نام خانوادگی"),
    MOBILE_NUMBER("شماره همراه"),
    EMAIL("پست الکترونیک"),

    GEO_LOCATION("موقعیت جغرافیایی"),
    SOCIAL_NETWORKS("شبکه‌های اجتماعی"),

    COLLECTIONS("مجموعه‌ها"),
    SKILLS("مهارت‌ها")
}
