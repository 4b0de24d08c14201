/*
 * Wraps one PersonProfileResponseModel.Contact as a PrimeDataHolder list row, with data-class
 * equality based on that contact alone.
 */
package ir.nordetor.application.model.remote.profile.social.dataholder

import com.aminography.primeadapter.PrimeDataHolder

import ir.nordetor.application.model.remote.response.persons.PersonProfileResponseModel

data class SocialMediaDataHolder(
    val data: PersonProfileResponseModel.Contact,
) : PrimeDataHolder()
