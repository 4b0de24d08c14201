/*
 * States of the offline data, from absent through download and unzip to completed.
 */
package ir.nordetor.application.model.pref

enum class OfflineDataStateEnum {
    NOT_EXISTS,
    DOWNLOADING,
    DOWNLOADED,
    UNZIPPED,
    COMPLETED,
}
