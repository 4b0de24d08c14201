/*
 * Pairs a related-collection record with a PostponeOperation as a PrimeAdapter item; data-class
 * equality compares both, using the operation's own equals.
 */
package ir.nordetor.application.model.remote.profile.collections.dataholder

import com.aminography.primeadapter.PrimeDataHolder
import ir.nordetor.application.model.remote.response.persons.RelatedCollectionsResponseModel
import ir.nordetor.application.view.base.PostponeOperation

data class CollectionDataHolder(
    val data: RelatedCollectionsResponseModel.Record,
    val actionOperation: PostponeOperation
) : PrimeDataHolder()
