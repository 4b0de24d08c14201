/*
 * Wraps one private SharedPreferences file as typed Kotlin properties for login data, user
 * profile, location, floating call-info view settings and offline-data state. Property getters
 * read their key from the file each time with a fixed default, and setters write through an editor
 * finished with apply(). Nothing is cached in this class, and apply() updates the in-memory map at
 * once, so a write is seen by the next read. Enum-valued settings are stored as their constant
 * names and rebuilt with valueOf. Instances are built only through the companion, which hands the
 * private constructor to Singleton. clear() wipes every key, after which each property reads its
 * default.
 */
package ir.nordetor.application.model.pref

import android.content.Context
import ir.nordetor.application.logic.Singleton

/**
 * The private constructor means code outside this class reaches an instance through the companion
 * object rather than by calling the constructor.
 */
class PreferenceManager private constructor(context: Context) {
    /**
     * The key strings below are the names stored on disk. Changing one leaves the old entry
     * unread, and the property returns its default from then on.
     */
    companion object : Singleton<PreferenceManager, Context>(::PreferenceManager) {
        private const val KEY_FORCE_UPDATE_VERSION = "KEY_FORCE_UPDATE_VERSION"
        private const val FIRST_RUN = "FIRST_RUN"
        private const val FIRST_SHOW = "FIRST_SHOW"
        /**
         * Unlike most keys, this stored name does not mirror its constant. A flag saved earlier is
         * found only under this exact string; a different string would make the getter report
         * false until the flag is set again.
         */
        private const val KEY_IS_OFFLINE_DATA_VALID = "isOfflineDataValid_4.2"
        private const val KEY_IS_NEW = "KEY_IS_NEW"
        private const val KEY_IS_NEW1 = "KEY_IS_NEW1"
        private const val KEY_LOGIN = "KEY_LOGIN"
        private const val KEY_NAME = "KEY_NAME"
        private const val KEY_groupMemList = "KEY_groupMemList"
        private const val KEY_FAMILY = "KEY_FAMILY"
        private const val KEY_MOBILE = "KEY_MOBILE"
        private const val KEY_USER_CODE = "KEY_USER_CODE"
        private const val KEY_PERSON_CODE = "KEY_PERSON_CODE"
        private const val KEY_AVATAR = "KEY_AVATAR"
        private const val KEY_SEXID = "KEY_SEXID"
        private const val KEY_SEX_NAME = "KEY_SEX_NAME"
        private const val KEY_BIRTH_YEAR = "KEY_BIRTH_YEAR"
        private const val KEY_ACCESS = "KEY_ACCESS"
        private const val KEY_PROVINCE_ID = "KEY_PROVINCE_ID"
        private const val KEY_PROVINCE_NAME = "KEY_PROVINCE_NAME"
        private const val KEY_CITY_ID = "KEY_CITY_ID"
        private const val KEY_CITY_NAME = "KEY_CITY_NAME"
        private const val KEY_ACCESS_TOKEN = "KEY_ACCESS_TOKEN"
        private const val KEY_ACCESS_MODE = "KEY_ACCESS_MODE"
        private const val KEY_EXPIRE_IN = "KEY_EXPIRE_IN"
        private const val KEY_FAKE_FIREBASE_ID = "KEY_FAKE_FIREBASE_ID"
        private const val KEY_IS_SHOWING_FLOATING_VIEW_CALL_INFO =
            "KEY_IS_SHOWING_FLOATING_VIEW_CALL_INFO"
        private const val KEY_IS_SHOWING_NOTIFICATION_CALL_INFO =
            "KEY_IS_SHOWING_NOTIFICATION_CALL_INFO"
        private const val KEY_IS_FLOATING_VIEW_ONLY_FOR_ON_PHONE_CONTACTS =
            "KEY_IS_FLOATING_VIEW_ONLY_FOR_ON_PHONE_CONTACTS"
        private const val KEY_IS_FLOATING_VIEW_FOR_INCOMING_CALL =
            "KEY_IS_FLOATING_VIEW_FOR_INCOMING_CALL"
        private const val KEY_IS_FLOATING_VIEW_FOR_OUTGOING_CALL =
            "KEY_IS_FLOATING_VIEW_FOR_OUTGOING_CALL"
        private const val KEY_IS_FLOATING_VIEW_FOR_INCOMING_MESSAGE =
            "KEY_IS_FLOATING_VIEW_FOR_INCOMING_MESSAGE"
        private const val KEY_FLOATING_VIEW_POSITION = "KEY_FLOATING_VIEW_POSITION"
        private const val KEY_FONT_SIZE = "KEY_FONT_SIZE"
        private const val KEY_SHOW_CALLER_INFO_STATE = "KEY_SHOW_CALLER_INFO_STATE"
        private const val KEY_IS_ADDING_COUNTRY_CODE_IN_CALL = "KEY_IS_ADDING_COUNTRY_CODE_IN_CALL"
        private const val KEY_LAST_OFFLINE_DATA_DOWNLOAD_URL = "KEY_LAST_OFFLINE_DATA_DOWNLOAD_URL"
    }

    /**
     * Opened with MODE_PRIVATE under FILE_NAME when the instance is built. The context is used
     * only here and is not kept as a field.
     */
    private val sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    /**
     * True when any access token string is stored. Assigning null to accessToken removes the key,
     * as clear() does, so either makes this false.
     */
    val isLogin: Boolean
        get() = sharedPreferences.getString(KEY_ACCESS_TOKEN, null) != null

    /**
     * True once any force-update version is stored, whatever its content. Assigning null removes
     * the key and ends the requirement.
     */
    val needForceUpdate: Boolean
        get() = forceUpdateVersion != null

    /**
     * apply() empties the in-memory map immediately and writes to disk in the background, so every
     * property reads its default right after this call.
     */
    fun clear() = sharedPreferences.edit().clear().apply()

    /**
     * Returns null when never set or after clear(). Assigning null removes the entry, because
     * putString with null acts as remove.
     */
    var forceUpdateVersion: String?
        get() = sharedPreferences.getString(KEY_FORCE_UPDATE_VERSION, null)
        set(value) = sharedPreferences.edit().putString(KEY_FORCE_UPDATE_VERSION, value).apply()

    /**
     * Declared nullable, yet the getter never yields null (the default is true), and the setter
     * throws NullPointerException on null through !!. isFirstShow, isOfflineDataValid and
     * batteryOptimizationToast follow the same pattern.
     */
    var isFirstRun: Boolean?
        get() = sharedPreferences.getBoolean(FIRST_RUN, true)
        set(value) = sharedPreferences.edit().putBoolean(FIRST_RUN, value!!).apply()

    var isFirstShow: Boolean?
        get() = sharedPreferences.getBoolean(FIRST_SHOW, true)
        set(value) = sharedPreferences.edit().putBoolean(FIRST_SHOW, value!!).apply()

    var isOfflineDataValid: Boolean?
        get() = sharedPreferences.getBoolean(KEY_IS_OFFLINE_DATA_VALID, false)
        set(value) = sharedPreferences.edit().putBoolean(KEY_IS_OFFLINE_DATA_VALID, value!!).apply()

    var isNew: String?
        get() = sharedPreferences.getString(KEY_IS_NEW, null)
        set(value) = sharedPreferences.edit().putString(KEY_IS_NEW, value).apply()

    /**
     * Stored under the KEY_IS_NEW1 entry, which is separate from isNew's key, so the two values
     * never overwrite each other.
     */
    var groupId: String?
        get() = sharedPreferences.getString(KEY_IS_NEW1, null)
        set(value) = sharedPreferences.edit().putString(KEY_IS_NEW1, value).apply()

    var login: String?
        get() = sharedPreferences.getString(KEY_LOGIN, null)
        set(value) = sharedPreferences.edit().putString(KEY_LOGIN, value).apply()

    var name: String?
        get() = sharedPreferences.getString(KEY_NAME, null)
        set(value) = sharedPreferences.edit().putString(KEY_NAME, value).apply()

    /**
     * The key is the literal "search", not a companion constant. cantactPic ("cp") and
     * dwnOfflineDisable ("dwnOffline") are also stored under literals.
     */
    var search: String?
        get() = sharedPreferences.getString("search", null)
        set(value) = sharedPreferences.edit().putString("search", value).apply()

    var groupMemList: String?
        get() = sharedPreferences.getString(KEY_groupMemList, null)
        set(groupMemList) = sharedPreferences.edit().putString(KEY_groupMemList, groupMemList)
            .apply()

    var family: String?
        get() = sharedPreferences.getString(KEY_FAMILY, null)
        set(value) = sharedPreferences.edit().putString(KEY_FAMILY, value).apply()

    var mobile: String?
        get() = sharedPreferences.getString(KEY_MOBILE, null)
        set(value) = sharedPreferences.edit().putString(KEY_MOBILE, value).apply()

    var userCode: String?
        get() = sharedPreferences.getString(KEY_USER_CODE, null)
        set(value) = sharedPreferences.edit().putString(KEY_USER_CODE, value).apply()

    var personCode: String?
        get() = sharedPreferences.getString(KEY_PERSON_CODE, null)
        set(value) = sharedPreferences.edit().putString(KEY_PERSON_CODE, value).apply()

    var avatar: String?
        get() = sharedPreferences.getString(KEY_AVATAR, null)
        set(value) = sharedPreferences.edit().putString(KEY_AVATAR, value).apply()

    var sexId: String?
        get() = sharedPreferences.getString(KEY_SEXID, null)
        set(value) = sharedPreferences.edit().putString(KEY_SEXID, value).apply()

    var sexName: String?
        get() = sharedPreferences.getString(KEY_SEX_NAME, null)
        set(value) = sharedPreferences.edit().putString(KEY_SEX_NAME, value).apply()

    var birthYear: String?
        get() = sharedPreferences.getString(KEY_BIRTH_YEAR, null)
        set(value) = sharedPreferences.edit().putString(KEY_BIRTH_YEAR, value).apply()

    var access: String?
        get() = sharedPreferences.getString(KEY_ACCESS, null)
        set(value) = sharedPreferences.edit().putString(KEY_ACCESS, value).apply()

    var provinceId: String?
        get() = sharedPreferences.getString(KEY_PROVINCE_ID, null)
        set(value) = sharedPreferences.edit().putString(KEY_PROVINCE_ID, value).apply()

    var provinceName: String?
        get() = sharedPreferences.getString(KEY_PROVINCE_NAME, null)
        set(value) = sharedPreferences.edit().putString(KEY_PROVINCE_NAME, value).apply()

    var cityId: String?
        get() = sharedPreferences.getString(KEY_CITY_ID, null)
        set(value) = sharedPreferences.edit().putString(KEY_CITY_ID, value).apply()

    var cityName: String?
        get() = sharedPreferences.getString(KEY_CITY_NAME, null)
        set(value) = sharedPreferences.edit().putString(KEY_CITY_NAME, value).apply()

    /**
     * Reads false until it is first stored.
     */
    var batteryOptimizationToast: Boolean?
        get() = sharedPreferences.getBoolean("batteryOptimizationToast", false)
        set(value) = sharedPreferences.edit().putBoolean("batteryOptimizationToast", value!!)
            .apply()

    /**
     * The getter prepends "Bearer " to the raw stored value, so a stored "abc" reads as "Bearer
     * abc". With nothing stored, string concatenation yields "Bearer null", so the getter is never
     * null and isLogin is the presence check. The setter stores its argument unchanged, so writing
     * the getter's result back would store "Bearer Bearer abc".
     */
    var accessToken: String?
        get() = "Bearer " + sharedPreferences.getString(KEY_ACCESS_TOKEN, null)
        set(accessToken) = sharedPreferences.edit().putString(KEY_ACCESS_TOKEN, accessToken).apply()

    /**
     * Uses the same "Bearer " prefixing and null behaviour as accessToken, applied to the stored
     * access mode value.
     */
    var accessMode: String?
        get() = "Bearer " + sharedPreferences.getString(KEY_ACCESS_MODE, null)
        set(accessMode) = sharedPreferences.edit().putString(KEY_ACCESS_MODE, accessMode).apply()

    /**
     * Kept as a string exactly as given; nothing in this class parses or compares it.
     */
    var expireIn: String?
        get() = sharedPreferences.getString(KEY_EXPIRE_IN, null)
        set(expireIn) = sharedPreferences.edit().putString(KEY_EXPIRE_IN, expireIn).apply()

    var fakeFirebaseId: String?
        get() = sharedPreferences.getString(KEY_FAKE_FIREBASE_ID, null)
        set(fakeFirebaseId) =
            sharedPreferences.edit().putString(KEY_FAKE_FIREBASE_ID, fakeFirebaseId).apply()

    /**
     * This flag and the following notification and incoming, outgoing and message flags default to
     * true until false is stored.
     */
    var isShowingFloatingViewCallInfo: Boolean
        get() = sharedPreferences.getBoolean(KEY_IS_SHOWING_FLOATING_VIEW_CALL_INFO, true)
        set(show) =
            sharedPreferences.edit().putBoolean(KEY_IS_SHOWING_FLOATING_VIEW_CALL_INFO, show)
                .apply()

    var isShowingNotificationCallInfo: Boolean
        get() = sharedPreferences.getBoolean(KEY_IS_SHOWING_NOTIFICATION_CALL_INFO, true)
        set(show) =
            sharedPreferences.edit().putBoolean(KEY_IS_SHOWING_NOTIFICATION_CALL_INFO, show).apply()

    /**
     * Defaults to false, unlike the neighbouring floating-view flags, and reads and writes the
     * entry named KEY_IS_FLOATING_VIEW_ONLY_FOR_ON_PHONE_CONTACTS.
     */
    var isFloatingViewNotForOnPhoneContacts: Boolean
        get() = sharedPreferences.getBoolean(KEY_IS_FLOATING_VIEW_ONLY_FOR_ON_PHONE_CONTACTS, false)
        set(show) = sharedPreferences.edit()
            .putBoolean(KEY_IS_FLOATING_VIEW_ONLY_FOR_ON_PHONE_CONTACTS, show)
            .apply()

    var isFloatingViewForIncomingCall: Boolean
        get() = sharedPreferences.getBoolean(KEY_IS_FLOATING_VIEW_FOR_INCOMING_CALL, true)
        set(show) =
            sharedPreferences.edit().putBoolean(KEY_IS_FLOATING_VIEW_FOR_INCOMING_CALL, show)
                .apply()

    var isFloatingViewForOutgoingCall: Boolean
        get() = sharedPreferences.getBoolean(KEY_IS_FLOATING_VIEW_FOR_OUTGOING_CALL, true)
        set(show) =
            sharedPreferences.edit().putBoolean(KEY_IS_FLOATING_VIEW_FOR_OUTGOING_CALL, show)
                .apply()

    var isFloatingViewForIncomingMessage: Boolean
        get() = sharedPreferences.getBoolean(KEY_IS_FLOATING_VIEW_FOR_INCOMING_MESSAGE, true)
        set(show) =
            sharedPreferences.edit().putBoolean(KEY_IS_FLOATING_VIEW_FOR_INCOMING_MESSAGE, show)
                .apply()


    var cantactPic: String?
        get() = sharedPreferences.getString("cp", null)
        set(value) = sharedPreferences.edit().putString("cp", value).apply()

    var dwnOfflineDisable: Boolean
        get() = sharedPreferences.getBoolean("dwnOffline", false)
        set(value) = sharedPreferences.edit().putBoolean("dwnOffline", value).apply()

    /**
     * Stored as the enum constant's name and rebuilt with valueOf, defaulting to CENTER. The !!
     * holds because getString returns the non-null default when the key is absent. A stored name
     * that matches no constant, for example after one is renamed, makes valueOf throw
     * IllegalArgumentException.
     */
    var floatingViewPosition: FloatingViewPositionEnum
        get() = FloatingViewPositionEnum.valueOf(
            sharedPreferences.getString(
                KEY_FLOATING_VIEW_POSITION,
                FloatingViewPositionEnum.CENTER.name
            )!!
        )
        set(position) = sharedPreferences.edit()
            .putString(KEY_FLOATING_VIEW_POSITION, position.name).apply()

    /**
     * Uses the same name-based storage as floatingViewPosition, with NORMAL as the default and the
     * same valueOf failure on an unknown name.
     */
    var fontSize: FontSizeEnum
        get() = FontSizeEnum.valueOf(
            sharedPreferences.getString(
                KEY_FONT_SIZE,
                FontSizeEnum.NORMAL.name
            )!!
        )
        set(position) = sharedPreferences.edit().putString(KEY_FONT_SIZE, position.name).apply()

    /**
     * A fresh or cleared file reads as FIRST_RUN until REVOKED or GRANTED is stored. Renaming any
     * ShowCallerInfoStateEnum constant breaks reading values saved under the old name.
     */
    var showCallerInfoState: ShowCallerInfoStateEnum
        get() = ShowCallerInfoStateEnum.valueOf(
            sharedPreferences.getString(
                KEY_SHOW_CALLER_INFO_STATE,
                ShowCallerInfoStateEnum.FIRST_RUN.name
            )!!
        )
        set(showState) = sharedPreferences.edit()
            .putString(KEY_SHOW_CALLER_INFO_STATE, showState.name)
            .apply()

    /**
     * Defaults to false until it is enabled.
     */
    var isAddCountryCodeInCall: Boolean
        get() = sharedPreferences.getBoolean(KEY_IS_ADDING_COUNTRY_CODE_IN_CALL, false)
        set(show) = sharedPreferences.edit()
            .putBoolean(KEY_IS_ADDING_COUNTRY_CODE_IN_CALL, show)
            .apply()

    /**
     * Returns null until a URL is stored; assigning null removes the entry, so the getter returns
     * null again.
     */
    var lastOfflineDataDownloadUrl: String?
        get() = sharedPreferences.getString(KEY_LAST_OFFLINE_DATA_DOWNLOAD_URL, null)
        set(lastUrl) = sharedPreferences.edit()
            .putString(KEY_LAST_OFFLINE_DATA_DOWNLOAD_URL, lastUrl)
            .apply()
}
