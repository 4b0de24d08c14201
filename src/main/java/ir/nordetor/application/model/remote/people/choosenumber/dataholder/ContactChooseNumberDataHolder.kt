/*
 * Pairs a number string with a ChooseNumberActionType, held as a PrimeDataHolder item for the
 * primeadapter library.
 */
package ir.nordetor.application.model.remote.people.choosenumber.dataholder

import com.aminography.primeadapter.PrimeDataHolder
import ir.nordetor.application.view.people.dialog.choosenumber.ChooseNumberActionType

data class ContactChooseNumberDataHolder(
    val number: String,
    val action: ChooseNumberActionType
) : PrimeDataHolder()
