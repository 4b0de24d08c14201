/*
 * Fetches club help data through WebServiceManager.clubHelp with the stored access token and hands
 * it to observers through LiveData, keeping the last successful value in memory. load exposes the
 * whole result wrapped in Resource states, while loadScoreMedal exposes only the score medal list.
 * Each keeps its own cache and sends its own request, so calling both fetches twice. Requests run
 * in the caller's CoroutineScope on Dispatchers.IO, so cancelling that scope drops a request in
 * flight.
 */
package ir.nordetor.application.logic.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import ir.nordetor.application.logic.webservice.WebServiceManager
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.response.datavalues.ClubHelpResponseModel
import ir.nordetor.application.model.remote.utils.Resource
import ir.nordetor.application.model.remote.utils.Status
import ir.nordetor.application.model.remote.utils.exceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ClubHelpRepository(private val pref: PreferenceManager) {
    private val liveData = MutableLiveData<Resource<ClubHelpResponseModel.Result>>()
    /**
     * Cache for load. It stays null after a success whose data or result is null, so the next load
     * requests again.
     */
    private var result: ClubHelpResponseModel.Result? = null
    private val scoreMedalMutableLiveData = MutableLiveData<List<ClubHelpResponseModel.ScoreMedal>>()
    /**
     * Cache for loadScoreMedal, refilled the same way whenever the reply held no medal list.
     */
    private var scoreMedal: List<ClubHelpResponseModel.ScoreMedal>? = null
    val scoreMedalLiveData: LiveData<List<ClubHelpResponseModel.ScoreMedal>> =
        scoreMedalMutableLiveData

    fun loadScoreMedal(coroutineScope: CoroutineScope): LiveData<List<ClubHelpResponseModel.ScoreMedal>> {
        if (scoreMedal == null)
            coroutineScope.launch(Dispatchers.IO + exceptionHandler) {
                val response = WebServiceManager.clubHelp(pref.accessToken)
                when (response.status) {
                    Status.SUCCESS -> {

                        scoreMedal = response.data?.result?.scoreMedals
                        scoreMedalMutableLiveData.postValue(scoreMedal)
                    }
                    Status.ERROR -> {
                        liveData.postValue(
                            Resource.error(
                                response.message, response.data?.result
                            )
                        )
                    }
                    else -> {

                    }
                }
            }
        else scoreMedalMutableLiveData.postValue(scoreMedal)
        // The same LiveData instance comes back on every call, so repeated calls share one stream.
        return scoreMedalLiveData
    }

    fun load(coroutineScope: CoroutineScope): LiveData<Resource<ClubHelpResponseModel.Result>> {
        // Posted even on a cache hit. postValue keeps only the latest pending value, so the
        // loading state may be replaced by the success before observers see it.
        liveData.postValue(Resource.loading(null))
        if (result == null)
            coroutineScope.launch(Dispatchers.IO + exceptionHandler) {
                val response = WebServiceManager.clubHelp(pref.accessToken)
                // Any status other than SUCCESS or ERROR posts nothing, leaving observers on the
                // loading state.
                when (response.status) {
                    Status.SUCCESS -> {
                        result = response.data?.result
                        liveData.postValue(
                            Resource.success(
                                result
                            )

                        )
                    }
                    Status.ERROR -> {
                        liveData.postValue(
                            Resource.error(
                                response.message, response.data?.result
                            )
                        )
                    }
                    else -> {

                    }
                }
            }
        else liveData.postValue(Resource.success(result))
        return liveData
    }

}
