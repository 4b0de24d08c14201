/*
 * Holds one search record for a map row; location and distance may be null when unknown.
 */
package ir.nordetor.application.model.remote.nearby.dataholder

import com.aminography.primeadapter.PrimeDataHolder
import com.google.android.gms.maps.model.LatLng

import ir.nordetor.application.model.remote.response.persons.BisimchiSearchResponseModel

data class PersonOnMapDataHolder(val data: BisimchiSearchResponseModel.Record, val location: LatLng?, val distance:Double?): PrimeDataHolder()
