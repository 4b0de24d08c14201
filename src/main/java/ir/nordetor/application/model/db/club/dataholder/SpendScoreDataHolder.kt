package ir.nordetor.application.model.db.club.dataholder

import com.aminography.primeadapter.PrimeDataHolder
import ir.nordetor.application.model.remote.response.datavalues.ClubHelpResponseModel

/**
 * One gift the club's score can be spent on.
 */
data class SpendScoreDataHolder(val data: ClubHelpResponseModel.Gift) : PrimeDataHolder()
