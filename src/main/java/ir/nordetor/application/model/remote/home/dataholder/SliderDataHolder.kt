/*
 * Wraps one slides response record as a PrimeAdapter item, exposed as record rather than data.
 */
package ir.nordetor.application.model.remote.home.dataholder

import com.aminography.primeadapter.PrimeDataHolder

import ir.nordetor.application.model.remote.response.apps.SlidesResponseModel

data class SliderDataHolder(
    val record: SlidesResponseModel.Record
) : PrimeDataHolder()
