/*
 * Loads one user's profile, skills, collections and comments through four repositories and exposes
 * each one as a LiveData of Resource. Each stream is two nested switchMaps: an outer one on its
 * own retry trigger and an inner one on the shared retryLiveData. Posting to a section trigger
 * reloads only that section, while posting to the shared trigger reloads all four. Skill,
 * collection and comment results are mapped into display holders on Dispatchers.Default, and the
 * collection and comment pipelines also post their counts. Instances are built only through
 * Factory, which supplies the context and user code.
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
import ir.nordetor.application.logic.repository.UserCollectionRepository
import ir.nordetor.application.logic.repository.UserCommentRepository
import ir.nordetor.application.logic.repository.UserProfileRepository
import ir.nordetor.application.logic.repository.UserSkillRepository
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

/**
 * Every stream captures userCode, and when it is empty the stream yields AbsentLiveData instead of
 * calling a repository.
 */
class UserProfileViewModel private constructor(context: Context, userCode: String) : BaseProfileViewModel() {

    internal val userProfileRepository = UserProfileRepository(PreferenceManager.getInstance(context))
    internal val userSkillRepository = UserSkillRepository(PreferenceManager.getInstance(context))
    internal val userCollectionRepository = UserCollectionRepository(PreferenceManager.getInstance(context))
    internal val userCommentRepository = UserCommentRepository(PreferenceManager.getInstance(context))
    /**
     * The inner switchMap of all four streams observes this shared reload trigger, and
     * RetryType.ALL posts to it.
     */
    internal val retryLiveData = MutableLiveData<String>()


    /**
     * Each section has its own trigger, and posting to one rebuilds only that section's inner
     * switchMap, which starts a fresh load for that section alone.
     */
    private val retryProfileLiveData = MutableLiveData<String>()
    private val retrySkillLiveData = MutableLiveData<String>()
    private val retryCollectionLiveData = MutableLiveData<String>()
    private val retryCommentLiveData = MutableLiveData<String>()

    /**
     * Every trigger starts with a non-null value, so each switchMap runs its transform as soon as
     * the stream is observed, without waiting for a retry call.
     */
    init {
        retryProfileLiveData.value = ""
        retrySkillLiveData.value = ""
        retryCollectionLiveData.value = ""
        retryCommentLiveData.value = ""
        retryLiveData.value = ""
    }

    override val profile: LiveData<Resource<PersonProfileResponseModel.Result>> = retryProfileLiveData.switchMap {
        retryLiveData.switchMap {
            // Every value set on these triggers is non-null, so only an empty userCode selects
            // AbsentLiveData.
            if (it != null && userCode.isNotEmpty()) userProfileRepository.load(viewModelScope, userCode)
            else AbsentLiveData.create()
        }
    }
    override val skill: LiveData<Resource<List<SkillDataHolder>>> = retrySkillLiveData.switchMap {
        retryLiveData.switchMap {
            if (it != null && userCode.isNotEmpty()) userSkillRepository.load(viewModelScope, userCode).switchMap {
                // Mapping runs on Dispatchers.Default within the ViewModel's scope, so it is
                // cancelled when the ViewModel is cleared. Status and message pass through
                // unchanged, and null data stays null.
                liveData(viewModelScope.coroutineContext + Dispatchers.Default) {
                    emit(Resource(it.status, it.data?.map {
                        SkillDataHolder(
                                it
                        )
                    }, it.message))
                }
            }
            else AbsentLiveData.create()
        }
    }
    override val collection: LiveData<Resource<List<CollectionDataHolder>>> = retryCollectionLiveData.switchMap {
        retryLiveData.switchMap {
            if (it != null && userCode.isNotEmpty()) userCollectionRepository.load(viewModelScope, userCode).switchMap {
                liveData(viewModelScope.coroutineContext + Dispatchers.Default) {
                    val elements = it.data?.map {
                        // Each holder gets its own PostponeOperation instance.
                        CollectionDataHolder(
                                it,
                                PostponeOperation(
                                        5000,
                                        5
                                )
                        )
                    }
                    // This block runs off the main thread, so the count needs postValue, and a
                    // null list counts as 0.
                    internalCollectionCount.postValue(elements?.size ?: 0)
                    emit(Resource(it.status, elements, it.message))
                }
            }
            else AbsentLiveData.create()
        }
    }
    override val comment: LiveData<Resource<List<CommentDataHolder>>> = retryCommentLiveData.switchMap {
        retryLiveData.switchMap {
            if (it != null && userCode.isNotEmpty()) userCommentRepository.load(viewModelScope, userCode).switchMap {
                liveData(viewModelScope.coroutineContext + Dispatchers.Default) {
                    // Replies keyed by the id of the comment they answer
                    val ppsCategory = HashMap<Any?, ArrayList<CommentReplyDataHolder>>()
                    // In the first pass, every top-level comment gets an entry, possibly empty,
                    // and each reply is appended under its parentId in source order. A reply whose
                    // parent is not in the list also gets an entry, but it is never emitted below.
                    it.data?.forEach {
                        if (it.parentId == null) {
                            ppsCategory.getOrPut(it.id) { ArrayList() }
                        } else {
                            if (!ppsCategory.containsKey(it.parentId)) {
                                ppsCategory[it.parentId] = ArrayList()
                            }
                            ppsCategory[it.parentId]?.add(CommentReplyDataHolder(it, PositionState.SINGLE))
                        }
                    }
                    // The count is the raw item total, replies included, even those left out of
                    // the display list.
                    val size = it.data?.size ?: 0
                    val comments = ArrayList<CommentDataHolder>()
                    // The second pass keeps top-level comments in source order, each followed
                    // directly by its replies. For example, [A, r1→A, B, r2→A] becomes [A, r1, r2,
                    // B], with A.hasReply true, B.hasReply false and a count of 4.
                    it.data?.forEach {
                        if (it.parentId == null) {
                            val data = CommentDataHolder(it, false).apply {
                                hasDivider = false
                            }
                            comments.add(data)

                            val replies = ppsCategory[it.id]
                            if (replies != null) {
                                data.hasReply = replies.size > 0
                                // Every emitted reply gets its positionState here, which replaces
                                // the SINGLE given at construction.
                                replies.forEachIndexed { index, reply ->

                                    reply.positionState = positionState(replies.size, index)
                                    // Only a reply that is followed by another reply in the same
                                    // group gets a divider.
                                    reply.hasDivider = when (reply.positionState) {
                                        PositionState.FIRST, PositionState.MIDDLE -> true
                                        PositionState.SINGLE, PositionState.LAST -> false
                                    }
                                    comments.add(reply)
                                }
                            }
                        }
                    }
                    internalCommentCount.postValue(size)
                    emit(Resource(it.status, comments.toList(), it.message))
                }
            }
            else AbsentLiveData.create()
        }
    }
    /**
     * The collection and comment pipelines write these, and they hold no value until the matching
     * pipeline first runs.
     */
    internal val internalCollectionCount = MutableLiveData<Int>()
    internal val internalCommentCount = MutableLiveData<Int>()
    override val collectionCount: LiveData<Int>
        get() = internalCollectionCount

    override val commentCount: LiveData<Int>
        get() = internalCommentCount

    /**
     * Each branch posts a new empty string. LiveData dispatches on every set, so the matching
     * switchMaps rerun even though the value has not changed.
     */
    override fun retry(type: RetryType) {
        when (type) {
            RetryType.PROFILE -> {
                retryProfileLiveData.postValue(String())
            }
            RetryType.SKILL -> {
                retrySkillLiveData.postValue(String())
            }
            RetryType.COLLECTION -> {
                retryCollectionLiveData.postValue(String())
            }
            RetryType.COMMENT -> {
                retryCommentLiveData.postValue(String())
            }
            // The shared trigger feeds every inner switchMap, so all four sections reload
            // together.
            RetryType.ALL -> {
                retryLiveData.postValue(String())
            }
        }
    }

    /**
     * Ignores modelClass and always builds a UserProfileViewModel from the given context and user
     * code.
     */
    class Factory(private val context: Context, private val userCode: String) : ViewModelProvider.NewInstanceFactory() {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return UserProfileViewModel(context, userCode) as T
        }
    }
}
