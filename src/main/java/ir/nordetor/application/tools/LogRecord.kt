package ir.nordetor.application.tools

import ir.nordetor.application.model.db.person.PersonEntity
import ir.nordetor.application.view.log.LogType

data class LogRecord(
    val logType: LogType,
    val logId: Long,
    val number: String,
    val date: Long,
    val personEntity: PersonEntity,
    var isChecked: Boolean = false
) {

    /**
     * Records compare equal by logId and logType (call and SMS ids are separate sequences), so
     * toggling isChecked never changes equality.
     */
    override fun equals(other: Any?): Boolean {
        return logId == (other as LogRecord).logId && logType == other.logType
    }

    override fun hashCode(): Int {
        return 31 * logId.hashCode() + logType.hashCode()
    }
}
