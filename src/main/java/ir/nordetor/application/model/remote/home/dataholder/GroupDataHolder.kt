/*
 * Pairs a user-groups record with its deleteOperation as one PrimeAdapter item; both fields take
 * part in equality.
 */
package ir.nordetor.application.model.remote.home.dataholder

import com.aminography.primeadapter.PrimeDataHolder

import ir.nordetor.application.model.remote.response.users.UserGroupsResponseModel
import ir.nordetor.application.view.base.PostponeOperation

data class GroupDataHolder(
    val data: UserGroupsResponseModel.Record,
    val deleteOperation: PostponeOperation
): PrimeDataHolder()
