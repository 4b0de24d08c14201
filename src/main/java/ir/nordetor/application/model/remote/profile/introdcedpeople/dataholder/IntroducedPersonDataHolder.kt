/*
 * Holds one persons-introduced record with a PostponeOperation for deleting it, as a
 * PrimeDataHolder item.
 */
package ir.nordetor.application.model.remote.profile.introdcedpeople.dataholder

import com.aminography.primeadapter.PrimeDataHolder
import ir.nordetor.application.model.remote.response.users.PersonsIntroducedResponseModel
import ir.nordetor.application.view.base.PostponeOperation

data class IntroducedPersonDataHolder(
    val data: PersonsIntroducedResponseModel.Record,
    val deleteOperation: PostponeOperation
) :
    PrimeDataHolder() {

    /**
     * Each status carries a string code, numbered "1" to "4" in declaration order.
     */
    enum class Status(val code: String) {
        TEMPORARY("1"),
        PROCESSING("2"),
        CONFIRMED("3"),
        REJECTED("4"),
    }
}
