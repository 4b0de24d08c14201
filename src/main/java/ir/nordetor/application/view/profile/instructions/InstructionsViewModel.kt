/*
 * Builds the row list for a screen of three collapsible sections (scores, gifts and score medals)
 * from the data the repository loads. A three-element Boolean array in queryLiveData records
 * whether each section is expanded. Each new value makes switchMap call repo.load again and
 * rebuild the rows on a background dispatcher. Each section adds a header row, plus one row per
 * item only while it is expanded. retry re-posts the current array and toggle flips one entry, so
 * both cause a fresh load.
 */
package ir.nordetor.application.view.profile.instructions

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope

import ir.nordetor.application.logic.repository.ClubHelpRepository
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.profile.instructions.dataholder.BaseInstructionDataHolder
import ir.nordetor.application.model.remote.profile.instructions.dataholder.GiftInstructionDataHolder
import ir.nordetor.application.model.remote.profile.instructions.dataholder.HeaderGiftInstructionDataHolder
import ir.nordetor.application.model.remote.profile.instructions.dataholder.HeaderScoreInstructionDataHolder
import ir.nordetor.application.model.remote.profile.instructions.dataholder.HeaderScoreMedalInstructionDataHolder
import ir.nordetor.application.model.remote.profile.instructions.dataholder.ScoreInstructionDataHolder
import ir.nordetor.application.model.remote.profile.instructions.dataholder.ScoreMedalInstructionDataHolder
import ir.nordetor.application.model.remote.utils.AbsentLiveData
import ir.nordetor.application.model.remote.utils.Resource
import ir.nordetor.application.view.base.PositionState
import ir.nordetor.application.view.base.positionState

import kotlinx.coroutines.Dispatchers

class InstructionsViewModel(context: Context) : ViewModel() {

    internal val repo = ClubHelpRepository(PreferenceManager.getInstance(context))

    /**
     * Passes the context to the view model's constructor. It returns an InstructionsViewModel
     * whatever modelClass is requested, hence the unchecked cast.
     */
    class Factory(private val context: Context) : ViewModelProvider.NewInstanceFactory() {

        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return InstructionsViewModel(context) as T
        }
    }

    /**
     * Indices 0, 1 and 2 are the expanded flags for scores, gifts and score medals. toggle
     * replaces the array with a new one rather than changing it in place.
     */
    private val queryLiveData = MutableLiveData<Array<Boolean>>()
    val instructions: LiveData<Resource<List<BaseInstructionDataHolder>>>

    init {
        // All three sections start expanded.
        queryLiveData.value = arrayOf(true, true, true)

        instructions = Transformations.switchMap(queryLiveData) { query ->
            if (query == null) AbsentLiveData.create()
            else {
                // Each query value gets a new repository source, so toggling a section refetches
                // instead of reusing the last result.
                val instructionsSource = repo.load(viewModelScope)
                val mappedList = Transformations.switchMap(instructionsSource) {
                    // The mapping runs in a liveData builder on Dispatchers.Default, in
                    // viewModelScope's context, so it ends with the view model.
                    liveData(viewModelScope.coroutineContext + Dispatchers.Default) {

                        val i = it
                        val status = i.status
                        val data = i.data

                        val dataHolders = ArrayList<BaseInstructionDataHolder>()

                        // Sizes default to 0 when data or a list is null. They feed positionState
                        // and the last-item divider check below.
                        val sizeScore = data?.scores?.size ?: 0
                        val sizeGift = data?.gifts?.size ?: 0
                        val sizeScoreMedal = data?.scoreMedals?.size ?: 0

                        // A null list adds no header, but an empty list still adds its header.
                        data?.scores?.let {
                            // When expanded, the header is FIRST with a divider. When collapsed it
                            // is SINGLE with no divider, because no item rows follow it.
                            val headerDataHolder = HeaderScoreInstructionDataHolder(
                                if (query[0]) PositionState.FIRST else PositionState.SINGLE,
                                query[0]
                            ).apply {
                                hasDivider = query[0]
                            }
                            dataHolders.add(headerDataHolder)

                            (if (query[0]) it else null)?.forEachIndexed { index, scoreInstructionDataHolder ->
                                val d = ScoreInstructionDataHolder(
                                    scoreInstructionDataHolder,
                                    sizeScore.positionState(index)
                                ).apply {
                                    // Only the last item gets no divider. For example, with 3
                                    // scores, indices 0 and 1 get dividers and index 2 does not.
                                    hasDivider = index != sizeScore - 1
                                }
                                dataHolders.add(d)
                            }
                        }

                        data?.gifts?.let {
                            // Follows the same header and item pattern as scores, driven by
                            // query[1].
                            val headerDataHolder1 = HeaderGiftInstructionDataHolder(
                                if (query[1]) PositionState.FIRST else PositionState.SINGLE,
                                query[1]
                            ).apply { hasDivider = query[1] }
                            dataHolders.add(headerDataHolder1)

                            (if (query[1]) it else null)?.forEachIndexed { index, giftInstructionDataHolder ->
                                val d = GiftInstructionDataHolder(
                                    giftInstructionDataHolder,
                                    sizeGift.positionState(index)
                                ).apply {
                                    hasDivider = index != sizeGift - 1
                                }
                                dataHolders.add(d)
                            }
                        }

                        // Follows the same pattern again, driven by query[2].
                        data?.scoreMedals?.let {
                            val headerDataHolder2 = HeaderScoreMedalInstructionDataHolder(
                                if (query[2]) PositionState.FIRST else PositionState.SINGLE,
                                query[2]
                            ).apply { hasDivider = query[2] }
                            dataHolders.add(headerDataHolder2)

                            (if (query[2]) it else null)?.forEachIndexed { index, scoreMedalInstructionDataHolder ->
                                val d = ScoreMedalInstructionDataHolder(
                                    scoreMedalInstructionDataHolder,
                                    sizeScoreMedal.positionState(index)
                                ).apply {
                                    hasDivider = index != sizeScoreMedal - 1
                                }
                                dataHolders.add(d)
                            }
                        }

                        // Passes the repository's status and message through unchanged, so loading
                        // and error states reach the view together with whatever rows were built.
                        emit(Resource<List<BaseInstructionDataHolder>>(status, dataHolders, i.message))
                    }
                }
                mappedList
            }
        }
    }

    fun retry() {
        // Does nothing if no value is set. Re-posting the same array still triggers switchMap,
        // because LiveData dispatches every set value, so the data reloads.
        val q = queryLiveData.value ?: return
        queryLiveData.postValue(q)
    }

    /**
     * which is a section index from 0 to 2. Any other index flips nothing but still re-posts the
     * array and causes a reload.
     */
    fun toggle(which: Int) {
        val q = queryLiveData.value ?: return
        val ret = ArrayList<Boolean>()

        q.forEachIndexed { index, b ->
            ret.add(if (index == which) !b else b)
        }

        // postValue delivers later on the main thread, so reading queryLiveData.value straight
        // after this still returns the old array.
        queryLiveData.postValue(ret.toTypedArray())
    }
}
