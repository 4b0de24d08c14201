/*
 * Holds a nullable comment record and a mutable reply flag as a Serializable PrimeAdapter item;
 * being open rather than data, it compares by identity.
 */
package ir.nordetor.application.model.remote.profile.comments.dataholder

import com.aminography.primeadapter.PrimeDataHolder
import ir.nordetor.application.model.remote.response.persons.RelatedPpsResponseModel
import java.io.Serializable

open class CommentDataHolder(
    open val data: RelatedPpsResponseModel.Record?,
    var hasReply: Boolean
) : PrimeDataHolder(),
    Serializable
