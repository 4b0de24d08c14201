/*
 * Fetches the top-100 score list and a single person's search result through WebServiceManager
 * using the stored access token, keeping each outcome in public fields as well as returning it.
 * Each method starts an async job in the caller's scope, awaits it, then returns. returnAllData
 * returns allData, which keeps its previous value unless the response is SUCCESS.
 * canUserShowProfile clears its three fields first, then fills them from the job's Triple.
 */
package ir.nordetor.application.view.top100.model

import android.util.Log
import ir.nordetor.application.logic.webservice.WebServiceManager
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.response.persons.BisimchiSearchResponseModel
import ir.nordetor.application.model.remote.top100.Top100ScoreModel
import ir.nordetor.application.model.remote.utils.getExceptionHandler
import ir.nordetor.application.model.remote.utils.Status
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

class Top100Repository(private val pref: PreferenceManager) {

    /**
     * Starts as an empty model and is replaced only on a successful top-100 response, so a failed
     * call returns the earlier list.
     */
    var allData = Top100ScoreModel()
    var canUserShowAllData: BisimchiSearchResponseModel? = null
    var message: String? = null
    var statusCode: Int? = null

    suspend fun returnAllData(
        coroutineScope: CoroutineScope,
    ): Top100ScoreModel {
        // Runs on Dispatchers.IO; the await below holds the return until this job finishes, so
        // allData is read after any update.
        val job = coroutineScope.async(
            Dispatchers.IO + getExceptionHandler()
        ) {

            val token = pref.accessToken

            val responseState = WebServiceManager.getTop100ScoreList(
                token
            )

            when (responseState.status) {

                // These states leave allData as it was.
                Status.ERROR, Status.EMPTY, Status.LOADING -> {

                }
                Status.SUCCESS -> {
                    // Wraps the inner list with the response message and the status name, such as
                    // "SUCCESS".
                    allData =
                        Top100ScoreModel(
                            responseState.data!!.data,
                            responseState.message,
                            responseState.status.toString()
                        )
                    Log.v("Top100Repository", allData.toString())

                }

            }


        }


        job.await()

        return allData

    }

    suspend fun canUserShowProfile(
        personCode: String,
        coroutineScope: CoroutineScope,
    ): Triple<BisimchiSearchResponseModel?, String?, Int?> {
        // Cleared so that a failed lookup cannot leave an earlier person's result in these fields.
        canUserShowAllData = null; message = null; statusCode = null
        val job = coroutineScope.async(
        ) {

            val token = pref.accessToken
            var data: BisimchiSearchResponseModel? = null
            var msg: String? = null
            var code: Int? = null

            // Only the person code is passed; every other filter is null and the last argument is
            // empty.
            val responseState = WebServiceManager.bisimchiSearch(
                token,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                personCode,
                ""
            )

            when (responseState.status) {

                Status.ERROR -> {
                    // Falls back to "not found" when the error carries no message.
                    msg = responseState.message ?: "not found"
                    code=responseState.code
                }
                // LOADING and EMPTY return a Triple of three nulls.
                Status.LOADING-> {

                }
                Status.SUCCESS -> {
                    data = responseState.data
                    // Uses 200 when a success carries no code.
                    code = responseState.code ?: 200
                }
                Status.EMPTY-> {

                }

            }

            Triple(data, msg, code)
        }


        val result = job.await()
        // The fields are set only after await, from one Triple, so they always describe the same
        // response.
        canUserShowAllData = result.first; message = result.second; statusCode = result.third
        Log.v("Top100Repository", result.toString())
        // The result is built from locals of this call, so only this response sets it.
        return result

    }
}
