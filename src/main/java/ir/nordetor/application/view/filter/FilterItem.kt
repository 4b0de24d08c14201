/*
 * Enumerates the filter kinds, each with a display title and an order; constants given no order
 * share the default 9.
 */
package ir.nordetor.application.view.filter

enum class FilterItem(
    val title: String,
    val order: Int = 9
) {
    CATEGORY(title = "دسته‌بندی", order = 1),
    PROVINCE(title = "استان", order = 2),
    CITY(title = "شهرستان", order = 3),
    GENDER("جنسیت", order = 4),
    DISTANCE(title = "فیلتر بر اساس مسافت"),
    SOCIAL_NETWORK(title = "شبکه اجتماعی"),
    RELATION_KIND(title = "سمت"),
    /**
     * Same title as CATEGORY, so a title alone can't identify a constant.
     */
    COLLECTION_CATEGORY(title = "دسته‌بندی"),
    MANAGEMENT(title = "مدیریت"),
    COLLECTION_TYPE(title = "انواع مجموعه"),
    COLLECTION_LIST(title = "لیست مجموعه ها")
}
