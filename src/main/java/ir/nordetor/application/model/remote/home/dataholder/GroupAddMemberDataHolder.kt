/*
 * Wraps one user-groups record as a PrimeAdapter item; equality and hashing follow that record
 * alone.
 */
package ir.nordetor.application.model.remote.home.dataholder

import com.aminography.primeadapter.PrimeDataHolder

import ir.nordetor.application.model.remote.response.users.UserGroupsResponseModel

data class GroupAddMemberDataHolder(
    val data: UserGroupsResponseModel.Record
): PrimeDataHolder()
