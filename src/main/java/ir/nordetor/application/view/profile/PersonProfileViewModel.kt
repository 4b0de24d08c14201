/*
 * Exposes a person's profile screen as four LiveData streams (profile, skills, collections and
 * comments), each loaded from its own repository by the person code. Every stream is a switchMap
 * on its own section trigger wrapping a switchMap on a shared trigger. Posting to a section
 * trigger reloads only that section, while posting to the shared trigger reloads all four. Skill,
 * collection and comment results are mapped to view holders on Dispatchers.Default, and the last
 * two also publish item counts.
 */
package ir.nordetor.application.view.profile

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import ir.nordetor.application.logic.repository.PersonCollectionRepository
import ir.nordetor.application.logic.repository.PersonCommentRepository
import ir.nordetor.application.logic.repository.PersonProfileRepository
import ir.nordetor.application.logic.repository.PersonSkillRepository
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.profile.collections.dataholder.CollectionDataHolder
import ir.nordetor.application.model.remote.profile.comments.dataholder.CommentDataHolder
import ir.nordetor.application.model.remote.profile.comments.dataholder.CommentReplyDataHolder
import ir.nordetor.application.model.remote.profile.skills.dataholder.SkillDataHolder
import ir.nordetor.application.model.remote.response.persons.PersonProfileResponseModel
import ir.nordetor.application.model.remote.utils.AbsentLiveData
import ir.nordetor.application.model.remote.utils.Resource
import ir.nordetor.application.view.base.PositionState
import ir.nordetor.application.view.base.PostponeOperation
import ir.nordetor.application.view.base.positionState
import kotlinx.coroutines.Dispatchers

internal class PersonProfileViewModel private constructor(context: Context, personCode: String) : BaseProfileViewModel() {
    private val personProfileRepository = PersonProfileRepository(PreferenceManager.getInstance(context))
    private val personSkillRepository = PersonSkillRepository(PreferenceManager.getInstance(context))
    private val personCollectionRepository = PersonCollectionRepository(PreferenceManager.getInstance(context))
    private val personCommentRepository = PersonCommentRepository(PreferenceManager.getInstance(context))

    /**
     * Shared trigger that every stream's inner switchMap reads, so each emission here reloads
     * every section; the four below reload only their own stream.
     */
    private val retryLiveData = MutableLiveData<String>()
    private val retryProfileLiveData = MutableLiveData<String>()
    private val retrySkillLiveData = MutableLiveData<String>()
    private val retryCollectionLiveData = MutableLiveData<String>()
    private val retryCommentLiveData = MutableLiveData<String>()

    /**
     * Seeding each trigger gives the switchMap chains a first value, so loading starts once a
     * stream is observed, with no retry call needed.
     */
    init {
        retryProfileLiveData.value = ""
        retrySkillLiveData.value = ""
        retryCollectionLiveData.value = ""
        retryCommentLiveData.value = ""
        retryLiveData.value = ""
    }

    override val profile: LiveData<Resource<PersonProfileResponseModel.Result>> = retryProfileLiveData.switchMap {
        retryLiveData.switchMap{
            // An empty personCode yields AbsentLiveData instead of a request; all four streams use
            // the same guard.
            if(it == null || personCode.isEmpty()) AbsentLiveData.create()
            else personProfileRepository.load(viewModelScope, personCode)
        }
    }

    override val skill: LiveData<Resource<List<SkillDataHolder>>> = retrySkillLiveData.switchMap {
            retryLiveData.switchMap{
                if(it == null || personCode.isEmpty()) AbsentLiveData.create()
                else personSkillRepository.load(viewModelScope, personCode).switchMap{ res ->
                    liveData(viewModelScope.coroutineContext+Dispatchers.Default){
                        // Status and message pass through unchanged; a null data list stays null
                        // rather than becoming empty.
                        emit(Resource(res.status, res.data?.map{
                            SkillDataHolder(it)
                        }, res.message))
                    }
                }
            }
    }

    override val collection: LiveData<Resource<List<CollectionDataHolder>>> = retryCollectionLiveData.switchMap {
        retryLiveData.switchMap{
            if(it == null || personCode.isEmpty()) AbsentLiveData.create()
            else personCollectionRepository.load(viewModelScope, personCode).switchMap{ res ->
                liveData(viewModelScope.coroutineContext+Dispatchers.Default){
                    val resource = Resource(res.status, res.data?.map{
                        CollectionDataHolder(it, PostponeOperation(5000, 5))
                    }, res.message)
                    // postValue is needed because this block runs on Dispatchers.Default; a null
                    // data list reports 0.
                    internalCollectionCount.postValue(resource.data?.size ?: 0)
                    emit(resource)
                }
            }
        }
    }

    override val comment: LiveData<Resource<List<CommentDataHolder>>> = retryCommentLiveData.switchMap {
        retryLiveData.switchMap{
            if(it == null || personCode.isEmpty()) AbsentLiveData.create()
            else personCommentRepository.load(viewModelScope, personCode).switchMap{ res ->
                liveData(viewModelScope.coroutineContext+Dispatchers.Default){
                    // Replies grouped by the id of the comment they answer
                    val repliesByParentId = hashMapOf<Any?, MutableList<CommentReplyDataHolder>>().apply {
                        // A top-level comment gets an entry under its own id, even if it stays
                        // empty, and a reply is added under its parentId, creating the list if
                        // needed, so grouping works whether a reply comes before or after its
                        // parent.
                        res.data?.forEach {
                            if(it.parentId == null){
                                getOrPut(it.id) { mutableListOf() }
                            } else {
                                if(this.containsKey(it.parentId).not()){
                                    put(it.parentId, mutableListOf())
                                }
                                get(it.parentId)?.add(CommentReplyDataHolder(it, PositionState.SINGLE))
                            }
                        }
                    }
                    // Counts every item, replies included: two top-level comments with three
                    // replies give 5.
                    val commentCount = res.data?.size ?: 0
                    // Each top-level comment is followed by its replies
                    emit(Resource(res.status, mutableListOf<CommentDataHolder>().apply {
                        res.data?.forEach {
                            // Only top-level comments start a group; a reply whose parentId
                            // matches no top-level id stays in the map but never reaches the
                            // emitted list.
                            if(it.parentId == null){
                                val holder = CommentDataHolder(it, false).apply{
                                    hasDivider = false
                                }
                                add(holder)
                                // Every top-level comment has an entry from the first pass, so
                                // hasReply is always set, false when the list is empty.
                                repliesByParentId[it.id]?.let { replies ->
                                    holder.hasReply = replies.size > 0
                                    // Position states come from positionState with the reply count
                                    // and index, overwriting the SINGLE set in the first pass.
                                    // Example: data A, B replying to A, C replying to A, D yields
                                    // A, B, C, D, with B and C marked by positionState(2, 0) and
                                    // positionState(2, 1).
                                    replies.forEachIndexed { index, commentReplyDataHolder ->
                                        val state = positionState(replies.size, index)
                                        commentReplyDataHolder.positionState = state
                                        // FIRST and MIDDLE replies show a divider, LAST and SINGLE
                                        // do not, and top-level holders never do.
                                        commentReplyDataHolder.hasDivider =  when(state){
                                            PositionState.FIRST, PositionState.MIDDLE-> true
                                            PositionState.LAST, PositionState.SINGLE->false
                                        }
                                        add(commentReplyDataHolder)
                                    }
                                }
                            }
                        }
                    }.apply {
                        // The count is posted while the list is built, before the resource is
                        // emitted.
                        internalCommentCount.postValue(commentCount)
                    }.toList(), res.message))
                }
            }
        }
    }

    private val internalCollectionCount = MutableLiveData<Int>()
    override val collectionCount: LiveData<Int>
        get() = internalCollectionCount

    private val internalCommentCount = MutableLiveData<Int>()
    override val commentCount: LiveData<Int>
        get() = internalCommentCount

    /**
     * postValue lets retry be called from any thread; the same empty string is posted each time
     * and LiveData still delivers it as a new value. Any other RetryType does nothing.
     */
    override fun retry(type: RetryType) {
        when(type){
            RetryType.PROFILE->{ retryProfileLiveData.postValue("") }
            RetryType.SKILL->{ retrySkillLiveData.postValue("") }
            RetryType.COLLECTION->{ retryCollectionLiveData.postValue("") }
            RetryType.COMMENT->{ retryCommentLiveData.postValue("") }
            RetryType.ALL->{ retryLiveData.postValue("") }
            else->{}
        }
    }

    /**
     * Required because the constructor is private and takes a context and person code; the
     * unchecked cast assumes the requested class is PersonProfileViewModel.
     */
    class Factory(private val context: Context, private val personCode: String): ViewModelProvider.NewInstanceFactory() {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return PersonProfileViewModel(context, personCode) as T
        }
    }
}
