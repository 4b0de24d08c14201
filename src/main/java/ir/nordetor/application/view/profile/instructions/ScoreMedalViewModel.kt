/*
 * Exposes the repository's score-medal LiveData unchanged and asks the repository to load it when
 * getScoreMedal is called. The call's return value is discarded, so results reach observers only
 * through scoreMedalLiveData.
 */
package ir.nordetor.application.view.profile.instructions

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import ir.nordetor.application.logic.repository.ClubHelpRepository
import ir.nordetor.application.model.remote.response.datavalues.ClubHelpResponseModel

import kotlinx.coroutines.launch

class ScoreMedalViewModel(private val clubHelpRepository: ClubHelpRepository) : ViewModel() {
    val scoreMedalLiveData : LiveData<List<ClubHelpResponseModel.ScoreMedal>> =
        clubHelpRepository.scoreMedalLiveData

    fun getScoreMedal(){
        viewModelScope.launch {

            clubHelpRepository.loadScoreMedal(viewModelScope)

        }
    }
}
