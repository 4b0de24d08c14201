/*
 * Declares top-level string constants; as const val, each value is inlined where it is used, so
 * changing one needs the using code recompiled.
 */
package ir.nordetor.application.consts

/**
 * The value has the form of an SQL ordering term: a column name followed by desc.
 */
const val REGISTER_DATE_DESC = "register_date desc"
const val MAIN = "main"

const val SEND_ALERT_TEXT_TO_ALERT_DIALOG = "send_alert_text_to_alert_dialog"
const val SEND_LOCK_TEXT_TO_LOCK_DIALOG = "send_lock_text_to_lock_dialog"
const val SEND_SUPPORT_TEXT_TO_SUPPORT_DIALOG = "send_support_text_to_support_dialog"

const val SKILL_NAME_TO_HNC_SHOW_PEOPLE_ACTIVITY = "skill_name_to_hnc_show_people_activity"

const val SEND_PHONE_NUMBER_FROM_SIGNUP_TO_REGISTER = "send_phone_number_from_signup_to_register"
const val SEND_DATA_FROM_SIGNUP_TO_REGISTER = "send_data_from_signup_to_register"


const val bannerHomeFragToPeopleAct = "banner"
