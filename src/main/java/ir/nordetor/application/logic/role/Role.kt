/*
 * Lists permission roles, each constant holding its string key; the last key uses camelCase,
 * unlike the rest.
 */
package ir.nordetor.application.logic.role

enum class Role(val value:String) {
    GET_BISIMCHI_ACCESS_FOR_OTHERS("get_bisimchi_access_for_others"),
    SHOW_CALLER_INFO("show_caller_info"),
    ACCESS_TO_SPECIAL_GROUPS("access_to_special_groups"),
    SHOW_NEARBY_MAP("show_nearby_map"),
    EDITOR_ACCESS("editor_access"),
    BISIMCHI_USER("bisimchiUser")
}
